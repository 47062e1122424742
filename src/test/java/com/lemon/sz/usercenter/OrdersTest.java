package com.lemon.sz.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.panicbuying.OrderDeatilsActivity;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's orders, an exchange for points, and the tickets the user holds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends FeedScreens {

	@Test
	public void ordersAndTicketsShowTheirStatesAndPointsPayForOneExchangeOnly() throws Exception {
		// The POINTS check after the exchange reads this same map. The test relies on it being the
		// row the server changes.
		Map<String, Object> user = user("810", "13800000010", "pw", "阿柠");
		// 150 growth is what the level checks below expect to show as Lv.3.
		user.put("GROW", "150");
		// The 200-point cup leaves 300 − 200 = 100, which is too few for the second item.
		user.put("POINTS", "300");
		assertTrue(signIn("13800000010", "pw"));
		// Two offers bought (left unpaid, as on the shopping tab) and a coupon claimed.
		order("101", 1, 1);
		order("102", 3, 1);
		order("201", 1, 2);
		MainTabActivity tab = openApp();
		click(tab, R.id.main_usercenter);
		// The worker keeps the member before the screen shows it: wait for the level shown too.
		until(() -> "3".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL)
				&& "Lv.3".equals(text(tab, R.id.usercenterfregment_level_tv)));

		click(tab, R.id.usercenter_footer_my_order);
		MyOrderActivity orders = open(MyOrderActivity.class, started(tab, MyOrderActivity.class));
		ListView list = list(orders, R.id.orderfregment_list, 2);
		assertEquals("招牌奶茶买一送一", text(row(list, 0), R.id.orderlist_item_title));
		assertEquals("等待付款", text(row(list, 0), R.id.orderlist_item_status));
		assertEquals("￥29.7", text(row(list, 0), R.id.orderlist_item_price));
		row(list, 1).performClick();
		final OrderDeatilsActivity details = open(OrderDeatilsActivity.class, started(orders, OrderDeatilsActivity.class));
		until(() -> "待付款".equals(text(details, R.id.orderdeatils_order_status)));
		assertEquals("双人牛排套餐", text(details, R.id.orderdeatils_product_name));
		assertNotNull(((ImageView) details.findViewById(R.id.orderdeatils_qr_codes)).getDrawable());

		// 300 points buy the 200-point cup; the screen still counts 300 when the map is asked for.
		click(tab, R.id.usercenter_footer_lemon_shop);
		ExchangeListActivity shop = open(ExchangeListActivity.class, started(tab, ExchangeListActivity.class));
		ListView goods = list(shop, R.id.exchangelist_list, 2);
		PanicBuyingDetailsActivity cup = exchange(shop, goods, 0);
		// A confirmed exchange closes the item screen. The ticket is then started from that
		// screen, not from the shop.
		until(cup::isFinishing);
		final ExchangeDetailsActivity ticket = open(ExchangeDetailsActivity.class,
				started(cup, ExchangeDetailsActivity.class));
		until(() -> "柠檬随行杯".equals(text(ticket, R.id.exchangedeatils_product_name)));
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.exchangedeatils_identifying_code_lilyt).getVisibility());
		assertNotNull(((ImageView) ticket.findViewById(R.id.exchangedeatils_qr_codes)).getDrawable());
		assertEquals("100", user.get("POINTS"));
		// This runs with 100 points left. The item stays open and only the shortage toast appears.
		PanicBuyingDetailsActivity map = exchange(shop, goods, 1);
		until(() -> "柠檬币不足".equals(toast()));
		assertTrue(!map.isFinishing());

		// The tickets: the exchanged cup and the claimed coupon, not the unpaid orders.
		click(tab, R.id.usercenter_footer_lemon_ticket);
		MyTicketsActivity tickets = open(MyTicketsActivity.class, started(tab, MyTicketsActivity.class));
		ListView held = list(tickets, R.id.orderfregment_list, 2);
		assertEquals("积分获得", text(row(held, 0), R.id.myticket_item_status));
		assertEquals("免费领取", text(row(held, 1), R.id.myticket_item_status));
	}

	@Test
	public void aNewMemberWithoutPointsIsToldThePointsAreShort() throws Exception {
		user("811", "13800000011", "pw", "新人");
		assertTrue(signIn("13800000011", "pw"));
		// The shop is opened on its own, without the main tabs.
		ExchangeListActivity shop = open(ExchangeListActivity.class, new Intent());
		row(list(shop, R.id.exchangelist_list, 2), 0).performClick();
		final PanicBuyingDetailsActivity cup = open(PanicBuyingDetailsActivity.class,
				started(shop, PanicBuyingDetailsActivity.class));
		// With no points, the button reads the shortage before any tap.
		until(() -> "柠檬币不足".equals(text(cup, R.id.panicbuyingdetails_exchange)));
	}

	/** Opens the exchange item at position and confirms its exchange. */
	private static PanicBuyingDetailsActivity exchange(Activity shop, ListView goods, int position) throws Exception {
		row(goods, position).performClick();
		final PanicBuyingDetailsActivity item = open(PanicBuyingDetailsActivity.class,
				started(shop, PanicBuyingDetailsActivity.class));
		// "立即兑换" is the layout's own text: the answer shows the exchange bar (gone till then).
		until(() -> item.findViewById(R.id.panicbuyingdetails_exchange_relyt).getVisibility() == View.VISIBLE
				&& "立即兑换".equals(text(item, R.id.panicbuyingdetails_exchange)));
		// The tap goes to the bar, not to its text view.
		click(item, R.id.panicbuyingdetails_exchange_relyt);
		inDialog(R.id.bnConfirm);
		return item;
	}

	/** An order as the app's order screens send it. */
	private static void order(String service, int num, int type) throws Exception {
		// Orders are placed for user 810 only, so this fits just the first test. An order that is
		// not accepted (RETURNVALUE other than "0") fails the test here.
		assertEquals("0", ask("InsertOrders", "<ORDERID></ORDERID><USERID>810</USERID>"
				+ "<SERVICEID>" + service + "</SERVICEID><NUM>" + num + "</NUM><PERSONS>1</PERSONS>"
				+ "<OperateType>Insert</OperateType><ORDERTYPE>" + type + "</ORDERTYPE>").getString("RETURNVALUE"));
	}
}
