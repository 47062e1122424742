/*
 * Shows a bottom-anchored dialog as wide as the screen that offers two choices and reports the one
 * tapped to a DialogOnClickInterface as "talent" or "circle". Every constructor builds the view
 * through initView, but only the three-argument one stores the callback, so a dialog whose option
 * rows are tapped needs that constructor. Tapping the content area or the cancel image only
 * dismisses.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class CheckTalentDialog extends Dialog implements View.OnClickListener {

	private DialogOnClickInterface mDialogOnClickInterface;
	RelativeLayout relyt_view;
	LinearLayout lilyt_talent;
	LinearLayout lilyt_circle;
	ImageView iv_talent;
	ImageView iv_circle;
	ImageView iv_cancel;
	TextView tv_title;
	TextView tv_cancel;
	TextView tv_confirm;
	Context context;
	
	/**
	 * Holds the caller's initial value until a choice overwrites it with "talent" or "circle".
	 */
	String type;
	
	public CheckTalentDialog(Context context,
			DialogOnClickInterface clickInterface, String type) {
		super(context, R.style.myDialogTheme);
		mDialogOnClickInterface = clickInterface;
		this.context = context;
		this.type = type;
		initView(context);
	}

	public CheckTalentDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public CheckTalentDialog(Context context) {
		super(context);
		initView(context);
	}

	protected CheckTalentDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	
	private void initView(Context context){
		// Inflated without a parent; the window's gravity, animation and width are set explicitly
		// below.
		View view = LayoutInflater.from(context).inflate(R.layout.checktalent, null);
		relyt_view = (RelativeLayout)view.findViewById(R.id.checktalent_dialog_content);
		relyt_view.setOnClickListener(this);
		lilyt_talent = (LinearLayout)view.findViewById(R.id.checktalent_dialog_talent_lilyt);
		lilyt_circle = (LinearLayout)view.findViewById(R.id.checktalent_dialog_circle_lilyt);
		iv_cancel = (ImageView)view.findViewById(R.id.checktalent_dialog_cancel);
		iv_talent = (ImageView)view.findViewById(R.id.checktalent_dialog_talent);
		iv_circle = (ImageView)view.findViewById(R.id.checktalent_dialog_circle);
		lilyt_talent.setOnClickListener(this);
		lilyt_circle.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		this.setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		WindowManager.LayoutParams lp;
		lp = window.getAttributes();
		// Sets the window to the screen width from Tools so the dialog spans edge to edge at the
		// bottom.
		lp.width = Tools.getScreenWidth(context);
		getWindow().setAttributes(lp);
		setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checktalent_dialog_content:
			this.dismiss();
			break;
		case R.id.checktalent_dialog_cancel:
			this.dismiss();
			break;
		// Dismisses first, then records the choice in type and passes that same string to
		// onConfirmClick.
		case R.id.checktalent_dialog_talent_lilyt:
			this.dismiss();
			type = "talent";
			mDialogOnClickInterface.onConfirmClick(type);
			break;
		case R.id.checktalent_dialog_circle_lilyt:
			this.dismiss();
			type = "circle";
			mDialogOnClickInterface.onConfirmClick(type);
			break;
		default:
			break;
		}
	}

}
