/*
 * Lets the user change the login password. All three fields must be filled, the old password must
 * match the "password" value kept in shared preferences, and the new and confirm fields must
 * match. Only then is the new password posted through Volley, with this activity acting as both
 * the success and the error listener. A RETURNVALUE of "0" in the reply saves the new password
 * locally and closes the screen through mHandler. Local validation errors go through the same
 * handler to show a toast without closing.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.login.ForgetPasswordActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements
		Response.Listener<JSONObject>,Response.ErrorListener {
	ImageView iv_back;
	TextView tv_title;
	TextView tv_forgetpassword,tv_confirm;
	EditText et_old_password,et_new_password,et_confirm_password;
	
	String old_password = "";
	String new_password = "";
	String confirm_password = "";
	String RETURNMESSAGE = "";


	@Override
	public void initData() {
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.updatapassword);
		
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.update_password));
		tv_forgetpassword = (TextView) findViewById(R.id.updatapassword_forgetpassword);
		tv_forgetpassword.setOnClickListener(this);
		tv_confirm = (TextView) findViewById(R.id.updatapassword_keep);
		tv_confirm.setOnClickListener(this);
		et_old_password = (EditText) findViewById(R.id.updatapassword_old_password);
		et_new_password = (EditText) findViewById(R.id.updatapassword_new_password);
		et_confirm_password = (EditText) findViewById(R.id.updatapassword_confirm_password);
	}

	@Override
	public void widgetOnClick(View v) {
		if(v==iv_back)
		{
			finish();
		}else if(v==tv_forgetpassword){
			Intent intent = new Intent(mContext,ForgetPasswordActivity.class);
			startActivity(intent);
		}else if (v==tv_confirm)
		{
			old_password = et_old_password.getText().toString();
			new_password = et_new_password.getText().toString();
			confirm_password = et_confirm_password.getText().toString();
			// Any empty field stops the flow before the old password is checked.
			if(("".equals(old_password))||("".equals(new_password))||("".equals(confirm_password))) 
			{
				RETURNMESSAGE = "请将信息填写完整!";
				mHandler.sendEmptyMessage(0);
			}else {
				// The old password is checked against the copy stored on the device, not against
				// the server.
				String password = GlobalInfo.getInstance().getSharePreferenceUtil().getString("password", "");
				if(old_password.equals(password))
				{
					if(new_password.equals(confirm_password))
					{
						//修改密码
						postData();
					}else {
						RETURNMESSAGE = "新密码不一致!";
						mHandler.sendEmptyMessage(0);
					}
				}else {
					RETURNMESSAGE = "旧密码不正确!";
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Message 0 shows RETURNMESSAGE and keeps the screen open. Message 1 shows it and then closes
	 * the screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void postData() {
			// Uses the "uid" preference first and falls back to the in-memory account id. The id
			// stays empty if neither is present.
			String USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
			if("".equals(USERID)){
				if(GlobalInfo.getInstance().mAccountInfo!=null) 
				{
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
			}
			String url = "Ajax/MobileFile.ashx";

			Map<String, String> params = new HashMap<String, String>();
			params.put("TYPE", "InsertUser");
			params.put("OperateType", "GetPwd");
			params.put("USERID", USERID);
			params.put("PWD",new_password);
			
			// Passing this twice routes success to onResponse and failure to onErrorResponse.
			VolleyPostJsonInfo.volleyPostRequest(mContext,
					1, url, params, this,
					this);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}

	@Override
	public void onResponse(JSONObject response) {
		System.out.println("返回数据"+response);
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero result from the parser is only logged and toasted, with no handler
			// message, so the screen stays open.
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				RETURNMESSAGE = response.getString("RETURNMESSAGE");
				if ("0".equals(RETURNVALUE)) {
					// Saved before closing so that a later old-password check on this screen
					// compares against the new value.
					GlobalInfo.getInstance().getSharePreferenceUtil().commitString("password", new_password);
					mHandler.sendEmptyMessage(1);
				}else {
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}
	}
}
