package com.lemon.sz.showpicture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height is fixed to its width: a square as wide as it is given, which holds a
 * picture and its tags.
 */
public class FixWidthFrameLayout extends FrameLayout {

	public FixWidthFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The given height spec is ignored; both sides get the width exactly, so a 720-wide slot
		// becomes 720 by 720.
		int square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		super.onMeasure(square, square);
	}
}
