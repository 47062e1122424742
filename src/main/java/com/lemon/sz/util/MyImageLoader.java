/*
 * Keeps one lazily created instance whose load call shows a network image in an ImageView at a
 * requested size through the universal image loader. The same placeholder is used while loading,
 * for an empty url and on failure.
 */
package com.lemon.sz.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 按指定尺寸加载网络图片（头像等），经由 universal image loader 的内存与磁盘缓存。
 */
public class MyImageLoader {

	private static MyImageLoader instance;

	private MyImageLoader() {
	}

	public static synchronized MyImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new MyImageLoader();
		}
		return instance;
	}

	/**
	 * 把 url 的图片解码到约 width x height 像素显示在 view 上；加载中、出错时显示 defaultResId。
	 */
	public void load(ImageView view, String url, int width, int height, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true)
				.build();
		// ImageSize sets the decode target, so the bitmap is sampled down toward width x height
		// rather than the view's own size. Memory and disk caching let repeated calls reuse the
		// result.
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options,
				new ImageSize(width, height), null, null);
	}
}
