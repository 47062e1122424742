package com.lemon.sz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the very bottom of its
 * content.
 */
public class BottomScrollView extends ScrollView {
	private OnScrollToBottomListener mListener;

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		mListener = listener;
	}

	/** Called on each scroll step; true when the last pixel of the content is in view. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Changes that do not move vertically are ignored. Every vertical step reports, so the
		// listener also hears false.
		if (mListener != null && getChildCount() > 0 && t != oldt) {
			// Example: content 2000 high, view 800 high, no padding: this is true once t reaches
			// 1200.
			boolean isBottom = t + getHeight() >= getChildAt(0).getHeight() + getPaddingBottom()
					+ getPaddingTop();
			mListener.onScrollBottomListener(isBottom);
		}
	}
}
