package com.lemon.sz.entity;

/**
 * Holds four int edges, a float width and height and two int margins, all zero until set.
 */
public class ImageinfoEntity {

	public int top;
	public int bottom;
	public int left;
	public int righrt;
	public float width;
	public float height;
	public int marginleft;
	public int margintop;
}
