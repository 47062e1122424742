/*
 * Lets the user change the phone number on their account. The user picks a country, requests an
 * SMS code through SMSSDK, then confirms with the code and their login password, and the new
 * number is posted to the server. SMSSDK callbacks are forwarded as Messages to handleMessage,
 * which records a passed verification and then calls putdata, which calls postData. onResponse
 * stores the new number locally and has mHandler close the screen with result 1. The flags
 * isCodeTrue, isCountrySupport and verifiedPhone are shared between the click handler and the SMS
 * callbacks.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.login.CountryListAvtivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity implements  Response.Listener<JSONObject>,Response.ErrorListener,Handler.Callback{
	ImageView iv_back;
	TextView tv_title;
	TextView tv_get_identifying_code;
	TextView tv_confirm;
	EditText et_phone;
	EditText et_identifying_code;
	EditText et_password;
	TextView tv_country;
	TextView tv_country_code;
	LinearLayout lilyt_country;
	String phone="";
	String code="";
	String password="";
	String RETURNMESSAGE="";
	/**
	 * Starts as bare digits, but the code request and putdata overwrite it with the label text
	 * such as "+86", while onActivityResult sets it back to the bare digits from the picker.
	 */
	String country_code="86";
	String country="中国大陆";
	ArrayList<HashMap<String,Object>> countries;
	private List<String> countries_code;
	Boolean isSend = false;
	/**
	 * Cleared only in onActivityResult, when no supported-country list has arrived yet.
	 */
	Boolean isCountrySupport=false;
	Boolean isCodeTrue=false;
	/**
	 * Holds the number that last passed verification. Confirm skips resubmitting the code only
	 * while the entered phone still equals it.
	 */
	private String verifiedPhone="";
	private TimeCount time;
	/**
	 * Message codes are 0 to toast RETURNMESSAGE, 1 to toast it and finish with result 1, and 2 to
	 * start the resend countdown. RETURNMESSAGE must be set before sending 0 or 1.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:		
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				Intent intent=new Intent();
				setResult(1, intent);
				finish();
				break;
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			case 2:
				// Counts down 60 seconds in 1-second ticks. The smart-verification branch of
				// handleMessage cancels this timer, so it depends on this message having been
				// handled after the code request.
				time = new TimeCount(60000, 1000);
				// 构造CountDwonTimer对象
				time.start();
				break;
			default:
				break;
			}
		}	
	};
	@Override
	public void initData() {
		// SDK events are wrapped in Messages and posted to a Handler whose callback is this
		// activity's handleMessage(Message).
		SMSSDK.initSDK(this, Statics.MOBSMS_APPKEY, Statics.MOBSMS_APPSECRET);
		// 创建EventHandler对象
		Handler handler = new Handler(this);
		EventHandler eh = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
		countries_code=new ArrayList<String>();
		// The answer comes back as EVENT_GET_SUPPORTED_COUNTRIES and fills countries_code.
		SMSSDK.getSupportedCountries();
	}
	@Override
	public void initWidget() {
		setContentView(R.layout.updataphone);
		iv_back=(ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.update_phone));
		tv_get_identifying_code=(TextView)findViewById(R.id.updataphone_get_identifying_code);
		tv_get_identifying_code.setOnClickListener(this);
		tv_confirm=(TextView)findViewById(R.id.updataphone_confirm);
		tv_confirm.setOnClickListener(this);
		et_phone=(EditText)findViewById(R.id.updataphone_phone);
		et_identifying_code=(EditText)findViewById(R.id.updataphone_identifying_code);
		et_password=(EditText)findViewById(R.id.updataphone_password);
		lilyt_country=(LinearLayout)findViewById(R.id.updataphone_country_lilyt);
		lilyt_country.setOnClickListener(this);
		tv_country=(TextView)findViewById(R.id.updataphone_country);
		tv_country_code=(TextView)findViewById(R.id.updataphone_country_code);
		tv_country.setText(country);
		tv_country_code.setText("+"+country_code);
		// The default country is mainland China with code 86, so requesting a code is allowed
		// before any country is picked.
		isCountrySupport=true;
	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent=new Intent();
		if(v==iv_back){
			this.finish();
		}else if(v==lilyt_country){
			intent.putExtra("comefrom", "forgetpassword");
			intent.setClass(mContext, CountryListAvtivity.class);
			// The picked country and code come back in onActivityResult under request code 1.
			startActivityForResult(intent, 1);
		}else if(v==tv_get_identifying_code){
			// 获取验证码
			country_code = tv_country_code.getText().toString();
			// "+86" is always accepted; any other code keeps whatever the flag held before.
			if("+86".equals(country_code)){
				isCountrySupport=true;
			}
			phone = et_phone.getText().toString();
			if (!"".equals(phone)) {
				if (isCountrySupport) {
					// The countdown keeps the button disabled on every tick and enables it again
					// in onFinish.
					tv_get_identifying_code.setClickable(false);
					SMSSDK.getVerificationCode(country_code, phone);
					mHandler.sendEmptyMessage(2);
				}else {
					RETURNMESSAGE = "对不起！暂时不支持该国家/地区手机号码";
					mHandler.sendEmptyMessage(0);
				}
			}else {
				RETURNMESSAGE = "请输入手机号码！";
				mHandler.sendEmptyMessage(0);
			}		
		}else if(v==tv_confirm){
			// 验证码提交到Sever
			password = et_password.getText().toString();
			phone = et_phone.getText().toString();
			code = et_identifying_code.getText().toString();
			// The entered password must equal the stored "password". If this phone has not yet
			// been verified, the code goes to SMSSDK, whose success callback calls putdata.
			// Otherwise putdata runs at once.
			if(!"".equals(password)){
				String password2 = GlobalInfo.getInstance()
						.getSharePreferenceUtil().getString("password", "");
				if(password2.equals(password)){
					// Example: 13800000000 is verified, then the field is edited to 13900000000.
					// verifiedPhone no longer matches, so the code is submitted again.
					if (!isCodeTrue || !phone.equals(verifiedPhone)) {
						if (!"".equals(phone) && !"".equals(code)) {
							SMSSDK.submitVerificationCode(country_code, phone, code);
						} else {
							if ("".equals(phone)) {
								RETURNMESSAGE = "请输入手机号码！";
								mHandler.sendEmptyMessage(0);
							} else if ("".equals(code)) {
								RETURNMESSAGE = "输入验证码!";
								mHandler.sendEmptyMessage(0);
							}
						}
					} else {
						if ("".equals(phone)) {
							RETURNMESSAGE = "请输入手机号码！";
							mHandler.sendEmptyMessage(0);
						} else {
							putdata();
						}
					}
				}else{
					RETURNMESSAGE = "登录密码错误，请重试！";
					mHandler.sendEmptyMessage(0);
				}
			}else {
				RETURNMESSAGE = "请输入登录密码！";
				mHandler.sendEmptyMessage(0);
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(data!=null){
				country=data.getStringExtra("country");
				country_code=data.getStringExtra("country_code");
				tv_country.setText(country);
				tv_country_code.setText("+"+country_code);

				// A matching code sets the flag. A non-matching code leaves it at its previous
				// value. An empty list, meaning no countries have been received yet, clears it.
				if(countries_code.size()>0){
					for(int i=0;i<countries_code.size();i++){
						if(countries_code.get(i).equals(country_code)){
							isCountrySupport=true;
						}
					}
				}else{
					isCountrySupport=false;
				}
			}
			break;
		default:
			break;

		}
	}
	public void putdata(){
		// Reads the code from the label again, so the value posted carries the "+" prefix.
		country_code = tv_country_code.getText().toString();
		code = et_identifying_code.getText().toString();
		if (!"".equals(phone) && !"".equals(password)) {
			// isCodeTrue is set only by a successful SMSSDK verification and cleared by any failed
			// SDK event.
			if(isCodeTrue){
				postData();
			}else{
				RETURNMESSAGE = "输入验证码不正确！";
				mHandler.sendEmptyMessage(0);
			}
		} else {
			if ("".equals(phone)) {
				RETURNMESSAGE = "请输入手机号码！";
				mHandler.sendEmptyMessage(0);
			} else if ("".equals(password)) {
				RETURNMESSAGE = "请输入密码！";
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (result == SMSSDK.RESULT_COMPLETE) {
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				// 验证成功
				isCodeTrue=true;
				verifiedPhone=phone;
				putdata();		
			}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				// For a code request, the data is a Boolean. True means the number passed smart
				// verification, so no code needs to be typed.
				boolean smart = (Boolean) data;
				if (smart) {
					// 通过智能验证
					isCodeTrue=true;
					verifiedPhone=phone;
					MyToast.makeText(getApplicationContext(), "智能验证通过，无需填写验证码", 2000).show();
					time.cancel();
					et_identifying_code.setHint("无需填写验证码");
					et_identifying_code.setTextSize(10);
					tv_get_identifying_code.setText("验证通过");
					tv_get_identifying_code.setClickable(true);
				}
			} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
				// 返回支持发送验证码的国家列表
				countries = (ArrayList<HashMap<String, Object>>) data;
				// An entry counts only when both zone and rule are non-empty. A zone equal to the
				// current country_code marks the country as supported.
				for(HashMap<String, Object> hash:countries){
					String zone=(String) hash.get("zone");
					String rule=(String) hash.get("rule");
					if(!TextUtils.isEmpty(zone)&&!TextUtils.isEmpty(rule)){
						countries_code.add(zone);
						if(zone.equals(country_code)){
							isCountrySupport=true;
						}
					}
				}
			}
		} else {
			// Any failed event clears isCodeTrue, so the next confirm submits the code again. The
			// error message is read as JSON and its detail is toasted only when status is positive
			// and detail is non-empty.
			isCodeTrue=false;
			try {
				((Throwable) data).printStackTrace();
				JSONObject json = new JSONObject(((Throwable) data).getMessage());
				String des = json.optString("detail");
				int status = json.optInt("status");
				if (status > 0 && !TextUtils.isEmpty(des)) {
					MyToast.makeText(getApplicationContext(), des, 2000).show();
				}
			}catch (Exception e) {
				// 错误信息不是JSON时忽略
			}
		}
		// Returning false lets the Handler run its own handleMessage next, which adds nothing for
		// this plain Handler.
		return false;
	}
	/**
	 * Method name: postData 
	 * Method description：上传信息
	 */
	private void postData() {
		// Falls back to the account info held in memory when no uid is stored in preferences.
		String USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		if("".equals(USERID)){
			if(GlobalInfo.getInstance().mAccountInfo != null) {
				USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			}
		}
		
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertUser");
		params.put("OperateType", "UpdateMoible");
		params.put("USERID", USERID);
		params.put("MOBILE", phone);
		params.put("PWD", password);
		params.put("MOBILECODE", country_code);
		params.put("MOBILECOUNTRY",country);
		// Request id 1. This activity receives both the JSON reply and any network error.
		VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url, params, this, this);
	}
	
	@Override
	public void onResponse(JSONObject response) {
		try { 
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parse result is a transport-level failure, which is only logged and
			// toasted. Otherwise RETURNVALUE "0" means the server accepted the change.
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			}else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				RETURNMESSAGE = response.getString("RETURNMESSAGE");
				if("0".equals(RETURNVALUE)){
					// Stores the new number together with the password that was just checked
					// against the stored one. The cached user entity and its database row are then
					// updated with the new MOBILE.
					GlobalInfo.getInstance().getSharePreferenceUtil().commitString("phone", phone);
					GlobalInfo.getInstance().getSharePreferenceUtil().commitString("password", password);
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						if (GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
							GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE = phone;
							UserTable mUserTable = UserTable.getInstence(mContext);
							mUserTable.update(GlobalInfo.getInstance().mAccountInfo.userEntity, GlobalInfo.getInstance().mAccountInfo.USERID+"");
						}
					}
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(0);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		// Only a toast is shown. The entered fields and verification state stay as they were, so
		// confirm can be pressed again.
		LogDebug.toast(error.toString());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Removes every registered SMSSDK event handler, so no callback reaches this activity
		// after it is destroyed.
		SMSSDK.unregisterAllEventHandler();
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button so a new code can be requested.
			tv_get_identifying_code.setText("重新验证");
			tv_get_identifying_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
				tv_get_identifying_code.setClickable(false);       
				// Whole seconds left. For example, 59999 ms shows "59秒".
				tv_get_identifying_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
