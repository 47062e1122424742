// Stand-in for the Baidu map SDK (not served by any registry): makes marker images.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	/**
	 * The bitmap is dropped here; the SDK's descriptor keeps it to draw the marker.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}
}
