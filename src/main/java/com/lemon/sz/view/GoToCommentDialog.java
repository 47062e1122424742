/*
 * Asks the user whether to leave a rating; confirming closes the dialog and opens a store page
 * through an ACTION_VIEW intent, while cancelling just closes it. Both buttons share one click
 * handler that tells them apart by identity.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.prilalor.LemonFood.R;

public class GoToCommentDialog extends Dialog implements View.OnClickListener {

	
	Button btn_confirm;
	Button btn_cancel;
	
	Context context;
	
	public GoToCommentDialog(Context context) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		initView(context);
		
	}

	protected GoToCommentDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {

		View layout = LayoutInflater.from(context).inflate(
				R.layout.goto_comment, null);
		btn_confirm = (Button) layout.findViewById(R.id.goto_comment_confirm);
		btn_confirm.setOnClickListener(this);
		btn_cancel = (Button) layout.findViewById(R.id.goto_comment_cancel);
		btn_cancel.setOnClickListener(this);
		setContentView(layout);
		// Back and outside taps also close the dialog, with no call to openBrowser.
		setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		// Compares view references instead of ids, so only the two buttons found in initView
		// trigger anything.
		if (v == btn_confirm) {
			// Dismissing first keeps the dialog from staying on screen behind the browser.
			dismiss();
			openBrowser();
		}else if (v == btn_cancel) {
			dismiss();
		}
		
	}
	
	// Opens the app's store page for rating
	private void openBrowser(){
		String browserurl = "http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=mqq&actionFlag=0&params=pname%3Dcom.prilalor.LemonFood%26versioncode%3D111%26channelid%3D%26actionflag%3D0";
		Uri uri = Uri.parse(browserurl);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		// No new-task flag is added, so the stored context should be an Activity for startActivity
		// to succeed.
		context.startActivity(intent);
	}

}
