package com.lemon.sz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a screen whose window resizes for the soft keyboard. It takes the tallest height it
 * has had as the height without a keyboard: when it gets shorter the keyboard has come up, when it
 * is back to that height the keyboard has gone. Each change is told once to the listener.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	/** The keyboard has come up. */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** The keyboard has gone. */
	public static final int KEYBOARD_STATE_HIDE = -2;

	private int mMaxHeight = 0;
	private boolean mKeyboardShown = false;
	private IOnKeyboardStateChangedListener mListener;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		if (h < mMaxHeight && !mKeyboardShown) {
			mKeyboardShown = true;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
			}
		} else if (h == mMaxHeight && mKeyboardShown) {
			mKeyboardShown = false;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
			}
		}
	}
}
