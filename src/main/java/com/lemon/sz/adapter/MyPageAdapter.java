package com.lemon.sz.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of ready-made views, one page each (pictures to look through,
 * the pages of the guide).
 */
public class MyPageAdapter extends PagerAdapter {
	private List<View> listViews;

	public MyPageAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by the views themselves, since instantiateItem returns the view as its
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before the pager adds it
		// again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
