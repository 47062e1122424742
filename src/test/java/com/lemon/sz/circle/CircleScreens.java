package com.lemon.sz.circle;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the circle tests share: posting as the app does, and the circle tab with its pages. */
public abstract class CircleScreens extends FeedScreens {

	/** Posts as SubmitPicturesActivity does (in topic, or none), with pictures that carry labels (null: none). */
	protected static String share(String uid, String content, String topic, String labels, int pictures) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "Insert");
		params.put("USERID", uid);
		params.put("CONTENT", content);
		// CATEGORY "3" with PARENTID "0" means no topic. CATEGORY "4" with PARENTID set to the
		// topic's id means a post in that topic.
		params.put("CATEGORY", topic == null ? "3" : "4");
		params.put("PARENTID", topic == null ? "0" : topic);
		params.put("CHAINED", "0");
		List<String> names = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		// Each picture is a fresh copy of banner.png.
		for (int i = 0; i < pictures; i++) {
			File file = File.createTempFile("picture", ".png");
			Files.copy(StubServer.class.getResourceAsStream("upload/banner.png"), file.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			names.add("FILE" + i);
			files.add(file);
			// The first picture's keys are bare and later ones take their index. For example,
			// three pictures give WIDTH, WIDTH1 and WIDTH2.
			params.put(i == 0 ? "WIDTH" : "WIDTH" + i, "{640,480}");
			params.put(i == 0 ? "KEYLABEL" : "KEYLABEL" + i, labels == null ? "" : labels);
		}
		// Holds either the JSON answer or the VolleyError. An error makes the cast in the return
		// throw, which fails the calling test.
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
		// Volley hands its answer to the main looper, so the looper must be idled for a listener
		// to run.
		until(() -> answer.get() != null);
		return ((JSONObject) answer.get()).getString("ID");
	}

	/** The app from its start with its circle tab chosen (pages 0 picks, 1 following, 2 square, 3 topics). */
	protected static MainTabActivity openCircle() throws Exception {
		MainTabActivity tabs = openApp();
		click(tabs, R.id.main_tab_circle);
		// Lets the tab switch and its pages settle before the caller reads them.
		idle();
		return tabs;
	}

	/** Chooses the page's title in the circle tab's title bar, as a person does to reload it. */
	protected static void choose(MainTabActivity tabs, int index) {
		// The children of the title bar are in page order, so index picks the page.
		View titles = tabs.findViewById(R.id.home_title_layout);
		((ViewGroup) titles).getChildAt(index).performClick();
	}
}
