/*
 * Picks a size by sorting a copy of the camera's list by width. It takes the first size that is at
 * least minWidth wide and within 0.03 of the wanted ratio, otherwise the widest. Both public
 * pickers share this one rule.
 */
package com.lemon.sz.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从相机支持的尺寸里挑选预览和照片尺寸。
 */
public class CamParaUtil {

	private static CamParaUtil myCamPara = null;

	public static synchronized CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
		}
		return myCamPara;
	}

	/** 宽高比为 th、宽不小于 minWidth 的最小预览尺寸；没有时取最大的。 */
	public Camera.Size getPropPreviewSize(List<Camera.Size> list, float th, int minWidth) {
		return getPropSize(list, th, minWidth);
	}

	/** 宽高比为 th、宽不小于 minWidth 的最小照片尺寸；没有时取最大的。 */
	public Camera.Size getPropPictureSize(List<Camera.Size> list, float th, int minWidth) {
		return getPropSize(list, th, minWidth);
	}

	/**
	 * 相机尺寸是横向的（宽大于高），所以 th 取屏幕的高宽比，比如 1920x1080 的屏幕配 1280x720。
	 */
	private Camera.Size getPropSize(List<Camera.Size> list, float th, int minWidth) {
		// The copy leaves the caller's list in its original order. The list must not be empty,
		// since sizes.get(-1) would throw.
		List<Camera.Size> sizes = new ArrayList<Camera.Size>(list);
		Collections.sort(sizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				return lhs.width - rhs.width;
			}
		});
		for (Camera.Size s : sizes) {
			// Example: with th = 1920 / 1080 ≈ 1.778 and minWidth 800, the candidates 640x480,
			// 1280x720 and 1920x1080 are tried in that order. 640 is too narrow, and 1280x720 has
			// ratio 1.778, so it is returned.
			if (s.width >= minWidth && Math.abs((float) s.width / s.height - th) <= 0.03f) {
				return s;
			}
		}
		return sizes.get(sizes.size() - 1);
	}
}
