package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		GlobalInfo.getInstance().mAccountInfo = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets worker threads and the main looper run for about the given time. */
	static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void theAppStartsThroughTheGuideOnceThenStraightToTheTabs() throws Exception {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		GuideActivity guide = open(shadowOf(splash).getNextStartedActivity(), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(2);
		guide.findViewById(R.id.guide_start).performClick();
		open(shadowOf(guide).getNextStartedActivity(), MainTabActivity.class);

		splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(4900);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ImageView banner = (ImageView) splash.findViewById(R.id.main_img);
		System.out.println("DRAWABLE " + banner.getDrawable());
		run(200);
		MainTabActivity tabs = open(shadowOf(splash).getNextStartedActivity(), MainTabActivity.class);
		assertTrue(splash.isFinishing());
	}
}
