// Part of the server stand-in (see StubServer): the TYPEs of the circles. Tables, which other
// TYPE files may read:
// - raiders: a post as InsertRaiders keeps it: ID, USERID, CONTENT, ADDRESS, CATEGORY (3 a post,
//   4 a post in the topic PARENTID), PARENTID, CHAINED (a brand, "0" for none), KEYWORDS, ADDTIME,
//   IMGLIST (ID, PHOTOPATH, KEYLABEL, WIDTH "{w,h}"; KEYLABEL, the tags, is kept AES-encrypted as
//   the app reads it), PHOTOPATH, KEYLABEL and WIDTH of the first picture, ZD ("0" once the editors
//   pick it: 精选) and TOP ("1" when pinned). Counts and the asking user's marks are computed.
// - raiderspraise, raidersoppose, favorite (USERID, PID), share (USERID, PID, CATEGORY: the
//   platform), raidersreply (RAIDERSID, USERID, CONTENT, REPLYID: the comment that a reply
//   answers or "0", REPLYUSERID), complaint (USERID, PID, CATEGORY, CONTENT), guanzhu (USERID
//   follows USERIDGZ).
// - topic (ID, TITLE, CONTENT, PHOTOPATH, ADDTIME, STATUS "1" while open to posts, NAME and PICTURE
//   of its author) and circlebanner (BannerItem fields) come from data.json, as does brand (ID,
//   BRAND), which a post's CHAINED names.
// - luckybag (data.json): the prizes of the lucky bag (福袋) of the circle feed, CATEGORY 1 a coupon
//   of the offer SERVICEID (ShopTypes'), 2 POINTS lemon coins with the CONTENT shown; luckybagwin
//   (USERID, BAGID, ORDERID) keeps who won which.
package stubserver;

import static stubserver.StubServer.after;
import static stubserver.StubServer.newest;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.offset;
import static stubserver.StubServer.or;
import static stubserver.StubServer.orEmpty;
import static stubserver.StubServer.row;
import static stubserver.StubServer.str;

