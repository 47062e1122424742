/*
 * Shows a Toast for a chosen time by picking the long or short system length, then cancelling it
 * from the main thread once the duration has passed.
 */
package com.lemon.sz.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可指定显示时长（毫秒）的 Toast。
 */
public class MyToast {

	private final Toast mToast;
	private final long mDuration;

	private MyToast(Toast toast, long duration) {
		mToast = toast;
		mDuration = duration;
	}

	public static MyToast makeText(Context context, CharSequence text, long duration) {
		// Durations up to 2000 ms use LENGTH_SHORT and longer ones LENGTH_LONG. The cancel posted
		// in show cuts the toast off at the requested duration.
		int length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		return new MyToast(Toast.makeText(context, text, length), duration);
	}

	/** Shows the toast and hides it again after the duration. */
	public void show() {
		mToast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mToast.cancel();
			}
		}, mDuration);
	}
}
