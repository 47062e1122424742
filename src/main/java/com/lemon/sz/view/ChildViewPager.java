package com.lemon.sz.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that sits inside another scrolling view (a list, another pager). While a finger is
 * on it, it asks its parents not to take the touch, so swiping turns its pages; a tap that does
 * not move goes to the OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {
	private final PointF downP = new PointF();
	private final int mTouchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * Every touch comes here, so the pages' own views never receive touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps are kept here too, so a page's own views do not swallow them.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downP.set(ev.getX(), ev.getY());
			// The parent's permission is asked again on each MOVE, because a parent clears the
			// request at the start of every gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// A tap is an UP within the touch slop of the DOWN on both axes. Any larger move
			// counts as a swipe.
			if (Math.abs(ev.getX() - downP.x) < mTouchSlop && Math.abs(ev.getY() - downP.y) < mTouchSlop
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		// The pager still gets every event, so swipes turn pages.
		return super.onTouchEvent(ev);
	}
}