import com.lemon.sz.md5.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CircleTypes {

	/** Posts and topics in a page; comments and praisers in a page; hot topics; comments in a feed item. */
	static final int PAGE = 10, REPLY_PAGE = 20, HOT_TOPICS = 3, FEED_COMMENTS = 3;

	static void register(Map<String, StubServer.Handler> types) {
		types.put("DsCirCleList", CircleTypes::circleList);
		types.put("InsertRaiders", CircleTypes::insertRaiders);
		types.put("InsertRaidersPraise",
				(in, s) -> toggle(in, s, "raiderspraise", "PID", "raiders", "该分享已被删除", "已点赞", "已取消点赞"));
		types.put("InsertRaidersOppose",
				(in, s) -> toggle(in, s, "raidersoppose", "PID", "raiders", "该分享已被删除", "已吐槽", "已取消吐槽"));
		types.put("InsertFavorite", CircleTypes::favorite);
		types.put("InsertGuanzhu", CircleTypes::guanzhu);
		types.put("DsRaidersReply", CircleTypes::replies);
		types.put("InsertRaidersReply", CircleTypes::insertReply);
		types.put("DsRaidersPraiseList", CircleTypes::praiseList);
		types.put("InsertComplaints", CircleTypes::complaint);
		types.put("DsRaidersTopicDetail", CircleTypes::topicDetail);
		types.put("GetBlessingBag", CircleTypes::blessingBag);
	}

	/**
	 * DsCirCleList: CATEGORY 2 the picked posts, 3 the posts of the users one follows, 5 the
	 * topics, any other all posts; KEYS searches, CHAINED names a brand, ID is the last post held.
	 */
	static Map<String, Object> circleList(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		String category = str(in.get("CATEGORY"));
		if ("5".equals(category)) {
			return topics(in, s);
		}
		String keys = str(in.get("KEYS"));
		String chained = str(in.get("CHAINED"));
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : newest(s.table("raiders"))) {
			String text = str(r.get("CONTENT")) + " " + str(r.get("KEYWORDS")) + " " + str(r.get("ADDRESS"));
			if (("2".equals(category) && !"0".equals(r.get("ZD")))
					|| ("3".equals(category) && !follows(s, uid, str(r.get("USERID"))))
					|| !text.contains(keys) || (!chained.isEmpty() && !chained.equals(r.get("CHAINED")))) {
				continue;
			}
			posts.add(r);
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", orEmpty(posts(s, after(posts, str(in.get("ID")), PAGE), uid)));
		out.put("BANNER", orEmpty(s.table("circlebanner")));
		out.put("USERLIST", orEmpty(usersToFollow(s, uid)));
		if (num(in.get("P1")) <= 1) {
			out.put("BAGCOUNT", prize(s, uid) == null ? "0" : "1");
		}
		return out;
	}

	/**
	 * GetBlessingBag: USERID, having won the pull-down game, gets the next prize of the lucky bag
	 * that it has not won (coins go on its POINTS; a coupon is an order, as one claimed); 100 when
	 * none is left.
	 */
	static Map<String, Object> blessingBag(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		Map<String, Object> u = s.first("user", "USERID", uid);
		if (u == null) {
			return StubServer.fail("请先登录");
		}
		Map<String, Object> p = prize(s, uid);
		if (p == null) {
			Map<String, Object> out = StubServer.fail("本轮福袋已结束");
			out.put("RETURNVALUE", "100");
			return out;
		}
		Map<String, Object> out = StubServer.ok("恭喜中奖");
		out.putAll(row("CATEGORY", p.get("CATEGORY"), "POINTS", str(p.get("POINTS")), "CONTENT", str(p.get("CONTENT")),
				"ORDERID", "", "SHOPNAME", ""));
		if ("1".equals(p.get("CATEGORY"))) {
			Map<String, Object> offer = ShopTypes.offer(s, s.first("service", "SERVICEID", str(p.get("SERVICEID"))), uid);
			Map<String, Object> order = s.insert("order", row("USERID", uid, "SERVICEID", offer.get("SERVICEID"),
					"SHOPID", offer.get("SHOPID"), "NUM", "1", "SOURCE", "福袋", "ORDERTYPE", "2", "COST", "0", "STATUS", "2",
					"CREATETIME", StubServer.time(ShopTypes.SECONDS, 0), "CONSUME", ""));
			order.put("ORDERID", order.get("ID"));
			order.put("ORDERNO", StubServer.time("yyyyMMdd", 0) + order.get("ID"));
			out.putAll(row("ORDERID", order.get("ID"), "SHOPNAME", offer.get("SHOPNAME"), "CONTENT", offer.get("SERVICENAME")));
		} else {
			u.put("POINTS", String.valueOf(num(u.get("POINTS")) + num(p.get("POINTS"))));
			s.insert("cashflow", row("USERID", uid, "POINTS", "+" + num(p.get("POINTS")), "COMMENTS", "抽福袋", "ADDTIME", now()));
		}
		s.insert("luckybagwin", row("USERID", uid, "BAGID", p.get("ID"), "ORDERID", out.get("ORDERID"), "ADDTIME", now()));
		return out;
	}

	/** The first prize of the lucky bag that the signed-in user uid has not won; null when none is left. */
	static Map<String, Object> prize(StubServer s, String uid) {
		for (Map<String, Object> p : s.table("luckybag")) {
			if (s.first("user", "USERID", uid) != null && s.first("luckybagwin", "USERID", uid, "BAGID", str(p.get("ID"))) == null) {
				return p;
			}
		}
		return null;
	}

	/** The topics, hot ones first (most people taking part), then the others newest first. */
	static Map<String, Object> topics(Map<String, String> in, StubServer s) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : newest(s.table("topic"))) {
			all.add(topic(s, t));
		}
		List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : all) {
			if (num(t.get("PICTURECOUNT")) > 0) {
				hot.add(t);
			}
		}
		Collections.sort(hot, (a, b) -> num(b.get("PICTURECOUNT")) - num(a.get("PICTURECOUNT")));
		hot = new ArrayList<Map<String, Object>>(hot.subList(0, Math.min(HOT_TOPICS, hot.size())));
		all.removeAll(hot);
		all.addAll(0, hot);
		// P1 counts the hot and the other topics that the app holds.
		List<Map<String, Object>> page = offset(all, in.get("P1"), PAGE);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(page);
		items.removeAll(hot);
		page.removeAll(items);
		Map<String, Object> out = StubServer.ok("成功");
		out.put("HOTLIST", orEmpty(page));
		out.put("ITEMLIST", orEmpty(items));
		return out;
	}

	/** DsRaidersTopicDetail: the topic and its posts, CATEGORY 0 newest (after RAIDERSID), 1 most praised. */
	static Map<String, Object> topicDetail(Map<String, String> in, StubServer s) {
		Map<String, Object> t = s.first("topic", "ID", str(in.get("ID")));
		if (t == null) {
			return StubServer.fail("该话题不存在");
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.putAll(topic(s, t));
		List<Map<String, Object>> posts = newest(s.find("raiders", "PARENTID", str(t.get("ID"))));
		if ("1".equals(in.get("CATEGORY"))) {
			Collections.sort(posts, (a, b) -> s.find("raiderspraise", "PID", str(b.get("ID"))).size()
					- s.find("raiderspraise", "PID", str(a.get("ID"))).size());
			posts = offset(posts, in.get("P1"), PAGE);
		} else {
			posts = after(posts, str(in.get("RAIDERSID")), PAGE);
		}
		out.put("ITEMLIST", orEmpty(posts(s, posts, str(in.get("USERID")))));
		return out;
	}

	/** InsertRaiders: a new post (fields, and the pictures FILE0, FILE1... with WIDTH, KEYLABEL, WIDTH1...), or DeleteStatus. */
	static Map<String, Object> insertRaiders(Map<String, String> in, StubServer s) throws Exception {
		String uid = str(in.get("USERID"));
		if ("DeleteStatus".equals(in.get("OperateType"))) {
			Map<String, Object> r = s.first("raiders", "ID", str(in.get("ID")));
			if (r == null) {
				return StubServer.fail("该分享已被删除");
			}
			if (!uid.equals(r.get("USERID"))) {
				return StubServer.fail("只能删除自己的分享");
			}
			s.table("raiders").remove(r);
			return StubServer.ok("已删除");
		}
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		String category = or(in.get("CATEGORY"), "3");
		String parent = or(in.get("PARENTID"), "0");
		if ("4".equals(category) && s.first("topic", "ID", parent) == null) {
			return StubServer.fail("该话题不存在");
		}
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (int i = 0; in.containsKey("FILE" + i); i++) {
			String suffix = i == 0 ? "" : String.valueOf(i);
			String label = str(in.get("KEYLABEL" + suffix));
			images.add(row("ID", String.valueOf(i + 1), "PHOTOPATH", in.get("FILE" + i),
					"KEYLABEL", label.isEmpty() ? "" : MD5Util.encryptAES(label), "WIDTH", str(in.get("WIDTH" + suffix))));
		}
		if (images.isEmpty() && str(in.get("CONTENT")).trim().isEmpty()) {
			return StubServer.fail("请输入分享内容");
		}
		Map<String, Object> first = images.isEmpty() ? row("PHOTOPATH", "", "KEYLABEL", "", "WIDTH", "") : images.get(0);
		Map<String, Object> r = s.insert("raiders", row("USERID", uid, "CONTENT", str(in.get("CONTENT")),
				"ADDRESS", str(in.get("ADDRESS")), "CATEGORY", category, "PARENTID", parent,
				"CHAINED", or(in.get("CHAINED"), "0"), "KEYWORDS", str(in.get("KEYWORDS")), "ADDTIME", now(),
				"IMGLIST", images, "PHOTOPATH", first.get("PHOTOPATH"), "KEYLABEL", first.get("KEYLABEL"),
				"WIDTH", first.get("WIDTH"), "ZD", "1", "TOP", "0"));
		Map<String, Object> out = StubServer.ok("分享成功");
		out.put("ID", r.get("ID"));
		return out;
	}

	/**
	 * Praise, oppose, keep, follow: the same call marks (in table) the record of target that the
	 * field key names, or takes the mark back; missing is the failure when there is no such record.
	 */
	static Map<String, Object> toggle(Map<String, String> in, StubServer s, String table, String key, String target,
			String missing, String on, String off) {
		String uid = str(in.get("USERID"));
		String id = str(in.get(key));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if (s.first(target, "ID", id) == null) {
			return StubServer.fail(missing);
		}
		Map<String, Object> mine = s.first(table, key, id, "USERID", uid);
		if (mine != null) {
			s.table(table).remove(mine);
			return StubServer.ok(off);
		}
		s.insert(table, row(key, id, "USERID", uid, "ADDTIME", now()));
		return StubServer.ok(on);
	}

	/** InsertFavorite: CATEGORY 0 keeps a post or lets it go; 2 to 5 record a share to that platform. */
	static Map<String, Object> favorite(Map<String, String> in, StubServer s) {
		String category = or(in.get("CATEGORY"), "0");
		if ("0".equals(category)) {
			return toggle(in, s, "favorite", "PID", "raiders", "该分享已被删除", "已收藏", "已取消收藏");
		}
		if (s.first("user", "USERID", str(in.get("USERID"))) == null) {
			return StubServer.fail("请先登录");
		}
		s.insert("share", row("PID", str(in.get("PID")), "USERID", str(in.get("USERID")), "CATEGORY", category,
				"ADDTIME", now()));
		return StubServer.ok("分享成功");
	}

	/** InsertGuanzhu: USERID follows USERIDGZ (Insert) or stops (Delete). */
	static Map<String, Object> guanzhu(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		String target = str(in.get("USERIDGZ"));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if (s.first("user", "USERID", target) == null) {
			return StubServer.fail("该用户不存在");
		}
		if (uid.equals(target)) {
			return StubServer.fail("不能关注自己");
		}
		Map<String, Object> f = s.first("guanzhu", "USERID", uid, "USERIDGZ", target);
		if ("Delete".equals(in.get("OperateType"))) {
			s.table("guanzhu").remove(f);
			return StubServer.ok("已取消关注");
		}
		if (f == null) {
			s.insert("guanzhu", row("USERID", uid, "USERIDGZ", target, "ADDTIME", now()));
		}
		return StubServer.ok("已关注");
	}

	/** DsRaidersReply: the post (ITEMLIST), its praisers and a page (P1) of its comments with their replies. */
	static Map<String, Object> replies(Map<String, String> in, StubServer s) {
		Map<String, Object> r = s.first("raiders", "ID", str(in.get("ID")));
		if (r == null) {
			return StubServer.fail("该分享已被删除");
		}
		Map<String, Object> post = post(s, r, str(in.get("USERID")));
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", post);
		out.put("PRAISEPICTURE", post.get("PRAISEPICTURE"));
		out.put("COMMENTS", orEmpty(offset(thread(s, "raidersreply", str(r.get("ID"))), in.get("P1"), REPLY_PAGE)));
		return out;
	}

	/** InsertRaidersReply: a comment (REPLYID 0) or a reply to one, answered as the app shows it; or Delete of one's own. */
	static Map<String, Object> insertReply(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if ("Delete".equals(in.get("OperateType"))) {
			Map<String, Object> c = s.first("raidersreply", "ID", str(in.get("ID")));
			if (c == null || !uid.equals(c.get("USERID"))) {
				return StubServer.fail("只能删除自己的评论");
			}
			s.table("raidersreply").remove(c);
			s.table("raidersreply").removeAll(s.find("raidersreply", "REPLYID", str(c.get("ID"))));
			return StubServer.ok("已删除");
		}
		Map<String, Object> r = s.first("raiders", "ID", str(in.get("RAIDERSID")));
		if (r == null) {
			return StubServer.fail("该分享已被删除");
		}
		String content = str(in.get("CONTENT")).trim();
		if (content.isEmpty()) {
			return StubServer.fail("请输入评论内容！");
		}
		String replyId = or(in.get("REPLYID"), "0");
		if (!"0".equals(replyId) && s.first("raidersreply", "ID", replyId, "RAIDERSID", str(r.get("ID"))) == null) {
			return StubServer.fail("该评论已被删除");
		}
		Map<String, Object> c = s.insert("raidersreply", row("RAIDERSID", r.get("ID"), "USERID", uid,
				"CONTENT", content, "REPLYID", replyId, "REPLYUSERID", or(in.get("REPLYUSERID"), "0"), "ADDTIME", now()));
		Map<String, Object> out = StubServer.ok("0".equals(replyId) ? "评论成功" : "回复成功");
		out.putAll(comment(s, c));
		out.put("REPLYLIST", new ArrayList<Object>());
		return out;
	}

	/** DsRaidersPraiseList: a page (P1) of the users who praised PID, latest first. */
	static Map<String, Object> praiseList(Map<String, String> in, StubServer s) {
		String pid = str(in.get("PID"));
		if (s.first("raiders", "ID", pid) == null) {
			return StubServer.fail("该分享已被删除");
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", orEmpty(offset(people(s, s.find("raiderspraise", "PID", pid)), in.get("P1"), REPLY_PAGE)));
		return out;
	}

	/** InsertComplaints: a signed-in user reports post PID. */
	static Map<String, Object> complaint(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if (s.first("raiders", "ID", str(in.get("PID"))) == null) {
			return StubServer.fail("该分享已被删除");
		}
		s.insert("complaint", row("USERID", uid, "PID", str(in.get("PID")), "CATEGORY", str(in.get("CATEGORY")),
				"CONTENT", str(in.get("CONTENT")), "ADDTIME", now()));
		return StubServer.ok("举报成功，我们会尽快处理");
	}

	// ---- shapes ----

	/** A post as the feeds read it (CircleEntity with PRAISEPICTURE and COMMENTS), seen by uid. */
	static Map<String, Object> post(StubServer s, Map<String, Object> r, String uid) {
		String id = str(r.get("ID"));
		String author = str(r.get("USERID"));
		Map<String, Object> u = person(s, author);
		Map<String, Object> p = new LinkedHashMap<String, Object>(r);
		p.put("NAME", u.get("GREETING"));
		p.put("PICTURE", u.get("PICTURE"));
		p.put("LEVEL", u.get("LEVEL"));
		p.put("TALENT", u.get("TALENT"));
		List<Map<String, Object>> praisers = people(s, s.find("raiderspraise", "PID", id));
		Map<String, Object> praise = s.first("raiderspraise", "PID", id, "USERID", uid);
		p.put("PRAISE", String.valueOf(praisers.size()));
		p.put("FRAISEID", praise == null ? "" : praise.get("ID"));
		p.put("PRAISEPICTURE", orEmpty(praisers));
		p.put("OPPOSE", String.valueOf(s.find("raidersoppose", "PID", id).size()));
		p.put("OPPOSESTATUS", s.first("raidersoppose", "PID", id, "USERID", uid) == null ? "0" : "1");
		p.put("FAVORITEID", s.first("favorite", "PID", id, "USERID", uid) == null ? "0" : "1");
		p.put("GUANZHU", follows(s, uid, author) ? "1" : "0");
		p.put("SHARECOUNT", String.valueOf(s.find("share", "PID", id).size()));
		p.put("REPLYCOUNT", String.valueOf(s.find("raidersreply", "RAIDERSID", id, "REPLYID", "0").size()));
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : newest(s.find("raidersreply", "RAIDERSID", id))) {
			if (comments.size() < FEED_COMMENTS) {
				comments.add(comment(s, c));
			}
		}
		p.put("COMMENTS", orEmpty(comments));
		Map<String, Object> topic = s.first("topic", "ID", str(r.get("PARENTID")));
		p.put("PARENTTITLE", topic == null ? "" : topic.get("TITLE"));
		// The brand a post was shared in (BrandTypes' brand): its name links to the brand's page.
		Map<String, Object> brand = s.first("brand", "ID", str(r.get("CHAINED")));
		p.put("BRAND", brand == null ? "" : brand.get("BRAND"));
		return p;
	}

	static List<Map<String, Object>> posts(StubServer s, List<Map<String, Object>> rows, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			out.add(post(s, r, uid));
		}
		return out;
	}

	/** A comment or reply as CommentsEntity: the writer's name and picture, and whom it answers. */
	static Map<String, Object> comment(StubServer s, Map<String, Object> c) {
		Map<String, Object> u = person(s, str(c.get("USERID")));
		String replyTo = str(c.get("REPLYUSERID"));
		return row("ID", c.get("ID"), "USERID", c.get("USERID"), "CONTENT", c.get("CONTENT"), "ADDTIME", c.get("ADDTIME"),
				"GREETING", u.get("GREETING"), "PICTURE", u.get("PICTURE"), "REPLYID", c.get("REPLYID"),
				"REPLYUSERID", replyTo, "REPLYNAME", "0".equals(c.get("REPLYID")) ? "" : person(s, replyTo).get("GREETING"));
	}

	/**
	 * The comments (REPLYID 0) on the post or recommendation id (RAIDERSID) kept in table, newest
	 * first, each with its replies (REPLY).
	 */
	static List<Map<String, Object>> thread(StubServer s, String table, String id) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : newest(s.find(table, "RAIDERSID", id, "REPLYID", "0"))) {
			Map<String, Object> comment = comment(s, c);
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : newest(s.find(table, "REPLYID", str(c.get("ID"))))) {
				replies.add(comment(s, r));
			}
			comment.put("REPLY", orEmpty(replies));
			out.add(comment);
		}
		return out;
	}

	/** The users of marks (who praised, who follows...), latest first, as PraiseEntity, with each mark's ID and ADDTIME. */
	static List<Map<String, Object>> people(StubServer s, List<Map<String, Object>> marks) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : newest(marks)) {
			Map<String, Object> u = person(s, str(m.get("USERID")));
			u.put("ID", m.get("ID"));
			u.put("ADDTIME", m.get("ADDTIME"));
			out.add(u);
		}
		return out;
	}

	/** Users to follow: those with posts whom uid does not follow yet, the most posts first. */
	static List<Map<String, Object>> usersToFollow(StubServer s, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : s.table("user")) {
			String id = str(user.get("USERID"));
			int count = s.find("raiders", "USERID", id).size();
			if (count > 0 && !id.equals(uid) && !follows(s, uid, id)) {
				Map<String, Object> u = person(s, id);
				u.put("COUNT", String.valueOf(count));
				u.put("GUANZHU", "0");
				out.add(u);
			}
		}
		Collections.sort(out, (a, b) -> num(b.get("COUNT")) - num(a.get("COUNT")));
		return out.subList(0, Math.min(PAGE, out.size()));
	}

	/** A topic with the number of people who posted in it. */
	static Map<String, Object> topic(StubServer s, Map<String, Object> t) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(t);
		out.put("PICTURECOUNT", String.valueOf(authors(s.find("raiders", "PARENTID", str(t.get("ID"))))));
		return out;
	}

	/** How many users wrote the posts. */
	static int authors(List<Map<String, Object>> posts) {
		List<String> people = new ArrayList<String>();
		for (Map<String, Object> r : posts) {
			if (!people.contains(str(r.get("USERID")))) {
				people.add(str(r.get("USERID")));
			}
		}
		return people.size();
	}

	/** What the app shows of a user: name (GREETING), picture, level and marks. */
	static Map<String, Object> person(StubServer s, String userId) {
		Map<String, Object> u = s.first("user", "USERID", userId);
		Map<String, Object> out = row("USERID", userId);
		for (String field : new String[] { "GREETING", "PICTURE", "SEX", "LEVEL", "TALENT", "POINTS", "POINTSNAME", "FOODLABEL" }) {
			out.put(field, u == null ? "" : str(u.get(field)));
		}
		return out;
	}

	// ---- helpers ----

	static boolean follows(StubServer s, String uid, String other) {
		return s.first("guanzhu", "USERID", uid, "USERIDGZ", other) != null;
	}
}
