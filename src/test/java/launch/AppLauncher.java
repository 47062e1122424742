package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lemon.sz.GuideActivity;
import com.lemon.sz.MainActivity;
import com.prilalor.LemonFood.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The host's part of starting the app (README, "Starting the app"; left out of the normal test
 * run): the server stand-in in-process, MainActivity as the system starts it, its timers, then
 * each screen that the app opens, printed as the texts and list rows that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// The server is stopped in finally, even when a screen throws.
		StubServer server = StubServer.start();
		try {
			Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			while (screen != null) {
				if (screen instanceof GuideActivity) {
					// A first launch: the user pages to the guide's end and taps its start button.
					run(1000);
					print(screen);
					ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
					// The last page is count − 1, where the start button is.
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					TextView start = (TextView) screen.findViewById(R.id.guide_start);
					System.out.println("  (taps \"" + start.getText() + "\")");
					start.performClick();
				}
				// The app's timers and server calls run until it opens another screen (or 8 s pass).
				Intent next = null;
				// At most 40 × 200 ms = 8 s. The loop stops at the first screen the current one
				// starts.
				for (int i = 0; i < 40 && (next = shadowOf(screen).getNextStartedActivity()) == null; i++) {
					run(200);
				}
				// The guide was already printed before its tap, so it is not printed twice.
				if (!(screen instanceof GuideActivity)) {
					print(screen);
				}
				// No started screen ends the run. Otherwise the next screen is built from its
				// component's class with the same intent and taken through setup.
				screen = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Each 100 ms of main-looper time gets 20 ms of real sleep so background threads can answer. A
	 * millis of 1000 is 10 steps; 250 rounds up to 3.
	 */
	private static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		// Only the most recent dialog is printed, and only while it shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	/** The texts on screen, one a line; the rows of a list one a line each. */
	private static void print(View v) {
		// Views that are hidden or have no visible area on screen print nothing, nor do their
		// children.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				row(adapter.getView(i, null, (ViewGroup) v));
			}
		} else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
			RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				// Every position is bound into a fresh holder, so items that were never laid out
				// print too.
				RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) v, adapter.getItemViewType(i));
				adapter.bindViewHolder(holder, i);
				row(holder.itemView);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** A list row: its texts on one line (a row of pictures only is left out). */
	private static void row(View item) {
		StringBuilder texts = texts(item, new StringBuilder());
		// A row with no text, such as pictures only, prints nothing.
		if (texts.length() > 0) {
			System.out.println("  - " + texts);
		}
	}

	private static StringBuilder texts(View v, StringBuilder out) {
		// Only visibility is checked here: rows built from an adapter are not attached and have no
		// on-screen rectangle.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Newlines become spaces so that each row stays on one line.
			out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText().toString().replace('\n', ' '));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
