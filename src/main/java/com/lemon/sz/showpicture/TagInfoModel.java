package com.lemon.sz.showpicture;

/**
 * A stored tag of a picture, as it is sent to the server and read back from it: KeyTitle,
 * KeyLabelType and KeyIsRight, the rectangle KeyRect "{x,y,w,h}" and the picture size
 * KeyPhotoSize "{pic_w,pic_h}". x and y place the tag's top-left corner in pixels of a picture
 * pic_w by pic_h; w and h are the tag's size.
 */
public class TagInfoModel {
	public String tag_name;
	/** "KeyStrGif" for a word tag, "KeyAddressGif" for a place. */
	public String tag_type;
	/** 1: the point is right of the text; 0: left of it. */
	public int tag_isRight;
	/**
	 * Example: x 360 on a 720-wide picture is halfway across, so it maps to 540 on a 1080-wide
	 * one.
	 */
	public int x;
	public int y;
	public float w;
	public float h;
	public float pic_w;
	public float pic_h;
}
