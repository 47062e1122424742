package com.lemon.sz.showpicture;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilalor.LemonFood.R;

/**
 * A question laid over the whole screen of an activity (not a window), with a cancel and a
 * confirm button. Either button, or back through onBackPressed, closes it and tells the listener
 * whether it was confirmed.
 */
public class HGAlertDlg extends HGOverlay implements View.OnClickListener {
	/**
	 * Called on every close, so it must not be null.
	 */
	private final HGAlertDlgClickListener l;

	public interface HGAlertDlgClickListener {
		void onAlertDlgClicked(boolean isConfirm);
	}

	/**
	 * Built only through showDlg, which also attaches it.
	 */
	private HGAlertDlg(String title, String content, Activity a, HGAlertDlgClickListener l) {
		super(a);
		this.l = l;
		LayoutInflater.from(a).inflate(R.layout.view_alert_dlg, this, true);
		// Either text may be empty, which leaves just the other line and the buttons.
		setText((TextView) findViewById(R.id.title), title);
		setText((TextView) findViewById(R.id.content), content);
		findViewById(R.id.bnCancel).setOnClickListener(this);
		findViewById(R.id.bnConfirm).setOnClickListener(this);
	}

	/** An empty or null text hides its line. */
	private static void setText(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	public static HGAlertDlg showDlg(String title, String content, Activity a, HGAlertDlgClickListener l) {
		HGAlertDlg dlg = new HGAlertDlg(title, content, a, l);
		dlg.show();
		return dlg;
	}

	/** Closes the activity's dialog, if it has one, as cancelled. */
	public static void onBackPressed(Activity a) {
		// Only the topmost alert dialog is closed when several are open.
		HGAlertDlg dlg = find(a, HGAlertDlg.class);
		if (dlg != null) {
			// Removed before the listener runs, so the listener may open a new overlay.
			dlg.dismiss();
			dlg.l.onAlertDlgClicked(false);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any button other than confirm counts as cancel.
		l.onAlertDlgClicked(v.getId() == R.id.bnConfirm);
	}

	/** Takes every touch, so nothing under the dialog reacts while it is open. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
