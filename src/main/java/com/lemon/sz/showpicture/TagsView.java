package com.lemon.sz.showpicture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stored tags of a picture over it. The view lies on the picture as shown; each tag is
 * placed at its x and y scaled from the picture's stored size (pic_w by pic_h) to this view's size,
 * and kept inside the view.
 */
public class TagsView extends FrameLayout {
	private List<TagInfoModel> mModels = new ArrayList<TagInfoModel>();

	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Replaces the tags shown by these. */
	public void setTagInfoModels(List<TagInfoModel> models) {
		// The list is kept as given. onLayout pairs child i with mModels.get(i), so the list must
		// keep the count and order it had here.
		mModels = models;
		removeAllViews();
		for (TagInfoModel model : models) {
			TagInfo info = new TagInfo();
			info.bname = model.tag_name;
			info.tag_type = model.tag_type;
			info.tag_isRight = model.tag_isRight;
			// Only tag_isRight == 1 points right; any other value points left.
			info.direct = model.tag_isRight == 1 ? TagInfo.Direction.Right : TagInfo.Direction.Left;
			addView(new TagView(getContext(), info), new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The frame's own placement of the children is replaced below. Their sizes come from the
		// measure pass, where each child is WRAP_CONTENT.
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			TagInfoModel model = mModels.get(i);
			// A stored width of 0 or less leaves x unscaled. A stored height of 0 or less reuses
			// the x scale. Example: with a view 1000 wide, a picture stored 500 wide and a tag at
			// x=120, the tag lands at 240.
			float scaleX = model.pic_w > 0 ? width / model.pic_w : 1f;
			float scaleY = model.pic_h > 0 ? height / model.pic_h : scaleX;
			TagView child = (TagView) getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The tag is clamped so its right and bottom edges stay inside the view. A tag wider
			// than the view starts at 0.
			int x = Math.max(0, Math.min((int) (model.x * scaleX), width - w));
			int y = Math.max(0, Math.min((int) (model.y * scaleY), height - h));
			child.layout(x, y, x + w, y + h);
		}
	}
}
