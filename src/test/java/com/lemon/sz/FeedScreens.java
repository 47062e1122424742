package com.lemon.sz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.login.AccountScreens;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the feed, recommendation, search and map tests share beside the account screens'. */
public abstract class FeedScreens extends AccountScreens {

	/** Runs the main looper with its clock going on (the screens wait on timers) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.call());
	}

	/** Rows in a pull-to-refresh list, without its header and footer. */
	protected static int rows(View list) {
		ListView view = ((PullToRefreshListView) list).getRefreshableView();
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	protected static int items(RecyclerView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}
}
