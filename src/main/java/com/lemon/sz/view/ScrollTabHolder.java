/*
 * Callbacks carrying list scroll positions tagged with a page index, a requested scroll height,
 * and header stickiness with offset and height.
 */
package com.lemon.sz.view;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	
	void adjustScroll(int scrollHeight);
	
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
	
	void onHeaderScroll(boolean isSticky,int currentScroll,int headerheight);

}
