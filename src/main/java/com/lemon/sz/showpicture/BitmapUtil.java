package com.lemon.sz.showpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reading, turning, scaling and saving of photos.
 */
public class BitmapUtil {
	/** loadBitmap decodes at most this many pixels along the longer side. */
	private static final int MAX_SIDE = 2048;

	/**
	 * Decodes a photo file the right way up (after its EXIF orientation), reduced by powers of two
	 * until its longer side is at most 2048 pixels. Null when the file cannot be decoded.
	 */
	public static Bitmap loadBitmap(String path) {
		// A file that cannot be read leaves outWidth and outHeight at -1, so sample stays 1 and
		// decodeUpright returns null.
		BitmapFactory.Options options = bounds(path);
		int sample = 1;
		// Example: a 5000 by 3000 photo gives 2500, still too long, then 1250, so sample is 4 and
		// the result is 1250 by 750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		return decodeUpright(path, sample);
	}

	/**
	 * Decodes a photo file the right way up and scales it to the given width, keeping its shape;
	 * for small previews such as a new head picture. Null when the file cannot be decoded.
	 */
	public static Bitmap featBitmap(String path, int width) {
		BitmapFactory.Options options = bounds(path);
		int sample = 1;
		// Halves while half the width still reaches the target. For a 4000-wide file and width
		// 500, sample goes 2, 4, 8 and stops at 8 (250 < 500), decoding 500 wide.
		while (options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		Bitmap bitmap = decodeUpright(path, sample);
		if (bitmap == null) {
			return null;
		}
		// Multiplies before dividing to keep precision; the floor of 1 keeps a very wide picture,
		// say 1000 by 5 at width 100, from getting height 0.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can hand back the source itself when nothing changes; recycling it
		// then would ruin the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** The size of the picture in the file, read without decoding it. */
	private static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/** Decodes the file reduced by sample and turns it the right way up; null when it cannot. */
	private static Bitmap decodeUpright(String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return rotate(bitmap, readPictureDegree(path));
	}

	/** The rotation, 0, 90, 180 or 270 degrees, that the photo's EXIF data asks for. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and other orientations are not turned.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Turns a bitmap clockwise by the given degrees. The source is recycled when a new bitmap is
	 * made; when memory runs out the source comes back unturned.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// Also true for -360 or 720, which need no new bitmap.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// The pivot does not change the outcome: createBitmap places the turned picture in its own
		// new bounds.
		matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
				bitmap = rotated;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Turns a bitmap clockwise by the given degrees and scales it so that its longer side is at most
	 * maxSideLen pixels (a smaller bitmap keeps its size). The source is recycled only when
	 * recycle is true and a new bitmap was made.
	 */
	public static Bitmap rotateAndScale(Bitmap bitmap, int degrees, float maxSideLen, boolean recycle) {
		// Example: 4000 by 3000 with maxSideLen 1080 gives 0.27; 800 by 600 gives min(1, 1.35), so
		// 1.
		float scale = Math.min(1f, maxSideLen / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (degrees % 360 == 0 && scale == 1f) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Scaling is applied before turning.
		matrix.postScale(scale, scale);
		matrix.postRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
		// With recycle false the caller keeps ownership of the source and must free it.
		if (recycle && result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/** Writes the bitmap to the file in the given format and quality; false when that fails. */
	public static boolean saveBitmap2file(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Flushes and closes even when compress reports failure; the compress result is what
			// is returned.
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including when compress or flush throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
