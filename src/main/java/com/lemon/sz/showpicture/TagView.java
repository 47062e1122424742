package com.lemon.sz.showpicture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.util.Tools;

/**
 * The view of one tag: a small round point and the tag text on a dark rounded label, the point on
 * the side that the tag's direction says. A place tag has an orange point, a word tag a white one.
 */
public class TagView extends LinearLayout {
	private final TagInfo mData;

	/** Told when a tag view is tapped. */
	public interface TagViewListener {
		void onTagViewClicked(View view, TagInfo tagInfo);
	}

	public TagView(Context context, TagInfo info) {
		super(context);
		// The same object the caller passed, so drag updates reach the caller's TagInfo.
		mData = info;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		View point = new View(context);
		GradientDrawable pointBg = new GradientDrawable();
		pointBg.setShape(GradientDrawable.OVAL);
		// Orange only for "KeyAddressGif"; any other type, null included, gets white.
		pointBg.setColor("KeyAddressGif".equals(info.tag_type) ? 0xffffb400 : Color.WHITE);
		// A half-transparent dark rim keeps the white point visible on light pictures.
		pointBg.setStroke(Tools.dp2px(context, 1), 0x80000000);
		point.setBackgroundDrawable(pointBg);
		int pointSize = Tools.dp2px(context, 8);
		LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointSize, pointSize);

		TextView text = new TextView(context);
		text.setText(info.bname);
		text.setTextColor(Color.WHITE);
		text.setTextSize(12);
		// One line, so a long text widens the label rather than wrapping.
		text.setSingleLine(true);
		text.setPadding(Tools.dp2px(context, 8), Tools.dp2px(context, 3), Tools.dp2px(context, 8),
				Tools.dp2px(context, 3));
		GradientDrawable textBg = new GradientDrawable();
		textBg.setColor(0x99000000);
		textBg.setCornerRadius(Tools.dp2px(context, 10));
		text.setBackgroundDrawable(textBg);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int gap = Tools.dp2px(context, 3);
		// The 3 dp gap goes on whichever child comes second, the point for Right and the text for
		// Left.
		if (info.direct == TagInfo.Direction.Right) {
			pointParams.leftMargin = gap;
			addView(text, textParams);
			addView(point, pointParams);
		} else {
			textParams.leftMargin = gap;
			addView(point, pointParams);
			addView(text, textParams);
		}
	}

	/** The tag this view shows; dragging the view changes its margins. */
	public TagInfo getData() {
		return mData;
	}
}
