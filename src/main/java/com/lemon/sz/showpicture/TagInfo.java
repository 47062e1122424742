package com.lemon.sz.showpicture;

/**
 * One tag while it is being placed on a picture: its text and kind, where its view sits over the
 * picture (leftMargin and topMargin, the view's top-left corner in pixels of the tag area) and the
 * size of the picture it belongs to.
 */
public class TagInfo {

	/** Which side of the text the tag's point is on. */
	public enum Direction {
		/** The point, then the text to its right. */
		Left,
		/** The text, then the point to its right. */
		Right
	}

	/** Kind number of a tag made on the tag screens (they set 2). */
	public int bid;
	/** The text of the tag. */
	public String bname;
	/** "KeyStrGif" for a word tag, "KeyAddressGif" for a place. */
	public String tag_type;
	/** 1 when direct is Right, 0 when Left. */
	public int tag_isRight;
	/**
	 * Read only when a TagView is built; changing it later does not flip a view already shown.
	 */
	public Direction direct = Direction.Left;
	/**
	 * Updated in place while the tag is dragged.
	 */
	public int leftMargin;
	public int topMargin;
	/** Measured width and height of the tag view when it was stored. */
	public int pic_x;
	public int pic_y;
	/** Width and height of the picture the margins refer to. */
	public float pic_w;
	public float pic_h;
}
