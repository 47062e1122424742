// Stand-in for aspsine SwipeToLoadLayout (not served by any registry): told when a refresh
// starts, with only the members that the app uses.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
	void onRefresh();
}
