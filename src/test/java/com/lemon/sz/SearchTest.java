package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.sz.usercenter.FreindsActivity;
import com.lemon.sz.usercenter.SendRedPacketsActivity;
import com.lemon.sz.view.SearchCategoryFramelyt;
import com.lemon.sz.view.SearchUserFramelyt;
import com.prilalor.LemonFood.R;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search by the city's trading areas and by typed words, in everything and in one kind. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends FeedScreens {

	@Test
	public void aSearchFindsWhatMatchesAndNotWhatDoesNot() throws Exception {
		user("910", "13900000910", "pw", "奶茶控");
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("USERID", "910");
		post.put("CONTENT", "华强北新开的奶茶店");
		post.put("CATEGORY", "3");
		server.insert("raiders", post);

		// The feed's search bar opens the trading areas of the city, a group for each district.
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		click(tab, R.id.recommend_search_lilyt);
		SearchActivity search = open(SearchActivity.class, started(tab, SearchActivity.class));
		final ListView districts = (ListView) search.findViewById(R.id.search_list);
		final GridView areas = (GridView) search.findViewById(R.id.search_gv);
		// Two districts, with two areas in the first.
		waitFor(() -> count(districts) == 2 && areas.getAdapter().getCount() == 2);
		// The second district has one area, and the grid shows only its areas.
		districts.performItemClick(null, 1, 1);
		assertEquals(1, areas.getAdapter().getCount());

		// An area searches everything for its name: one recommendation and one post.
		areas.performItemClick(null, 0, 0);
		SearchCategoryFramelyt panel = SearchCategoryFramelyt.getDlgView(search);
		final ListView results = (ListView) panel.findViewById(R.id.myList);
		// Two results: one recommendation and one post.
		waitFor(() -> count(results) == 2);
		assertEquals("华强北的夏日甜品", ((TextView) results.getAdapter().getView(0, null, results)
				.findViewById(R.id.search_item_title1)).getText().toString());

		// Typed words search again, the server answering before a busy main thread handles the typing;
		// a word found nowhere says so and leaves none of the last word's results; an empty search is
		// not sent.
		EditText words = (EditText) panel.findViewById(R.id.editText);
		typeWhileBusy(panel, words, "奶茶");
		waitFor(() -> count(results) == 3);
		typeWhileBusy(panel, words, "披萨");
		waitFor(() -> "没有搜索到相关内容".equals(toast()));
		// A count of 0 shows the previous word's results were cleared.
		assertEquals(0, count(results));
		words.setText("");
		click(search, R.id.bnConfirm);
		// The prompt shows at once, since an empty search is never sent.
		assertEquals("请输入搜索内容！", toast());

		// "More" on recommendations searches the recommendations of the city alone (not 香港's).
		typeWhileBusy(panel, words, "奶茶");
		waitFor(() -> count(results) == 3);
		results.getAdapter().getView(0, null, results).findViewById(R.id.search_item_search_more).performClick();
		idle();
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent carries the category of the section whose "more" was clicked.
		assertEquals("1", more.getStringExtra("CATEGORY"));
		final SearchCategoryActivity recommended = open(SearchCategoryActivity.class, more);
		waitFor(() -> rows(recommended.findViewById(R.id.searchdetails_list)) == 1);

		// Picking whom to send a red packet searches users.
		SendRedPacketsActivity send = open(SendRedPacketsActivity.class, new Intent(search, SendRedPacketsActivity.class));
		click(send, R.id.send_redpackets_check_persons);
		FreindsActivity friends = open(FreindsActivity.class, started(send, FreindsActivity.class));
		click(friends, R.id.friends_lilyt_search);
		EditText name = (EditText) SearchUserFramelyt.getDlgView(friends).findViewById(R.id.editText);
		name.setText("奶茶");
		// This is the keyboard's Go action, which starts the user search.
		name.onEditorAction(EditorInfo.IME_ACTION_GO);
		final ListView users = (ListView) SearchUserFramelyt.getDlgView(friends).findViewById(R.id.myList);
		waitFor(() -> count(users) == 1);
	}

	/** Types a word; the main thread gets to it only once the server's answer (2) or failure (0) is queued. */
	private static void typeWhileBusy(SearchCategoryFramelyt panel, EditText words, String word) throws Exception {
		// The handler is private, so it is read by reflection.
		Field field = SearchCategoryFramelyt.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(panel);
		words.setText(word);
		// Waits at most 400 × 25 ms = 10 s. The main looper is not run meanwhile, so the typing is
		// handled only after the answer is queued.
		for (int i = 0; !handler.hasMessages(2) && !handler.hasMessages(0); i++) {
			assertTrue("timed out", i < 400);
			Thread.sleep(25);
		}
	}
}
