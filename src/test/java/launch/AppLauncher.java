package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lemon.sz.GuideActivity;
import com.lemon.sz.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The host's part of starting the app: the server stand-in in-process, MainActivity as the system
 * starts it, the splash's timers, then each screen the app opens, printed as text. Run by the
 * README's "Starting the app" command; left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		StubServer server = StubServer.start();
		try {
			Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			while (screen != null) {
				if (screen instanceof GuideActivity) {
					// The user pages to the end of the guide and taps its start button.
					run(1000);
					print(screen);
					ViewPager pager = (ViewPager) screen.findViewById(com.prilalor.LemonFood.R.id.guide_pager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					TextView start = (TextView) screen.findViewById(com.prilalor.LemonFood.R.id.guide_start);
					System.out.println("  (taps \"" + start.getText() + "\")");
					start.performClick();
				}
				Intent next = waitForNext(screen);
				if (!(screen instanceof GuideActivity)) {
					print(screen);
				}
				screen = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the app's timers and server calls run until it starts another screen (or ~8 s pass). */
	private static Intent waitForNext(Activity screen) throws Exception {
		for (int i = 0; i < 40; i++) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			run(200);
		}
		return null;
	}

	private static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	/** The visible texts of a view tree, one a line; an adapter's rows one a line each. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText().toString().replace('\n', ' '));
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, (ViewGroup) v), row);
				System.out.println(indent + "- " + row.toString().trim());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
