package com.lemon.sz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll container of the detail pages (the recommendation and the panic-buying
 * details); the pages only name it in their layouts.
 */
public class MyScrollView2 extends ScrollView {

	public MyScrollView2(Context context) {
		super(context);
	}

	public MyScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
