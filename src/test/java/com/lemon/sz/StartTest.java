package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.view.TipsDialog3;
import com.prilalor.LemonFood.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import stubserver.StubServer;

/** The app's start (job 1): splash, guide, the tabs of MainTabActivity and its version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Signed out: an account that an earlier test signed in stays in the singleton.
		GlobalInfo.getInstance().mAccountInfo = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets worker threads and the main looper run for about the given time. */
	static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Lets worker threads and the main looper run, the clock standing, until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void theAppStartsThroughTheGuideOnceThenStraightToTheTabs() throws Exception {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		GuideActivity guide = open(shadowOf(splash).getNextStartedActivity(), GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
		guide.findViewById(R.id.guide_start).performClick();
		open(shadowOf(guide).getNextStartedActivity(), MainTabActivity.class);

		// A later launch: the splash shows the banner that GetCurrentVer names (data.json:
		// Upload/banner.png, 90 x 160) for about five seconds, then the tabs open.
		splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ImageView banner = (ImageView) splash.findViewById(R.id.main_img);
		until(() -> banner.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight() == 160);
		run(4000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		run(1000);
		MainTabActivity tabs = open(shadowOf(splash).getNextStartedActivity(), MainTabActivity.class);
		assertTrue(splash.isFinishing());
		assertShown(tabs, "recommend");
	}

	@Test
	public void theTabsSwitchAndASignedOutUserIsAskedToSignIn() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.main_circle).performClick();
		run(500);
		assertShown(tabs, "CircleFregment");
		tabs.findViewById(R.id.main_panic_buying).performClick();
		run(500);
		assertShown(tabs, "ShoppingFregment");

		tabs.findViewById(R.id.main_usercenter).performClick();
		Intent signIn = shadowOf(tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		// Signing in given up: back to the tab before.
		shadowOf(tabs).receiveResult(signIn, MainTabActivity.LOGIN_RESULT,
				new Intent().putExtra("login_flag", MainTabActivity.LOGIN_ERROR));
		run(500);
		assertShown(tabs, "ShoppingFregment");
		assertTrue(((RadioButton) tabs.findViewById(R.id.main_tab_panic_buying)).isChecked());
		tabs.findViewById(R.id.main_tab_photograph).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// Signing in done (as LoginActivity leaves it: the uid preference and the user's row), the
		// user centre opens, and so does the photograph button's picture selector.
		tabs.findViewById(R.id.main_usercenter).performClick();
		signIn = shadowOf(tabs).getNextStartedActivity();
		UserEntity me = new UserEntity();
		me.USERID = 7;
		me.GREETING = "柠檬";
		UserTable.getInstence(tabs).insert(me);
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("uid", "7");
		shadowOf(tabs).receiveResult(signIn, MainTabActivity.LOGIN_RESULT,
				new Intent().putExtra("login_flag", MainTabActivity.LOGIN_SUCCESS));
		run(1000);
		assertShown(tabs, "UserCenterFregment2");
		tabs.findViewById(R.id.main_tab_photograph).performClick();
		assertEquals(MultiImageSelectorActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theVersionDialogShowsOnlyWhenTheServerNamesANewerVersion() throws Exception {
		// data.json's version is the app's own (Constant.LOCAL_VERSION 1).
		Robolectric.buildActivity(MainTabActivity.class).setup();
		run(1000);
		assertNull(ShadowDialog.getLatestDialog());
		server.tables.remove("version");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		run(1000);
		assertNull(ShadowDialog.getLatestDialog());

		Map<String, Object> version = new HashMap<String, Object>();
		version.put("VERSION", "2");
		version.put("UPDATE", "0");
		version.put("VERSIONCONTENT", "新版本<br>更快");
		version.put("URL", "H5/Download.aspx");
		server.insert("version", version);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TipsDialog3 && dialog.isShowing());
		assertEquals("版本更新提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("新版本\n更快", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
	}

	static void assertShown(MainTabActivity tabs, String tag) {
		Fragment shown = null;
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.main_tab_container && f.isVisible()) {
				assertNull("two tabs shown", shown);
				shown = f;
			}
		}
		assertEquals(tabs.getSupportFragmentManager().findFragmentByTag(tag), shown);
	}
}
