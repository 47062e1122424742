package com.lemon.sz.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prilalor.LemonFood.R;

/**
 * The "load more" row at the foot of a list. State 2 shows the spinner with its loading text,
 * state 3 shows the text that says there is nothing more; hide() folds the row to no height and
 * show() opens it again.
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * These are the values callers pass to setState. Only these two change the row.
	 */
	private static final int STATE_LOADING = 2;
	private static final int STATE_NO_MORE = 3;

	private final View mContentView;
	private final View mLoadingView;
	private final View mEndView;

	public XListViewFooter(Context context) {
		super(context);
		// The view is inflated without a parent, so its layout params come from the addView below.
		// hide() and show() cast them to LinearLayout.LayoutParams, which holds only because of
		// that addView.
		mContentView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mLoadingView = mContentView.findViewById(R.id.xlistview_footer_loading);
		mEndView = mContentView.findViewById(R.id.xlistview_footer_end_textview);
	}

	/**
	 * 2: loading more; 3: no more data. Other values leave the row as it is.
	 */
	public void setState(int state) {
		// Each state shows one of the two views and hides the other, so they never both show.
		if (state == STATE_LOADING) {
			mLoadingView.setVisibility(View.VISIBLE);
			mEndView.setVisibility(View.GONE);
		} else if (state == STATE_NO_MORE) {
			mLoadingView.setVisibility(View.GONE);
			mEndView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A list keeps room for a footer row even when it is GONE, so the content is folded to zero
	 * height instead.
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// This is the same height the constructor gives, so hide() then show() returns the row to
		// its first size.
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
