package com.lemon.sz.circle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainActivity;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the circle tests share: posting as the app does, the circle tab, its rows and dialogs. */
public abstract class CircleScreens extends FeedScreens {

	/** Posts as SubmitPicturesActivity does (in topic, or none), with pictures that carry labels (null: none). */
	protected static String share(String uid, String content, String topic, String labels, int pictures) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "Insert");
		params.put("USERID", uid);
		params.put("CONTENT", content);
		params.put("CATEGORY", topic == null ? "3" : "4");
		params.put("PARENTID", topic == null ? "0" : topic);
		params.put("CHAINED", "0");
		List<String> names = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < pictures; i++) {
			File file = File.createTempFile("picture", ".png");
			Files.copy(StubServer.class.getResourceAsStream("upload/banner.png"), file.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			names.add("FILE" + i);
			files.add(file);
			params.put(i == 0 ? "WIDTH" : "WIDTH" + i, "{640,480}");
			params.put(i == 0 ? "KEYLABEL" : "KEYLABEL" + i, labels == null ? "" : labels);
		}
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		VolleyPostJsonInfo.volleyPostMultiPartRequest2(RuntimeEnvironment.getApplication(), "Ajax/MobileFile.ashx",
				names, files, params, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						answer.set(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						answer.set(error);
					}
				});
		until(() -> answer.get() != null);
		return ((JSONObject) answer.get()).getString("ID");
	}

	/** The app from its start (MainActivity, then MainTabActivity) with its circle tab chosen. */
	protected static MainTabActivity openCircle() throws Exception {
		GlobalInfo.getInstance().setContext(RuntimeEnvironment.getApplication());
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("guide", "1");
		MainActivity main = open(MainActivity.class, new Intent());
		Intent[] next = new Intent[1];
		settle(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		MainTabActivity tabs = open(MainTabActivity.class, next[0]);
		click(tabs, R.id.main_tab_circle);
		idle();
		return tabs;
	}

	/** The page of the circle tab at index (0 picks, 1 following, 2 square, 3 topics). */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(MainTabActivity tabs, int index) {
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f.getArguments() != null && f.getArguments().containsKey("pageid")
					&& f.getArguments().getInt("pageid") == index) {
				return (T) f;
			}
		}
		throw new AssertionError("no page " + index);
	}

	/** Chooses the page's title in the circle tab's title bar, as a person does to reload it. */
	protected static void choose(MainTabActivity tabs, int index) {
		View titles = tabs.findViewById(R.id.home_title_layout);
		((ViewGroup) titles).getChildAt(index).performClick();
	}

	/** The list of a screen or page (a pull-to-refresh list) and a new view of its row at position. */
	protected static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	protected static View row(ListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** Clicks a view of the dialog shown last (once the clicks before have been handled). */
	protected static void inDialog(int id) {
		idle();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going on, and lets other threads run until the condition holds. */
	protected static void settle(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 300);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Waits for the toast text, then forgets it. */
	protected static void assertToast(String text) throws Exception {
		settle(() -> text.equals(toast()));
		ShadowToast.reset();
	}
}
