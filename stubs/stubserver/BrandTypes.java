// Part of the server stand-in (see StubServer): the TYPEs of questions and answers, of talents and
// of brands. Tables:
// - question (USERID, CONTENT, PHOTOPATH, WIDTH "{w,h}", TOP, ADDTIME) and answer (PID: the
//   question, USERID, CONTENT, POINTS: the reward the asker gave it, REPLYID: the answer that a
//   reply belongs to or "0", REPLYUSERID: whom it answers, ADDTIME), kept from the app.
// - brand (ID, BRAND, PROFILE, LOGO, RAIDERSLOGO, BROWSE: how often it was viewed) from
//   data.json. A brand's shops are FeedTypes' shops whose CHAINED is the brand, its articles their
//   recommendations, its coupons ShopTypes' offers of CATEGORY 7 at those shops, its circle
//   CircleTypes' posts with that CHAINED.
// - brandfollow (CHAINED, USERID), brandpraise (PID, USERID), impression (PID, USERID, CONTENT),
//   kept from the app.
// - Talents are the users with TALENT "1": the editors make them, so they come from data.json.
package stubserver;

import static stubserver.CircleTypes.person;
import static stubserver.StubServer.after;
import static stubserver.StubServer.newest;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.offset;
import static stubserver.StubServer.or;
import static stubserver.StubServer.orEmpty;
import static stubserver.StubServer.row;
import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BrandTypes {

	/**
	 * Questions and talents in a page; a brand's posts, articles, coupons and fans in a page (its
	 * screens ask for more once they hold 20); the pictures of a talent (a grid of three by three);
	 * the posts and articles on a brand's page.
	 */
	static final int PAGE = 10, BRAND_PAGE = 20, TALENT_PICTURES = 9, BRAND_FEW = 3;

	static void register(Map<String, StubServer.Handler> types) {
		types.put("InsertQuestions", BrandTypes::insertQuestion);
		types.put("DsQuestionsList", BrandTypes::questions);
		types.put("DsAnswerList", BrandTypes::answers);
		types.put("InsertAnswer", BrandTypes::insertAnswer);
		types.put("DsTalentList", BrandTypes::talents);
		types.put("DsTradeMarksList", BrandTypes::brands);
		types.put("GetTradeMarksInfo", BrandTypes::brandInfo);
		types.put("InsertTradeMarksFollow", (in, s) -> CircleTypes.toggle(in, s, "brandfollow", "CHAINED", "brand", "该品牌不存在",
				"已关注", "已取消关注"));
		types.put("InsertTradeMarksPraise", (in, s) -> CircleTypes.toggle(in, s, "brandpraise", "PID", "brand", "该品牌不存在",
				"已点赞", "已取消点赞"));
		types.put("InsertBrandImpression", BrandTypes::insertImpression);
		types.put("DsTradeMarksFollowList", BrandTypes::brandFans);
	}

	// ---- questions ----

	/** InsertQuestions: a question (the picture PHOTOPATH with its WIDTH), or Delete of one's own. */
	static Map<String, Object> insertQuestion(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if ("Delete".equals(in.get("OperateType"))) {
			Map<String, Object> q = s.first("question", "ID", str(in.get("ID")));
			if (q == null || !uid.equals(q.get("USERID"))) {
				return StubServer.fail("只能删除自己的提问");
			}
			s.table("question").remove(q);
			s.table("answer").removeAll(s.find("answer", "PID", str(q.get("ID"))));
			return StubServer.ok("已删除");
		}
		String content = str(in.get("CONTENT")).trim();
		if (content.isEmpty()) {
			return StubServer.fail("请输入提问内容");
		}
		String photo = str(in.get("PHOTOPATH"));
		Map<String, Object> q = s.insert("question", row("USERID", uid, "CONTENT", content, "PHOTOPATH", photo,
				"WIDTH", photo.isEmpty() ? "" : str(in.get("WIDTH")), "TOP", or(in.get("TOP"), "0"), "ADDTIME", now()));
		Map<String, Object> out = StubServer.ok("提交成功");
		out.put("ID", q.get("ID"));
		return out;
	}

	/** DsQuestionsList: the questions newest first after the question ID, with their latest answers. */
	static Map<String, Object> questions(Map<String, String> in, StubServer s) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : after(newest(s.table("question")), str(in.get("ID")), PAGE)) {
			List<Map<String, Object>> answers = newest(s.find("answer", "PID", str(q.get("ID")), "REPLYID", "0"));
			Map<String, Object> item = question(s, q);
			item.put("REPLY", orEmpty(answers(s, answers.subList(0, Math.min(CircleTypes.FEED_COMMENTS, answers.size())))));
			items.add(item);
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", orEmpty(items));
		return out;
	}

	/** DsAnswerList: the question PID (ITEMLIST) and its answers newest first (ANSWER), each with its replies (REPLY). */
	static Map<String, Object> answers(Map<String, String> in, StubServer s) {
		Map<String, Object> q = s.first("question", "ID", str(in.get("PID")));
		if (q == null) {
			return StubServer.fail("该提问已删除");
		}
		List<Map<String, Object>> answers = answers(s, newest(s.find("answer", "PID", str(q.get("ID")), "REPLYID", "0")));
		for (Map<String, Object> a : answers) {
			a.put("REPLY", orEmpty(answers(s, s.find("answer", "REPLYID", str(a.get("ID"))))));
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", question(s, q));
		out.put("ANSWER", orEmpty(answers));
		return out;
	}

	/**
	 * InsertAnswer: an answer (REPLYID 0) or a reply to one, answered as the app shows it; the asker's
	 * reply may give the answer a reward (POINTS) with or without words. Delete takes one's own back.
	 */
	static Map<String, Object> insertAnswer(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if ("Delete".equals(in.get("OperateType"))) {
			Map<String, Object> a = s.first("answer", "ID", str(in.get("ID")));
			if (a == null || !uid.equals(a.get("USERID"))) {
				return StubServer.fail("只能删除自己的回答");
			}
			s.table("answer").remove(a);
			s.table("answer").removeAll(s.find("answer", "REPLYID", str(a.get("ID"))));
			return StubServer.ok("已删除");
		}
		Map<String, Object> q = s.first("question", "ID", str(in.get("PID")));
		if (q == null) {
			return StubServer.fail("该提问已删除");
		}
		String content = str(in.get("CONTENT")).trim();
		int points = num(in.get("POINTS"));
		if (content.isEmpty() && points == 0) {
			return StubServer.fail("请输入回复内容！");
		}
		String replyId = or(in.get("REPLYID"), "0");
		Map<String, Object> answered = s.first("answer", "ID", replyId, "PID", str(q.get("ID")));
		if (!"0".equals(replyId) && answered == null) {
			return StubServer.fail("该回答已删除");
		}
		if (points > 0) {
			if (answered == null || !uid.equals(q.get("USERID"))) {
				return StubServer.fail("只有提问者可以打赏回答");
			}
			answered.put("POINTS", String.valueOf(points));
		}
		Map<String, Object> out = StubServer.ok("0".equals(replyId) ? "评论成功" : "回复成功");
		if (!content.isEmpty()) {
			Map<String, Object> a = s.insert("answer", row("PID", q.get("ID"), "USERID", uid, "CONTENT", content,
					"POINTS", "0", "REPLYID", replyId, "REPLYUSERID", "0".equals(replyId) ? "0" : or(in.get("REPLYUSERID"), "0"),
					"ADDTIME", now()));
			out.putAll(answers(s, Collections.singletonList(a)).get(0));
		}
		return out;
	}

	/** A question as QuestionEntity: its asker's name and picture and how many answers it has. */
	static Map<String, Object> question(StubServer s, Map<String, Object> q) {
		Map<String, Object> asker = person(s, str(q.get("USERID")));
		Map<String, Object> out = new LinkedHashMap<String, Object>(q);
		out.put("GREETING", asker.get("GREETING"));
		out.put("PICTURE", asker.get("PICTURE"));
		out.put("REPLYCOUNT", String.valueOf(s.find("answer", "PID", str(q.get("ID")), "REPLYID", "0").size()));
		return out;
	}

	/** Answers and replies as CommentsEntity, with the reward of each. */
	static List<Map<String, Object>> answers(StubServer s, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : rows) {
			Map<String, Object> answer = CircleTypes.comment(s, a);
			answer.put("POINTS", a.get("POINTS"));
			out.add(answer);
		}
		return out;
	}

	// ---- talents ----

	/** DsTalentList: CATEGORY 1 the newest talents, 2 the most followed; each with its latest pictures. */
	static Map<String, Object> talents(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		List<Map<String, Object>> talents = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : newest(s.find("user", "TALENT", "1"))) {
			String id = str(u.get("USERID"));
			Map<String, Object> t = person(s, id);
			t.put("GUANZHU", CircleTypes.follows(s, uid, id) ? "1" : "0");
			t.put("FANSCOUNT", String.valueOf(s.find("guanzhu", "USERIDGZ", id).size()));
			List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : newest(s.find("raiders", "USERID", id))) {
				if (pictures.size() < TALENT_PICTURES && !str(r.get("PHOTOPATH")).isEmpty()) {
					pictures.add(row("ID", r.get("ID"), "PHOTOPATH", r.get("PHOTOPATH"), "KEYLABEL", r.get("KEYLABEL"),
							"WIDTH", r.get("WIDTH")));
				}
			}
			t.put("RAIDERSLIST", pictures);
			talents.add(t);
		}
		if ("2".equals(in.get("CATEGORY"))) {
			Collections.sort(talents, (a, b) -> num(b.get("FANSCOUNT")) - num(a.get("FANSCOUNT")));
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", orEmpty(offset(talents, in.get("P1"), PAGE)));
		return out;
	}

	// ---- brands ----

	/** DsTradeMarksList: the brands, the most viewed first. */
	static Map<String, Object> brands(Map<String, String> in, StubServer s) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : s.table("brand")) {
			found.add(row("ID", b.get("ID"), "BRAND", b.get("BRAND"), "LOGO", b.get("LOGO"), "BROWSE", b.get("BROWSE")));
		}
		Collections.sort(found, (a, b) -> num(b.get("BROWSE")) - num(a.get("BROWSE")));
		Map<String, Object> out = StubServer.ok("成功");
		out.put("BANNER", "");
		out.put("ITEMLIST", orEmpty(offset(found, in.get("P1"), BRAND_PAGE)));
		return out;
	}

	/**
	 * GetTradeMarksInfo: brand ID as USERID sees it (BrandInfo). CATEGORY 1 adds a page of its circle
	 * posts (after RAIDERSID), 2 of its articles, 3 of its coupons (ITEMLIST, P1); without CATEGORY,
	 * its page: a few articles and posts, its coupons, its shops nearest first and its impressions.
	 */
	static Map<String, Object> brandInfo(Map<String, String> in, StubServer s) {
		Map<String, Object> b = s.first("brand", "ID", str(in.get("ID")));
		if (b == null) {
			return StubServer.fail("该品牌不存在");
		}
		String id = str(b.get("ID"));
		String uid = str(in.get("USERID"));
		List<String> shops = new ArrayList<String>();
		for (Map<String, Object> shop : s.find("shop", "CHAINED", id)) {
			shops.add(str(shop.get("ID")));
		}
		List<Map<String, Object>> posts = newest(s.find("raiders", "CHAINED", id));
		List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : newest(s.table("recommend"))) {
			if (shops.contains(str(r.get("SHOPID")))) {
				articles.add(FeedTypes.counted(s, r, uid));
			}
		}
		// A coupon not claimed yet has ORDERID "0" on the brand's page and "" in its coupon tab:
		// each of their lists lets a claim start on that value only.
		String unclaimed = "3".equals(in.get("CATEGORY")) ? "" : "0";
		List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.find("service", "CATEGORY", "7")) {
			if (shops.contains(str(c.get("SHOPID")))) {
				Map<String, Object> order = s.first("order", "USERID", uid, "SERVICEID", str(c.get("SERVICEID")), "ORDERTYPE", "2");
				Map<String, Object> coupon = new LinkedHashMap<String, Object>(c);
				coupon.put("ORDERID", order == null ? unclaimed : order.get("ORDERID"));
				coupons.add(coupon);
			}
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.putAll(b);
		out.put("SHOPCOUNT", String.valueOf(shops.size()));
		out.put("RAIDERSCOUNT", String.valueOf(CircleTypes.authors(posts)));
		out.put("FOLLOWCOUNT", String.valueOf(s.find("brandfollow", "CHAINED", id).size()));
		out.put("FOLLOWSTATUS", s.first("brandfollow", "CHAINED", id, "USERID", uid) == null ? "0" : "1");
		out.put("PRAISE", String.valueOf(s.find("brandpraise", "PID", id).size()));
		out.put("PRAISESTATUS", s.first("brandpraise", "PID", id, "USERID", uid) == null ? "0" : "1");
		String category = str(in.get("CATEGORY"));
		if ("1".equals(category)) {
			out.put("ITEMLIST", orEmpty(CircleTypes.posts(s, after(posts, str(in.get("RAIDERSID")), BRAND_PAGE), uid)));
		} else if ("2".equals(category)) {
			out.put("ITEMLIST", orEmpty(offset(articles, in.get("P1"), BRAND_PAGE)));
		} else if ("3".equals(category)) {
			out.put("ITEMLIST", orEmpty(offset(coupons, in.get("P1"), BRAND_PAGE)));
		} else {
			List<Object> impressions = new ArrayList<Object>();
			for (Map<String, Object> i : newest(s.find("impression", "PID", id))) {
				impressions.add(i.get("CONTENT"));
			}
			out.put("MAGAZINELIST", orEmpty(offset(articles, "1", BRAND_FEW)));
			out.put("PRODUCTLIST", orEmpty(coupons));
			Map<String, String> shopsNear = new LinkedHashMap<String, String>(in);
			shopsNear.put("CHAINED", id);
			out.put("SHOPLIST", FeedTypes.shopList(shopsNear, s).get("ITEMLIST"));
			out.put("RAIDERSLIST", orEmpty(CircleTypes.posts(s, offset(posts, "1", BRAND_FEW), uid)));
			out.put("IMPRESSIONLIST", orEmpty(impressions));
		}
		return out;
	}

	/** InsertBrandImpression: a signed-in user's word (CONTENT) on brand PID. */
	static Map<String, Object> insertImpression(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if (s.first("user", "USERID", uid) == null) {
			return StubServer.fail("请先登录");
		}
		if (s.first("brand", "ID", str(in.get("PID"))) == null) {
			return StubServer.fail("该品牌不存在");
		}
		String content = str(in.get("CONTENT")).trim();
		if (content.isEmpty()) {
			return StubServer.fail("请输入品牌印象");
		}
		s.insert("impression", row("PID", str(in.get("PID")), "USERID", uid, "CONTENT", content, "ADDTIME", now()));
		return StubServer.ok("印象已添加");
	}

	/** DsTradeMarksFollowList: a page (P1) of the users who follow brand PID, latest first. */
	static Map<String, Object> brandFans(Map<String, String> in, StubServer s) {
		String pid = str(in.get("PID"));
		if (s.first("brand", "ID", pid) == null) {
			return StubServer.fail("该品牌不存在");
		}
		Map<String, Object> out = StubServer.ok("成功");
		out.put("ITEMLIST", orEmpty(offset(CircleTypes.people(s, s.find("brandfollow", "CHAINED", pid)), in.get("P1"), BRAND_PAGE)));
		return out;
	}
}
