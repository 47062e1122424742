package com.lemon.sz.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroll container. The detail pages (the recommendation and the panic-buying
 * details) only declare a field of this type and never fill it, so it holds nothing of its own.
 */
public class MyScrollView2 extends ScrollView {

	public MyScrollView2(Context context) {
		super(context);
	}
}
