/*
 * A bottom-anchored reply dialog that collects a comment and an optional reward of 10, 20, 50 or
 * 88 points, then hands both to a DialogOnClickInterface as one string. The three-argument
 * constructor stores the listener, context and name before initView, which uses the name for the
 * header and the input hint and then asks for the soft keyboard. The reward buttons share the
 * toggle logic in check and uncheck, which keep points and the button backgrounds in step. The
 * release button joins points and trimmed text as "points,comments".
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class ReplyDialog extends Dialog implements android.view.View.OnClickListener {

	private DialogOnClickInterface mDialogOnClickInterface;
	Context context;
	TextView tv_name,tv_cancel,tv_confirm,tv_reward_10,tv_reward_20,tv_reward_50,tv_reward_88;
	EditText et_comment;
	/**
	 * points stays "0" while no reward is selected, and onClick treats "0" plus an empty comment
	 * as nothing to send.
	 */
	String points="0",comments="";
	String type;
	/**
	 * One flag per reward button, indexed 0 to 3 for 10, 20, 50 and 88. A new Boolean array holds
	 * nulls, so the three-argument constructor fills it with false.
	 */
	Boolean isChecked[]=new Boolean[4];
	public ReplyDialog(Context context) {
		super(context);
		initView(context);
	}

	public ReplyDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	
	/**
	 * context and type are assigned before initView runs, because initView reads type for the hint
	 * and header text.
	 */
	public ReplyDialog(Context context,DialogOnClickInterface mDialogOnClickInterface,String type) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = mDialogOnClickInterface;
		this.context = context;
		this.type=type;
		initView(context);
		for(int i=0;i<isChecked.length;i++){
			isChecked[i]=false;
		}
	}

	protected ReplyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	/**
	 * Inflates reply_view and routes every clickable entry to this dialog's onClick. It then pins
	 * the window to the bottom at full screen width with the bottom_dialog_style animation.
	 */
	private void initView(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.reply_view, null);
		tv_name=(TextView) view.findViewById(R.id.reply_view_name);
		tv_cancel = (TextView) view.findViewById(R.id.reply_view_close);
		tv_confirm = (TextView) view.findViewById(R.id.reply_view_release);
		tv_reward_10 = (TextView) view.findViewById(R.id.reply_view_reward_10);
		tv_reward_20 = (TextView) view.findViewById(R.id.reply_view_reward_20);
		tv_reward_50 = (TextView) view.findViewById(R.id.reply_view_reward_50);
		tv_reward_88 = (TextView) view.findViewById(R.id.reply_view_reward_88);
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_reward_10.setOnClickListener(this);
		tv_reward_20.setOnClickListener(this);
		tv_reward_50.setOnClickListener(this);
		tv_reward_88.setOnClickListener(this);

		et_comment = (EditText) view.findViewById(R.id.reply_view_et);
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Tools.getScreenWidth(context);
		// Changes to the attributes only take effect once they are set back on the window.
		getWindow().setAttributes(lp);
		//打开输入法
		et_comment.setHint("回复"+type+":");
		tv_name.setText(type);
		et_comment.setFocusable(true);
		et_comment.setFocusableInTouchMode(true);
		// The EditText is made focusable and focused first, because showSoftInput targets the view
		// that currently has focus.
		et_comment.requestFocus();   
		InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_comment, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_view_close:
			this.dismiss();
			break;
		case R.id.reply_view_release:
			// The text is trimmed, so a comment of only spaces counts as empty.
			comments=et_comment.getText().toString().trim();
			// With no reward and no text, a toast asks for input. Otherwise, for example, reward
			// 20 with text "nice" sends "20,nice", and a reward alone sends "20," with an empty
			// tail.
			if("0".equals(points)&&"".equals(comments)){
				MyToast.makeText(context, "请输入回复内容或者直接选择打赏金额", 3500).show();
			}else {
				// type is overwritten with the outgoing string, and the dialog is not dismissed
				// here.
				type=points+","+comments;
				mDialogOnClickInterface.onConfirmClick(type);
			}
			break;
		case R.id.reply_view_reward_10:
			check(0);
			break;
		case R.id.reply_view_reward_20:
			check(1);
			break;
		case R.id.reply_view_reward_50:
			check(2);
			break;
		case R.id.reply_view_reward_88:
			check(3);
			break;
		}
	}

	/**
	 * Tapping a marked button clears its flag and resets all rewards through uncheck. Tapping an
	 * unmarked one marks it, sets points to its amount and paints only that button orange while
	 * the other three go gray.
	 */
	private void check(int i){
		if(i==0){
			if(isChecked[i]){
				isChecked[i]=false;
				uncheck();
			}else{
				isChecked[i]=true;
				points="10";
				tv_reward_10.setBackgroundDrawable(context.getResources().getDrawable(com.photoselector.R.drawable.bg_btn_orange_press));
				tv_reward_20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_50.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_88.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
			}
		}else if(i==1){
			if(isChecked[i]){
				isChecked[i]=false;
				uncheck();
			}else{
				isChecked[i]=true;
				points="20";
				tv_reward_10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_20.setBackgroundDrawable(context.getResources().getDrawable(com.photoselector.R.drawable.bg_btn_orange_press));
				tv_reward_50.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_88.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
			}
		}else if(i==2){
			if(isChecked[i]){
				isChecked[i]=false;
				uncheck();
			}else{
				isChecked[i]=true;
				points="50";
				tv_reward_10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_50.setBackgroundDrawable(context.getResources().getDrawable(com.photoselector.R.drawable.bg_btn_orange_press));
				tv_reward_88.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
			}
		}else if(i==3){
			if(isChecked[i]){
				isChecked[i]=false;
				uncheck();
			}else{
				isChecked[i]=true;
				points="88";
				tv_reward_10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_50.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
				tv_reward_88.setBackgroundDrawable(context.getResources().getDrawable(com.photoselector.R.drawable.bg_btn_orange_press));
			}
		}
	}
	
	/**
	 * Returns to the no-reward state, with points "0" and all four buttons gray; the isChecked
	 * flags are not touched here.
	 */
	private void uncheck(){
		points="0";
		tv_reward_10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
		tv_reward_20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
		tv_reward_50.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
		tv_reward_88.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_gray_normal));
	}

}
