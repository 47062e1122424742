// Stand-in for Mob's tools (not served by any registry): hands a message to a callback on the
// main thread, as ShareSDK's callers use it.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	/** Posts msg to the main looper, where callback.handleMessage receives it. */
	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
