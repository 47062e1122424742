package com.lemon.sz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the account tests share: the server stand-in, and driving screens as the app opens them. */
public abstract class AccountScreens {
	protected static StubServer server;
	/**
	 * Keeps the controller of each screen opened through open(), so its later lifecycle steps can
	 * be driven. Cleared before every test.
	 */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<Activity, ActivityController<?>>();

	/**
	 * A server of its own for each test. The SMS stand-in and the signed-in account are static:
	 * screens of earlier tests leave them.
	 */
	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Handlers registered by earlier tests' screens would otherwise still receive SMS events.
		SMSSDK.unregisterAllEventHandler();
		CONTROLLERS.clear();
		// Each test starts signed out.
		GlobalInfo.getInstance().mAccountInfo = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * A user that the server already holds, signed up as the sign-up screen sends it (the screen
	 * itself is another test's job), under the id given; its row in the server's store.
	 */
	protected static Map<String, Object> user(String id, String mobile, String pwd, String greeting) throws Exception {
		// A RETURNVALUE of "0" is taken as the sign-up having gone through.
		assertEquals("0", ask("InsertUser", "<OperateType>Insert</OperateType><MOBILE>" + mobile + "</MOBILE><PWD>"
				+ pwd + "</PWD><GREETING>" + greeting + "</GREETING>").getString("RETURNVALUE"));
		Map<String, Object> row = server.first("user", "MOBILE", mobile);
		// Both ID and USERID take the given id, so tests can refer to the user by it.
		row.put("ID", id);
		row.put("USERID", id);
		return row;
	}

	/** Asks the web service as the screens do. */
	protected static JSONObject ask(String type, String content) throws Exception {
		return new JSONObject(WebServiceHelper.Xml(type, content));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock standing, until the condition holds (requests run on other threads). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// Up to 400 polls with a 25 ms sleep each: about ten seconds before "timed out". idle()
		// runs only what is due, so delayed posts never fire here.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 400);
			Thread.sleep(25);
			idle();
		}
	}

	/** The next intent that activity from starts (waiting for it), which must open cls. */
	protected static Intent started(final Activity from, Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		// Assigned through an array because the lambda can only capture effectively final locals.
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Checks the component's class name, so an intent for another screen fails here.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs the screen through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		CONTROLLERS.put(c.get(), c);
		return c.get();
	}

	/** Opens the screen that parent starts next, over parent, which pauses as it does on a phone. */
	protected static <T extends Activity> T openOver(Activity parent, Class<T> cls) throws Exception {
		Intent intent = started(parent, cls);
		// The parent pauses before the child is created, as on a phone. Both the parent and the
		// child's controller must come from open().
		CONTROLLERS.get(parent).pause();
		return open(cls, intent);
	}

	/** Closes a finished child in Android's order, handing its result to parent if it asked for one. */
	protected static void backTo(Activity parent, Activity child, boolean forResult) {
		// The child must have finished itself. Then the order is: child paused, result delivered,
		// parent resumed, child stopped and destroyed.
		assertTrue(child.isFinishing());
		CONTROLLERS.get(child).pause();
		if (forResult) {
			shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
					shadowOf(child).getResultIntent());
		}
		CONTROLLERS.get(parent).resume();
		CONTROLLERS.remove(child).stop().destroy();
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
		// Types the code the SMS SDK holds for that phone under "+86".
		type(a, field, SMSSDK.getCode("+86", phone));
	}

	/**
	 * Takes a head picture as the screens do: the screen's head button, the dialog's camera, then
	 * the crop, which hands back a small bitmap.
	 */
	protected static void takeHeadPicture(Activity a, int headButton) {
		click(a, headButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.head_change_view_photo).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data. Only the crop hands back a bitmap, here 40 × 40.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	/** Signs in on a new login screen with phone and password; true if the screen let the user in. */
	protected static boolean signIn(String phone, String password) throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		// Clears earlier toasts, so the wait below only sees one from this attempt.
		ShadowToast.reset();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_confirm);
		until(() -> login.isFinishing() || toast() != null);
		// The login screen is torn down whether or not the user got in. isFinishing is read after
		// that.
		CONTROLLERS.remove(login).pause().stop().destroy();
		return login.isFinishing();
	}
}
