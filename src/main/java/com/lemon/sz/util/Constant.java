/*
 * Holds fixed app and device values, plus static fields that screens write and read to share the
 * screen size, the current location and the new-version flag.
 */
package com.lemon.sz.util;

import android.os.Build;

/**
 * 运行时常量与界面之间共用的状态。
 */
public class Constant {

	/** 应用版本号，与清单里的 versionCode 相同，随请求发给服务器。 */
	public static final int LOCAL_VERSION = 1;
	/** 应用版本名，与清单里的 versionName 相同，设置和关于页显示。 */
	public static final String VERSION_NAME = "1.0";
	/** 手机系统版本 */
	public static final String VERSION_RELEASE = Build.VERSION.RELEASE;
	/** 手机型号 */
	public static final String MODEL = Build.MODEL;

	/** 屏幕宽高（像素），界面启动时填入。 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/** 当前位置（定位或选定地点）的纬度、经度。 */
	public static double Latitude;
	public static double Longitude;

	/** 服务器报告有新版本。 */
	public static boolean isNew = false;
}
