// Stand-in for aspsine SwipeToLoadLayout (not served by any registry): a layout around one target
// view (its child, id swipe_target in the layouts) that is pulled down to refresh, showing its own
// header row above the target, with only the members that the app uses.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class SwipeToLoadLayout extends ViewGroup {
	/** A pull goes this many times as far as the target moves. */
	private static final float FRICTION = 2.0f;

	private final TextView mHeaderView;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private View mTargetView;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshEnabled = true;
	private boolean mRefreshing;
	/** How far the target is moved down, i.e. how much of the header shows. */
	private int mOffset;
	private float mInitialY;
	private boolean mIsBeingDragged;

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Takes the first child as the target; the library looks its children up by id
		// (swipe_target, swipe_refresh_header).
		mTargetView = getChildAt(0);
		addView(mHeaderView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** While refresh is disabled, pulls do nothing and setRefreshing(true) starts no refresh. */
	public void setRefreshEnabled(boolean enable) {
		mRefreshEnabled = enable;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * true starts a refresh (if enabled and not already refreshing): the header opens and the
	 * listener is called on the next frame. false ends a refresh and closes the header.
	 */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			if (mRefreshEnabled && !mRefreshing) {
				mRefreshing = true;
				setOffset(mHeaderHeight);
				post(new Runnable() {
					@Override
					public void run() {
						if (mRefreshing && mRefreshListener != null) {
							mRefreshListener.onRefresh();
						}
					}
				});
			}
		} else if (mRefreshing) {
			mRefreshing = false;
			// The header shuts at once here; the library scrolls it closed.
			setOffset(0);
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		mHeaderView.setText(mRefreshing ? "正在刷新···" : offset >= mHeaderHeight ? "松开立即刷新" : "下拉刷新");
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		mTargetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop() + mOffset;
		mHeaderView.layout(left, top - mHeaderHeight, left + mHeaderView.getMeasuredWidth(), top);
		mTargetView.layout(left, top, left + mTargetView.getMeasuredWidth(), top + mTargetView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshEnabled && !mRefreshing && !mIsBeingDragged && event.getY() - mInitialY > mTouchSlop
					&& !mTargetView.canScrollVertically(-1)) {
				mIsBeingDragged = true;
				mInitialY = event.getY();
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setOffset(Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (event.getAction() == MotionEvent.ACTION_UP && mOffset >= mHeaderHeight) {
				setRefreshing(true);
			} else {
				setOffset(0);
			}
			break;
		}
		return true;
	}
}
