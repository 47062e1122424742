package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

/**
 * A message from the server with a single confirm button. Confirm closes the dialog and then tells
 * the listener "yes".
 */
public class TipsDialog2 extends Dialog implements View.OnClickListener {
	private DialogOnClickInterface mDialogOnClickInterface;

	/**
	 * Only the confirm button is wired, so the listener always gets "yes" from this dialog.
	 */
	public TipsDialog2(Context context, DialogOnClickInterface ittface, String message) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = ittface;
		View v = LayoutInflater.from(context).inflate(R.layout.view_alert_dlg, null);
		((TextView) v.findViewById(R.id.title)).setText("提示");
		((TextView) v.findViewById(R.id.content)).setText(message);
		// The cancel button is hidden, which leaves confirm as the only button the layout offers.
		v.findViewById(R.id.bnCancel).setVisibility(View.GONE);
		TextView tv_confirm = (TextView) v.findViewById(R.id.bnConfirm);
		tv_confirm.setText("确定");
		tv_confirm.setOnClickListener(this);
		setContentView(v);

		// The layout dims the whole screen around its box, as in TipsDialog3.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = Tools.getScreenWidth(context);
		lp.height = Tools.getScreenHeight(context);
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the callback means a listener that opens another dialog or closes the
		// screen finds this one already gone.
		dismiss();
		mDialogOnClickInterface.onConfirmClick("yes");
	}
}
