package com.lemon.sz.panicbuying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.circle.BrandCircleActivity;
import com.lemon.sz.circle.CircleChildFragment2;
import com.lemon.sz.circle.CircleScreens;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.prilalor.LemonFood.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A brand's pages, following it, its tabs and coupons, its praise, impressions and circle. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest extends CircleScreens {

	@Test
	public void brandPagesFollowsCouponsAndImpressions() throws Exception {
		user("14001", "13900014001", "secret", "柠檬粉");
		user("14002", "13900014002", "secret", "茶饮控");
		for (String post : Arrays.asList(share("14001", "西餐厅的牛排", null, null, 1), share("14002", "奶茶", null, null, 1))) {
			server.first("raiders", "ID", post).put("CHAINED", "501"); // shared from the brand's page
		}
		MainTabActivity tabs = openCircle();

		// The brand's tabbed page as the food map's shop card opens it; following needs signing in.
		BrandDetailsActivity2 brand = brand();
		assertEquals("柠檬", text(brand, R.id.tv_title));
		assertEquals("2", text(brand, R.id.branddetails_picture_counts));
		click(brand, R.id.tv_right);
		started(brand, LoginActivity.class);
		assertTrue(server.table("brandfollow").isEmpty());

		for (String phone : Arrays.asList("13900014002", "13900014001")) {
			assertTrue(signIn(phone, "secret"));
			brand = brand();
			click(brand, R.id.tv_right);
			assertToast("已关注");
		}
		assertEquals("2", text(brand, R.id.branddetails_attention_counts));
		click(brand, R.id.branddetails_attention_lilyt);
		BrandAttentionActivity fans = open(BrandAttentionActivity.class, started(brand, BrandAttentionActivity.class));
		ListView fanRows = list(fans, R.id.attention_list, 2);
		assertEquals("柠檬粉", text(row(fanRows, 0), R.id.attention_item_name));

		// Its tabs: the articles of its shops, its circle's posts, its coupons (one is claimed here).
		RecyclerView articles = recycler(brand, BrandArticlesFragment.class, R.id.recyclerview);
		RecyclerView posts = recycler(brand, CircleChildFragment2.class, R.id.circlechild2_recyclerview);
		RecyclerView coupons = recycler(brand, BrandCouponFregment.class, R.id.recyclerview);
		waitFor(() -> items(articles) == 2 && items(posts) == 2 && items(coupons) == 2);
		RecyclerView.ViewHolder coupon = coupons.getAdapter().createViewHolder(coupons, 0);
		coupons.getAdapter().bindViewHolder(coupon, 0);
		coupon.itemView.findViewById(R.id.coupon_item2_status_lilyt).performClick();
		assertToast("领取优惠券成功");

		// The brand's page as a post's brand name in the circle opens it: praise, an impression (not an empty one), its circle.
		CircleChildFragment square = page(tabs, 2);
		TextView post = (TextView) row(list(square.getView(), R.id.circlechild_list, 2), 0)
				.findViewById(R.id.circlechild_item_lilyt_picture_title);
		((Spanned) post.getText()).getSpans(0, post.length(), ClickableSpan.class)[0].onClick(post);
		waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		BrandDetailsActivity page = open(BrandDetailsActivity.class, started(tabs, BrandDetailsActivity.class));
		// brandInfo is set on the worker thread before the screen shows it: wait for the name that
		// the answer sets (with the circle, the coupons and the counts).
		waitFor(() -> "柠檬".equals(text(page, R.id.branddetails_name)));
		assertEquals("柠檬", text(page, R.id.branddetails_name));
		assertEquals("2人参与", text(page, R.id.branddetails_circle_counts));
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.branddetails_circle)).getChildCount());
		ListView pageCoupons = (ListView) page.findViewById(R.id.branddetails_coupon_list);
		assertEquals("已经领取", ((TextView) pageCoupons.getAdapter().getView(0, null, pageCoupons)
				.findViewById(R.id.coupon_item2_status)).getText().toString());
		click(page, R.id.branddetails_like);
		assertToast("已点赞");
		assertEquals("1个赞", text(page, R.id.branddetails_praise_counts));
		// It has no impressions yet: they are hidden, 添加印象 is not; each added one shows at once, newest first.
		LinearLayout words = (LinearLayout) page.findViewById(R.id.branddetails_brand_impress);
		assertFalse(words.isShown());
		assertTrue(page.findViewById(R.id.branddetails_add_impress).isShown());
		EditText impression = (EditText) page.findViewById(R.id.branddetails_addimpress_et);
		click(page, R.id.branddetails_add_impress);
		impression.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertToast("请输入品牌印象");
		for (String word : Arrays.asList("椰香浓郁", "服务热情")) {
			click(page, R.id.branddetails_add_impress);
			impression.setText(word);
			impression.onEditorAction(EditorInfo.IME_ACTION_SEND);
			assertToast("印象已添加");
			assertTrue(words.isShown());
			assertEquals(word, ((TextView) words.getChildAt(0)).getText().toString());
		}
		assertEquals(2, words.getChildCount());
		assertEquals(2, server.find("impression", "PID", "501").size());
		click(page, R.id.branddetails_circle_lilyt);
		BrandCircleActivity circle = open(BrandCircleActivity.class, started(page, BrandCircleActivity.class));
		waitFor(() -> rows(circle.findViewById(R.id.attention_list)) == 2);

		// The claimed coupon's details from the page: a tap on the loading cover loads its page
		// again, and back on the brand's page its circle still counts two.
		pageCoupons.getAdapter().getView(0, null, pageCoupons).performClick();
		CouponDetailsActivity details = openOver(page, CouponDetailsActivity.class);
		WebView couponPage = (WebView) details.findViewById(R.id.coupondeatils_webview);
		click(details, R.id.loading_page_lilyt);
		waitFor(() -> shadowOf(couponPage).getReloadInvocations() == 1);
		click(details, R.id.img_back);
		backTo(page, details, true);
		assertEquals("2人参与", text(page, R.id.branddetails_circle_counts));
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.branddetails_circle)).getChildCount());
	}

	@Test
	public void theBrandsArticlesComePageByPageEachOnceAndNoTabAnswersAfterLeaving() throws Exception {
		// 22 articles of the brand's shops: a page of 20, then 2.
		Map<String, Object> article = null;
		for (Map<String, Object> shop : server.find("shop", "CHAINED", "501")) {
			for (Map<String, Object> r : server.find("recommend", "SHOPID", String.valueOf(shop.get("ID")))) {
				article = r;
			}
		}
		for (int i = 0; i < 20; i++) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(article);
			r.put("ID", String.valueOf(600 + i));
			server.insert("recommend", r);
		}
		MainTabActivity tabs = openApp();
		waitFor(() -> !NavJDFragment.swipeToLoadLayout.isRefreshing());
		BrandDetailsActivity2 brand = brand();
		RecyclerView articles = recycler(brand, BrandArticlesFragment.class, R.id.recyclerview);
		waitFor(() -> items(articles) == 21); // and the loading row
		// At the end the next page is asked for; scrolling on while it is on its way asks again for nothing.
		synchronized (server) {
			articles.scrollBy(0, 100000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			articles.scrollBy(0, -1);
			articles.scrollBy(0, 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		waitFor(() -> items(articles) >= 23);
		Thread.sleep(500);
		idle();
		assertEquals(23, items(articles));

		// Reloads whose empty answers come after the brand's page has closed are let go.
		server.table("recommend").clear();
		server.table("service").clear();
		server.table("raiders").clear();
		synchronized (server) {
			brand.sendBroadcast(new Intent("action.broadcast.recommend"));
			brand.sendBroadcast(new Intent("action.broadcast.circle.shop.share"));
			idle();
			brand.finish();
			backTo(tabs, brand, false);
		}
		Thread.sleep(500);
		idle();
	}

	/** The brand's tabbed page as the shop card of the food map opens it, once loaded. */
	private static BrandDetailsActivity2 brand() throws Exception {
		BrandDetailsActivity2 brand = open(BrandDetailsActivity2.class,
				new Intent().putExtra("ID", "501").putExtra("SERVICENAME", "柠檬西餐厅"));
		waitFor(() -> brand.brandInfo != null);
		return brand;
	}

	private static RecyclerView recycler(BrandDetailsActivity2 brand, Class<? extends Fragment> tab, int id) {
		for (Fragment f : brand.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (RecyclerView) f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no tab " + tab);
	}
}
