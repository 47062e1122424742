package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lemon.sz.login.AccountScreens;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.view.TipsDialog3;
import com.prilalor.LemonFood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The app's start: splash, guide, the tabs of MainTabActivity and its version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AccountScreens {

	/** Lets worker threads and the main looper run for about the given time. */
	static void run(long millis) throws Exception {
		// Each step sleeps 30 ms of real time so worker threads get on, then moves the looper
		// clock 100 ms. For example, run(1000) is ten steps: one second of looper time and about
		// 0.3 s of real time.
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void theAppStartsThroughTheGuideOnceThenStraightToTheTabs() throws Exception {
		// On a first launch the splash hands over to the guide, which opens the tabs from its last
		// page.
		MainActivity splash = open(MainActivity.class, new Intent());
		GuideActivity guide = open(GuideActivity.class, started(splash, GuideActivity.class));
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
		click(guide, R.id.guide_start);
		open(MainTabActivity.class, started(guide, MainTabActivity.class));

		// A later launch: the splash shows the banner that GetCurrentVer names (data.json:
		// Upload/banner.png, 90 x 160) for about five seconds, then the tabs open.
		splash = open(MainActivity.class, new Intent());
		final ImageView banner = (ImageView) splash.findViewById(R.id.main_img);
		// The height of 160 ties the drawable to the served banner.png and not to some other
		// image.
		until(() -> banner.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight() == 160);
		// At four seconds the splash must not have started anything yet. The tabs are due only in
		// the fifth second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainTabActivity tabs = open(MainTabActivity.class, started(splash, MainTabActivity.class));
		assertTrue(splash.isFinishing());
		assertShown(tabs, "recommend");
	}

	@Test
	public void theTabsSwitchAndASignedOutUserIsAskedToSignIn() throws Exception {
		MainTabActivity tabs = open(MainTabActivity.class, new Intent());
		click(tabs, R.id.main_circle);
		assertShown(tabs, "CircleFregment");
		click(tabs, R.id.main_panic_buying);
		assertShown(tabs, "ShoppingFregment");

		click(tabs, R.id.main_usercenter);
		// Without an account, the user-centre tab starts the sign-in screen rather than showing a
		// tab.
		Intent signIn = started(tabs, LoginActivity.class);
		// Signing in given up: back to the tab before (signing in done: LoginActivityTest).
		shadowOf(tabs).receiveResult(signIn, MainTabActivity.LOGIN_RESULT,
				new Intent().putExtra("login_flag", MainTabActivity.LOGIN_ERROR));
		assertShown(tabs, "ShoppingFregment");
		// The radio button goes back to the earlier tab too, not only the shown fragment.
		assertTrue(((RadioButton) tabs.findViewById(R.id.main_tab_panic_buying)).isChecked());
		click(tabs, R.id.main_tab_photograph);
		started(tabs, LoginActivity.class);
	}

	@Test
	public void theVersionDialogShowsOnlyWhenTheServerNamesANewerVersion() throws Exception {
		// data.json's version is the app's own (Constant.LOCAL_VERSION 1).
		MainTabActivity same = open(MainTabActivity.class, new Intent());
		// Waits for the answer itself (its URL kept, its message 2 handled), not a fixed time.
		until(() -> same.URL != null && !same.mHandler.hasMessages(2));
		// Equal versions: no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// With no version row at all there is no dialog either. A fixed second of looper time
		// stands in for the wait.
		server.tables.remove("version");
		open(MainTabActivity.class, new Intent());
		run(1000);
		assertNull(ShadowDialog.getLatestDialog());

		Map<String, Object> version = new HashMap<String, Object>();
		version.put("VERSION", "2");
		version.put("UPDATE", "0");
		version.put("VERSIONCONTENT", "新版本<br>更快");
		version.put("URL", "H5/Download.aspx");
		server.insert("version", version);
		open(MainTabActivity.class, new Intent());
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TipsDialog3 && dialog.isShowing());
		assertEquals("版本更新提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The server's <br> shows as a line break in the dialog.
		assertEquals("新版本\n更快", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
	}

	/** Waits until the tab with the tag is the one shown, asserting that no two are shown at once. */
	static void assertShown(MainTabActivity tabs, String tag) throws Exception {
		// Polled until it holds, so the two-tabs assertion is checked on every poll, not only at
		// the end.
		until(() -> {
			Fragment shown = null;
			for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
				if (f.getId() == R.id.main_tab_container && f.isVisible()) {
					assertNull("two tabs shown", shown);
					shown = f;
				}
			}
			// Identity with the tagged fragment, so a visible fragment under another tag does not
			// count.
			return shown != null && shown == tabs.getSupportFragmentManager().findFragmentByTag(tag);
		});
	}
}
