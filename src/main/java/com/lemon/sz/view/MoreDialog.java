/*
 * Builds a full-width sheet pinned to the bottom of the screen with share targets, a second row of
 * collect, report and save-image actions, and a cancel button. Each tap is forwarded to a
 * DialogOnClickInterface as a short action string. The type string given at construction is read
 * twice. initView uses it to show, hide or swap the icons of the second row, and onClick uses it
 * again to decide whether the collect and report buttons mean delete. Only the three-argument
 * constructor stores a callback and a type.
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
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class MoreDialog extends Dialog implements View.OnClickListener {
	Context context;
	/**
	 * Compared with equals against string literals, so a null type matches no named branch and
	 * takes the final else in initView.
	 */
	String type;
	private ImageView iv_weixin_circle;
	private ImageView iv_weixin;
	private ImageView iv_qq;
	private ImageView iv_sina;
	private ImageView iv_report;
	private ImageView iv_collect;
	private ImageView iv_save_image;
	private TextView mCancel;
	private LinearLayout lilyt_save_image;
	private DialogOnClickInterface mDialogOnClickInterface;

	/**
	 * The callback, context and type must be assigned before initView runs, because initView reads
	 * the type field to lay out the second row.
	 */
	public MoreDialog(Context context, DialogOnClickInterface callback, String type) {
		super(context, R.style.myDialogTheme);
		mDialogOnClickInterface = callback;
		this.context = context;
		this.type = type;
		initView(context);
	}

	/**
	 * The callback and type stay null here, so initView hides the second action row.
	 */
	public MoreDialog(Context context, int theme) {
		super(context, theme);
		initView(context);

	}

	public MoreDialog(Context context) {
		super(context);
		initView(context);
	}

	protected MoreDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	private void initView(Context context) {

		// The layout is inflated with no parent, so its root layout parameters are dropped. The
		// width is applied afterwards through the window attributes instead.
		View view = LayoutInflater.from(context).inflate(R.layout.moredialog, null);
		lilyt_save_image = (LinearLayout) view.findViewById(R.id.moredialog_lilyt_save_image);
		iv_weixin_circle = (ImageView) view.findViewById(R.id.moredialog_weixin_circle);
		iv_weixin = (ImageView) view.findViewById(R.id.moredialog_weixin);
		iv_qq = (ImageView) view.findViewById(R.id.moredialog_qq);
		iv_sina = (ImageView) view.findViewById(R.id.moredialog_sina);
		iv_save_image = (ImageView) view.findViewById(R.id.moredialog_save_image);
		iv_report = (ImageView) view.findViewById(R.id.moredialog_report);
		iv_collect = (ImageView) view.findViewById(R.id.moredialog_collect);
		mCancel = (TextView) view.findViewById(R.id.moredialog_cancel);
      
		iv_weixin_circle.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		iv_save_image.setOnClickListener(this);
		iv_report.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		this.setContentView(view);

		// Bottom gravity plus a width equal to Tools.getScreenWidth makes the dialog a sheet
		// across the screen. setContentView must come first so the window already hosts the view.
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Tools.getScreenWidth(context);
		getWindow().setAttributes(lp);
		
		// GONE removes the whole second row and its space. INVISIBLE hides a single icon but keeps
		// its slot, so the remaining icons stay in place. For example, "circle" keeps report
		// visible with its report icon and blanks only save-image.
		if ("recommend".equals(type)) {
			lilyt_save_image.setVisibility(View.GONE);
		} else if ("recommend_collect".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.collect));
			iv_save_image.setVisibility(View.INVISIBLE);
			iv_report.setVisibility(View.INVISIBLE);
		} else if ("recommend_uncollect".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.unsubscribe));
			iv_save_image.setVisibility(View.INVISIBLE);
			iv_report.setVisibility(View.INVISIBLE);
		} else if ("circle".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_report.setVisibility(View.VISIBLE);
			iv_report.setImageDrawable(context.getResources().getDrawable(R.drawable.report));

			iv_save_image.setVisibility(View.INVISIBLE);
		} else if ("circle_mine".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_report.setVisibility(View.INVISIBLE);
			iv_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
			iv_save_image.setVisibility(View.INVISIBLE);
		} else if ("circle_collect".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.collect));
			iv_save_image.setVisibility(View.INVISIBLE);
		} else if ("circle_uncollect".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.unsubscribe));
			iv_save_image.setVisibility(View.INVISIBLE);
		} else if ("circle_2015".equals(type)) {
			lilyt_save_image.setVisibility(View.GONE);
		} else if ("invite".equals(type)) {
			lilyt_save_image.setVisibility(View.GONE);
		} else if ("topic".equals(type)) {
			lilyt_save_image.setVisibility(View.GONE);
		} else if ("panicbuy".equals(type)) {
			lilyt_save_image.setVisibility(View.GONE);
		} else if ("question".equals(type)) {
			lilyt_save_image.setVisibility(View.GONE);
		} else if("question_mine".equals(type)) {
			lilyt_save_image.setVisibility(View.VISIBLE);
			iv_collect.setVisibility(View.VISIBLE);
			iv_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
			iv_report.setVisibility(View.INVISIBLE);
			iv_save_image.setVisibility(View.INVISIBLE);
		}else {
			lilyt_save_image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The share buttons each send a fixed string. None of the action buttons dismisses the
		// dialog, so closing it after an action is up to the callback.
		switch (v.getId()) {
		case R.id.moredialog_weixin_circle:
			mDialogOnClickInterface.onConfirmClick("share_weixin_circle");
			break;
		case R.id.moredialog_weixin:
			mDialogOnClickInterface.onConfirmClick("share_weixin");
			break;
		case R.id.moredialog_qq:
			mDialogOnClickInterface.onConfirmClick("share_qq");
			break;
		case R.id.moredialog_sina:
			mDialogOnClickInterface.onConfirmClick("share_sina");
			break;
		// Sends "delet" for the two "_mine" types, matching the delete icon set in initView. Every
		// other type sends "collect", whether the icon shows collect or unsubscribe, so the
		// receiver must know the current state itself.
		case R.id.moredialog_collect:
			if("circle_mine".equals(type))
			{
				mDialogOnClickInterface.onConfirmClick("delet");
			}else if("question_mine".equals(type))
			{
				mDialogOnClickInterface.onConfirmClick("delet");
			}else {
				mDialogOnClickInterface.onConfirmClick("collect");
			}
			
			break;
		// Sends "delet" when the type is "circle_mine" and "report" for every other type.
		case R.id.moredialog_report:
			if("circle_mine".equals(type))
			{
				mDialogOnClickInterface.onConfirmClick("delet");
			}else {
				mDialogOnClickInterface.onConfirmClick("report");
			}
			
			break;
		case R.id.moredialog_save_image:
			mDialogOnClickInterface.onConfirmClick("save_image");
			
			break;
		// Cancel is the only button whose tap closes the dialog here.
		case R.id.moredialog_cancel:
			dismiss();
			break;
		default:
			break;
		}

	}

}
