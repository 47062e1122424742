/*
 * Derives layout sizes from Constant.SCREEN_WIDTH: a pager height of half the width minus 50, and
 * gallery cells a quarter of the width wide with a 140:187 height-to-width ratio.
 */
package com.lemon.sz.util;

/**
 * 对屏幕进行分配的工具类
 */

public class ScreenUtils {
	
	/**
	 * 获取适时条目的高度
	 * 
	 * @return
	 */
	public static int getViewPagerHeight() {
		return Constant.SCREEN_WIDTH / 2 - 50;
	}

	/**
	 * 获取图库的条目宽度
	 * 
	 * @return
	 */
	public static int getImageItemWidth() {
		return Constant.SCREEN_WIDTH / 4;
	}

	/**
	 * 获取图库的条目高度
	 * 
	 * @return
	 */
	public static int getImageItemHeight() {
		// Multiplying before dividing keeps integer precision; a 1080 width gives cells 270 wide
		// and 270*140/187 = 202 high.
		int imageItemHeight = (getImageItemWidth() * 140) / 187;
		return imageItemHeight;
	}
}
