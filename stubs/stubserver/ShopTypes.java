// Part of the server stand-in (see StubServer): the TYPEs of shopping, orders and tickets.
// Offers ("service" in data.json) have a CATEGORY: 1 panic buying (paid), 2 exchange for points,
// 7 coupon. An order's ORDERTYPE says how it was made (1 bought, 2 coupon claimed, 3 exchanged)
// and its STATUS where it stands: 1 unpaid, 2 paid or usable, 3 used, 4 refunded, 5 expired.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class ShopTypes {

	static void register(Map<String, StubServer.Handler> types) {
		types.put("InsertOrders", ShopTypes::insertOrder);
	}

	/** InsertOrders: buys (ORDERTYPE 1), claims a coupon (2) or exchanges points (3). */
	static Map<String, Object> insertOrder(Map<String, String> in, StubServer s) {
		String userId = str(in.get("USERID"));
		String serviceId = str(in.get("SERVICEID"));
		String orderType = str(in.get("ORDERTYPE"));
		Map<String, Object> user = s.first("user", "USERID", userId);
		Map<String, Object> service = s.first("service", "SERVICEID", serviceId);
		int num = number(in.get("NUM"));
		if (user == null) {
			return StubServer.fail("请先登录");
		}
		if (service == null) {
			return StubServer.fail("该商品不存在");
		}
		if (num < 1) {
			return StubServer.fail("请选择购买数量");
		}
		for (Map<String, Object> o : s.find("order", "USERID", userId, "SERVICEID", serviceId)) {
			if ("2".equals(orderType) && "2".equals(o.get("ORDERTYPE"))) {
				return StubServer.fail("您已经领取过该优惠券");
			}
			if ("1".equals(o.get("STATUS"))) {
				// An unpaid order of the same offer: the app opens it instead of making another.
				Map<String, Object> out = StubServer.fail("您有该商品的未付款订单，请先付款");
				out.put("RETURNVALUE", "3");
				out.put("ORDERID", o.get("ORDERID"));
				return out;
			}
		}
		int limit = number(service.get("PERSONCOUNT"));
		if (limit > 0 && num > limit) {
			return StubServer.fail("您已经超出最大购买数量哦！");
		}
		int sold = number(service.get("SALECOUNT"));
		if (!str(service.get("ALLCOUNT")).isEmpty() && sold + num > number(service.get("ALLCOUNT"))) {
			return StubServer.fail("已经售完");
		}
		if ("3".equals(orderType)) {
			int points = number(user.get("POINTS"));
			int cost = (int) (Double.parseDouble(str(service.get("UNITPRICE"))) * num);
			if (points < cost) {
				return StubServer.fail("柠檬币不足");
			}
			user.put("POINTS", String.valueOf(points - cost));
		}
		service.put("SALECOUNT", String.valueOf(sold + num));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String field : new String[] { "USERID", "SERVICEID", "SHOPID", "NUM", "PERSONS", "MOBILE",
				"NAME", "SEX", "SOURCE", "DEMANDS", "ORDERTYPE" }) {
			row.put(field, str(in.get(field)));
		}
		row.put("STATUS", "1".equals(orderType) ? "1" : "2");
		row.put("CREATETIME", now());
		row.put("CONSUME", "");
		Map<String, Object> order = s.insert("order", row);
		order.put("ORDERID", order.get("ID"));
		order.put("ORDERNO", new SimpleDateFormat("yyyyMMdd").format(new Date()) + order.get("ID"));
		Map<String, Object> out = StubServer.ok("下单成功");
		out.put("ORDERID", order.get("ORDERID"));
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The whole number in a field; 0 when it is empty or not a number. */
	static int number(Object o) {
		try {
			return (int) Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}
}
