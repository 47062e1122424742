package com.lemon.sz.ImageLoader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its URI is shown; later showings of the same URI appear at
 * once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/** URIs already shown, shared by every listener. */
	private static final Set<String> displayedImages = Collections
			.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Set.add returns false for a URI seen before, so only the first load of a URI fades in,
		// over 500 ms; a null bitmap is not recorded.
		if (loadedImage != null && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
