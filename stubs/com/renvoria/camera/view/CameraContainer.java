// Stand-in for the renvoria camera library (not served by any registry): a camera with no
// device behind it, shown as an empty RelativeLayout. A picture it takes is a plain placeholder,
// a grey 480x640 image saved as a JPEG under the root path and handed to the listener on the
// main looper. There is one camera to switch to and the flash mode is only kept.
package com.renvoria.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraContainer extends RelativeLayout {
	/** Told about a picture taken. */
	public interface TakePictureListener {
		/** The picture and the file it was saved to. */
		void onTakePictureEnd(Bitmap bm, String imagePath);

		/** The picture's show animation ended. */
		void onAnimtionEnd(Bitmap bm, boolean isVideo);
	}

	private String rootPath;
	private CameraView.FlashMode flashMode = CameraView.FlashMode.ON;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The folder that pictures are saved in. */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public CameraView.FlashMode getFlashMode() {
		return flashMode;
	}

	public void setFlashMode(CameraView.FlashMode flashMode) {
		this.flashMode = flashMode;
	}

	public void switchCamera() {
	}

	/** Saves a placeholder picture; a failed save is logged and reported to nobody. */
	public void takePicture(final TakePictureListener listener) {
		final Bitmap bm = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GRAY);
		final File file = new File(rootPath, System.currentTimeMillis() + ".jpg");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onTakePictureEnd(bm, file.getPath());
				listener.onAnimtionEnd(bm, false);
			}
		});
	}
}
