package com.lemon.sz.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling tab strip. UserCenterFregment only declares a field of this type and
 * never fills it (its tabs are a TabPageIndicator), so the strip holds nothing of its own.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}
}
