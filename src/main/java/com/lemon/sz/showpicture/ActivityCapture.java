package com.lemon.sz.showpicture;

import android.content.Context;

import com.lemon.sz.camera.CameraSurfaceView;

/**
 * 拍照界面的部件。CameraActivity 留有 CameraPreview 类型的字段。
 */
public class ActivityCapture {

	/** 拍照界面的相机预览：即 CameraSurfaceView，出现时打开相机，消失时关闭。 */
	public static class CameraPreview extends CameraSurfaceView {

		/**
		 * The attribute set passed on is null, as for a view made in code.
		 */
		public CameraPreview(Context context) {
			super(context, null);
		}
	}
}
