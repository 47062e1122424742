package com.lemon.sz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lemon.sz.util.Tools;

/**
 * A ring-shaped progress bar: the filled arc starts at the top and runs clockwise, and the progress
 * value is written in the middle of the ring.
 */
public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {
	private int mRingWidth;
	private int mRadius;
	private final RectF mArcRect = new RectF();

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingWidth = Tools.dp2px(context, 4);
		mRadius = Tools.dp2px(context, 30);
		mPaint.setTextSize(Tools.dp2px(context, 14));
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int diameter = mRadius * 2 + mRingWidth;
		int width = resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = (Math.min(width, height) - mRingWidth) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(mUnReachedColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		float sweep = ratio() * 360;
		mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mReachedColor);
		canvas.drawArc(mArcRect, -90, sweep, false, mPaint);

		String text = String.valueOf(getProgress());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mReachedColor);
		canvas.drawText(text, cx - mPaint.measureText(text) / 2,
				cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
