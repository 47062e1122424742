package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

/**
 * A small dark box with a spinner and a line of text, shown while a request runs. Back cancels it;
 * a touch outside does not.
 */
public class LoadingDialog extends Dialog {
	private TextView tv_msg;

	public LoadingDialog(Context context) {
		super(context, R.style.myDialogTheme);
		int padding = Tools.dp2px(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth(Tools.dp2px(context, 120));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(Tools.dp2px(context, 8));
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(context));
		tv_msg = new TextView(context);
		tv_msg.setTextColor(Color.WHITE);
		tv_msg.setTextSize(14);
		tv_msg.setPadding(0, Tools.dp2px(context, 10), 0, 0);
		tv_msg.setText("加载中...");
		layout.addView(tv_msg);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	/** The line under the spinner. */
	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}
}
