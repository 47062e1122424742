/*
 * One shared instance holds the opened Camera and a previewing flag. Calls must go open, start
 * preview, take pictures, stop. doStartPreview uses mCamera without a null check, while
 * doTakePicture and doStopCamera do check. The JPEG callback writes the bytes and restarts the
 * preview itself, so the flag stays true across shots.
 */
package com.lemon.sz.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.Statics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 后置相机，一个进程一个：打开、预览、拍照、关闭。拍下的照片存到 Statics.SD_DIR_CAMARE。
 */
public class CameraInterface {

	/** 相机打开后回调，可在这里开始预览。 */
	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private static CameraInterface mCameraInterface;
	private Camera mCamera;
	/**
	 * This flag becomes true only after startPreview succeeds. It is cleared only in doStopCamera.
	 */
	private boolean isPreviewing = false;

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/** 打开后置相机，打开后通知 callback（可为 null）。 */
	public void doOpenCamera(CamOpenOverCallback callback) {
		// With no id, Camera.open opens the first back-facing camera. It returns null when the
		// device has none.
		mCamera = Camera.open();
		if (callback != null) {
			callback.cameraHasOpened();
		}
	}

	/**
	 * 在 holder 上开始竖屏预览；预览和照片都取高宽比为 previewRate、宽至少 800 的尺寸。
	 */
	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		// The preview size cannot be changed while the preview runs, so a restart stops it first.
		if (isPreviewing) {
			mCamera.stopPreview();
		}
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
				params.getSupportedPictureSizes(), previewRate, 800);
		params.setPictureSize(pictureSize.width, pictureSize.height);
		Camera.Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(
				params.getSupportedPreviewSizes(), previewRate, 800);
		params.setPreviewSize(previewSize.width, previewSize.height);
		mCamera.setParameters(params);
		// The sensor is landscape, and 90 degrees turns the preview upright on a portrait screen.
		// This does not rotate the JPEG bytes handed to the picture callback.
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			isPreviewing = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 停止预览并释放相机。 */
	public void doStopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Setting mCamera to null makes a second stop, or a later doTakePicture, skip the
			// released camera.
			mCamera = null;
			isPreviewing = false;
		}
	}

	/** 预览中才拍照；JPEG 原样存成 "<毫秒>.jpg"，然后继续预览。 */
	public void doTakePicture() {
		if (isPreviewing && mCamera != null) {
			// The shutter and raw callbacks are null, so only the JPEG callback runs.
			mCamera.takePicture(null, null, mJpegPictureCallback);
		}
	}

	private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String picture_dir = Statics.SD_DIR_CAMARE;
			if (!FileUtils.isFileExists(picture_dir)) {
				FileUtils.createDirMul(picture_dir);
			}
			try {
				// The file name is appended directly to the directory string, with no separator
				// added.
				FileOutputStream out = new FileOutputStream(picture_dir + System.currentTimeMillis() + ".jpg");
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The camera stops previewing after a picture is taken, so it is restarted here so the
			// user can keep shooting.
			camera.startPreview();
		}
	};
}
