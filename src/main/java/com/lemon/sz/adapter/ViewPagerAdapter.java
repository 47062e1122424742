package com.lemon.sz.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter over a list of ready-made views, one page each (the banner images of MyViewPager).
 */
public class ViewPagerAdapter extends MyPageAdapter {

	/**
	 * Each view of mViewList is one page, in list order.
	 */
	public ViewPagerAdapter(List<View> mViewList) {
		super(mViewList);
	}

	/**
	 * The owner replaces every view of the list before notifyDataSetChanged, so no shown page is
	 * kept: each is rebuilt from the new list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
