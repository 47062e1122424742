/*
 * Static helpers that read the current time, the display metrics, the active network and the
 * stored login uid. Each call reads fresh values; nothing is cached.
 */
package com.lemon.sz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates, screen size, network state and the like.
 */
public class Tools {

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String getDateYYYYMMDDHHMMSS() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** dp 转成像素，四舍五入。 */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.0, so the result is 5 instead of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 屏幕高宽比（高 / 宽），相机按它挑选预览尺寸。 */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Float division keeps the fraction: 1920 / 1080 gives about 1.78, where int division
		// would give 1.
		return (float) dm.heightPixels / dm.widthPixels;
	}

	/** 是否已登录：偏好里存有用户 uid。 */
	public static boolean isLogined() {
		// Relies on GlobalInfo.setContext having run, because the preferences object is created
		// there.
		return !"".equals(GlobalInfo.getInstance().getSharePreferenceUtil()
				.getString("uid", ""));
	}
}
