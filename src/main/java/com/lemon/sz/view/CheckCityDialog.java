/*
 * Presents a city picker that slides in from the top at full screen width, with a check mark on
 * whichever city the stored type names. A tap on either city row updates the mark, reports the
 * chosen city string to the listener and dismisses the dialog. The listener constructor stores
 * type before initView, so the mark shown at first reflects the caller's current choice.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class CheckCityDialog extends Dialog implements android.view.View.OnClickListener {

	private ImageView iv_sz_check;
	private ImageView iv_hk_check;
	private TextView tv_man;
	private TextView tv_woman;
	RelativeLayout relyt_sz;
	RelativeLayout relyt_hk;
	LinearLayout lilyt_man;
	LinearLayout lilyt_woman;
	
	private DialogOnClickInterface mDialogOnClickInterface;
	Context context;

	/**
	 * Holds the current city as the display string itself, 深圳市 or 香港; it is also the value
	 * reported to the listener.
	 */
	String type;
	
	
	
	public CheckCityDialog(Context context, DialogOnClickInterface l, String type) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = l;
		this.context = context;
		this.type = type;
		initView(context);
	}

	public CheckCityDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public CheckCityDialog(Context context) {
		super(context);
		initView(context);
	}

	protected CheckCityDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.checkcity_view, null);
		iv_sz_check = (ImageView) view.findViewById(R.id.checkcity_view_sz_check);
		iv_hk_check = (ImageView) view.findViewById(R.id.checkcity_view_xg_check);
		relyt_sz = (RelativeLayout) view.findViewById(R.id.checkcity_view_sz_relayt);
		relyt_hk = (RelativeLayout) view.findViewById(R.id.checkcity_view_xg_relayt);
		relyt_sz.setOnClickListener(this);
		relyt_hk.setOnClickListener(this);
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		window.setWindowAnimations(R.style.top_dialog_style);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Tools.getScreenWidth(context);
		getWindow().setAttributes(lp);
		// Runs after the views are found; with a null type, as in the constructors that do not set
		// it, the second city is marked.
		checkcity(type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkcity_view_sz_relayt:
			// The field is updated before checkcity, because checkcity decides from the field, not
			// from its argument.
			type = "深圳市";
			checkcity(type);
			mDialogOnClickInterface.onConfirmClick(type);
			CheckCityDialog.this.dismiss();
			break;
		case R.id.checkcity_view_xg_relayt:
			type = "香港";
			checkcity(type);
			mDialogOnClickInterface.onConfirmClick(type);
			CheckCityDialog.this.dismiss();
			break;
		case R.id.checksex_view_cancel:
			CheckCityDialog.this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the exact string 深圳市 marks the first city; any other value, including null, marks the
	 * second, so exactly one check mark is visible.
	 */
	public void checkcity(String city){
		if ("深圳市".equals(type)) {
			iv_sz_check.setVisibility(View.VISIBLE);
			iv_hk_check.setVisibility(View.INVISIBLE);
		}else{
			iv_sz_check.setVisibility(View.INVISIBLE);
			iv_hk_check.setVisibility(View.VISIBLE);
		}
	}
	
}
