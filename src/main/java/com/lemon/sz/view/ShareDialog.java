/*
 * A bottom-anchored share sheet whose three actions each report a fixed key, "share_weixin",
 * "share_weixin_circle" or "saveimage", to the DialogOnClickInterface. The cancel entry only
 * dismisses, and the action entries leave the dialog open. The window takes the width held in
 * Constant.SCREEN_WIDTH.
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
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Constant;
import com.prilalor.LemonFood.R;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

	private DialogOnClickInterface mDialogOnClickInterface;
	Context context;
	TextView tv_cancel,tv_weixin,tv_weixin_circle,tv_saveimage;
	String type;
	public ShareDialog(Context context) {
		super(context);
		initView(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	
	/**
	 * Only this constructor sets the listener and context; the type argument is replaced by the
	 * key of the first action tapped.
	 */
	public ShareDialog(Context context,DialogOnClickInterface mDialogOnClickInterface,String type) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = mDialogOnClickInterface;
		this.context = context;
		this.type = type;
		initView(context);
	}

	protected ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	/**
	 * Inflates sharedialog_view and routes its four entries to onClick. It then pins the window to
	 * the bottom with the bottom_dialog_style animation.
	 */
	private void initView(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.sharedialog_view, null);
		tv_weixin_circle = (TextView) view.findViewById(R.id.sharedialog_view_weixin_circle);
		tv_weixin = (TextView) view.findViewById(R.id.sharedialog_view_weixin);
		tv_saveimage = (TextView) view.findViewById(R.id.sharedialog_view_saveimage);
		tv_cancel = (TextView) view.findViewById(R.id.sharedialog_view_cancel);
		tv_weixin_circle.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
		tv_saveimage.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Constant.SCREEN_WIDTH;
		// Changes to the attributes only take effect once they are set back on the window.
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Each action stores its key in type before passing it to the listener; cancel reports
		// nothing.
		switch (v.getId()) {
		case R.id.sharedialog_view_weixin:
			type="share_weixin";
			mDialogOnClickInterface.onConfirmClick(type);
			break;
		case R.id.sharedialog_view_weixin_circle:
			type="share_weixin_circle";
			mDialogOnClickInterface.onConfirmClick(type);
			break;
		case R.id.sharedialog_view_saveimage:
			type="saveimage";
			mDialogOnClickInterface.onConfirmClick(type);
			break;
		case R.id.sharedialog_view_cancel:
			this.dismiss();
			break;
		}
	}


}
