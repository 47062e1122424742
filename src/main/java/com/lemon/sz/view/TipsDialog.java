/*
 * Shows a confirmation sheet anchored to the bottom of the screen at full screen width. Its title
 * and confirm label are picked from a type key, and the same key is handed to a callback when
 * confirm is tapped. Construction inflates the layout, routes both buttons to this dialog's click
 * handler and sizes the window. The cancel button closes the dialog, while confirm leaves any
 * closing to the callback.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class TipsDialog extends Dialog implements View.OnClickListener {
	TextView tv_title;
	TextView tv_cancel;
	TextView tv_confirm;

	Context context;
	private DialogOnClickInterface mDialogOnClickInterface;

	/**
	 * Key that selects the texts in initView and is echoed to the callback on confirm; only the
	 * three-argument constructor sets it, so the other constructors leave it null.
	 */
	String type;

	public TipsDialog(Context context) {
		super(context);
		initView(context);
	}

	public TipsDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	/**
	 * Fields are assigned before initView because initView reads type to choose the labels; for
	 * example "del_reply" gives the reply-deletion title with a delete button.
	 */
	public TipsDialog(Context context, DialogOnClickInterface ittface,
			String type) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = ittface;
		this.context = context;
		this.type = type;
		initView(context);
	}

	protected TipsDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		View v = factory.inflate(R.layout.tips_view, null);

		tv_title = (TextView) v.findViewById(R.id.tips_view_title);
		tv_cancel = (TextView) v.findViewById(R.id.tips_view_cancel);
		tv_confirm = (TextView) v.findViewById(R.id.tips_view_confirm);

		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

		setContentView(v);

		Window dialogWindow = getWindow();
		// Bottom gravity together with a width equal to the screen width makes the dialog span the
		// whole bottom edge.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.bottom_dialog_style);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = Tools.getScreenWidth(context);
		getWindow().setAttributes(lp);

		// A null or unlisted type matches no branch, so the title and confirm label keep whatever
		// text the layout defines.
		if ("log_off".equals(type)) {
			tv_title.setText("警告");
			tv_confirm.setText("退出登录");
		} else if ("del_comment".equals(type)) {
			tv_title.setText("删除我的评论");
			tv_confirm.setText("删除");
		} else if ("del_reply".equals(type)) {
			tv_title.setText("删除我的回复");
			tv_confirm.setText("删除");
		} else if ("del_circle".equals(type)) {
			tv_title.setText("删除当前分享的内容");
			tv_confirm.setText("删除");
		} else if ("del_question".equals(type)) {
			tv_title.setText("删除该条提问");
			tv_confirm.setText("删除");
		} else if ("remove_weixin".equals(type)) {
			tv_title.setText("解除微信绑定");
			tv_confirm.setText("解除");
		} else if ("remove_qq".equals(type)) {
			tv_title.setText("解除QQ绑定");
			tv_confirm.setText("解除");
		} else if ("remove_sina".equals(type)) {
			tv_title.setText("解除新浪微博绑定");
			tv_confirm.setText("解除");
		} else if ("clear_cache".equals(type)) {
			tv_title.setText("清除手机缓存");
			tv_confirm.setText("清除");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips_view_cancel:
			dismiss();
			break;
		// Confirm does not dismiss; the callback receives the type string so one handler can serve
		// several dialog kinds and decide for itself whether to close.
		case R.id.tips_view_confirm:
			mDialogOnClickInterface.onConfirmClick(type);
			break;
		}
	}
}
