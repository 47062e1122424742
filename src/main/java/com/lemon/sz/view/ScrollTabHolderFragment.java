package com.lemon.sz.view;

import android.widget.AbsListView;

import com.lemon.sz.BaseFragment;

/**
 * A page of a pager under a shared header. The page passes its list's scrolling on to the host
 * through mScrollTabHolder, and the host lines the page up with the header through adjustScroll.
 * The page's own onScroll and onHeaderScroll do nothing: only the host reacts to them. As a
 * BaseFragment it has mContext and sends clicks to wigdetOnClick.
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	/** The page's position in the pager, as newInstance put it in the "position" argument. */
	protected int getFragmentId() {
		return getArguments().getInt("position");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int pagePosition) {
	}

	@Override
	public void onHeaderScroll(boolean isSticky, int currentScroll, int headerheight) {
	}
}
