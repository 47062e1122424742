package com.lemon.sz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.lemon.sz.util.GlobalInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the account tests share: the server stand-in, and driving screens as the app opens them. */
public abstract class AccountScreens {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The SMS stand-in and the signed-in account are static: screens of earlier tests leave them. */
	@Before
	public void forgetEarlierScreens() {
		SMSSDK.unregisterAllEventHandler();
		GlobalInfo.getInstance().mAccountInfo = null;
	}

	/** A user that the server already holds (signing up is another test's job). */
	protected static Map<String, Object> user(String id, String mobile, String pwd, String greeting) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("ID", id);
		row.put("USERID", id);
		row.put("MOBILE", mobile);
		row.put("PWD", pwd);
		row.put("GREETING", greeting);
		return server.insert("user", row);
	}

	/** Runs the main looper until the condition holds (requests run on other threads). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}

	/** The intent that activity from started last, which must open cls. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of a finished child to the parent that started it with intent. */
	protected static void returnTo(Activity parent, Intent intent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks the SMS stand-in for a code to phone by the screen's button, and types what it sent. */
	protected static void typeSmsCode(Activity a, int button, int field, String phone) {
		click(a, button);
		type(a, field, SMSSDK.getCode("+86", phone));
	}

	/** Signs in on a new login screen with phone and password; true if the screen let the user in. */
	protected static boolean signIn(String phone, String password) throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		ShadowToast.reset();
		type(login, com.prilalor.LemonFood.R.id.login_phone, phone);
		type(login, com.prilalor.LemonFood.R.id.login_password, password);
		click(login, com.prilalor.LemonFood.R.id.login_confirm);
		until(() -> login.isFinishing() || toast() != null);
		return login.isFinishing();
	}
}
