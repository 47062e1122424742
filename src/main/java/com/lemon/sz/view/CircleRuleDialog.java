/*
 * Shows a full-screen dialog that loads a rules page into a WebView from the global domain plus a
 * fixed path. Only the confirm view is wired; tapping it dismisses the dialog. Whether back or an
 * outside tap can close the dialog follows the cancelable flag passed to the first constructor.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

public class CircleRuleDialog extends Dialog implements android.view.View.OnClickListener {
	TextView tv_title;
	TextView tv_cancel;
	TextView tv_confirm;
	TextView tv_content;
	WebView webview;
	Context context;
	

	/**
	 * Set before initView in the first constructor; the other constructors leave it at false, so
	 * their dialogs cannot be cancelled with back.
	 */
	boolean cancelable;
	
	String title;
	String content;
	String canceltext;
	String confirmtext;

	/**
	 * Consumes only the first back-key event, where the repeat count is 0, and lets all other keys
	 * through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {     
	    //监听Dialog中的返回键     
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   
	        	return true;
	        } else {     
	            return false; //默认返回 false     
	        }   
	    } 
	};
	
	private DialogOnClickInterface mDialogOnClickInterface;
	
	public CircleRuleDialog(Context context, boolean cancelabe, DialogOnClickInterface l, 
			String title, String content, String confirmtext) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		cancelable = cancelabe;
		this.mDialogOnClickInterface = l;
		this.title = title;
		this.content = content;
		this.canceltext = canceltext;
		this.confirmtext = confirmtext;
		initView(context);
	}

	public CircleRuleDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public CircleRuleDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.circle_rule_dialog, null);
		tv_title = (TextView) view.findViewById(android.support.design.R.id.title);
		tv_content = (TextView) view.findViewById(R.id.content);
		tv_confirm = (TextView) view.findViewById(R.id.bnConfirm);
		tv_confirm.setOnClickListener(this);
		webview = (WebView) view.findViewById(R.id.webview);
		setContentView(view);
		setCancelable(cancelable);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sizes the window from stored screen constants; if they are still 0 when the dialog is
		// built, the window gets a width and height of 0.
		lp.width = Constant.SCREEN_WIDTH;
		lp.height = Constant.SCREEN_HEIGHT;
		getWindow().setAttributes(lp);
		
		// An empty confirmtext keeps the label from the layout; any other value replaces it.
		if (!"".equals(confirmtext)) {
			tv_confirm.setText(confirmtext);
		}
	// The page address is the domain followed directly by the path, so the domain must end with a
	// slash.
	String temp = GlobalInfo.getInstance().getDomain();
    String url = String.valueOf(temp) + "H5/AppRules.aspx";
    
    webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnConfirm:
			CircleRuleDialog.this.dismiss();
			break;
		default:
			break;
		}
	}
}
