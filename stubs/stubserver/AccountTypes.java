// Part of the server stand-in (see StubServer): the TYPEs of the start and of the account.
package stubserver;

import static stubserver.StubServer.row;
import static stubserver.StubServer.str;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountTypes {

	/** The fields of a user that InsertUser may set; PWD is kept but never sent back. */
	static final String[] USER_FIELDS = { "MOBILE", "PWD", "GREETING", "NAME", "SEX", "SIGNATURE",
			"ADDRESS", "WEIXIN", "QQAPPID", "SINAAPPID", "MOBILECODE", "MOBILECOUNTRY", "PICTURE",
			"FOODLABEL" };

	/** Which field holds a sign-in platform's user id, by the TYPE of that sign-in. */
	static final Map<String, String> PLATFORM_ID = new LinkedHashMap<String, String>();
	static {
		PLATFORM_ID.put("LoginQQ", "QQAPPID");
		PLATFORM_ID.put("LoginSina", "SINAAPPID");
		PLATFORM_ID.put("LoginWeiXin", "WEIXIN");
	}

	static void register(Map<String, StubServer.Handler> types) {
		types.put("GetCurrentVer", (in, s) -> {
			Map<String, Object> out = StubServer.ok("");
			Map<String, Object> version = s.first("version");
			if (version != null) {
				out.putAll(version);
				// A newer version than the one that asks is named by UPDATEVERSION 1.
				out.put("UPDATEVERSION", Double.parseDouble(str(version.get("VERSION")))
						> Double.parseDouble("0" + str(in.get("APPVERSION"))) ? "1" : "0");
			}
			Map<String, Object> banner = s.first("banner");
			if (banner != null) {
				out.put("BANNER", banner);
			}
			out.put("MESSAGECOUNT", String.valueOf(s.find("message", "USERID", str(in.get("USERID"))).size()));
			// A signed-in member without a name yet is asked to complete the profile.
			Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
			if (u != null && str(u.get("GREETING")).isEmpty()) {
				out.put("USERSTATUS", "1");
			}
			return out;
		});
		types.put("UserInfo", (in, s) -> user(s, s.first("user", "USERID", str(in.get("USERID")))));
		types.put("LoginUserInfo", AccountTypes::login);
		types.put("InsertFlows", (in, s) -> {
			s.insert("flow", new LinkedHashMap<String, Object>(in));
			Map<String, Object> out = StubServer.ok("验证码已经发送");
			Map<String, Object> known = s.first("user", "MOBILE", str(in.get("MOBILE")));
			if (known != null) {
				out.put("PICTURE", known.get("PICTURE"));
				out.put("GREETING", known.get("GREETING"));
			}
			return out;
		});
		types.put("InsertUser", AccountTypes::insertUser);
		// The user centre's profile: the user with the counts, standing and medals that UserTypes
		// works out; GetMenberInfo (USERIDGZ: who looks) adds a page of the user's posts.
		types.put("GetMenberInfo", (in, s) -> {
			Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
			if (u == null) {
				return StubServer.fail("用户不存在");
			}
			Map<String, Object> out = UserTypes.member(s, u, str(in.get("USERIDGZ")));
			out.put("ITEMLIST", UserTypes.memberPosts(s, in));
			return out;
		});
		types.put("DsMenberInfo", (in, s) -> {
			Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
			return u == null ? StubServer.fail("用户不存在") : UserTypes.member(s, u, "");
		});
	}

	/** LoginUserInfo: the inner TYPE says how the user proves who they are. */
	static Map<String, Object> login(Map<String, String> in, StubServer s) {
		String how = str(in.get("TYPE"));
		String mobile = str(in.get("MOBILE"));
		if ("LoginMobile".equals(how)) {
			Map<String, Object> u = s.first("user", "MOBILE", mobile);
			if (u == null || !str(in.get("PWD")).equals(u.get("PWD"))) {
				return StubServer.fail("手机号或密码错误");
			}
			return user(s, u);
		}
		if (PLATFORM_ID.containsKey(how)) {
			String field = PLATFORM_ID.get(how);
			String id = str(in.get(field));
			Map<String, Object> u = id.isEmpty() ? null : s.first("user", field, id);
			return u == null ? StubServer.fail("该账号未绑定手机") : user(s, u);
		}
		// Login and LoginInsert come after the SMS code was checked: the phone alone names the user.
		Map<String, Object> u = s.first("user", "MOBILE", mobile);
		if (u == null && "LoginInsert".equals(how) && !mobile.isEmpty()) {
			u = newUser(s, row("MOBILE", mobile));
		}
		return u == null ? StubServer.fail("该手机未注册") : user(s, u);
	}

	static Map<String, Object> insertUser(Map<String, String> in, StubServer s) {
		String op = str(in.get("OperateType"));
		String mobile = str(in.get("MOBILE"));
		Map<String, Object> u = s.first("user", "USERID", str(in.get("USERID")));
		if ("Insert".equals(op)) {
			if (mobile.isEmpty() || s.first("user", "MOBILE", mobile) != null) {
				return StubServer.fail(mobile.isEmpty() ? "请输入手机号码！" : "该手机已注册");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String field : USER_FIELDS) {
				row.put(field, str(in.get(field)));
			}
			return user(s, newUser(s, row));
		}
		if ("UpdatePwd".equals(op)) {
			u = s.first("user", "MOBILE", mobile);
			if (u == null) {
				return StubServer.fail("该手机未注册");
			}
			u.put("PWD", str(in.get("PWD")));
			return StubServer.ok("密码已重置");
		}
		if (u == null && "UpdateShare".equals(op) && !mobile.isEmpty()) {
			// Binding on the sign-in screen (no user yet): the phone's user, or a new one.
			u = s.first("user", "MOBILE", mobile);
			if (u == null) {
				u = newUser(s, row("MOBILE", mobile));
			}
		}
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		if ("GetPwd".equals(op)) {
			u.put("PWD", str(in.get("PWD")));
			return StubServer.ok("密码已修改");
		}
		if ("UpdateMoible".equals(op)) {
			if (!str(in.get("PWD")).equals(u.get("PWD"))) {
				return StubServer.fail("密码错误");
			}
			Map<String, Object> other = s.first("user", "MOBILE", mobile);
			if (mobile.isEmpty() || (other != null && other != u)) {
				return StubServer.fail("该手机已注册");
			}
			u.put("MOBILE", mobile);
			u.put("MOBILECODE", str(in.get("MOBILECODE")));
			u.put("MOBILECOUNTRY", str(in.get("MOBILECOUNTRY")));
			return StubServer.ok("手机号已修改");
		}
		if ("UpdateRemoveShare".equals(op)) {
			for (String field : PLATFORM_ID.values()) {
				if (in.containsKey(field)) {
					u.put(field, "");
				}
			}
			return user(s, u);
		}
		// Update and UpdateShare: the fields that the request names with a value.
		for (String field : USER_FIELDS) {
			if (!str(in.get(field)).isEmpty()) {
				u.put(field, in.get(field));
			}
		}
		// Completing the profile may name users to follow (FOLLOWUSERID, comma-separated).
		for (String id : str(in.get("FOLLOWUSERID")).split(",")) {
			if (!id.isEmpty()) {
				Map<String, String> follow = new LinkedHashMap<String, String>();
				follow.put("USERID", str(u.get("USERID")));
				follow.put("USERIDGZ", id);
				CircleTypes.guanzhu(follow, s);
			}
		}
		return user(s, u);
	}

	static Map<String, Object> newUser(StubServer s, Map<String, Object> row) {
		Map<String, Object> u = s.insert("user", row);
		u.put("USERID", u.get("ID"));
		return u;
	}

	/** A user as the app reads it: every stored field but the password. */
	static Map<String, Object> user(StubServer s, Map<String, Object> u) {
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		Map<String, Object> out = StubServer.ok("成功");
		for (Map.Entry<String, Object> e : u.entrySet()) {
			if (!"PWD".equals(e.getKey())) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}
}
