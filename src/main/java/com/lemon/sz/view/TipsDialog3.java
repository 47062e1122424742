/*
 * Shows a full-screen alert with an optional title and body and two buttons whose labels can be
 * replaced, reporting each tap to a callback as "yes" or "no". The seven-argument constructor
 * stores all texts and the cancelable flag before initView runs, because initView reads them to
 * fill or hide views. The other constructors leave those fields null or false. The key listener is
 * installed whatever the cancelable flag says, so a single back press cannot close the dialog.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class TipsDialog3 extends Dialog implements View.OnClickListener {
	TextView tv_title;
	TextView tv_content;
	TextView tv_cancel;
	TextView tv_confirm;

	Context context;

	String title;
	String content;
	String canceltext;
	String confirmtext;
	/**
	 * Passed to setCancelable in initView; it stays false for the one- and two-argument
	 * constructors.
	 */
	boolean cancelable;
	private DialogOnClickInterface mDialogOnClickInterface;

	// 吞掉返回键，防止对话框被关闭
	OnKeyListener keylistener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only back events with repeat count 0 are consumed; auto-repeated events from a held
			// back key return false and go on to normal handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false; // 默认返回 false
			}
		}
	};

	public TipsDialog3(Context context) {
		super(context);
		initView(context);
	}

	public TipsDialog3(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public TipsDialog3(Context context, boolean cancelable,
			DialogOnClickInterface ittface, String title, String content,
			String canceltext, String confirmtext) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		this.cancelable = cancelable;
		this.mDialogOnClickInterface = ittface;
		this.title = title;
		this.content = content;
		this.canceltext = canceltext;
		this.confirmtext = confirmtext;

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		View v = factory.inflate(R.layout.view_alert_dlg, null);

		tv_title = (TextView) v.findViewById(R.id.title);
		tv_content = (TextView) v.findViewById(R.id.content);
		tv_cancel = (TextView) v.findViewById(R.id.bnCancel);
		tv_confirm = (TextView) v.findViewById(R.id.bnConfirm);

		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

		setContentView(v);
		setCancelable(cancelable);
		setOnKeyListener(keylistener);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = Tools.getScreenWidth(context);
		// Width and height both equal the screen size, so the window covers the whole screen.
		lp.height = Tools.getScreenHeight(context);

		getWindow().setAttributes(lp);

		// Only an exact empty string hides the title; a null title passes this check and the view
		// stays visible.
		if (!"".equals(title)) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		if (!"".equals(content)) {
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
		} else {
			tv_content.setVisibility(View.GONE);
		}
		// An empty button text keeps the layout's default label instead of blanking the button.
		if (!"".equals(canceltext)) {
			tv_cancel.setText(canceltext);
		}
		if (!"".equals(confirmtext)) {
			tv_confirm.setText(confirmtext);
		}
	}

	@Override
	public void onClick(View v) {
		// Neither button dismisses the dialog here; the callback receives "no" for cancel and
		// "yes" for confirm, and closing is left to it.
		switch (v.getId()) {
		case R.id.bnCancel:
			mDialogOnClickInterface.onConfirmClick("no");
			break;
		case R.id.bnConfirm:
			mDialogOnClickInterface.onConfirmClick("yes");
			break;
		}
	}
}
