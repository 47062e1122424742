// Part of the server stand-in (see StubServer): the TYPEs of the user centre: profiles, follows
// and friends, messages, one's comments and keeps, medals, growth and levels, lemon coins (柠檬币),
// red packets, the rules page and feedback.
// From data.json: medal (NAME, PICPATH, DESCRIPTION, NUMBER: the counts that earn it, e.g.
// "1,10,50"; TABLE and FIELD: the records that count, those whose FIELD, USERID unless named, is
// the user), level (in order: LEVEL, NAME, INTEGRAL: the growth it takes, PICPATH), growrule
// (NAME, TABLE, GROW and POINTS that each record of the user earns, MAX records a day, LIMIT as
// the app shows it), integralrule (TITLE, CONTENT: the rules page).
// Kept from the app: opinion (USERID, CONTENT, REPLAY, READSTATUS, CREATETIME), redpacket (USERID,
// POINTS, NUM, TOUSERID, EXPLAIN, CATEGORY 1 shared out / 2 for one), redpacketrecord (PID, USERID,
// POINTS, EXPLAIN), cashflow (USERID, POINTS, COMMENTS), messageread (USERID, KEY: the messages
// the user has listed). A user's POINTS are stored (spent by ShopTypes' exchanges and red
// packets); what the growth rules earn is added to them when the user centre asks (settle).
package stubserver;

import static stubserver.StubServer.after;
import static stubserver.StubServer.list;
import static stubserver.StubServer.newest;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.orEmpty;
import static stubserver.StubServer.page;
import static stubserver.StubServer.row;
import static stubserver.StubServer.str;

