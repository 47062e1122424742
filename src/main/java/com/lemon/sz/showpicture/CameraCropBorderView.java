package com.lemon.sz.showpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.sz.util.Tools;

/**
 * The frame drawn over the camera preview to show what will be kept of the shot: a thin white line
 * along the view's edges with heavier marks at the four corners.
 */
public class CameraCropBorderView extends View {
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mCornerLength;

	public CameraCropBorderView(Context context) {
		this(context, null);
	}

	public CameraCropBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(Tools.dp2px(context, 1));
		mCornerPaint.setColor(Color.WHITE);
		mCornerPaint.setStrokeWidth(Tools.dp2px(context, 3));
		mCornerLength = Tools.dp2px(context, 20);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mLinePaint);
		int c = mCornerLength;
		canvas.drawLine(0, 0, c, 0, mCornerPaint);
		canvas.drawLine(0, 0, 0, c, mCornerPaint);
		canvas.drawLine(w - c, 0, w, 0, mCornerPaint);
		canvas.drawLine(w, 0, w, c, mCornerPaint);
		canvas.drawLine(0, h, c, h, mCornerPaint);
		canvas.drawLine(0, h - c, 0, h, mCornerPaint);
		canvas.drawLine(w - c, h, w, h, mCornerPaint);
		canvas.drawLine(w, h - c, w, h, mCornerPaint);
	}
}
