/*
 * Ties the camera's lifetime to the surface through holder callbacks registered in the
 * constructor. surfaceChanged does nothing, so this view never starts a preview itself.
 */
package com.lemon.sz.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览的 SurfaceView：出现时通过 CameraInterface 打开相机（所在界面若实现
 * CamOpenOverCallback，就由它开始预览），消失时关闭相机。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private final Context mContext;
	private final SurfaceHolder mSurfaceHolder;

	/**
	 * The (Context, AttributeSet) constructor lets the view be inflated from a layout.
	 */
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The context is passed only if it implements the callback. Otherwise the camera opens and
		// nobody is notified.
		CameraInterface.getInstance().doOpenCamera(mContext instanceof CameraInterface.CamOpenOverCallback
				? (CameraInterface.CamOpenOverCallback) mContext : null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraInterface.getInstance().doStopCamera();
	}
}
