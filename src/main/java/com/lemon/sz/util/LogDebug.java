package com.lemon.sz.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 出错信息：写入日志，或用 Toast 提示（可在任何线程调用）。
 */
public class LogDebug {

	private static final String TAG = "LemonFood";

	public static void e(String msg) {
		// String.valueOf turns a null message into "null" instead of passing null to Log.
		Log.e(TAG, String.valueOf(msg));
	}

	/** Shows the message in a short toast on the main thread, through GlobalInfo's context. */
	public static void toast(final String msg) {
		// Posting to the main looper lets callers on worker threads show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The context is read when the toast runs, so GlobalInfo.setContext must have been
				// called first.
				Toast.makeText(GlobalInfo.getInstance().getContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
