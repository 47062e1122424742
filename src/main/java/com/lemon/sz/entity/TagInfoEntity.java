package com.lemon.sz.entity;

/**
 * Holds an int KeyIsRight that starts at 0 and four String fields. KeyRect keeps a whole rectangle
 * in one string.
 */
public class TagInfoEntity {
	public int KeyIsRight;
	public String KeyLabelType;
	public String KeyPhotoSize;
	public String KeyTitle;
	public String KeyRect;
}
