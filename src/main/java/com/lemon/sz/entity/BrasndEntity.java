/*
 * Holds four public String fields and nothing else, each null until a caller sets it.
 */
package com.lemon.sz.entity;

public class BrasndEntity {
	public String LOGO;
	public String BRAND;
	public String BROWSE;
	public String ID;
}
