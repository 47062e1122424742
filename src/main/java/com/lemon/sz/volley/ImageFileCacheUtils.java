/*
 * Keeps one shared instance; creating it on the first getInstance call also creates the
 * Statics.SD_DIR_CACHE directory when it does not yet exist.
 */
package com.lemon.sz.volley;

import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.Statics;

/**
 * 图片文件缓存：第一次取用时建好缓存目录（Statics.SD_DIR_CACHE）。
 */
public class ImageFileCacheUtils {

	private static ImageFileCacheUtils instance;

	private ImageFileCacheUtils() {
		if (!FileUtils.isFileExists(Statics.SD_DIR_CACHE)) {
			FileUtils.createDirMul(Statics.SD_DIR_CACHE);
		}
	}

	public static synchronized ImageFileCacheUtils getInstance() {
		if (instance == null) {
			instance = new ImageFileCacheUtils();
		}
		return instance;
	}
}
