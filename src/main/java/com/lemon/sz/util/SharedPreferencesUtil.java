package com.lemon.sz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好配置相关操作类。
 */
public class SharedPreferencesUtil {

	/**
	 * 配置文件
	 */
	private SharedPreferences share;
	/**
	 * A lazily created, unsynchronized singleton. The first caller's context is kept for the whole
	 * process.
	 */
	private static SharedPreferencesUtil shareUtil = null;
	/**
	 * 偏好文件名
	 */
	private static final String SHAREPREFERENCES_NAME = "lemonfood";

	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		if (shareUtil == null) {
			shareUtil = new SharedPreferencesUtil(context);
		}
		return shareUtil;
	}

	/**
	 * 获取偏好相关操作类
	 * 
	 * @param context
	 */
	public SharedPreferencesUtil(Context context) {
		// All keys live in one private preferences file, so every instance reads and writes the
		// same data.
		share = context.getSharedPreferences(SHAREPREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 取String类型的偏好值
	 * 
	 * @param key
	 *            偏好的key名
	 * @param defaultString
	 *            默认字符串名
	 * @return
	 */
	public String getString(String key, String defaultString) {
		return share.getString(key, defaultString);
	}

	/**
	 * 取Int类型的偏好值
	 * 
	 * @param key
	 *            偏好的key名
	 * @param defaultInt
	 *            默认的int值
	 * @return
	 */
	public int getInt(String key, int defaultInt) {
		return share.getInt(key, defaultInt);
	}

	/**
	 * 取Boolean类型的偏好值
	 * 
	 * @param key
	 *            偏好的key名
	 * @param defaultBoolean
	 *            默认boolean名
	 * @return
	 */
	public boolean getBoolean(String key, boolean defaultBoolean) {
		return share.getBoolean(key, defaultBoolean);
	}
	
	
	/**
	 * Unboxes both ways. A null defaultLong throws NullPointerException.
	 */
	public Long getLong(String key, Long defaultLong){
		return share.getLong(key, defaultLong);
	}

	/**
	 * 设置String类型的偏好值
	 * 
	 * @param key
	 *            偏好的key名
	 * @param value
	 *            String值
	 * @return
	 */
	public void commitString(String key, String value) {
		// commit() writes to disk synchronously, which blocks the calling thread until the write
		// finishes.
		share.edit().putString(key, value).commit();
	}

	/**
	 * 设置int类型的偏好值
	 * 
	 * @param key
	 *            偏好的key
	 * @param value
	 *            int值
	 */
	public void commitInt(String key, int value) {
		share.edit().putInt(key, value).commit();
	}
	

	/**
	 * 设置boolean类型的偏好值
	 * 
	 * @param key
	 *            偏好的key名
	 * @param value
	 *            boolean值
	 */
	public void commitBoolean(String key, boolean value) {
		share.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 设置Long类型的偏好值
	 * 
	 * @param key
	 *            偏好的key名
	 * @param value
	 *            Long值
	 */
	public void commitLong(String key, Long value) {
		// A null value throws NullPointerException when it is unboxed for putLong.
		share.edit().putLong(key, value).commit();
	}

	/**
	 * 检测是否包含该key
	 * 
	 * @param key
	 * @return
	 */
	public boolean contains(String key) {
		return share.contains(key);
	}

}
