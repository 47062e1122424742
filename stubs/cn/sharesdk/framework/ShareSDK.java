// Stand-in for ShareSDK (not served by any registry): sign-in and sharing through QQ, WeChat and
// Weibo. It talks to nobody; each platform answers only what a test or a try set on Platform.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	/** One platform object per name, so what it was authorised with stays between calls. */
	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/**
	 * Does nothing here, unlike the SDK's, which sets itself up before any platform is used.
	 */
	public static void initSDK(Context context) {
	}

	/** Takes a custom platform; the stand-in keeps no list of platforms to add it to. */
	public static void registerPlatform(Class<? extends CustomPlatform> platform) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = new Platform(name);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}
}
