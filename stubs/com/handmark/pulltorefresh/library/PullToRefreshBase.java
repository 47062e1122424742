// Stand-in for the handmark PullToRefresh library (not served by any registry): a layout around a
// scrollable view that is pulled at its start (or end) to refresh, with loading rows that follow
// the pull, with only the members that the app uses.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which end of the view can be pulled. */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	/** Called when a pull is let go past the loading row, or when setRefreshing starts a refresh. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called when the list stops scrolling with its last row in view. */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** A pull goes this many times as far as the loading row grows. */
	private static final float FRICTION = 2.0f;

	final T mRefreshableView;
	final LoadingLayout mHeaderLayout;
	final LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private LoadingLayout mPulledLayout;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private final int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the view that is pulled; it also places the loading rows. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Whether the start loading row is in view (pulled or refreshing). */
	public final boolean isHeaderShown() {
		return mHeaderLayout.isPulled();
	}

	/** Whether the end loading row is in view (pulled or refreshing). */
	public final boolean isFooterShown() {
		return mFooterLayout.isPulled();
	}

	/** Both loading rows. */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The start and/or end loading row: what is set on the result is set on each of them. */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? mHeaderLayout : null;
		final LoadingLayout end = includeEnd ? mFooterLayout : null;
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (start != null) start.setLastUpdatedLabel(label);
				if (end != null) end.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				if (start != null) start.setLoadingDrawable(drawable);
				if (end != null) end.setLoadingDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (start != null) start.setPullLabel(label);
				if (end != null) end.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (start != null) start.setRefreshingLabel(label);
				if (end != null) end.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (start != null) start.setReleaseLabel(label);
				if (end != null) end.setReleaseLabel(label);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				if (start != null) start.setTextTypeface(tf);
				if (end != null) end.setTextTypeface(tf);
			}
		};
	}

	/**
	 * Starts a refresh from the start, as a pull let go there does: the start row shows its
	 * refreshing label and the refresh listener is called once the row is in view (next frame).
	 * Does nothing while refreshing.
	 */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored here; in the library, false starts the refresh without scrolling the
		// header into view.
		if (!mRefreshing) {
			startRefreshing(mHeaderLayout);
		}
	}

	/** Ends the refresh: the loading rows close. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			// The rows close at once here; the library scrolls them shut.
			mRefreshing = false;
			setPullHeight(mHeaderLayout, 0);
			setPullHeight(mFooterLayout, 0);
		}
	}

	/** Shows layout height pixels high; subclasses also tell their listeners. */
	protected void setPullHeight(LoadingLayout layout, int height) {
		layout.update(height, mRefreshing);
	}

	private void startRefreshing(LoadingLayout layout) {
		mRefreshing = true;
		setPullHeight(layout, layout.contentSize);
		post(new Runnable() {
			@Override
			public void run() {
				if (mRefreshing && mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing || mIsBeingDragged) {
				break;
			}
			float dy = event.getY() - mInitialY;
			// A pull begins where the view shows its very start (downward) or end (upward).
			if (dy > mTouchSlop && mMode == Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(-1)) {
				mPulledLayout = mHeaderLayout;
				mIsBeingDragged = true;
			} else if (dy < -mTouchSlop && mMode == Mode.PULL_FROM_END && !mRefreshableView.canScrollVertically(1)) {
				mPulledLayout = mFooterLayout;
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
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
			float distance = mPulledLayout == mHeaderLayout ? event.getY() - mInitialY : mInitialY - event.getY();
			setPullHeight(mPulledLayout, Math.max(0, Math.round(distance / FRICTION)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (event.getAction() == MotionEvent.ACTION_UP
					&& mPulledLayout.getLayoutParams().height >= mPulledLayout.contentSize) {
				startRefreshing(mPulledLayout);
			} else {
				setPullHeight(mPulledLayout, 0);
			}
			break;
		}
		return true;
	}
}
