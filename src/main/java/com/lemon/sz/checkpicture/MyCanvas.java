package com.lemon.sz.checkpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lemon.sz.util.Tools;

/**
 * The camera's grid: two vertical and two horizontal lines that split the view into nine equal
 * parts, laid over the preview to help frame the shot.
 */
public class MyCanvas extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyCanvas(Context context) {
		super(context);
		// White with alpha 0x99 (about 60% opaque), so the lines stay visible without hiding the
		// preview.
		mPaint.setColor(0x99ffffff);
		mPaint.setStrokeWidth(Tools.dp2px(context, 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// i = 1 and 2 place lines at one and two thirds; the edges are not drawn.
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, mPaint);
			canvas.drawLine(0, h * i / 3f, w, h * i / 3f, mPaint);
		}
	}
}
