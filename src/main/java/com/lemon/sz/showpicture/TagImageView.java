package com.lemon.sz.showpicture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over a picture on which tags are placed. Each tag can be tapped ("onClick"),
 * long-pressed ("onLongClick") or dragged within the layer ("move", told when the finger lifts,
 * with the tag's new margins); all three go to the TagImageViewListener with the tag's view and
 * data.
 */
public class TagImageView extends FrameLayout {
	/** The tag views on the layer now shown, in the order they were added. */
	public static List<TagView> tagViewList = new ArrayList<TagView>();

	/**
	 * May stay null; report then does nothing.
	 */
	private TagImageViewListener mListener;

	public interface TagImageViewListener {
		/** type is "onClick", "onLongClick" or "move". */
		void onTagImageViewClicked(View view, TagInfo tagInfo, String type);
	}

	public TagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTagImageViewListener(TagImageViewListener listener) {
		mListener = listener;
	}

	/** Puts a view of the tag on the layer at the tag's margins. */
	public void addTextTag(TagInfo tagInfo) {
		TagView tagView = new TagView(getContext(), tagInfo);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = tagInfo.leftMargin;
		params.topMargin = tagInfo.topMargin;
		addView(tagView, params);
		// Tag views are added to the shared list in the order they are placed.
		tagViewList.add(tagView);
		tagView.setOnTouchListener(new TagTouchListener(tagView));
	}

	private void report(TagView view, String type) {
		if (mListener != null) {
			mListener.onTagImageViewClicked(view, view.getData(), type);
		}
	}

	/** Tells taps and long presses apart from drags on one tag view, and moves it while dragged. */
	private class TagTouchListener implements OnTouchListener {
		private final TagView mView;
		private final GestureDetector mDetector;
		/**
		 * Set on the first scroll and cleared at lift, so "move" is told once per drag.
		 */
		private boolean mDragging = false;
		private int mStartLeft;
		private int mStartTop;

		TagTouchListener(TagView view) {
			mView = view;
			mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					LayoutParams params = (LayoutParams) mView.getLayoutParams();
					// Margins at finger down are the base for the drag. Raw screen coordinates are
					// used because the view moves under the finger.
					mStartLeft = params.leftMargin;
					mStartTop = params.topMargin;
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					report(mView, "onClick");
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					report(mView, "onLongClick");
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					mDragging = true;
					// Example: start margin 40 and a finger moved 25 pixels right gives 65.
					int left = mStartLeft + (int) (e2.getRawX() - e1.getRawX());
					int top = mStartTop + (int) (e2.getRawY() - e1.getRawY());
					// The tag stays wholly on the layer.
					left = Math.max(0, Math.min(left, getWidth() - mView.getWidth()));
					// With a 720-high layer and a 60-high tag, top stays within 0 to 660; a tag
					// larger than the layer is pinned at 0.
					top = Math.max(0, Math.min(top, getHeight() - mView.getHeight()));
					LayoutParams params = (LayoutParams) mView.getLayoutParams();
					params.leftMargin = left;
					params.topMargin = top;
					mView.setLayoutParams(params);
					// The tag data is updated too, so the "move" report carries the new margins.
					mView.getData().leftMargin = left;
					mView.getData().topMargin = top;
					return true;
				}
			});
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees the event first, so the last scroll is applied before the lift is
			// checked.
			mDetector.onTouchEvent(event);
			int action = event.getAction();
			// A lift without a drag reports nothing here; a tap reaches the listener as "onClick"
			// instead.
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
				mDragging = false;
				report(mView, "move");
			}
			// Every event is taken, so the detector gets each whole gesture.
			return true;
		}
	}
}
