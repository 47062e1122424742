package com.lemon.sz.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.MainActivity;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.circle.CircleScreens;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the user-centre tests share: members signed up and in as the app does, and the app's start. */
public abstract class UserScreens extends CircleScreens {

	/** Asks the web service as the screens do. */
	protected static JSONObject ask(String type, String content) throws Exception {
		return new JSONObject(WebServiceHelper.Xml(type, content));
	}

	/** Posts to Ajax/MobileFile.ashx as the screens do. */
	protected static JSONObject post(Map<String, String> params) throws Exception {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		VolleyPostJsonInfo.volleyPostRequest(RuntimeEnvironment.getApplication(), Request.Method.POST,
				"Ajax/MobileFile.ashx", params, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						answer.set(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						answer.set(error);
					}
				});
		until(() -> answer.get() != null);
		return (JSONObject) answer.get();
	}

	/** Signs up a member by InsertUser as the sign-up screen posts it (password 123456); its USERID. */
	protected static String member(String mobile, String greeting) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertUser");
		params.put("OperateType", "Insert");
		params.put("MOBILE", mobile);
		params.put("PWD", "123456");
		params.put("GREETING", greeting);
		return post(params).getString("USERID");
	}

	/** Signs the member in as LoginActivity does and keeps what it keeps. */
	protected static void signedIn(String mobile) throws Exception {
		JSONObject json = ask("LoginUserInfo", "<TYPE>LoginMobile</TYPE><MOBILE>" + mobile
				+ "</MOBILE><PWD>123456</PWD><WEIXIN></WEIXIN><QQAPPID></QQAPPID><SINAAPPID></SINAAPPID>");
		GlobalInfo.getInstance().setContext(RuntimeEnvironment.getApplication());
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("uid", json.getString("USERID"));
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("phone", json.getString("MOBILE"));
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("password", "123456");
		UserEntity user = new Gson().fromJson(json.toString(), UserEntity.class);
		GlobalInfo.AccountInfo account = new GlobalInfo.AccountInfo();
		account.USERID = user.USERID;
		account.userEntity = user;
		GlobalInfo.getInstance().mAccountInfo = account;
		UserTable table = UserTable.getInstence(RuntimeEnvironment.getApplication());
		table.delete();
		table.insert(user);
	}

	/** The app from its start: MainActivity, then MainTabActivity. */
	protected static MainTabActivity openApp() throws Exception {
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("guide", "1");
		MainActivity main = open(MainActivity.class, new Intent());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return open(MainTabActivity.class, started(main, MainTabActivity.class));
	}

	/** The app from its start with the user centre chosen and loaded for the signed-in member. */
	protected static MainTabActivity openUserCentre(String greeting) throws Exception {
		MainTabActivity tabs = openApp();
		click(tabs, R.id.main_usercenter);
		waitFor(() -> greeting.equals(text(tabs, R.id.usercenterfregment_name)));
		return tabs;
	}

	/** Hands the result of the finished child to the parent that started it with intent. */
	protected static void backTo(android.app.Activity parent, Intent intent, android.app.Activity child) {
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Rows in a list, without its header and footer (0 while it has no adapter). */
	protected static int count(android.widget.ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of a view of the screen ("" while the screen has no such view yet). */
	protected static String text(android.app.Activity a, int id) {
		android.widget.TextView view = (android.widget.TextView) a.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	/** The page (a fragment with "pageid" index) of a tabbed screen, once it has its view. */
	protected static android.support.v4.app.Fragment tab(android.support.v4.app.FragmentActivity screen, int index)
			throws Exception {
		final android.support.v4.app.Fragment[] found = new android.support.v4.app.Fragment[1];
		waitFor(() -> {
			for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (f.getArguments() != null && f.getArguments().getInt("pageid", -1) == index) {
					found[0] = f;
				}
			}
			return found[0] != null && found[0].getView() != null;
		});
		return found[0];
	}
}
