/*
 * Runs a portrait camera screen in an activity. The first button opens the back camera and starts
 * a preview on the layout's SurfaceView, the second stops and releases it, and the third takes a
 * JPEG shot. The methods share mCamera01 and bIfPreview, and a picture can be taken only after
 * initCamera has set bIfPreview. The JPEG callback decodes the bytes, releases the camera, writes
 * the image under Statics.SD_DIR_CAMARE and opens ActivityAddTags with the file path. Pause,
 * destroy and surface teardown each try to release the camera.
 */
package com.lemon.sz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.camera.CamParaUtil;
import com.lemon.sz.camera.CameraInterface;
import com.lemon.sz.camera.CameraSurfaceView;
import com.lemon.sz.showpicture.ActivityAddTags;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.showpicture.TagImageView;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SharePhotoFregment extends BaseActivity implements
		SurfaceHolder.Callback, CameraInterface.CamOpenOverCallback {
	public final static int CameraRequestCode = 1001;
	/**
	 * Static, so the value read from the launching intent stays visible after this activity is
	 * gone; getStringExtra makes it null when the intent has no "type" extra.
	 */
	public static String type = "circle";
	/**
	 * Assigned only for the "topic" type; for other types it keeps whatever value an earlier
	 * launch left, since the field is static.
	 */
	public static String id = "";

	private Camera mCamera01;
	private ImageView mImageView01;
	private SurfaceView mSurfaceView01;
	private SurfaceHolder mSurfaceHolder01;
	private Button mButton01, mButton02, mButton03;

	private TextView mTextView01;

	/**
	 * Screen aspect ratio used to pick preview and picture sizes; it is -1 until initWidget sets
	 * it, and initCamera can only be reached from a button wired after that.
	 */
	float previewRate = -1f;

	/**
	 * True only between a successful startPreview in initCamera and the next resetCamera; it gates
	 * opening the camera, taking a picture and releasing.
	 */
	private boolean bIfPreview = false;

	/**
	 * Deleted when the preview surface is destroyed; jpegCallback uses this same path as a
	 * directory, and File.delete removes a directory only when it is empty.
	 */
	private String strCaptureFilePath = Statics.SD_DIR_CAMARE;

	CameraSurfaceView surfaceView = null;// 声明SurfaceView对象
	private TagImageView tagImageView;

	@Override
	public void initData() {
		type = getIntent().getStringExtra("type");
		if ("topic".equals(type)) {
			id = getIntent().getStringExtra("id");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes this screen only for a successful result carrying CameraRequestCode; the
		// tagging screen started from jpegCallback uses request code 1.
		if (requestCode == CameraRequestCode && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			finish();
		}
	}

	@Override
	public void initWidget() {

		setContentView(R.layout.sharephoto);
		if (!checkSDCard()) {
			mMakeTextToast("没有内存卡", true);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mTextView01 = (TextView) findViewById(R.id.myTextView1);
		mImageView01 = (ImageView) findViewById(R.id.myImageView1);

		mSurfaceView01 = (SurfaceView) findViewById(R.id.mSurfaceView1);

		// Sizes the surface from the screen size cached in Constant.
		int width = Constant.SCREEN_WIDTH;
		int height = Constant.SCREEN_HEIGHT;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				width, height);
		mSurfaceView01.setLayoutParams(layoutParams);

		previewRate = Tools.getScreenRate(this); // 默认全屏的比例预览

		mSurfaceHolder01 = mSurfaceView01.getHolder();
		mSurfaceHolder01.addCallback(this);

		// Push buffers were required for camera preview surfaces before Android 3.0; later
		// versions ignore this setting.
		mSurfaceHolder01.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mButton01 = (Button) findViewById(R.id.myButton1);
		mButton02 = (Button) findViewById(R.id.myButton2);
		mButton03 = (Button) findViewById(R.id.myButton3);

		mButton01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCamera();
			}
		});

		mButton02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetCamera();
			}
		});

		mButton03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mounted external storage is required because the photo is written under the SD
				// card directory.
				if (checkSDCard()) {
					takePicture();
				} else {
					mTextView01.setText("存储卡不存");
				}
			}
		});

	}

	@Override
	public void widgetOnClick(View v) {
	}

	// 相机打开后调用，开始预览
	@Override
	public void cameraHasOpened() {
		SurfaceHolder holder = surfaceView.getSurfaceHolder();// 得到SurfaceHolder对象
		CameraInterface.getInstance().doStartPreview(holder, previewRate);// 进行预览
	}

	/**
	 * Opens the camera only when no preview runs, so pressing the first button again while
	 * previewing does nothing. A failed Camera.open is swallowed and leaves mCamera01 null, so the
	 * setup below is skipped.
	 */
	private void initCamera() {
		if (!bIfPreview) {

			try {
				mCamera01 = Camera.open();
			} catch (Exception exception) {
			}

		}

		if (mCamera01 != null && !bIfPreview) {
			try {
				// Rotates the preview 90 degrees so the sensor's landscape image shows upright on
				// the portrait screen.
				mCamera01.setDisplayOrientation(90);
				mCamera01.setPreviewDisplay(mSurfaceHolder01);
				Camera.Parameters parameters = mCamera01.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				List<Camera.Size> s = parameters.getSupportedPreviewSizes();

				try {
					if (s != null) {
						for (int i = 0; i < s.size(); i++) {
						}
					}
					// The preview size is chosen from getSupportedPreviewSizes() and the picture
					// size from getSupportedPictureSizes(), both at screen ratio previewRate with
					// 800 as the size argument.
					Camera.Size size_pre = CamParaUtil.getInstance()
							.getPropPreviewSize(
									parameters.getSupportedPreviewSizes(),
									previewRate, 800);
					parameters.setPreviewSize(size_pre.width, size_pre.height);
					System.out.println("previewSize.width="
							+ size_pre.width
							+ "          previewSize.height="
							+ size_pre.height);
					s = parameters.getSupportedPictureSizes();
					try {
						if (s != null) {
							for (int i = 0; i < s.size(); i++) {
							}
						}
						Camera.Size size_pic = CamParaUtil.getInstance()
								.getPropPictureSize(
										parameters.getSupportedPictureSizes(),
										previewRate, 800);
						parameters.setPictureSize(size_pic.width,
								size_pic.height);
						// Parameters are applied before startPreview so the preview starts at the
						// chosen size; bIfPreview becomes true only if every step up to
						// startPreview succeeded.
						mCamera01.setParameters(parameters);
						mCamera01.setPreviewDisplay(mSurfaceHolder01);
						mCamera01.startPreview();
						bIfPreview = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				// If the surface cannot be attached, the camera is released at once instead of
				// staying open without a preview.
				mCamera01.release();
				mCamera01 = null;
				e.printStackTrace();
			}

		}
	}

	private void takePicture() {
		// Does nothing unless a preview is running, because Camera.takePicture needs an active
		// preview.
		if (mCamera01 != null && bIfPreview) {
			mCamera01.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	// 快门时被调用的回调函数。这个函数可以没有，是个可选参数。
	// 这个函数被调用的时机是在一个有效的照片已经被快门打开时，
	// 在这之前，任何图像数据也没有被返回。
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {
		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {
			// Only the JPEG stage does work. The decoded bitmap is kept while the camera is
			// released straight away, so after a shot the preview is gone and the first button
			// must be pressed again.
			Bitmap b = null;
			try {
				if (_data != null) {

					b = BitmapFactory.decodeByteArray(_data, 0, _data.length);

					resetCamera();
				}

				if (b != null) {

					String picture_dir = Statics.SD_DIR_CAMARE;
					// The current millisecond count names the file, so successive shots get
					// distinct names.
					String path = picture_dir + System.currentTimeMillis()
							+ ".jpg";
					if (!FileUtils.isFileExists(picture_dir)) {
						FileUtils.createDirMul(picture_dir);
					}
					File photoFile = new File(path);
					// Saves as JPEG at quality 90; if saving fails, the bitmap is neither recycled
					// nor passed on, and nothing else happens.
					boolean successful = BitmapUtil.saveBitmap2file(b,
							photoFile, Bitmap.CompressFormat.JPEG, 90);
					if (successful) {

						if (b != null && !b.isRecycled()) {
							b.recycle();
						}

						// The tagging screen receives only the file path, because the bitmap has
						// just been recycled.
						Intent intent = new Intent(
								getApplicationContext(), ActivityAddTags.class);
						intent.putExtra("image_path", path);
						startActivityForResult(intent, 1);


					}
				}
			} catch (Exception e) {
			}

		}
	};

	private void resetCamera() {
		// Clears the preview callback before release and resets bIfPreview, so that initCamera can
		// open the camera again.
		if (mCamera01 != null && bIfPreview) {
			mCamera01.stopPreview();
			mCamera01.setPreviewCallback(null);
			mCamera01.release();
			mCamera01 = null;
			bIfPreview = false;
		}
	}

	/**
	 * 获取当前屏幕的截图
	 */
	private Bitmap getBitmap() {
		// Captures the window's drawing cache and cuts a square whose side is the display width,
		// starting just below the status bar; the bar height is taken from the top of the visible
		// frame.
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		int left = 0;
		int top = 0;
		// In portrait the full width is kept; in landscape both height and width are set to the
		// display width, which the square crop uses as its side.
		if (height > width) {
			left = 0;
			top = statusBarHeight;
			width = getWindowManager().getDefaultDisplay().getWidth();
		} else {
			height = getWindowManager().getDefaultDisplay().getWidth();
			width = height;
			left = 0;
			top = statusBarHeight;
		}

		System.out.println("width=" + width + "  height" + height);
		System.out.println("left=" + left + "  top" + top);

		// The crop is width by width, so in portrait the cache must be at least statusBarHeight
		// plus width tall; for example, 720 wide with a 50 px bar needs 770 px.
		Bitmap finalBitmap = Bitmap.createBitmap(view.getDrawingCache(), left,
				top, width, width);

		view.destroyDrawingCache();

		return finalBitmap;
	}

	/**
	 * Scales the photo relative to the display, cuts a square whose side is the photo's original
	 * width, then resizes it to 800 by 800. Each step replaces bmp only when a new bitmap comes
	 * back and recycles the old one; on OutOfMemoryError that step is skipped and the previous
	 * bitmap carries on.
	 */
	private Bitmap cropPhotoImage(Bitmap bmp) {
		int dw = bmp.getWidth();
		int dh = bmp.getHeight();
		float scale = 1f;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The checks run in order, and a later match overrides an earlier one; a photo that
		// matches none of them, such as one exactly the display width and shorter than the
		// display, keeps scale 1.
		if (dw > width && dh <= height) {
			scale = 1.0f * width / dw;
		}

		if (dh > height && dw <= width) {
			scale = 1.0f * height / dh;
		}

		// When the photo is larger than the screen in both directions, the bigger of the two
		// ratios is used, so one side fits the screen and the other still overflows it.
		if (dw > width && dh > height) {
			float scaleW = 1.0f * width / dw;
			float scaleH = 1.0f * height / dh;
			scale = Math.max(scaleW, scaleH);
		}

		// When the photo is smaller in both directions, it is scaled up to the display width; for
		// example, a 500 by 800 photo on a 720 by 1280 display gets scale 1.44.
		if (dw < width && dh < height) {
			scale = 1.0f * width / dw;
		}

		System.out.println("scale=" + scale);
		int left = 0, top = 0;
		// Portrait photos get a horizontal offset of half the width gap and a vertical offset of
		// 50 dp, and landscape ones the other way round, each divided by scale. For 500 by 800 at
		// scale 1.44 on a 720 wide display, left is 220 / 2.88, which is 76.
		if (dh > dw) {
			left = (int) ((width - dw) / (2 * scale));
			top = (int) (Tools.dp2px(getApplicationContext(), 50) / scale);
			System.out.println("图片是竖直方向" + "width==" + width);
		} else {
			left = (int) (Tools.dp2px(getApplicationContext(), 50) / scale);
			top = (int) ((width - dw) / (2 * scale));
			System.out.println("图片是水平方向" + "width==" + width);

		}

		Rect rect = new Rect();
		// Right and bottom both add dw, so the crop is a square whose side is the width before
		// scaling; for example, a 500 by 500 cut from the 720 by 1152 scaled photo.
		int right = left + dw;
		int bottom = top + dw;
		System.out.println("dw=" + dw + "     dh=" + dh);
		System.out.println("width=" + width + "     height=" + height);
		rect.set(left, top, right, bottom);

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bitmap = bmp;

		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, dw, dh, matrix, true);
			if (bitmap != null && bmp != bitmap) {
				bmp.recycle();
				bmp = bitmap;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		try {
			dw = bmp.getWidth();
			dh = bmp.getHeight();
			System.out.println("dw=" + dw + "     dh=" + dh);

			bitmap = Bitmap.createBitmap(bmp, rect.left, rect.top,
					rect.width(), rect.height()

			);

			if (bitmap != null && bmp != bitmap) {
				bmp.recycle();
				bmp = bitmap;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		try {

			// Resized to 800 by 800 without bilinear filtering, whatever size the crop came out.
			bitmap = Bitmap.createScaledBitmap(bmp, 800, 800, false);
			if (bitmap != null && bmp != bitmap) {
				bmp.recycle();
				bmp = bitmap;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Deletes the file if it exists; any failure is only printed.
	 */
	private void delFile(String strFileName) {
		try {
			File myFile = new File(strFileName);
			if (myFile.exists()) {
				myFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void mMakeTextToast(String str, boolean isLong) {
	}

	private boolean checkSDCard() {
		// True only when the external storage state is MEDIA_MOUNTED, so a read-only mount counts
		// as no card.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera after the superclass teardown; resetCamera does nothing if the
		// preview has already stopped.
		resetCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Deletes the capture path, unregisters this callback and releases the camera. If the
		// camera was already released, the null mCamera01 throws, and the catch prints it after
		// the file and callback steps have run.
		try {
			delFile(strCaptureFilePath);
			arg0.removeCallback(SharePhotoFregment.this);
			mCamera01.stopPreview();
			mCamera01.setPreviewCallback(null);
			mCamera01.release();
			mCamera01 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			// Releasing here frees the camera while the screen is hidden; onResume does not reopen
			// it, so the first button must be pressed again.
			resetCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
}
