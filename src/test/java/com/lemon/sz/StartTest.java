package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lemon.sz.util.GlobalInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void firstLaunchShowsTheGuide() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterLaunchOpensTheTabs() throws Exception {
		GlobalInfo.getInstance().setContext(RuntimeEnvironment.getApplication());
		GlobalInfo.getInstance().getSharePreferenceUtil().commitString("guide", "1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
