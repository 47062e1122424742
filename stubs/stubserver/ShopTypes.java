// Part of the server stand-in (see StubServer): the TYPEs of shopping, orders and tickets.
// Offers ("service" in data.json) have a CATEGORY: 1 panic buying (paid), 2 exchange for points,
// 7 coupon, and are used in the shop of their SHOPID ("shop", FeedTypes'). An order's ORDERTYPE says how it was made (1 bought, 2 coupon claimed, 3 exchanged)
// and its STATUS where it stands: 1 unpaid, 2 paid or usable, 3 used, 4 refunded, 5 expired.
package stubserver;

import static stubserver.StubServer.list;
import static stubserver.StubServer.num;
import static stubserver.StubServer.offset;
import static stubserver.StubServer.orEmpty;
import static stubserver.StubServer.page;
import static stubserver.StubServer.row;
import static stubserver.StubServer.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopTypes {

	/** Seconds that an unpaid order waits for its payment before it expires. */
	static final long PAY_SECONDS = 15 * 60;

	/** Order times and offer dates, to the second, as the app reads them. */
	static final String SECONDS = "yyyy-MM-dd HH:mm:ss";

	/** The offer fields that an order shows beside its own. */
	static final String[] OFFER_FIELDS = { "SERVICENAME", "CATEGORY", "UNITPRICE", "PIC", "DATEEND",
			"USERLEVEL", "SHOPNAME", "ADDRESS" };

	static void register(Map<String, StubServer.Handler> types) {
		types.put("DsServiceList", ShopTypes::serviceList);
		types.put("DsSpecialSearchUserList", (in, s) -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : s.find("service", "CATEGORY", str(in.get("CATEGORY")))) {
				found.add(offer(s, o, ""));
			}
			return list(page(found, in));
		});
		types.put("GetSpecialInfo", (in, s) -> {
			Map<String, Object> o = s.first("service", "SERVICEID", str(in.get("SERVICEID")));
			if (o == null) {
				return StubServer.fail("该商品不存在");
			}
			Map<String, Object> out = StubServer.ok("");
			out.putAll(offer(s, o, str(in.get("USERID"))));
			out.put("SHOPLIST", shops(s, o));
			return out;
		});
		types.put("InsertOrders", ShopTypes::insertOrder);
		types.put("GerOrderInfo", (in, s) -> {
			Map<String, Object> order = s.first("order", "ORDERID", str(in.get("ORDERID")));
			if (order == null) {
				return StubServer.fail("订单不存在");
			}
			Map<String, Object> out = StubServer.ok("");
			out.putAll(order(s, order));
			out.put("SHOPLIST", shops(s, s.first("service", "SERVICEID", str(order.get("SERVICEID")))));
			return out;
		});
		types.put("DsOrdersList", (in, s) -> {
			// CATEGORY 2 asks for the tickets: what the user holds (all but the unpaid orders);
			// without it, the orders that the user bought.
			boolean tickets = "2".equals(in.get("CATEGORY"));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : s.find("order", "USERID", str(in.get("USERID")))) {
				Map<String, Object> shown = order(s, o);
				if (tickets ? !"1".equals(shown.get("STATUS")) : "1".equals(o.get("ORDERTYPE"))) {
					found.add(0, shown);
				}
			}
			return list(offset(found, in.get("P1"), 10));
		});
		types.put("UpdateOrders", (in, s) -> {
			Map<String, Object> order = s.first("order", "ORDERID", str(in.get("ORDERID")),
					"USERID", str(in.get("USERID")));
			if (order == null) {
				return StubServer.fail("订单不存在");
			}
			if (!"2".equals(status(order))) {
				return StubServer.fail("该订单不能退订");
			}
			order.put("STATUS", "4");
			Map<String, Object> service = s.first("service", "SERVICEID", str(order.get("SERVICEID")));
			service.put("SALECOUNT", String.valueOf(num(service.get("SALECOUNT")) - num(order.get("NUM"))));
			if ("3".equals(order.get("ORDERTYPE"))) {
				Map<String, Object> user = s.first("user", "USERID", str(order.get("USERID")));
				user.put("POINTS", String.valueOf(num(user.get("POINTS")) + num(order.get("COST"))));
			}
			return StubServer.ok("退订成功");
		});
	}

	/**
	 * DsServiceList, the shopping tab: the coupons that are not over, and with the first page the
	 * panic-buying offers as banners.
	 */
	static Map<String, Object> serviceList(Map<String, String> in, StubServer s) {
		String userId = str(in.get("USERID"));
		List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : s.find("service", "CATEGORY", "7")) {
			Map<String, Object> shown = offer(s, o, userId);
			if (!"2".equals(shown.get("TEXT"))) {
				coupons.add(shown);
			}
		}
		List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
		if (num(in.get("P1")) <= 1) {
			for (Map<String, Object> o : s.find("service", "CATEGORY", "1")) {
				banners.add(row("ID", o.get("SERVICEID"), "CLASS", "4", "TITLE", o.get("SERVICENAME"), "PICPATH", o.get("PIC")));
			}
		}
		Map<String, Object> out = list(offset(coupons, in.get("P1"), 10));
		out.put("BANNER", orEmpty(banners));
		return out;
	}

	/** InsertOrders: buys (ORDERTYPE 1), claims a coupon (2) or exchanges points (3). */
	static Map<String, Object> insertOrder(Map<String, String> in, StubServer s) {
		String userId = str(in.get("USERID"));
		String orderType = str(in.get("ORDERTYPE"));
		Map<String, Object> user = s.first("user", "USERID", userId);
		Map<String, Object> service = s.first("service", "SERVICEID", str(in.get("SERVICEID")));
		int count = num(in.get("NUM"));
		if (user == null) {
			return StubServer.fail("请先登录");
		}
		if (service == null) {
			return StubServer.fail("该商品不存在");
		}
		if (count < 1) {
			return StubServer.fail("请选择购买数量");
		}
		for (Map<String, Object> o : s.find("order", "USERID", userId, "SERVICEID", str(service.get("SERVICEID")))) {
			if ("2".equals(orderType) && "2".equals(o.get("ORDERTYPE"))) {
				return StubServer.fail("您已经领取过该优惠券");
			}
			if ("1".equals(status(o))) {
				// An unpaid order of the same offer: the app opens it instead of making another.
				Map<String, Object> out = StubServer.fail("您有该商品的未付款订单，请先付款");
				out.put("RETURNVALUE", "3");
				out.put("ORDERID", o.get("ORDERID"));
				return out;
			}
		}
		String text = str(offer(s, service, userId).get("TEXT"));
		if (!"0".equals(text)) {
			return StubServer.fail("1".equals(text) ? "活动尚未开始" : "2".equals(text) ? "活动已经结束" : "已经售完");
		}
		int limit = num(service.get("PERSONCOUNT"));
		int sold = num(service.get("SALECOUNT"));
		if (limit > 0 && count > limit) {
			return StubServer.fail("您已经超出最大购买数量哦！");
		}
		if (!str(service.get("ALLCOUNT")).isEmpty() && sold + count > num(service.get("ALLCOUNT"))) {
			return StubServer.fail("库存不足");
		}
		int cost = "3".equals(orderType) ? num(service.get("UNITPRICE")) * count : 0;
		if (num(user.get("POINTS")) < cost) {
			return StubServer.fail("柠檬币不足");
		}
		user.put("POINTS", String.valueOf(num(user.get("POINTS")) - cost));
		service.put("SALECOUNT", String.valueOf(sold + count));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String field : new String[] { "USERID", "SERVICEID", "SHOPID", "NUM", "PERSONS", "MOBILE",
				"NAME", "SEX", "SOURCE", "DEMANDS", "ORDERTYPE" }) {
			row.put(field, str(in.get(field)));
		}
		row.put("COST", String.valueOf(cost));
		// Only a purchase waits for its payment; a coupon or an exchange can be used at once.
		row.put("STATUS", "1".equals(orderType) ? "1" : "2");
		row.put("CREATETIME", StubServer.time(SECONDS, 0));
		row.put("CONSUME", "");
		Map<String, Object> order = s.insert("order", row);
		order.put("ORDERID", order.get("ID"));
		order.put("ORDERNO", StubServer.time("yyyyMMdd", 0) + order.get("ID"));
		Map<String, Object> out = StubServer.ok("下单成功");
		out.put("ORDERID", order.get("ORDERID"));
		return out;
	}

	/**
	 * An offer as the app reads it, with its shop's SHOPNAME and ADDRESS, TEXT (0 on sale, 1 not
	 * begun, 2 over, 3 sold out), FLAG (0 over) and ORDERID (the user's latest order of it, "0" if none).
	 */
	static Map<String, Object> offer(StubServer s, Map<String, Object> o, String userId) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(o);
		out.putAll(shops(s, o).get(0));
		String now = StubServer.time(SECONDS, 0);
		boolean over = now.compareTo(str(o.get("DATEEND"))) > 0;
		boolean soldOut = !str(o.get("ALLCOUNT")).isEmpty() && num(o.get("SALECOUNT")) >= num(o.get("ALLCOUNT"));
		out.put("TEXT", now.compareTo(str(o.get("DATEBEGIN"))) < 0 ? "1" : over ? "2" : soldOut ? "3" : "0");
		out.put("FLAG", over ? "0" : "1");
		out.put("ORDERID", "0");
		for (Map<String, Object> order : s.find("order", "USERID", userId, "SERVICEID", str(o.get("SERVICEID")))) {
			out.put("ORDERID", order.get("ORDERID"));
		}
		return out;
	}

	/** An order as the app reads it: its offer's fields, its own, the STATUS of now and SECONDS. */
	static Map<String, Object> order(StubServer s, Map<String, Object> order) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		Map<String, Object> service = offer(s, s.first("service", "SERVICEID", str(order.get("SERVICEID"))), "");
		for (String field : OFFER_FIELDS) {
			out.put(field, service.get(field));
		}
		out.putAll(order);
		out.put("STATUS", status(order));
		if ("1".equals(out.get("STATUS"))) {
			out.put("SECONDS", String.valueOf(PAY_SECONDS - age(order)));
		}
		return out;
	}

	/** The STATUS of an order now: an unpaid order expires PAY_SECONDS after it was made. */
	static String status(Map<String, Object> order) {
		if ("1".equals(order.get("STATUS")) && age(order) >= PAY_SECONDS) {
			order.put("STATUS", "5");
		}
		return str(order.get("STATUS"));
	}

	/** Seconds since the order was made. */
	static long age(Map<String, Object> order) {
		try {
			long made = new SimpleDateFormat(SECONDS).parse(str(order.get("CREATETIME"))).getTime();
			return (System.currentTimeMillis() - made) / 1000;
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	/** The shop where an offer is used, as the list (of one) that the app reads. */
	static List<Map<String, Object>> shops(StubServer s, Map<String, Object> o) {
		Map<String, Object> shop = s.first("shop", "ID", str(o.get("SHOPID")));
		return Collections.singletonList(row("SHOPID", o.get("SHOPID"), "SHOPNAME", shop == null ? "" : shop.get("SHOPNAME"),
				"ADDRESS", shop == null ? "" : shop.get("ADDRESS")));
	}
}
