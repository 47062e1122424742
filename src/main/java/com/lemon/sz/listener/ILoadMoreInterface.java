/*
 * Two callbacks, one for each end of the list. Neither returns a value.
 */
package com.lemon.sz.listener;

/**
 * 下拉刷新列表的回调：拉列表头刷新，拉列表尾加载更多。
 */
public interface ILoadMoreInterface {
	void loadHeader();

	void loadFooter();
}
