// Stand-in for the handmark PullToRefresh library (not served by any registry): the row shown at
// one end of the list while it is pulled or refreshing: an image or a spinner beside a label and
// a last-updated line. Its height is how far the list is pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {
	/** Height of the row while refreshing, and how far a pull must go before letting go refreshes. */
	final int contentSize;
	private final ImageView image;
	private final ProgressBar progress;
	private final TextView label;
	private final TextView subLabel;
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "放开刷新";
	private CharSequence refreshingLabel = "正在加载···";

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		contentSize = Math.round(60 * context.getResources().getDisplayMetrics().density);
		image = new ImageView(context);
		addView(image);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		addView(progress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		label = new TextView(context);
		label.setText(pullLabel);
		texts.addView(label);
		subLabel = new TextView(context);
		subLabel.setVisibility(View.GONE);
		texts.addView(subLabel);
		addView(texts);
	}

	/** Shows the row height pixels high and the label for that state. */
	void update(int height, boolean refreshing) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		image.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		label.setText(refreshing ? refreshingLabel : height >= contentSize ? releaseLabel : pullLabel);
	}

	boolean isPulled() {
		return getLayoutParams().height > 0;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence text) {
		pullLabel = text;
	}

	@Override
	public void setRefreshingLabel(CharSequence text) {
		refreshingLabel = text;
	}

	@Override
	public void setReleaseLabel(CharSequence text) {
		releaseLabel = text;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		label.setTypeface(tf);
		subLabel.setTypeface(tf);
	}
}
