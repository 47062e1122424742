package com.lemon.sz.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.volley.VolleyPostJsonInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The server protocol as the app speaks it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
	static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static JSONObject post(Map<String, String> params) throws Exception {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		VolleyPostJsonInfo.volleyPostRequest(RuntimeEnvironment.getApplication(), 1,
				"Ajax/MobileFile.ashx", params, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						answer.set(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						answer.set(error);
					}
				});
		for (int i = 0; i < 200 && answer.get() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(String.valueOf(answer.get()), answer.get() instanceof JSONObject);
		return (JSONObject) answer.get();
	}

	private static JSONObject login(String mobile, String password) throws Exception {
		return new JSONObject(WebServiceHelper.Xml("LoginUserInfo", "<TYPE>LoginMobile</TYPE><MOBILE>"
				+ mobile + "</MOBILE><PWD>" + password + "</PWD><WEIXIN></WEIXIN><QQAPPID></QQAPPID>"
				+ "<SINAAPPID></SINAAPPID>"));
	}

	@Test
	public void aRegisteredUserSignsInWithItsPasswordOnly() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertUser");
		params.put("OperateType", "Insert");
		params.put("MOBILE", "13900000001");
		params.put("PWD", "secret1");
		params.put("GREETING", "柠檬");
		JSONObject registered = post(params);
		assertEquals("0", registered.getString("RETURNVALUE"));

		JSONObject user = login("13900000001", "secret1");
		assertEquals("0", user.getString("RETURNVALUE"));
		assertEquals(registered.getString("USERID"), user.getString("USERID"));
		assertEquals("柠檬", user.getString("GREETING"));

		assertEquals("1", login("13900000001", "wrong").getString("RETURNVALUE"));
		assertEquals("1", post(params).getString("RETURNVALUE"));
	}

	@Test
	public void anUnknownTypeIsAFailure() throws Exception {
		assertEquals("1", new JSONObject(WebServiceHelper.Xml("NoSuchType", "")).getString("RETURNVALUE"));
	}
}
