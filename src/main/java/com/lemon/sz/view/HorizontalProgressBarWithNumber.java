package com.lemon.sz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

/**
 * A flat progress bar with the progress value written at the end of the filled part: the filled
 * line, the number, then the rest of the line in a lighter colour.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int mReachedColor;
	protected int mUnReachedColor;
	private int mBarHeight;
	private int mTextOffset;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		// The horizontal style makes the bar determinate, so setProgress takes effect.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mReachedColor = context.getResources().getColor(R.color.tvcolor_orange);
		mUnReachedColor = context.getResources().getColor(R.color.line_color);
		mBarHeight = Tools.dp2px(context, 2);
		mTextOffset = Tools.dp2px(context, 4);
		mPaint.setTextSize(Tools.dp2px(context, 10));
	}

	/** The share of the bar that is filled, from 0 to 1. */
	protected float ratio() {
		int max = getMax() > 0 ? getMax() : 1;
		return Math.min(1f, getProgress() * 1.0f / max);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			int textHeight = (int) (mPaint.descent() - mPaint.ascent());
			height = getPaddingTop() + getPaddingBottom() + Math.max(mBarHeight, textHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		String text = String.valueOf(getProgress());
		float textWidth = mPaint.measureText(text);
		float reachedEnd = getPaddingLeft() + (width - textWidth - mTextOffset) * ratio();

		mPaint.setStrokeWidth(mBarHeight);
		if (reachedEnd > getPaddingLeft()) {
			mPaint.setColor(mReachedColor);
			canvas.drawLine(getPaddingLeft(), centerY, reachedEnd, centerY, mPaint);
		}
		float textStart = reachedEnd > getPaddingLeft() ? reachedEnd + mTextOffset / 2f : getPaddingLeft();
		mPaint.setColor(mReachedColor);
		canvas.drawText(text, textStart, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		float unReachedStart = textStart + textWidth + mTextOffset / 2f;
		if (unReachedStart < getWidth() - getPaddingRight()) {
			mPaint.setColor(mUnReachedColor);
			canvas.drawLine(unReachedStart, centerY, getWidth() - getPaddingRight(), centerY, mPaint);
		}
	}
}
