// Part of the server stand-in (see StubServer): the TYPEs of the recommendation feed, of a
// recommendation (praise, keep, share, replies), of search and of the food map.
// From data.json: recommend (the recommendations: CITY, AREA, SHOPID, LABEL and what the app
// shows), keys (the food categories, by CATEGORY), area (the trading areas of a CITY, by
// DISTRICT), shop (the shops; ID is the shop's id, CHAINED its brand), banner (by CITY).
// Kept from the app: magazinepraise and magazinefavorite (PID, USERID), magazineshare (PID,
// USERID, CATEGORY), magazinereply (RAIDERSID, USERID, CONTENT, REPLYID: the comment a reply
// belongs to or "0", REPLYUSERID: the user it answers). Shapes shared with CircleTypes.
package stubserver;

import static stubserver.StubServer.list;
import static stubserver.StubServer.newest;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.number;
import static stubserver.StubServer.orEmpty;
import static stubserver.StubServer.page;
import static stubserver.StubServer.row;
import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FeedTypes {

	static void register(Map<String, StubServer.Handler> types) {
		types.put("DsRaidersList", FeedTypes::raidersList);
		types.put("DsFavoriteList", (in, s) -> {
			List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : newest(s.find("magazinefavorite", "USERID", str(in.get("USERID"))))) {
				kept.add(s.first("recommend", "ID", str(f.get("PID"))));
			}
			return list(page(counted(s, kept, str(in.get("USERID"))), in));
		});
		types.put("DsRaidersDetailsList", (in, s) -> {
			String uid = str(in.get("USERID"));
			Map<String, Object> r = s.first("recommend", "ID", str(in.get("ID")));
			if (r == null) {
				return StubServer.fail("该推荐不存在");
			}
			r.put("READS", String.valueOf(num(r.get("READS")) + 1));
			Map<String, Object> magazine = counted(s, r, uid);
			Map<String, Object> kept = s.first("magazinefavorite", "PID", str(r.get("ID")), "USERID", uid);
			magazine.put("PRAISEID", magazine.get("FRAISEID"));
			magazine.put("FAVORITEID", kept == null ? "" : kept.get("ID"));
			magazine.put("GREETING", r.get("NAME"));
			Map<String, Object> out = StubServer.ok("");
			out.put("MAGAZINE", magazine);
			return out;
		});
		types.put("InsertMagazinePraise", (in, s) -> CircleTypes.toggle(in, s, "magazinepraise", "PID", "recommend", "该推荐不存在",
				"已点赞", "已取消点赞"));
		// CATEGORY 0 keeps the recommendation (or lets it go); any other CATEGORY records a share.
		types.put("InsertMagazineFavorite", (in, s) -> {
			if ("0".equals(str(in.get("CATEGORY")))) {
				return CircleTypes.toggle(in, s, "magazinefavorite", "PID", "recommend", "该推荐不存在", "已收藏", "已取消收藏");
			}
			Map<String, Object> refused = refuse(s, in, str(in.get("PID")));
			if (refused != null) {
				return refused;
			}
			s.insert("magazineshare", row("PID", in.get("PID"), "USERID", in.get("USERID"),
					"CATEGORY", str(in.get("CATEGORY")), "ADDTIME", now()));
			return StubServer.ok("已分享");
		});
		types.put("InsertMagazineReply", FeedTypes::insertReply);
		types.put("DsMagazineReply", (in, s) -> {
			Map<String, Object> out = StubServer.ok("");
			out.put("COMMENTS", orEmpty(page(CircleTypes.thread(s, "magazinereply", str(in.get("ID"))), in)));
			return out;
		});
		types.put("DsMagazinePraiseList",
				(in, s) -> list(page(CircleTypes.people(s, s.find("magazinepraise", "PID", str(in.get("PID")))), in)));
		// The trading areas of a city, a group for each district.
		types.put("GetTradingArea", (in, s) -> {
			Map<String, List<Object>> districts = new LinkedHashMap<String, List<Object>>();
			for (Map<String, Object> a : s.find("area", "CITY", str(in.get("CITY")))) {
				String district = str(a.get("DISTRICT"));
				if (!districts.containsKey(district)) {
					districts.put(district, new ArrayList<Object>());
				}
				districts.get(district).add(a.get("CLASSNAME"));
			}
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<Object>> d : districts.entrySet()) {
				groups.add(row("CLASSNAME", d.getKey(), "KEYSLIST", d.getValue()));
			}
			return list(groups);
		});
		types.put("GetKeysList", (in, s) -> list(s.find("keys", "CATEGORY", str(in.get("CATEGORY")))));
		types.put("DsSearch", FeedTypes::search);
		types.put("DsShopList", FeedTypes::shopList);
		types.put("GetShopInfo", (in, s) -> {
			Map<String, Object> shop = s.first("shop", "ID", str(in.get("SHOPID")));
			if (shop == null) {
				return StubServer.fail("该商家不存在");
			}
			Map<String, Object> out = StubServer.ok("");
			out.putAll(shop);
			out.put("SHOPID", shop.get("ID"));
			List<Map<String, Object>> magazines = counted(s, newest(s.find("recommend", "SHOPID", str(shop.get("ID")))), "");
			out.put("MAGAZINELIST", orEmpty(magazines.subList(0, Math.min(3, magazines.size()))));
			return out;
		});
	}

	/**
	 * The recommendations of a city (DL2), of an area (DL3), of a shop (SHOPID) whose text holds
	 * the key (K), newest first, with the banners, the areas and the food categories of the city.
	 */
	static Map<String, Object> raidersList(Map<String, String> in, StubServer s) {
		String city = str(in.get("DL2"));
		String area = str(in.get("DL3"));
		String shop = str(in.get("SHOPID"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : newest(s.table("recommend"))) {
			if ((city.isEmpty() || city.equals(r.get("CITY"))) && (area.isEmpty() || area.equals(r.get("AREA")))
					&& (shop.isEmpty() || shop.equals(r.get("SHOPID"))) && matches(s, r, str(in.get("K")))) {
				found.add(r);
			}
		}
		Map<String, Object> out = StubServer.ok("");
		out.put("LIST", orEmpty(page(counted(s, found, str(in.get("UID"))), in)));
		out.put("BANNER", orEmpty(s.find("banner", "CITY", city)));
		out.put("CITYLIST", orEmpty(s.find("area", "CITY", city)));
		out.put("FOODLABELLIST", orEmpty(s.find("keys", "CATEGORY", "1")));
		return out;
	}

	/** Whether a recommendation's title, text, category, area or shop name holds the key. */
	static boolean matches(StubServer s, Map<String, Object> r, String key) {
		Map<String, Object> shop = s.first("shop", "ID", str(r.get("SHOPID")));
		return (str(r.get("TITLE")) + str(r.get("CONTENT")) + str(r.get("LABEL")) + str(r.get("AREA"))
				+ (shop == null ? "" : str(shop.get("SHOPNAME")))).contains(key);
	}

	/** Copies of recommendations with their counts, as the user uid sees them. */
	static List<Map<String, Object>> counted(StubServer s, List<Map<String, Object>> found, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : found) {
			Map<String, Object> c = counted(s, r, uid);
			c.put("COUNT", String.valueOf(found.size()));
			out.add(c);
		}
		return out;
	}

	static Map<String, Object> counted(StubServer s, Map<String, Object> r, String uid) {
		String id = str(r.get("ID"));
		Map<String, Object> c = new LinkedHashMap<String, Object>(r);
		Map<String, Object> mine = uid.isEmpty() ? null : s.first("magazinepraise", "PID", id, "USERID", uid);
		c.put("PRAISE", String.valueOf(s.find("magazinepraise", "PID", id).size()));
		c.put("FRAISEID", mine == null ? "" : mine.get("ID"));
		c.put("REPLYCOUNT", String.valueOf(s.find("magazinereply", "RAIDERSID", id).size()));
		c.put("SHARECOUNT", String.valueOf(s.find("magazineshare", "PID", id).size()));
		return c;
	}

	/** The failure for a user who is not known or a recommendation that is not there, or null. */
	static Map<String, Object> refuse(StubServer s, Map<String, String> in, String recommendation) {
		if (s.first("user", "USERID", str(in.get("USERID"))) == null) {
			return StubServer.fail("请先登录");
		}
		return s.first("recommend", "ID", recommendation) == null ? StubServer.fail("该推荐不存在") : null;
	}

	/** A comment (REPLYID 0), a reply to one, or (OperateType Delete) taking one's own back. */
	static Map<String, Object> insertReply(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if ("Delete".equals(in.get("OperateType"))) {
			Map<String, Object> mine = s.first("magazinereply", "ID", str(in.get("ID")), "USERID", uid);
			if (mine == null) {
				return StubServer.fail("评论不存在");
			}
			s.table("magazinereply").remove(mine);
			s.table("magazinereply").removeAll(s.find("magazinereply", "REPLYID", str(mine.get("ID"))));
			return StubServer.ok("已删除");
		}
		Map<String, Object> refused = refuse(s, in, str(in.get("RAIDERSID")));
		if (refused != null) {
			return refused;
		}
		String content = str(in.get("CONTENT")).trim();
		if (content.isEmpty()) {
			return StubServer.fail("请输入评论内容！");
		}
		String replyId = str(in.get("REPLYID")).isEmpty() ? "0" : in.get("REPLYID");
		if (!"0".equals(replyId) && s.first("magazinereply", "ID", replyId, "RAIDERSID", str(in.get("RAIDERSID"))) == null) {
			return StubServer.fail("评论不存在");
		}
		Map<String, Object> r = s.insert("magazinereply", row("RAIDERSID", in.get("RAIDERSID"), "USERID", uid,
				"CONTENT", content, "REPLYID", replyId, "REPLYUSERID", "0".equals(replyId) ? "0" : str(in.get("REPLYUSERID")),
				"ADDTIME", now()));
		Map<String, Object> out = StubServer.ok("评论成功");
		out.putAll(CircleTypes.comment(s, r));
		return out;
	}

	/**
	 * KEYS in recommendations (1), circle posts (2), topics (3) and users (4), or all four (0);
	 * a page with nothing found is a failure.
	 */
	static Map<String, Object> search(Map<String, String> in, StubServer s) {
		String key = str(in.get("KEYS")).trim();
		String category = str(in.get("CATEGORY"));
		if (key.isEmpty()) {
			return StubServer.fail("请输入搜索内容！");
		}
		List<Map<String, Object>> recommended = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : newest(s.table("recommend"))) {
			if (matches(s, r, key)) {
				recommended.add(r);
			}
		}
		List<Map<String, Object>> circles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : newest(s.table("raiders"))) {
			if (str(c.get("CONTENT")).contains(key)) {
				Map<String, Object> post = CircleTypes.post(s, c, "");
				post.put("GREETING", post.get("NAME"));
				circles.add(post);
			}
		}
		List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : newest(s.table("topic"))) {
			if ((str(t.get("TITLE")) + str(t.get("CONTENT"))).contains(key)) {
				topics.add(CircleTypes.topic(s, t));
			}
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.table("user")) {
			if (str(u.get("GREETING")).contains(key)) {
				users.add(CircleTypes.person(s, str(u.get("USERID"))));
			}
		}
		Map<String, Object> out = StubServer.ok("");
		out.put("RECOMMENDEDLIST", "0".equals(category) || "1".equals(category) ? orEmpty(page(counted(s, recommended, ""), in)) : "");
		out.put("CIRCLELIST", "0".equals(category) || "2".equals(category) ? orEmpty(page(circles, in)) : "");
		out.put("TOPICLIST", "0".equals(category) || "3".equals(category) ? orEmpty(page(topics, in)) : "");
		out.put("USERLIST", "0".equals(category) || "4".equals(category) ? orEmpty(page(users, in)) : "");
		for (String list : new String[] { "RECOMMENDEDLIST", "CIRCLELIST", "TOPICLIST", "USERLIST" }) {
			if (!"".equals(out.get(list))) {
				return out;
			}
		}
		return StubServer.fail("没有搜索到相关内容");
	}

	/**
	 * The shops whose name, specialities or category hold KEY, or of the brand CHAINED; with
	 * neither, the shops within sight of LATITUDE/LONGITUDE at zoom LEVEL (a pixel is about a
	 * metre at level 18, twice that a level less; the map shows about a thousand). Nearest first.
	 */
	static Map<String, Object> shopList(Map<String, String> in, StubServer s) {
		final double lat = number(in.get("LATITUDE"));
		final double lng = number(in.get("LONGITUDE"));
		double range = 1000 * Math.pow(2, 18 - number(in.get("LEVEL")));
		String key = str(in.get("KEY"));
		String brand = str(in.get("CHAINED"));
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>(s.table("shop"));
		Collections.sort(shops, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
			}
		});
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : shops) {
			double far = distance(lat, lng, shop);
			boolean near = key.isEmpty() && brand.isEmpty() && far <= range;
			boolean named = !key.isEmpty() && (str(shop.get("SHOPNAME")) + str(shop.get("FOCUSPRO"))
					+ str(shop.get("LABEL"))).contains(key);
			if (near || named || (!brand.isEmpty() && brand.equals(shop.get("CHAINED")))) {
				found.add(row("SHOPID", shop.get("ID"), "SHOPNAME", shop.get("SHOPNAME"), "ADDRESS", shop.get("ADDRESS"),
						"LATITUDE", shop.get("LATITUDE"), "LONGITUDE", shop.get("LONGITUDE"), "LOGO", shop.get("LOGO"),
						"FAR", far < 1000 ? Math.round(far) + "m" : String.format("%.1fkm", far / 1000)));
			}
		}
		return list(found);
	}

	/** Metres from a point to a shop. */
	static double distance(double lat, double lng, Map<String, Object> shop) {
		double lat2 = number(shop.get("LATITUDE"));
		double dLat = Math.toRadians(lat2 - lat);
		double dLng = Math.toRadians(number(shop.get("LONGITUDE")) - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
