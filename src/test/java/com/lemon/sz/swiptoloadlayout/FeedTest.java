package com.lemon.sz.swiptoloadlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.CategoryRecommendActivity;
import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.recommend.RecommendListActivity;
import com.lemon.sz.util.Statics;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feed of the city by category, its areas and pages, its cache, and a category's list. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends FeedScreens {

	private static RecyclerView feed(int tab) {
		View page = NavJDFragment.mFragmentList == null || NavJDFragment.mFragmentList.size() <= tab ? null
				: NavJDFragment.mFragmentList.get(tab).getView();
		return page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerview);
	}

	@Test
	public void theFeedPagesTheCitysRecommendationsByCategoryAndArea() throws Exception {
		File kept = new File(Statics.SD_DIR_DATA + "recommendlist.txt");
		kept.delete(); // the cache folder outlives a test
		// 21 more in 深圳市: 25 with data.json's four there (its fifth is in 香港).
		for (int i = 0; i < 21; i++) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(server.first("recommend", "ID", "202"));
			r.put("ID", String.valueOf(300 + i));
			server.insert("recommend", r);
		}
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final TabLayout tabs = (TabLayout) tab.findViewById(R.id.recommend_tablayout);
		// The first page: 20 rows and the loading row.
		waitFor(() -> tabs.getTabCount() == 4 && feed(0) != null && items(feed(0)) == 21);
		assertEquals("推荐", tabs.getTabAt(0).getText());
		LinearLayout areas = (LinearLayout) tab.findViewById(R.id.lilyt_praiselist);
		assertEquals(3, areas.getChildCount());
		assertEquals("海岸城", ((TextView) areas.getChildAt(0)).getText().toString());

		// Scrolling to the end brings the other five, none twice.
		feed(0).scrollBy(0, 100000);
		waitFor(() -> items(feed(0)) == 26);

		// A category's tab holds its own; one with none says so.
		tabs.getTabAt(1).select();
		waitFor(() -> feed(1) != null && items(feed(1)) == 2);
		tabs.getTabAt(3).select();
		final TextView empty = (TextView) NavJDFragment.mFragmentList.get(3).getView().findViewById(R.id.loading_page_tv);
		waitFor(() -> tab.getString(R.string.loading_no_content).equals(empty.getText().toString()));

		// An area opens its recommendations.
		areas.getChildAt(0).performClick();
		final RecommendListActivity area = open(RecommendListActivity.class, started(tab, RecommendListActivity.class));
		waitFor(() -> rows(area.findViewById(R.id.recommend_list)) == 2);
		assertEquals("海岸城", text(area, R.id.tv_title));

		// The list is kept encrypted, and the next start shows it before asking the server.
		assertTrue(MD5Util.decryptAES(new String(Files.readAllBytes(kept.toPath()), "UTF-8")).contains("FOODLABELLIST"));
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		idle();
		assertEquals(4, ((TabLayout) again.findViewById(R.id.recommend_tablayout)).getTabCount());

		// Without the kept list, a city chosen before the first answer is the city asked for; a
		// feed closed before its first answer takes no harm from it.
		kept.delete();
		MainTabActivity hongKong;
		synchronized (server) {
			hongKong = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			click(hongKong, R.id.recommend_city);
			inDialog(R.id.checkcity_view_xg_relayt);
		}
		assertEquals("香港", NavJDFragment.city);
		Robolectric.buildActivity(MainTabActivity.class).setup().pause().stop().destroy();
		waitFor(() -> ((TabLayout) hongKong.findViewById(R.id.recommend_tablayout)).getTabCount() == 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(500);
		idle();
	}

	@Test
	public void aBannerOpensTheRecommendationsOfItsCategory() throws Exception {
		// As the feed's 火锅 banner opens it (MyViewPager, CLASS 7).
		Intent intent = new Intent().putExtra("comefrom", "banner").putExtra("LIKENAME", "火锅").putExtra("title", "火锅");
		final CategoryRecommendActivity category = open(CategoryRecommendActivity.class,
				intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), CategoryRecommendActivity.class));
		waitFor(() -> rows(category.findViewById(R.id.categoryrecommend_list)) == 2);
	}
}
