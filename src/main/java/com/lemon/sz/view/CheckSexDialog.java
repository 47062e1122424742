/*
 * Presents a two-option gender picker that slides up from the bottom at full screen width.
 * initView highlights the current choice from the type string passed in: the selected option gets
 * the orange text and pressed icon, the other gets the gray text and normal icon. A tap on an
 * option reports "man" or "woman" to the listener, and the cancel button closes the dialog.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class CheckSexDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button mCancel;
	private ImageView iv_man;
	private ImageView iv_woman;
	private TextView tv_man;
	private TextView tv_woman;
	LinearLayout lilyt_man;
	LinearLayout lilyt_woman;

	private DialogOnClickInterface mDialogOnClickInterface;
	Context context;

	/**
	 * Compared only against 先生 to choose the highlighted option at start; it is not updated on
	 * click.
	 */
	String type;
	
	public CheckSexDialog(Context context, DialogOnClickInterface l, String type) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = l;
		this.context = context;
		this.type = type;
		initView(context);
	}

	public CheckSexDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public CheckSexDialog(Context context) {
		super(context);
		initView(context);
	}

	protected CheckSexDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.checksex_view, null);
		mCancel = (Button) view.findViewById(R.id.checksex_view_cancel);
		tv_man = (TextView) view.findViewById(R.id.checksex_view_man_tv);
		tv_woman = (TextView) view.findViewById(R.id.checksex_view_woman_tv);
		iv_man = (ImageView) view.findViewById(R.id.checksex_view_man_img);
		iv_woman = (ImageView) view.findViewById(R.id.checksex_view_woman_img);
		
		lilyt_man = (LinearLayout) view.findViewById(R.id.checksex_view_man);
		lilyt_woman = (LinearLayout) view.findViewById(R.id.checksex_view_woman);
		
		
		mCancel.setOnClickListener(this);
		lilyt_man.setOnClickListener(this);
		lilyt_woman.setOnClickListener(this);
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Tools.getScreenWidth(context);
		getWindow().setAttributes(lp);
		// Any value other than 先生, including null, highlights the second option, so one option is
		// always shown as selected.
		if ("先生".equals(type)) {
			tv_man.setTextColor(context.getResources().getColor(com.photoselector.R.color.tvcolor_orange));
			iv_man.setImageResource(R.drawable.man_press);
			tv_woman.setTextColor(context.getResources().getColor(com.photoselector.R.color.tvcolor_glay));
			iv_woman.setImageResource(R.drawable.woman_normal);
		}else{
			tv_man.setTextColor(context.getResources().getColor(com.photoselector.R.color.tvcolor_glay));
			iv_man.setImageResource(R.drawable.man_normal);
			tv_woman.setTextColor(context.getResources().getColor(com.photoselector.R.color.tvcolor_orange));
			iv_woman.setImageResource(R.drawable.woman_press);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener gets the fixed keys "man" and "woman", not the display string held in type,
		// and the dialog stays open, so closing it on a choice is up to the listener.
		case R.id.checksex_view_man:
			mDialogOnClickInterface.onConfirmClick("man");
			break;
		case R.id.checksex_view_woman:
			mDialogOnClickInterface.onConfirmClick("woman");
			break;
		case R.id.checksex_view_cancel:
			CheckSexDialog.this.dismiss();
			break;
		default:
			break;
		}
	}
}
