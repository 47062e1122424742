/*
 * Drives the circle's talent, ranking and specialty screens against the stub server and checks
 * what they show and send. The test first seeds one user and one post, then opens each screen the
 * way the app does: `talents` taps the picks page header and `talentList` waits for a tab's rows
 * to load. The rankings check rebuilds the server query from each page's loaded URL. The specialty
 * editor is checked by moving and removing rows and comparing the views with the activity's result
 * list.
 */
package com.lemon.sz.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.talent.EditSpecialtyActivity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The talents (newest, most followed) and following one, the rankings, arranging specialties. */
@RunWith(RobolectricTestRunner.class)
public class TalentTest extends CircleScreens {

	@Test
	public void talentsRankingsAndSpecialties() throws Exception {
		// The signed-in user's server row is given id 13001, and the ranking queries below must
		// carry that id.
		user("13001", "13900013001", "secret", "小吃货");
		share("9002", "今晚的火锅", null, null, 1);
		MainTabActivity tabs = openCircle();

		// The newest talents with their pictures; following one before signing in opens the sign-in screen.
		TalentActivity talents = talents(tabs);
		ListView fresh = talentList(talents, 0);
		assertEquals(Arrays.asList("火锅老饕", "小柠檬"), names(fresh));
		assertEquals(1, ((GridView) row(fresh, 0).findViewById(R.id.circlechild_item_lilyt_picture_gv)).getAdapter().getCount());
		// Row 1's follow button is tapped with nobody signed in.
		row(fresh, 1).findViewById(R.id.circlechild_item_lilyt_picture_attention).performClick();
		// That tap only starts LoginActivity, and the empty guanzhu table shows that nothing was
		// recorded.
		started(talents, LoginActivity.class);
		assertTrue(server.table("guanzhu").isEmpty());

		assertTrue(signIn("13900013001", "secret"));
		// The talents screen is opened again after signing in, so its rows are built for the
		// signed-in user.
		fresh = talentList(talents(tabs), 0);
		row(fresh, 1).findViewById(R.id.circlechild_item_lilyt_picture_attention).performClick();
		assertToast("已关注");
		talents = talents(tabs);
		// A fresh screen hides the follow button on the talent just followed.
		assertEquals(View.GONE, row(talentList(talents, 0), 1).findViewById(R.id.circlechild_item_lilyt_picture_attention).getVisibility());
		ListView stars = talentList(talents, 1);
		// Tab 1 orders by followers, so the talent followed above comes first here, reversing tab
		// 0's order.
		assertEquals(Arrays.asList("小柠檬", "火锅老饕"), names(stars));
		assertEquals("共1人关注", text(row(stars, 0), R.id.circlechild_item_lilyt_picture_time));

		// The rankings of the last seven days and of last month: pages of the server, for this user.
		page(tabs, 0).getView().findViewById(R.id.circledetatils_headview_ranking).performClick();
		RankingActivity rankings = open(RankingActivity.class, started(tabs, RankingActivity.class));
		idle();
		for (int i = 0; i < 2; i++) {
			RankingFragment ranking = page(rankings, i);
			String url = shadowOf(ranking.mWebView).getLastLoadedUrl();
			assertTrue(url, url.startsWith(GlobalInfo.getDomain() + "H5/Ranking/Index.aspx?t="));
			// The value after "t=" is AES ciphertext. "%2B" is turned back into "+" before
			// decrypting, since a URL-encoded "+" would not decrypt.
			String query = MD5Util.decryptAES(url.substring(url.indexOf("t=") + 2).replace("%2B", "+"));
			// Page i asks for DATE=i+1: page 0 sends DATE=1 and page 1 sends DATE=2.
			assertTrue(query, query.startsWith("DATE=" + (i + 1) + "&App=YES&USERID=13001&"));
			// Each ranking URL must also be served by the stub server with status 200.
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		}

		// Specialties as the article editor opens them: moving one up keeps the rows and the list in step.
		EditSpecialtyActivity specialties = open(EditSpecialtyActivity.class, new Intent()
				.putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList("a.jpg", "b.jpg", "c.jpg"))));
		LinearLayout rows = (LinearLayout) specialties.findViewById(R.id.editspecialty_content_lilyt);
		View b = rows.getChildAt(1);
		// Moving b up turns the rows a, b, c into b, a, c.
		b.findViewById(R.id.editspecialty_imgandtext_move_up).performClick();
		// Index 2 now holds c, so removing it leaves b, a, which both the list and the row order
		// must reflect.
		rows.getChildAt(2).findViewById(R.id.editspecialty_imgandtext_remove).performClick();
		assertEquals(Arrays.asList("b.jpg", "a.jpg"), specialties.resultList);
		assertSame(b, rows.getChildAt(0));
		// With two picture rows left, the view after them at index 2 is the add button.
		assertTrue(rows.getChildAt(2).findViewById(R.id.editspecialty_add) != null);
	}

	/** The talents screen as the circle's picks page opens it. */
	private static TalentActivity talents(MainTabActivity tabs) throws Exception {
		// Picks is page 0 of the circle tab, and its header carries the talent entry.
		CircleChildFragment picks = page(tabs, 0);
		picks.getView().findViewById(R.id.circledetatils_headview_talent).performClick();
		return open(TalentActivity.class, started(tabs, TalentActivity.class));
	}

	/** The list of the talents tab at index, once it has loaded. */
	private static ListView talentList(TalentActivity talents, int index) throws Exception {
		// Pending main-thread work runs first so the tab's fragment has a view.
		idle();
		View page = page(talents, index).getView();
		ListView list = list(page, R.id.messenger_list);
		// The view is looked up again inside the condition, and waiting ends once the list has at
		// least one row.
		waitFor(() -> rows(page.findViewById(R.id.messenger_list)) > 0);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Each loaded row contributes its name text, in list order.
		for (int i = 0; i < count(list); i++) {
			out.add(text(row(list, i), R.id.circlechild_item_lilyt_picture_name));
		}
		return out;
	}
}
