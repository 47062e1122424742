/*
 * Shows a dialog whose only dynamic content is a point gain, displayed as "+" followed by the
 * stored text; every constructor stores its arguments first and then calls init, which inflates
 * the layout and sets the label once.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilalor.LemonFood.R;

import java.util.Timer;
import java.util.TimerTask;

public class AddPointsDialog extends Dialog {
	Dialog dialog;
	private Context mContext;
	String poins;
	private long iDelay;
	private Timer timer;
	private TimerTask tast;
	private TextView msgTextView;
	public AddPointsDialog(Context context) {
		super(context, R.style.myDialogTheme);
		this.mContext = context;
		init();
	}

	public AddPointsDialog(Context context, boolean cancelable, String poins,
			long delay) {
		super(context, R.style.myDialogTheme);
		this.mContext = context;
		this.poins = poins;
		iDelay = delay;
		init();
	}

	public AddPointsDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		View v = (View) LayoutInflater.from(mContext).inflate(
				R.layout.addpoints_dialog, null);
		setContentView(v);
		msgTextView = (TextView) v.findViewById(R.id.addpoints_dialog_points);
		dialog = this;
		dialog.setCanceledOnTouchOutside(false);
		// poins is read only here, so it must be assigned before init runs; when it is null, Java
		// string concatenation shows "+null".
		msgTextView.setText("+" + poins);
	}
}
