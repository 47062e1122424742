/*
 * The crop is held as a scale plus an offset. The touch handler only clamps and moves the offset,
 * and showImage turns both into the ImageView's matrix. On done, the offset is divided back by the
 * scale to locate the square in the original bitmap's pixels. The cropped copy is saved as a
 * millisecond-named JPEG at quality 80.
 */
package com.lemon.sz.checkpicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

import java.io.File;

/**
 * 把 "image_path" 的图片裁成正方形：图片按短边铺满屏宽的方框，可拖动选取保留的部分；
 * 完成后存成新文件，以 RESULT_OK 和 "imgpath" 返回它的路径。
 */
public class ClipPictureActivity extends BaseActivity {

	ImageView iv_back, iv_img;
	TextView tv_title, tv_done;
	Bitmap bitmap;
	/** 方框边长，以及图片铺满方框的缩放比。 */
	int side;
	float scale;
	/** 图片左上角在方框里的位置（不大于 0）。 */
	float dx, dy;
	/**
	 * These hold the finger position of the previous touch event, used to compute each move's
	 * delta.
	 */
	float lastX, lastY;

	@Override
	public void initData() {
		bitmap = BitmapUtil.loadBitmap(getIntent().getStringExtra("image_path"));
		side = Tools.getScreenWidth(mContext);
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.clippicture);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("裁剪图片");
		tv_done = (TextView) findViewById(R.id.tv_right);
		tv_done.setText("完成");
		tv_done.setVisibility(View.VISIBLE);
		tv_done.setOnClickListener(this);
		if (bitmap == null) {
			MyToast.makeText(getApplicationContext(), "无法获取到该图片", 2000).show();
			finish();
			return;
		}

		iv_img = (ImageView) findViewById(R.id.clippicture_img);
		iv_img.setLayoutParams(new LinearLayout.LayoutParams(side, side));
		iv_img.setImageBitmap(bitmap);
		// Example: for a 1200x800 bitmap on a 1080-wide screen, scale = 1080 / 800 = 1.35. The
		// scaled image is 1620x1080, so it starts centred at dx = -270, dy = 0.
		scale = (float) side / Math.min(bitmap.getWidth(), bitmap.getHeight());
		dx = (side - bitmap.getWidth() * scale) / 2;
		dy = (side - bitmap.getHeight() * scale) / 2;
		showImage();
		iv_img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In the example, dx is clamped to the range -540 to 0.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 移动后仍让图片盖满方框
					dx = Math.min(0, Math.max(side - bitmap.getWidth() * scale, dx + event.getX() - lastX));
					// Along the short side the range collapses to 0 to 0, so the image can only
					// move along its long side.
					dy = Math.min(0, Math.max(side - bitmap.getHeight() * scale, dy + event.getY() - lastY));
					showImage();
				}
				// The last position is updated on every event, including the down event, so the
				// first move is measured from where the finger landed.
				lastX = event.getX();
				lastY = event.getY();
				// Consuming the down event is what makes the following move events arrive here.
				return true;
			}
		});
	}

	private void showImage() {
		Matrix matrix = new Matrix();
		// Scaling first and translating second keeps dx and dy in screen pixels.
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		iv_img.setImageMatrix(matrix);
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_done) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// In the example, -dx / scale = 270 / 1.35 = 200, giving left 200, top 0 and size 800.
			// The min keeps rounding from pushing the square past the bitmap's edge.
			int left = Math.min(bitmap.getWidth() - size, Math.round(-dx / scale));
			int top = Math.min(bitmap.getHeight() - size, Math.round(-dy / scale));
			Bitmap clipped = Bitmap.createBitmap(bitmap, left, top, size, size);

			String picture_dir = Statics.SD_DIR_CAMARE;
			if (!FileUtils.isFileExists(picture_dir)) {
				FileUtils.createDirMul(picture_dir);
			}
			String path = picture_dir + System.currentTimeMillis() + ".jpg";
			// If saving fails, the screen stays open with a toast and no result is set.
			if (BitmapUtil.saveBitmap2file(clipped, new File(path), Bitmap.CompressFormat.JPEG, 80)) {
				Intent intent = new Intent();
				intent.putExtra("imgpath", path);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				MyToast.makeText(mContext, "图片保存失败", 2000).show();
			}
		}
	}
}
