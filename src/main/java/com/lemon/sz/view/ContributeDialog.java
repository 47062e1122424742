/*
 * Shows a dialog from the contribute_dialog layout whose confirm button and cancel image both just
 * dismiss it, and touching outside also cancels it. Every constructor stores the context before
 * calling init, because init inflates the layout with mContext.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.LemonFood.R;

public class ContributeDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	private TextView msgTextView;
	Button btn_confirm;
	ImageView btn_cancel;
	/**
	 * Refers back to this dialog itself once init has run.
	 */
	Dialog dialog;
	
	public ContributeDialog(Context context) {
		super(context,R.style.myDialogTheme);
		this.mContext=context;
		init();
	}
	
	protected ContributeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext=context;
		init();
	}
	
	public ContributeDialog(Context context, int theme) {
		super(context, theme);
		this.mContext=context;
		init();
	}
	
	private void init(){
		View view=LayoutInflater.from(mContext).inflate(R.layout.contribute_dialog, null);
		setContentView(view);
		btn_confirm = (Button)view.findViewById(R.id.contribute_dialog_confirm);
		btn_confirm.setOnClickListener(this);
		btn_cancel = (ImageView)view.findViewById(R.id.contribute_dialog_cancel);
		btn_cancel.setOnClickListener(this);
		
		dialog = this;
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity rather than by id, and confirm does nothing more
		// than cancel.
		if(v == btn_confirm){
			dismiss();
		}else if(v == btn_cancel){
			dismiss();
		}
	}
	
}
