/*
 * Reports how many pages there are and the icon resource for each.
 */
package com.lemon.sz.view;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();
}
