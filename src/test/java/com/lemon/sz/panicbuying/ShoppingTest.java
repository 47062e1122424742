package com.lemon.sz.panicbuying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.prilalor.LemonFood.R;
import com.prilalor.LemonFood.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shopping tab, claiming a coupon, and buying an offer that WeChat leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest extends FeedScreens {

	@Test
	public void aCouponIsClaimedAndABoughtOfferStaysUnpaid() throws Exception {
		user("800", "13800000001", "pw", "小柠");
		assertTrue(signIn("13800000001", "pw"));
		MainTabActivity tab = openApp();
		click(tab, R.id.main_panic_buying);
		// The two coupons, under the panic-buying offers as the banner.
		ListView list = list(tab, R.id.brand_list, 2);

		// The level-5 coupon is out of the user's reach; the level-1 one is claimed.
		assertEquals("等级不足", text(row(list, 1), R.id.coupon_item2_status));
		// The level-5 coupon is refused straight away (its toast is read without waiting); the
		// level-1 claim waits for the server.
		claim(list, 1);
		assertEquals("等级不足", toast());
		claim(list, 0);
		until(() -> "领取优惠券成功".equals(toast()));
		assertEquals("已经领取", text(row(list, 0), R.id.coupon_item2_status));
		Map<String, Object> coupon = server.first("order", "USERID", "800", "SERVICEID", "201");
		// A claimed coupon is stored as an order with STATUS 2; the unpaid purchase below keeps
		// STATUS 1.
		assertEquals("2", coupon.get("STATUS"));

		// The claimed coupon opens its details page.
		row(list, 0).performClick();
		CouponDetailsActivity details = open(CouponDetailsActivity.class, started(tab, CouponDetailsActivity.class));
		WebView page = (WebView) details.findViewById(R.id.coupondeatils_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("H5/Order/OrdersDetail.aspx?t="));

		// A tap on the first banner (the finger stops its sliding) opens that offer, which is
		// bought twice (its limit) and paid.
		View banner = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.viewpager_layout_viewpager);
		// The down touch holds the pager while it is set to page 0 and the queue runs, so the page
		// does not slide away before the up touch opens the offer.
		touch(pager, MotionEvent.ACTION_DOWN);
		pager.setCurrentItem(0);
		idle();
		touch(pager, MotionEvent.ACTION_UP);
		final PanicBuyingDetailsActivity offer = open(PanicBuyingDetailsActivity.class,
				started(tab, PanicBuyingDetailsActivity.class));
		// "立即抢购" is the layout's own text: the answer shows the buy bar (gone till then).
		until(() -> offer.findViewById(R.id.panicbuyingdetails_buy_relyt).getVisibility() == View.VISIBLE
				&& "立即抢购".equals(text(offer, R.id.panicbuyingdetails_buy)));
		click(offer, R.id.panicbuyingdetails_buy_relyt);
		final SubmitOrdersActivity submit = open(SubmitOrdersActivity.class, started(offer, SubmitOrdersActivity.class));
		// The count starts at 1 and the limit is 2: the first plus makes 2 and the second is
		// refused, so ￥198.0 is 2 × 99.0.
		click(submit, R.id.submitorders_count_plus);
		click(submit, R.id.submitorders_count_plus);
		assertEquals("您已经超出最大购买数量哦！", toast());
		assertEquals("￥198.0", text(submit, R.id.submitorders_total_price));
		click(submit, R.id.submitorders_confirm_order);
		PaymentOrderActivity payment = open(PaymentOrderActivity.class, started(submit, PaymentOrderActivity.class));
		assertEquals("合计：￥198.0", text(payment, R.id.paymentorder_total_price));
		click(payment, R.id.paymentorder_pay);
		WXPayEntryActivity result = open(WXPayEntryActivity.class, started(payment, WXPayEntryActivity.class));
		assertEquals("支付失败", text(result, R.id.pay_result_layout_result));
		// WeChat reports a failed payment and the result screen closes itself; the order stays at
		// STATUS 1 with NUM 2.
		assertTrue(result.isFinishing());
		Map<String, Object> order = server.first("order", "USERID", "800", "SERVICEID", "101");
		assertEquals("1", order.get("STATUS"));
		assertEquals("2", order.get("NUM"));
	}

	private static void claim(ListView list, int position) {
		row(list, position).findViewById(R.id.coupon_item2_status_lilyt).performClick();
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up land at the same point (5, 5) with the same timestamp, so the pager sees no
		// movement between them.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}
}
