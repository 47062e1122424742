// Stand-in for the Baidu map SDK (not served by any registry): nothing to start, as the map
// stand-in loads nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing here; the SDK's initialize sets up the map engine first.
	 */
	public static void initialize(Context context) {
	}
}
