package com.lemon.sz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.login.AccountScreens;
import com.lemon.sz.util.GlobalInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the screen tests share beside the account screens': the app from its start, waits with the
 * clock going, lists and their rows, texts, the pages of tabbed screens, dialogs and toasts.
 */
public abstract class FeedScreens extends AccountScreens {

	/** Runs the main looper with its clock going on (the screens wait on timers) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.call());
	}

	/** The app from its start (no longer the first): the splash, MainActivity, then MainTabActivity. */
	protected static MainTabActivity openApp() throws Exception {
		GlobalInfo.getInstance().setContext(RuntimeEnvironment.getApplication());
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("guide", "1");
		MainActivity main = open(MainActivity.class, new Intent());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return open(MainTabActivity.class, started(main, MainTabActivity.class));
	}

	/** Rows in a list, without its header and footer (0 while it has no adapter). */
	protected static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Rows in a pull-to-refresh list, without its header and footer. */
	protected static int rows(View list) {
		return count(((PullToRefreshListView) list).getRefreshableView());
	}

	protected static int items(RecyclerView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	/** The list of a screen or page (a pull-to-refresh list). */
	protected static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	protected static ListView list(Activity a, int id, int count) throws Exception {
		return list(a.getWindow().getDecorView(), id, count);
	}

	/** The pull-to-refresh list in root, once it holds count rows (the clock standing). */
	protected static ListView list(View root, int id, int count) throws Exception {
		until(() -> root.findViewById(id) != null && rows(root.findViewById(id)) == count);
		return list(root, id);
	}

	/** A new view of the list's row at position (its headers aside), as the list shows it. */
	protected static View row(ListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** The text of a view of the screen ("" while the screen has no such view yet). */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		TextView view = (TextView) v.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	/** The page (a fragment with "pageid" index) of a tabbed screen, once it has its view. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(FragmentActivity screen, int index) throws Exception {
		final Fragment[] found = new Fragment[1];
		waitFor(() -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (f.getArguments() != null && f.getArguments().getInt("pageid", -1) == index) {
					found[0] = f;
				}
			}
			return found[0] != null && found[0].getView() != null;
		});
		return (T) found[0];
	}

	/** Clicks a view of the dialog shown last (once the clicks before have been handled). */
	protected static void inDialog(int id) {
		idle();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * Calls clickOnAndroid of the page's object as the page's script does: only when it is marked
	 * for script, and on a thread of the WebView's own; then lets the main looper run.
	 */
	protected static void callFromPage(WebView page, String object, Object... args) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface(object);
		Method call = null;
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals("clickOnAndroid") && m.isAnnotationPresent(JavascriptInterface.class)) {
				call = m;
			}
		}
		assertNotNull(object + " has no clickOnAndroid for script", call);
		call.setAccessible(true);
		final Method script = call;
		final AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
		Thread bridgeThread = new Thread(() -> {
			try {
				script.invoke(bridge, args);
			} catch (InvocationTargetException e) {
				failed.set(e.getCause());
			} catch (Exception e) {
				failed.set(e);
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		if (failed.get() != null) {
			throw new AssertionError(failed.get());
		}
		idle();
	}

	/** Waits for the toast text, then forgets it. */
	protected static void assertToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
		ShadowToast.reset();
	}
}
