package com.lemon.sz.showpicture;

import android.content.Context;
import android.view.View;

/**
 * The frame over the camera preview. CameraActivity only declares a field of this type and never
 * fills it, so the view holds nothing of its own.
 */
public class CameraCropBorderView extends View {

	/**
	 * Made only in code; there is no constructor taking layout attributes.
	 */
	public CameraCropBorderView(Context context) {
		super(context);
	}
}
