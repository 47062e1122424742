package com.lemon.sz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list of tab fragments and their titles; title i names fragment i. The
 * lists are the callers' own, so a change to them shows after notifyDataSetChanged. A new adapter
 * over new fragments replaces the old pages, since the state adapter keeps no fragment by tag.
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {
	private List<String> mTitleList;
	private List<Fragment> mFragmentList;

	/**
	 * mTitleList needs at least as many entries as mFragmentList, since the count comes from the
	 * fragments alone and getPageTitle indexes titles by the same position.
	 */
	public TabFragmentAdapter(FragmentManager fm, List<String> mTitleList, List<Fragment> mFragmentList) {
		super(fm);
		this.mTitleList = mTitleList;
		this.mFragmentList = mFragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}

	/** TabLayout.setupWithViewPager names its tabs from these titles. */
	@Override
	public CharSequence getPageTitle(int position) {
		return mTitleList.get(position);
	}
}
