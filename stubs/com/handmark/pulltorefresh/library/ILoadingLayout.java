// Stand-in for the handmark PullToRefresh library (not served by any registry): the labels and
// image of a pull-to-refresh loading layout, with only the members that the app uses.
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/** Second line under the label, e.g. when the list was last refreshed. */
	void setLastUpdatedLabel(CharSequence label);

	/** Image beside the label; null shows none. */
	void setLoadingDrawable(Drawable drawable);

	/** Label while pulling, before the release point. */
	void setPullLabel(CharSequence pullLabel);

	/** Label while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Label once pulled far enough that letting go refreshes. */
	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);
}
