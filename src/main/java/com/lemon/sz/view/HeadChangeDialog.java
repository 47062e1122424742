/*
 * Offers two avatar sources, camera and gallery, in a full-width dialog whose two icons slide in
 * from the top one after the other. A tap on either icon reports "photo" or "dcim" to the listener
 * and leaves the dialog open. A tap on the background or on cancel plays the reverse slide-out and
 * dismisses only when it ends, so closing runs through doAnimation rather than dismiss directly.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class HeadChangeDialog extends Dialog implements android.view.View.OnClickListener {

	private ImageView mPhoto;
	private ImageView mDcim;
	private TextView mCancel;
	LinearLayout lilyt_bg;
	
	private DialogOnClickInterface mDialogOnClickInterface;
	Context context;

	public HeadChangeDialog(Context context, DialogOnClickInterface l) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = l;
		this.context = context;
		initView(context);
	}

	public HeadChangeDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public HeadChangeDialog(Context context) {
		super(context);
		initView(context);
	}

	protected HeadChangeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.head_change_view, null);
		setContentView(view);
		lilyt_bg = (LinearLayout) view.findViewById(R.id.head_change_view_lilyt);
		mPhoto = (ImageView) view.findViewById(R.id.head_change_view_photo);
		mDcim = (ImageView) view.findViewById(R.id.head_change_view_dcim);
		mCancel = (TextView) view.findViewById(R.id.head_change_view_cancel);
		lilyt_bg.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mDcim.setOnClickListener(this);
		Window window = getWindow();		
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Prefers the stored screen width; 0 means it has not been set, so the width is measured
		// from the context instead.
		if (Constant.SCREEN_WIDTH != 0) {
			lp.width = Constant.SCREEN_WIDTH;
		}else{
			lp.width = Tools.getScreenWidth(context);
		}
		getWindow().setAttributes(lp);
		// Started while the dialog is being built, before it is shown, so the icons animate as the
		// dialog first appears.
		doAnimation("start");
	}

	private void doAnimation(String type) {
		if ("start".equals(type)) {
			Animation animation_in = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
			mPhoto.startAnimation(animation_in);
			Animation animation_in2 = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
			// Delays the second icon by 200 ms so the two slide in one after the other rather than
			// together.
			animation_in2.setStartOffset(200);
			mDcim.startAnimation(animation_in2);
			
		}else{
			Animation animation_out = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
			mPhoto.startAnimation(animation_out);
			Animation animation_out2 = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
			animation_out2.setStartOffset(200);
			mDcim.startAnimation(animation_out2);
			
			// Dismisses when the first icon's animation ends; the second starts 200 ms later, so
			// the dialog closes before that one finishes.
			animation_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					HeadChangeDialog.this.dismiss();
				}
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The background and cancel both close through the exit animation rather than dismissing
		// at once.
		case R.id.head_change_view_lilyt:
			doAnimation("end");
			break;
		case R.id.head_change_view_photo:
			mDialogOnClickInterface.onConfirmClick("photo");
			break;
		case R.id.head_change_view_dcim:
			mDialogOnClickInterface.onConfirmClick("dcim");
			break;
		case R.id.head_change_view_cancel:
			doAnimation("end");
			break;
		default:
			break;
		}
	}
}