import com.lemon.sz.md5.MD5Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class UserTypes {

	/** Days that a red packet can be opened. */
	static final long PACKET_DAYS = 1;

	static void register(Map<String, StubServer.Handler> types) {
		types.put("LoginUserHave", (in, s) -> {
			// AddUseridGreeting: whether another user has the name already.
			for (Map<String, Object> u : s.find("user", "GREETING", str(in.get("GREETING")))) {
				if (!str(in.get("USERID")).equals(u.get("USERID"))) {
					return StubServer.fail("该昵称已被使用");
				}
			}
			return StubServer.ok("");
		});
		types.put("DsUserByFollow", (in, s) -> {
			String uid = str(in.get("USERID"));
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : s.table("user")) {
				String id = str(u.get("USERID"));
				if (!id.equals(uid) && !CircleTypes.follows(s, uid, id)) {
					users.add(who(s, id, String.valueOf(s.find("guanzhu", "USERIDGZ", id).size())));
				}
			}
			Collections.sort(users, (a, b) -> num(b.get("COUNT")) - num(a.get("COUNT")));
			return list(users.subList(0, Math.min(12, users.size())));
		});
		types.put("GetPictureMerge", UserTypes::pictureMerge);
		types.put("DsGuanZhu", (in, s) -> {
			String uid = str(in.get("USERID"));
			List<Map<String, Object>> rows = "0".equals(in.get("TYPE")) ? following(s, uid) : fans(s, uid);
			return list(page(rows, in));
		});
		types.put("DsGuanZhuList", UserTypes::friends);
		// DsMessageList: every category; DsMessageAllList: CATEGORY 1, 2 or 3.
		StubServer.Handler messages = (in, s) -> {
			String uid = str(in.get("USERID"));
			return list(read(s, uid, page(messages(s, uid, str(in.get("CATEGORY"))), in)));
		};
		types.put("DsMessageList", messages);
		types.put("DsMessageAllList", messages);
		types.put("DsRaidersReplyByComment", UserTypes::myComments);
		types.put("DsCircleFavorite", (in, s) -> {
			String uid = str(in.get("USERID"));
			List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : newest(s.find("favorite", "USERID", uid))) {
				Map<String, Object> r = s.first("raiders", "ID", str(f.get("PID")));
				if (r != null) {
					kept.add(CircleTypes.post(s, r, uid));
				}
			}
			return list(page(kept, in));
		});
		types.put("GetMedalInfo", (in, s) -> {
			String uid = str(in.get("USERID"));
			if (s.first("user", "USERID", uid) == null) {
				return StubServer.fail("用户不存在");
			}
			// CATEGORY 1: every medal with the user's progress; 2: the medals the user holds.
			Map<String, Object> out = StubServer.ok("");
			out.put("MEDALCOUNT", String.valueOf(medals(s, uid, true).size()));
			out.put("MEDALLIST", orEmpty(medals(s, uid, "2".equals(in.get("CATEGORY")))));
			return out;
		});
		types.put("GetDayGrow", UserTypes::dayGrow);
		types.put("GetMyIntegral", UserTypes::myIntegral);
		types.put("DsCashFlowList", (in, s) -> list(page(cashFlow(s, str(in.get("USERID"))), in)));
		types.put("InsertRedpackets", UserTypes::sendPacket);
		types.put("InsertRedpacketsrecord", UserTypes::openPacket);
		types.put("GetRedpacketsRecordInfo", UserTypes::packetInfo);
		types.put("DsRedpacketsRecordList", (in, s) -> {
			List<Map<String, Object>> taken = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : s.find("redpacketrecord", "PID", str(in.get("PID")))) {
				taken.add(packetRow(s, r, r.get("USERID"), r.get("POINTS"), r.get("EXPLAIN")));
			}
			return items(page(taken, in));
		});
		types.put("IntegrailRules", (in, s) -> {
			StringBuilder html = new StringBuilder("<html><body>");
			for (Map<String, Object> r : s.table("integralrule")) {
				html.append("<h3>").append(r.get("TITLE")).append("</h3><p>").append(r.get("CONTENT")).append("</p>");
			}
			html.append("<h3>每日任务</h3><table>");
			for (Map<String, Object> r : s.table("growrule")) {
				html.append("<tr><td>").append(r.get("NAME")).append("</td><td>+").append(r.get("POINTS"))
						.append("柠檬币</td><td>").append(r.get("LIMIT")).append("</td></tr>");
			}
			Map<String, Object> out = StubServer.ok("");
			out.put("MESSAGE", MD5Util.encryptAES(html.append("</table></body></html>").toString()));
			return out;
		});
		types.put("InsertOpinion", (in, s) -> {
			String content = str(in.get("CONTENT")).trim();
			if (s.first("user", "USERID", str(in.get("USERID"))) == null) {
				return StubServer.fail("请先登录");
			}
			if (content.isEmpty()) {
				return StubServer.fail("请输入反馈内容");
			}
			s.insert("opinion", row("USERID", in.get("USERID"), "CONTENT", content, "REPLAY", "",
					"READSTATUS", "0", "CREATETIME", now()));
			return StubServer.ok("发送成功");
		});
		types.put("DsOpinionList", (in, s) -> {
			List<Map<String, Object>> opinions = newest(s.find("opinion", "USERID", str(in.get("USERID"))));
			for (int i = 0; i < opinions.size(); i++) {
				opinions.set(i, new HashMap<String, Object>(opinions.get(i)));
				opinions.get(i).put("COUNT", String.valueOf(opinions.size()));
			}
			return list(page(opinions, in));
		});
	}

	// ---- the profile that AccountTypes' DsMenberInfo and GetMenberInfo answer ----

	/** A user's answer (AccountTypes' user) with the counts, standing and medals of the user centre. */
	static Map<String, Object> member(StubServer s, Map<String, Object> u, String viewer) {
		String uid = str(u.get("USERID"));
		settle(s, u);
		Map<String, Object> out = AccountTypes.user(s, u);
		out.put("SHARECOUNT", String.valueOf(s.find("raiders", "USERID", uid).size()));
		out.put("GUANZHUCOUNT", String.valueOf(s.find("guanzhu", "USERID", uid).size()));
		out.put("BGUANZHUCOUNT", String.valueOf(s.find("guanzhu", "USERIDGZ", uid).size()));
		out.put("BGUANZHU", CircleTypes.follows(s, viewer, uid) ? "1" : "0");
		out.put("FAVORITE", String.valueOf(s.find("favorite", "USERID", uid).size()
				+ s.find("magazinefavorite", "USERID", uid).size()));
		out.put("COMMENT", String.valueOf(s.find("raidersreply", "USERID", uid).size()
				+ s.find("magazinereply", "USERID", uid).size()));
		out.put("ORDERS", String.valueOf(s.find("order", "USERID", uid, "ORDERTYPE", "1").size()));
		List<Map<String, Object>> medals = medals(s, uid, true);
		List<Object> pictures = new ArrayList<Object>();
		for (Map<String, Object> m : medals) {
			pictures.add(m.get("PICPATH"));
		}
		out.put("MEDALCOUNT", String.valueOf(medals.size()));
		out.put("MEDALLIST", orEmpty(pictures));
		String[] counts = { "MESSAGEREPLYCOUNT", "MESSAGEPRAISECOUNT", "MESSAGESYSTEMCOUNT" };
		int unread = 0;
		for (int c = 0; c < counts.length; c++) {
			int n = 0;
			for (Map<String, Object> m : messages(s, uid, String.valueOf(c + 1))) {
				n += "0".equals(m.get("READ")) ? 1 : 0;
			}
			out.put(counts[c], String.valueOf(n));
			unread += n;
		}
		out.put("MESSAGECOUNT", String.valueOf(unread));
		Map<String, Object> version = s.first("version");
		out.put("SHOWPACKAGE", version == null ? "" : str(version.get("SHOWPACKAGE")));
		out.put("SHOWROTARY", version == null ? "" : str(version.get("SHOWROTARY")));
		return out;
	}

	/**
	 * The posts of a profile after the post ID; a user looking at their own shares (no viewer
	 * named) finds first the card that merges their pictures into one (ID "0", GetPictureMerge).
	 */
	static Object memberPosts(StubServer s, Map<String, String> in) {
		String uid = str(in.get("USERID"));
		String viewer = in.containsKey("USERIDGZ") ? str(in.get("USERIDGZ")) : uid;
		List<Map<String, Object>> mine = newest(s.find("raiders", "USERID", uid));
		List<Map<String, Object>> posts = CircleTypes.posts(s, after(mine, str(in.get("ID")),
				CircleTypes.PAGE), viewer);
		if (!in.containsKey("USERIDGZ") && str(in.get("ID")).isEmpty() && !posts.isEmpty()) {
			Map<String, Object> card = new HashMap<String, Object>(posts.get(0));
			card.put("ID", "0");
			card.put("CONTENT", "我的美食记录（共" + mine.size() + "篇），合并成一张图分享给朋友");
			posts.add(0, card);
		}
		return orEmpty(posts);
	}

	// ---- growth, levels and coins ----

	/**
	 * The records that earned the user growth and coins, oldest first: of each rule, the first
	 * MAX records of each day.
	 */
	static List<Map<String, Object>> earnings(StubServer s, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rule : s.table("growrule")) {
			Map<String, Integer> perDay = new HashMap<String, Integer>();
			List<Map<String, Object>> done = records(s, rule, uid);
			Collections.sort(done, (a, b) -> str(a.get("ADDTIME")).compareTo(str(b.get("ADDTIME"))));
			for (Map<String, Object> r : done) {
				if (perDay.merge(day(r.get("ADDTIME")), 1, Integer::sum) <= num(rule.get("MAX"))) {
					out.add(row("NAME", rule.get("NAME"), "GROW", rule.get("GROW"), "POINTS", rule.get("POINTS"),
							"ADDTIME", r.get("ADDTIME")));
				}
			}
		}
		return out;
	}

	/** The records of the tables (TABLE, comma-separated) that a rule or medal counts for the user. */
	static List<Map<String, Object>> records(StubServer s, Map<String, Object> rule, String uid) {
		String field = str(rule.get("FIELD")).isEmpty() ? "USERID" : str(rule.get("FIELD"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String table : str(rule.get("TABLE")).split(",")) {
			out.addAll(s.find(table.trim(), field, uid));
		}
		return out;
	}

	/**
	 * Brings the stored user up to date: adds to POINTS and GROW what the rules earned since the
	 * last time (EARNED, GROWN), and keeps the level that GROW reaches (TOTALGROW: the growth of
	 * the next level, LEVEL, POINTSNAME, PICPATH).
	 */
	static void settle(StubServer s, Map<String, Object> u) {
		long grown = 0, earned = 0;
		for (Map<String, Object> e : earnings(s, str(u.get("USERID")))) {
			grown += num(e.get("GROW"));
			earned += num(e.get("POINTS"));
		}
		long grow = num(u.get("GROW")) + grown - num(u.get("GROWN"));
		u.put("POINTS", String.valueOf(num(u.get("POINTS")) + earned - num(u.get("EARNED"))));
		u.put("EARNED", String.valueOf(earned));
		u.put("GROWN", String.valueOf(grown));
		Map<String, Object> at = null, next = null;
		for (Map<String, Object> l : s.table("level")) {
			if (num(l.get("INTEGRAL")) <= grow) {
				at = l;
			} else if (next == null) {
				next = l;
			}
		}
		u.put("GROW", String.valueOf(grow));
		u.put("TOTALGROW", next == null ? String.valueOf(grow) : str(next.get("INTEGRAL")));
		u.put("LEVEL", at == null ? "0" : str(at.get("LEVEL")));
		u.put("POINTSNAME", at == null ? "" : str(at.get("NAME")));
		u.put("PICPATH", at == null ? "" : str(at.get("PICPATH")));
	}

	/** GetDayGrow: the growth and level, what each rule earned today, the rules and the levels. */
	static Map<String, Object> dayGrow(Map<String, String> in, StubServer s) {
		Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		settle(s, u);
		String today = day(now());
		List<Map<String, Object>> todays = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rule : s.table("growrule")) {
			long grow = 0;
			for (Map<String, Object> e : earnings(s, str(u.get("USERID")))) {
				grow += rule.get("NAME").equals(e.get("NAME")) && today.equals(day(e.get("ADDTIME"))) ? num(e.get("GROW")) : 0;
			}
			todays.add(row("TOTALGROW", rule.get("NAME"), "GROW", String.valueOf(grow)));
			rules.add(row("NAME", rule.get("NAME"), "LIMIT", rule.get("LIMIT"), "GROW", rule.get("GROW")));
		}
		List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : s.table("level")) {
			levels.add(row("LEVEL", "Lv." + l.get("LEVEL"), "NAME", l.get("NAME"), "INTEGRAL", l.get("INTEGRAL"),
					"PICPATH", l.get("PICPATH")));
		}
		Map<String, Object> out = StubServer.ok("");
		out.put("LEVELNAME", u.get("POINTSNAME"));
		out.put("LV", "Lv." + u.get("LEVEL"));
		out.put("GROW", u.get("GROW"));
		out.put("TOTALGROW", u.get("TOTALGROW"));
		out.put("PICPATH", u.get("PICPATH"));
		out.put("GROWLIST", orEmpty(todays));
		out.put("GETGROW", rules);
		out.put("LEVELLIST", levels);
		return out;
	}

	/** GetMyIntegral: the coins held, earned yesterday and today, and today's tasks. */
	static Map<String, Object> myIntegral(Map<String, String> in, StubServer s) {
		Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		settle(s, u);
		String today = day(now());
		String yesterday = StubServer.time("yyyy-MM-dd", 86400000L);
		List<Map<String, Object>> earned = earnings(s, str(u.get("USERID")));
		long day = 0, before = 0;
		List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rule : s.table("growrule")) {
			int count = 0;
			for (Map<String, Object> e : earned) {
				count += rule.get("NAME").equals(e.get("NAME")) && today.equals(day(e.get("ADDTIME"))) ? 1 : 0;
			}
			tasks.add(row("NAME", rule.get("NAME"), "POINTS", rule.get("POINTS"), "COUNT", String.valueOf(count)));
		}
		for (Map<String, Object> e : earned) {
			day += today.equals(day(e.get("ADDTIME"))) ? num(e.get("POINTS")) : 0;
			before += yesterday.equals(day(e.get("ADDTIME"))) ? num(e.get("POINTS")) : 0;
		}
		Map<String, Object> rule = s.first("integralrule");
		Map<String, Object> out = StubServer.ok("");
		out.put("POINTS", u.get("POINTS"));
		out.put("YESTERDAY", String.valueOf(before));
		out.put("DAY", String.valueOf(day));
		out.put("DESCRIPTION", rule == null ? "" : rule.get("CONTENT"));
		out.put("GROWLIST", orEmpty(tasks));
		return out;
	}

	/** Every coming and going of the user's coins, newest first. */
	static List<Map<String, Object>> cashFlow(StubServer s, String uid) {
		List<Map<String, Object>> flow = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : earnings(s, uid)) {
			if (num(e.get("POINTS")) != 0) {
				flow.add(row("USERID", uid, "POINTS", "+" + e.get("POINTS"), "COMMENTS", e.get("NAME"), "ADDTIME", e.get("ADDTIME")));
			}
		}
		flow.addAll(s.find("cashflow", "USERID", uid));
		for (Map<String, Object> o : s.find("order", "USERID", uid, "ORDERTYPE", "3")) {
			if (!"4".equals(o.get("STATUS"))) {
				Map<String, Object> offer = s.first("service", "SERVICEID", str(o.get("SERVICEID")));
				flow.add(row("USERID", uid, "POINTS", "-" + o.get("COST"), "COMMENTS",
						"兑换" + (offer == null ? "" : str(offer.get("SERVICENAME"))), "ADDTIME", str(o.get("CREATETIME"))));
			}
		}
		Collections.sort(flow, (a, b) -> str(b.get("ADDTIME")).compareTo(str(a.get("ADDTIME"))));
		for (int i = 0; i < flow.size(); i++) {
			flow.set(i, new HashMap<String, Object>(flow.get(i)));
			flow.get(i).put("ID", String.valueOf(flow.size() - i));
			flow.get(i).put("COUNT", String.valueOf(flow.size()));
		}
		return flow;
	}

	/** The medals of the data with the user's count of what earns each; held: only those reached. */
	static List<Map<String, Object>> medals(StubServer s, String uid, boolean held) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : s.table("medal")) {
			int count = records(s, m, uid).size();
			if (!held || count >= num(str(m.get("NUMBER")).split(",")[0])) {
				out.add(row("NAME", m.get("NAME"), "NUMBER", m.get("NUMBER"), "PICPATH", m.get("PICPATH"),
						"DESCRIPTION", m.get("DESCRIPTION"), "COUNT", String.valueOf(count)));
			}
		}
		return out;
	}

	// ---- follows and messages ----

	/** A user as AttentionEntity, with a COUNT. */
	static Map<String, Object> who(StubServer s, String userId, String count) {
		Map<String, Object> u = s.first("user", "USERID", userId);
		Map<String, Object> out = CircleTypes.person(s, userId);
		if (u != null) {
			settle(s, u);
			out.put("LEVEL", u.get("LEVEL"));
			out.put("POINTSNAME", u.get("POINTSNAME"));
		}
		out.put("COUNT", count);
		out.put("GUANZHU", "0");
		return out;
	}

	/** The users uid follows (DOUBLE "1" when they follow back), latest first. */
	static List<Map<String, Object>> following(StubServer s, String uid) {
		return follows(s, s.find("guanzhu", "USERID", uid), "USERIDGZ", uid);
	}

	/** The users who follow uid (DOUBLE "1" when uid follows them too), latest first. */
	static List<Map<String, Object>> fans(StubServer s, String uid) {
		return follows(s, s.find("guanzhu", "USERIDGZ", uid), "USERID", uid);
	}

	static List<Map<String, Object>> follows(StubServer s, List<Map<String, Object>> rows, String other, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : newest(rows)) {
			String id = str(f.get(other));
			Map<String, Object> u = who(s, id, String.valueOf(rows.size()));
			u.put("ID", f.get("ID"));
			u.put("ADDTIME", f.get("ADDTIME"));
			boolean both = CircleTypes.follows(s, uid, id) && CircleTypes.follows(s, id, uid);
			u.put("DOUBLE", both ? "1" : "0");
			u.put("GUANZHU", CircleTypes.follows(s, uid, id) ? "1" : "0");
			out.add(u);
		}
		return out;
	}

	/**
	 * DsGuanZhuList: whom a red packet can go to. TYPE 0 asks for each group that has someone:
	 * ITEMLIST3 those who follow each other with the user, ITEMLIST1 whom the user follows,
	 * ITEMLIST2 who follows the user; 1, 2 or 3 a page (P1) of that group alone.
	 */
	static Map<String, Object> friends(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		String type = str(in.get("TYPE"));
		List<Map<String, Object>> both = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : following(s, uid)) {
			if ("1".equals(f.get("DOUBLE"))) {
				both.add(f);
			}
		}
		List<List<Map<String, Object>>> groups = Arrays.asList(following(s, uid), fans(s, uid), both);
		Map<String, Object> out = StubServer.ok("");
		for (int g = 0; g < 3; g++) {
			String group = String.valueOf(g + 1);
			List<Map<String, Object>> rows = groups.get(g);
			for (Map<String, Object> r : rows) {
				r.put("COUNT", String.valueOf(rows.size()));
			}
			List<Map<String, Object>> shown = page(rows, "0".equals(type) ? new HashMap<String, String>() : in);
			if (!shown.isEmpty() && ("0".equals(type) || group.equals(type))) {
				out.put("ITEMLIST" + group, shown);
			}
		}
		return out.size() > 2 ? out : StubServer.fail("0".equals(type) ? "你还没有好友" : "没有更多数据");
	}

	/**
	 * The user's messages, newest first, of a category (1 comments and replies, 2 praise, 3 the
	 * system: follows and red packets; "" all), from what other users did to the user's posts,
	 * comments and self. READ is "1" once a list has shown the message.
	 */
	static List<Map<String, Object>> messages(StubServer s, String uid, String category) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Map<String, Object> me = CircleTypes.person(s, uid);
		for (Map<String, Object> c : s.table("raidersreply")) {
			Map<String, Object> post = s.first("raiders", "ID", str(c.get("RAIDERSID")));
			boolean onMine = post != null && uid.equals(post.get("USERID"));
			if (post != null && !uid.equals(c.get("USERID")) && (onMine || uid.equals(c.get("REPLYUSERID")))) {
				out.add(message(s, uid, "raidersreply", c, "1", "1", post.get("ID"),
						uid.equals(c.get("REPLYUSERID")) ? "回复了你的评论" : "评论了你的分享", c.get("CONTENT"),
						CircleTypes.person(s, str(post.get("USERID"))).get("GREETING"), post.get("CONTENT"), post.get("PHOTOPATH")));
			}
		}
		for (Map<String, Object> c : s.find("magazinereply", "REPLYUSERID", uid)) {
			Map<String, Object> magazine = s.first("recommend", "ID", str(c.get("RAIDERSID")));
			if (magazine != null && !uid.equals(c.get("USERID"))) {
				out.add(message(s, uid, "magazinereply", c, "1", "2", magazine.get("ID"), "回复了你的评论",
						c.get("CONTENT"), "", magazine.get("TITLE"), magazine.get("PICPATH")));
			}
		}
		// Answers to the user's questions and replies to the user's answers (BrandTypes' answer).
		for (Map<String, Object> a : s.table("answer")) {
			Map<String, Object> q = s.first("question", "ID", str(a.get("PID")));
			boolean onMine = q != null && uid.equals(q.get("USERID"));
			if (q != null && !uid.equals(a.get("USERID")) && (onMine || uid.equals(a.get("REPLYUSERID")))) {
				out.add(message(s, uid, "answer", a, "1", "11", q.get("ID"),
						uid.equals(a.get("REPLYUSERID")) ? "回复了你的回答" : "回答了你的提问", a.get("CONTENT"),
						CircleTypes.person(s, str(q.get("USERID"))).get("GREETING"), q.get("CONTENT"), q.get("PHOTOPATH")));
			}
		}
		for (Map<String, Object> p : s.table("raiderspraise")) {
			Map<String, Object> post = s.first("raiders", "ID", str(p.get("PID")));
			if (post != null && uid.equals(post.get("USERID")) && !uid.equals(p.get("USERID"))) {
				out.add(message(s, uid, "raiderspraise", p, "2", "1", post.get("ID"), "赞了你的分享", "",
						me.get("GREETING"), post.get("CONTENT"), post.get("PHOTOPATH")));
			}
		}
		for (Map<String, Object> f : s.find("guanzhu", "USERIDGZ", uid)) {
			out.add(message(s, uid, "guanzhu", f, "3", "10", f.get("USERID"), "关注了你", "", "", "", ""));
		}
		for (Map<String, Object> p : s.table("redpacket")) {
			if (Arrays.asList(str(p.get("TOUSERID")).split(",")).contains(uid)) {
				out.add(message(s, uid, "redpacket", p, "3", "7", p.get("ID"), "给你发了一个红包", p.get("EXPLAIN"), "", "", ""));
			}
		}
		List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : out) {
			Object group = m.remove("GROUP");
			if (category.isEmpty() || category.equals(group)) {
				chosen.add(m);
			}
		}
		// Newest first; of the same time, the one kept last.
		Collections.reverse(chosen);
		Collections.sort(chosen, (a, b) -> str(b.get("ADDTIME")).compareTo(str(a.get("ADDTIME"))));
		return chosen;
	}

	/** A message (MessengerEntity) about the record r of another user. */
	static Map<String, Object> message(StubServer s, String uid, String table, Map<String, Object> r, String group,
			String category, Object pid, String type, Object content, Object greeting, Object title, Object photo) {
		Map<String, Object> actor = CircleTypes.person(s, str(r.get("USERID")));
		String key = table + ":" + r.get("ID");
		return row("GROUP", group, "ID", key, "CATEGORY", category, "PID", str(pid), "TYPE", type,
				"USERID", r.get("USERID"), "REPLYNAME", actor.get("GREETING"), "PICTURE", actor.get("PICTURE"),
				"CONTENT", str(content), "GREETING", str(greeting), "TITLE", str(title), "PHOTOPATH", str(photo),
				"ADDTIME", r.get("ADDTIME"), "READ", s.first("messageread", "USERID", uid, "KEY", key) == null ? "0" : "1");
	}

	/** Marks the messages as listed for the user; they still show as they were this time. */
	static List<Map<String, Object>> read(StubServer s, String uid, List<Map<String, Object>> shown) {
		for (Map<String, Object> m : shown) {
			if ("0".equals(m.get("READ"))) {
				s.insert("messageread", row("USERID", uid, "KEY", m.get("ID")));
			}
		}
		return shown;
	}

	/** DsRaidersReplyByComment: the user's comments on posts (CATEGORY 3) and recommendations (2). */
	static Map<String, Object> myComments(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		Map<String, Object> me = CircleTypes.person(s, uid);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.find("raidersreply", "USERID", uid)) {
			Map<String, Object> post = s.first("raiders", "ID", str(c.get("RAIDERSID")));
			if (post != null) {
				mine.add(row("ID", c.get("ID"), "CATEGORY", "3", "RAIDERSID", post.get("ID"), "CONTENT", c.get("CONTENT"),
						"TITLE", "", "REMARK", post.get("CONTENT"), "PHOTOPATH", post.get("PHOTOPATH"), "ADDTIME", c.get("ADDTIME")));
			}
		}
		for (Map<String, Object> c : s.find("magazinereply", "USERID", uid)) {
			Map<String, Object> magazine = s.first("recommend", "ID", str(c.get("RAIDERSID")));
			if (magazine != null) {
				mine.add(row("ID", c.get("ID"), "CATEGORY", "2", "RAIDERSID", magazine.get("ID"), "CONTENT", c.get("CONTENT"),
						"TITLE", magazine.get("TITLE"), "REMARK", "", "PHOTOPATH", magazine.get("PICPATH"), "ADDTIME", c.get("ADDTIME")));
			}
		}
		Collections.sort(mine, (a, b) -> str(b.get("ADDTIME")).compareTo(str(a.get("ADDTIME"))));
		for (Map<String, Object> c : mine) {
			c.put("USERID", uid);
			c.put("GREETING", me.get("GREETING"));
			c.put("PICTURE", me.get("PICTURE"));
			c.put("COUNT", String.valueOf(mine.size()));
		}
		return list(page(mine, in));
	}

	/** GetPictureMerge: the pictures of the user's posts (up to nine, newest first) in one image. */
	static Map<String, Object> pictureMerge(Map<String, String> in, StubServer s) throws Exception {
		List<BufferedImage> pictures = new ArrayList<BufferedImage>();
		for (Map<String, Object> r : newest(s.find("raiders", "USERID", str(in.get("USERID"))))) {
			String path = str(r.get("PHOTOPATH"));
			File file = new File(s.uploads, path.substring(path.indexOf('/') + 1));
			BufferedImage picture = path.startsWith("Upload/") && file.isFile() ? ImageIO.read(file) : null;
			if (picture != null && pictures.size() < 9) {
				pictures.add(picture);
			}
		}
		if (pictures.isEmpty()) {
			return StubServer.fail("还没有可以合并的图片");
		}
		int side = 200, columns = (int) Math.ceil(Math.sqrt(pictures.size()));
		int rows = (pictures.size() + columns - 1) / columns;
		BufferedImage merged = new BufferedImage(columns * side, rows * side, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < pictures.size(); i++) {
			merged.getGraphics().drawImage(pictures.get(i), i % columns * side, i / columns * side, side, side, null);
		}
		String name = "merge_" + str(in.get("USERID")) + "_" + System.currentTimeMillis() + ".jpg";
		ImageIO.write(merged, "jpg", new File(s.uploads, name));
		Map<String, Object> out = StubServer.ok("");
		out.put("PHOTOPATH", "Upload/" + name);
		return out;
	}

	// ---- red packets ----

	/** InsertRedpackets: USERID gives POINTS coins to the NUM users of TOUSERID. */
	static Map<String, Object> sendPacket(Map<String, String> in, StubServer s) {
		Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
		List<String> to = Arrays.asList(str(in.get("TOUSERID")).split(","));
		long points = num(in.get("POINTS"));
		if (u == null) {
			return StubServer.fail("请先登录");
		}
		settle(s, u);
		for (String id : to) {
			if (s.first("user", "USERID", id) == null) {
				return StubServer.fail("请选择好友");
			}
		}
		if (points < to.size()) {
			return StubServer.fail("输入柠檬币数量不能少于选择好友数量");
		}
		if (points > num(u.get("POINTS"))) {
			return StubServer.fail("柠檬币不足");
		}
		u.put("POINTS", String.valueOf(num(u.get("POINTS")) - points));
		Map<String, Object> p = s.insert("redpacket", row("USERID", u.get("USERID"), "POINTS", String.valueOf(points),
				"NUM", String.valueOf(to.size()), "TOUSERID", str(in.get("TOUSERID")), "EXPLAIN", str(in.get("EXPLAIN")),
				"CATEGORY", str(in.get("CATEGORY")), "ADDTIME", now()));
		s.insert("cashflow", row("USERID", u.get("USERID"), "POINTS", "-" + points, "COMMENTS", "发红包", "ADDTIME", p.get("ADDTIME")));
		return StubServer.ok("红包已发出");
	}

	/**
	 * InsertRedpacketsrecord: USERID opens red packet PID (Insert, Update), or writes the note
	 * (EXPLAIN) of what they took, ID (UpdateExplan). RETURNVALUE 0 taken now, 4 taken before
	 * (both with POINTS), 2 none left, 5 expired, 1 anything else.
	 */
	static Map<String, Object> openPacket(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if ("UpdateExplan".equals(in.get("OperateType"))) {
			Map<String, Object> taken = s.first("redpacketrecord", "ID", str(in.get("ID")), "USERID", uid);
			if (taken == null) {
				return StubServer.fail("只能给自己领的红包留言");
			}
			taken.put("EXPLAIN", str(in.get("EXPLAIN")));
			return StubServer.ok("留言成功");
		}
		Map<String, Object> p = s.first("redpacket", "ID", str(in.get("PID")));
		Map<String, Object> u = s.first("user", "USERID", uid);
		if (p == null || u == null || !Arrays.asList(str(p.get("TOUSERID")).split(",")).contains(uid)) {
			return StubServer.fail("这个红包不是给你的");
		}
		String status = status(s, p, uid);
		Map<String, Object> out = StubServer.ok("");
		if ("1000".equals(status)) {
			out.put("RETURNVALUE", "4");
			out.put("POINTS", s.first("redpacketrecord", "PID", str(p.get("ID")), "USERID", uid).get("POINTS"));
			return out;
		}
		if (!"10".equals(status)) {
			out.put("RETURNVALUE", "1002".equals(status) ? "2" : "5");
			out.put("RETURNMESSAGE", "1002".equals(status) ? "红包已领完" : "红包已过期");
			return out;
		}
		// Shared out evenly; the last one takes what is left.
		List<Map<String, Object>> taken = s.find("redpacketrecord", "PID", str(p.get("ID")));
		long left = num(p.get("POINTS"));
		for (Map<String, Object> t : taken) {
			left -= num(t.get("POINTS"));
		}
		long points = left / (num(p.get("NUM")) - taken.size());
		s.insert("redpacketrecord", row("PID", p.get("ID"), "USERID", uid, "POINTS", String.valueOf(points),
				"EXPLAIN", "", "ADDTIME", now()));
		u.put("POINTS", String.valueOf(num(u.get("POINTS")) + points));
		s.insert("cashflow", row("USERID", uid, "POINTS", "+" + points, "COMMENTS", "领取红包", "ADDTIME", now()));
		out.put("RETURNMESSAGE", "领取成功");
		out.put("POINTS", String.valueOf(points));
		return out;
	}

	/** How a red packet stands for the user: 10 can be opened, 1000 opened, 1001 expired, 1002 none left. */
	static String status(StubServer s, Map<String, Object> p, String uid) {
		String id = str(p.get("ID"));
		if (s.first("redpacketrecord", "PID", id, "USERID", uid) != null) {
			return "1000";
		}
		if (s.find("redpacketrecord", "PID", id).size() >= num(p.get("NUM"))) {
			return "1002";
		}
		String expires = StubServer.time("yyyy-MM-dd HH:mm", PACKET_DAYS * 86400000L);
		return str(p.get("ADDTIME")).compareTo(expires) < 0 ? "1001" : "10";
	}

	/**
	 * GetRedpacketsRecordInfo: with PID, that red packet as the user finds it (TYPE: its status);
	 * else CATEGORY get: the packets the user opened, send: those the user sent, a page (P1).
	 */
	static Map<String, Object> packetInfo(Map<String, String> in, StubServer s) {
		String uid = str(in.get("USERID"));
		if (!str(in.get("PID")).isEmpty()) {
			Map<String, Object> p = s.first("redpacket", "ID", str(in.get("PID")));
			if (p == null || !Arrays.asList(str(p.get("TOUSERID")).split(",")).contains(uid)) {
				return StubServer.fail("这个红包不是给你的");
			}
			Map<String, Object> taken = s.first("redpacketrecord", "PID", str(p.get("ID")), "USERID", uid);
			Map<String, Object> from = CircleTypes.person(s, str(p.get("USERID")));
			Map<String, Object> out = StubServer.ok("");
			out.put("TYPE", status(s, p, uid));
			out.put("POINTS", taken == null ? "" : taken.get("POINTS"));
			out.put("ID", p.get("ID"));
			out.put("URL", from.get("PICTURE"));
			out.put("GREETING", from.get("GREETING"));
			out.put("CATEGORY", "0");
			out.put("CONTENT", p.get("EXPLAIN"));
			return out;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if ("send".equals(in.get("CATEGORY"))) {
			for (Map<String, Object> p : newest(s.find("redpacket", "USERID", uid))) {
				rows.add(packetRow(s, p, uid, p.get("POINTS"), p.get("EXPLAIN")));
			}
		} else {
			for (Map<String, Object> t : newest(s.find("redpacketrecord", "USERID", uid))) {
				Map<String, Object> p = s.first("redpacket", "ID", str(t.get("PID")));
				Map<String, Object> r = packetRow(s, p, p.get("USERID"), t.get("POINTS"), p.get("EXPLAIN"));
				r.put("ADDTIME", t.get("ADDTIME"));
				rows.add(r);
			}
		}
		return items(page(rows, in));
	}

	/** A red packet or what one took of it, as RedPacketsEntity: whose it is, the coins and the count taken. */
	static Map<String, Object> packetRow(StubServer s, Map<String, Object> r, Object userId, Object points, Object explain) {
		Map<String, Object> p = r.containsKey("PID") ? s.first("redpacket", "ID", str(r.get("PID"))) : r;
		Map<String, Object> who = CircleTypes.person(s, str(userId));
		return row("ID", r.get("ID"), "USERID", str(userId), "GREETING", who.get("GREETING"), "PICTURE", who.get("PICTURE"),
				"POINTS", str(points), "EXPLAIN", str(explain), "NUM", String.valueOf(s.find("redpacketrecord", "PID",
				str(p.get("ID"))).size()), "ALLNUM", p.get("NUM"), "INTEGRAL", p.get("POINTS"), "ADDTIME", r.get("ADDTIME"));
	}

	// ---- helpers ----

	/** An answer with ITEMLIST only when there are rows (the red packet lists test has). */
	static Map<String, Object> items(List<Map<String, Object>> rows) {
		Map<String, Object> out = StubServer.ok("");
		if (!rows.isEmpty()) {
			out.put("ITEMLIST", rows);
		}
		return out;
	}

	static String day(Object time) {
		String t = str(time);
		return t.length() < 10 ? t : t.substring(0, 10);
	}
}
