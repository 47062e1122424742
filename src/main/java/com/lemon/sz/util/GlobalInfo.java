package com.lemon.sz.util;

import android.content.Context;

import com.lemon.sz.entity.UserEntity;

/**
 * 全局信息：当前 Context、偏好、登录账户，以及界面之间传递的分享参数。
 */
public class GlobalInfo {

	private static GlobalInfo instance;

	/** 分享照片所属的品牌 ID，"0" 表示不属于品牌。 */
	public static String brandId = "0";
	/** 分享的去处："circle"、"topic" 或 "question"。 */
	public static String shareType = "circle";
	/** shareType 为 "topic" 时所属话题的 ID。 */
	public static String topicId = "";

	/** 当前登录的账户，未登录时为 null。 */
	public AccountInfo mAccountInfo;

	private Context mContext;
	private SharedPreferencesUtil mSharePreferenceUtil;

	/** 登录账户：用户 ID 与用户资料。 */
	public static class AccountInfo {
		public int USERID;
		public UserEntity userEntity;
	}

	public static synchronized GlobalInfo getInstance() {
		if (instance == null) {
			// The instance is made on first use. getInstance is synchronized so that threads share
			// one instance.
			instance = new GlobalInfo();
		}
		return instance;
	}

	/**
	 * 服务器地址，以 "/" 结尾。取系统属性 lemonfood.server，默认是本机上的服务。
	 */
	public static String getDomain() {
		// Without the property, only a server on the device itself is reached.
		return System.getProperty("lemonfood.server", "http://127.0.0.1:8090/");
	}

	/** Keeps the context and opens the preferences through it. */
	public void setContext(Context context) {
		mContext = context;
		// Until this is called, getSharePreferenceUtil returns null, and Tools.isLogined and the
		// uid lookups fail.
		mSharePreferenceUtil = new SharedPreferencesUtil(context);
	}

	public Context getContext() {
		return mContext;
	}

	public SharedPreferencesUtil getSharePreferenceUtil() {
		return mSharePreferenceUtil;
	}
}
