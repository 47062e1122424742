package com.lemon.sz.showpicture;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * A view laid over the whole screen of an activity (not a window), as the HG dialogs are: it is
 * added on top of the activity's content frame, and removed from it when it closes.
 */
abstract class HGOverlay extends FrameLayout {

	HGOverlay(Activity a) {
		super(a);
		// Fills the content frame, so it covers the whole activity content.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void show() {
		// Added as the last child, so it is drawn above the rest and found first by find.
		content((Activity) getContext()).addView(this);
	}

	void dismiss() {
		content((Activity) getContext()).removeView(this);
	}

	/** The topmost view of the given kind laid over the activity, or null. */
	static <T extends HGOverlay> T find(Activity a, Class<T> type) {
		FrameLayout root = content(a);
		// Walks from the last child back, so the newest overlay of the kind wins.
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(root.getChildAt(i))) {
				return type.cast(root.getChildAt(i));
			}
		}
		return null;
	}

	private static FrameLayout content(Activity a) {
		// Relies on the activity content root being a FrameLayout, as the cast requires.
		return (FrameLayout) a.findViewById(android.R.id.content);
	}
}
