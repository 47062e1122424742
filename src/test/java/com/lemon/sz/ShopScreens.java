package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.login.AccountScreens;
import com.lemon.sz.util.GlobalInfo;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** What the shopping, order and photo-sharing tests share: the app from its start, list rows. */
public abstract class ShopScreens extends AccountScreens {

	/** The app from its start: the splash (MainActivity, its clock running), then its tabs. */
	protected static MainTabActivity app() throws Exception {
		GlobalInfo.getInstance().setContext(RuntimeEnvironment.getApplication());
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("guide", "1");
		MainActivity main = open(MainActivity.class, new Intent());
		Intent next = null;
		for (int i = 0; i < 100 && (next = shadowOf(main).getNextStartedActivity()) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return open(MainTabActivity.class, next);
	}

	protected static ListView list(Activity a, int id, int count) throws Exception {
		return list(a.getWindow().getDecorView(), id, count);
	}

	/** The pull-to-refresh list in root, once it holds count rows (its headers and footers aside). */
	protected static ListView list(final View root, final int id, final int count) throws Exception {
		until(() -> root.findViewById(id) != null && rows((PullToRefreshListView) root.findViewById(id)) == count);
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static int rows(PullToRefreshListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
		return adapter == null ? -1 : adapter.getWrappedAdapter().getCount();
	}

	/** A new view of the list's row at position (its headers aside), as the list shows it. */
	protected static View row(ListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
