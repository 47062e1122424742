/*
 * Picture helpers: decoding a file to a Bitmap, copying an HTTP response body into a file, and
 * starting the system crop activity for a square avatar. The download blocks on the network, so it
 * must run off the main thread. The crop result comes back to the calling activity's
 * onActivityResult under CODE_ZOOM.
 */
package com.lemon.sz.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片：读文件、下载到文件、调用系统裁图。
 */
public class ImageUtils {

	/** 裁图结果回到调用界面时的 requestCode（各界面的 CODE_ZOOM）。 */
	private static final int CODE_ZOOM = 22;

	/** 读取图片文件，读不出时为 null。 */
	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 下载网址上的图片存入 file（阻塞，须在子线程调用）。下载失败时不留下文件。
	 */
	public static void getBitmapByUri(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 20 s for each read before failing.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// The streams and the connection are closed even when the copy fails; the catch
				// below then deletes the partly written file.
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including opening the connection or the file, ends up here. delete
			// simply returns false if the file was never created.
			file.delete();
		}
	}

	/**
	 * 调用系统裁图，裁成 1:1 的头像，结果以 "data" 位图回到 activity 的 CODE_ZOOM。
	 * 
	 * @param writeBack
	 *            为 true（拍照得来的文件）时，裁好的图同时写回 uri
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, boolean writeBack) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a 1:1 crop scaled to 200 x 200 pixels and, through "return-data", for the
		// result bitmap in the "data" extra.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		if (writeBack) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}
		activity.startActivityForResult(intent, CODE_ZOOM);
	}
}
