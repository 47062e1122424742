/*
 * Configures a PullToRefreshListView for one pull mode and sends its refresh gesture to an
 * ILoadMoreInterface. initPullToRefresh first sets the mode. It then puts Chinese pull, release
 * and refreshing labels on the start layout, the end layout or both, depending on the mode, and
 * finally installs a listener. On each refresh the listener stamps the current date and time as
 * the last-updated label, then calls loadHeader or loadFooter depending on which loading view is
 * visible.
 */
package com.lemon.sz.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.listener.ILoadMoreInterface;

public class PullToRefreshUtil {

	public static void initPullToRefresh(final Context context,
			final PullToRefreshListView listview, final PullToRefreshBase.Mode mode,  final ILoadMoreInterface loadMore) {

		listview.setMode(mode);
		// getLoadingLayoutProxy takes (includeStart, includeEnd), so (false, true) reaches only
		// the footer layout and the header keeps the library's labels.
		if (PullToRefreshBase.Mode.PULL_FROM_END == mode) {
			ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false,
					true);
			endLabels.setPullLabel("加载更多");// 刚下拉时，显示的提示
			endLabels.setReleaseLabel("放开刷新");// //下拉到一定距离时，显示的提示
			endLabels.setRefreshingLabel("正在加载···");// 刷新时
		} else if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {
			ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true,
					false);

			startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
			startLabels.setReleaseLabel("放开刷新");// //下拉到一定距离时，显示的提示
			startLabels.setRefreshingLabel("正在加载···");// 刷新时
		} else {
			ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true,
					false);

			startLabels.setPullLabel("下拉可以刷新");// 刚下拉时，显示的提示
			startLabels.setReleaseLabel("松开立即刷新");// //下拉到一定距离时，显示的提示
			startLabels.setRefreshingLabel("正在刷新数据中···");// 刷新时

			ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false,
					true);
			endLabels.setPullLabel("加载更多");// 刚下拉时，显示的提示
			endLabels.setReleaseLabel("松开立即加载");// //下拉到一定距离时，显示的提示
			endLabels.setRefreshingLabel("正在加载更多的数据···");// 刷新时
		}

		// 添加下拉刷新监听器
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// 显示最后更新的时间
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

				// The no-argument proxy covers both layouts, so header and footer show the same
				// timestamp.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The header is checked first. If neither the header nor the footer is shown, no
				// load method runs.
				if (listview.isHeaderShown()) {
					loadMore.loadHeader();
				} else if (listview.isFooterShown()) {
					loadMore.loadFooter();
				}
			}
		});
	}
}
