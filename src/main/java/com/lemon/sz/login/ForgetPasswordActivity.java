/*
 * Drives a password-reset screen: the user picks a country, enters a phone number, requests an SMS
 * code, then submits the code and a new password. SMS SDK events are repackaged as Messages and
 * handed to handleMessage, which records whether the code was verified (isCodeTrue) and which zone
 * codes are supported. Once the code is accepted, putdata checks the fields and postData sends the
 * update through Volley. onResponse saves the phone and password and closes the screen on success.
 * mHandler shows toasts from RETURNMESSAGE and starts the resend countdown, so RETURNMESSAGE must
 * be set before message 0 or 1 is sent.
 */
package com.lemon.sz.login;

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
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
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

public class ForgetPasswordActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener, Handler.Callback {
	TextView tv_title;
	ImageView iv_back;
	LinearLayout lilyt_country;
	EditText et_phone;
	EditText et_identifying_code;
	EditText et_password;
	TextView tv_get_identifying_code;
	TextView tv_confirm;
	String phone = "";
	String code = "";
	String password = "";
	/**
	 * Set just before each what 0 or 1 message is sent to mHandler, and also filled from the
	 * server reply in onResponse.
	 */
	String RETURNMESSAGE = "";// 提示信息

	ArrayList<HashMap<String, Object>> countries;
	/**
	 * Zone codes from the supported-country reply. The list is filled in handleMessage and
	 * searched in onActivityResult, and it is allocated in initData before the country request is
	 * made so the reply can append to it.
	 */
	private List<String> countries_code;
	private TimeCount time;
	private EventHandler eventHandler;

	String country_code = "86";

	// 预设国家，如果没有跳转去获取国家选项，默认为中国大陆
	String country = "中国大陆";

	// 是否已经发送验证码 60秒内
	Boolean isSend = false;
	/**
	 * Set true in initWidget for the default region, by a "+86" label when a code is requested, or
	 * when a picked zone appears in countries_code.
	 */
	Boolean isCountrySupport = false;// 判断是否支持该国家地区的手机号码
	TextView tv_country, tv_country_code;// 显示国家型号
	/**
	 * Once true, a confirm click skips resubmitting the code and goes straight to putdata; any
	 * failed SDK callback clears it again.
	 */
	Boolean isCodeTrue = false;// 是否验证码输入正确，默认为false

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the SDK event and arg2 its result, as packed by afterEvent in initData; obj
		// is the payload: a Boolean, a country list or, on failure, a Throwable.
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;

		if (result == -1) {
			// 提交验证码回调
			if (event == 3) {
				isCodeTrue = true;
				// A code submitted from the confirm click lands here, so the password update
				// follows without a second tap.
				putdata();
			} else if (event == 2) {
				// 智能验证回调
				boolean smart = (Boolean) data;
				if (smart) {
					// 通过智能验证，无需填写验证码
					isCodeTrue = true;
					Toast.makeText(getApplicationContext(), "智能验证通过，无需填写验证码", Toast.LENGTH_SHORT).show();
					// time exists only after mHandler has handled what 2, so this relies on a code
					// request having started the countdown.
					time.cancel();
					et_identifying_code.setHint("无需填写验证码");
					et_identifying_code.setTextSize(10);
					tv_get_identifying_code.setText("验证通过");
					tv_get_identifying_code.setClickable(true);// 可点击
				}
			} else if (event == 1) {
				// 获取支持的国家列表回调
				countries = (ArrayList<HashMap<String, Object>>) data;

				// Entries lacking a zone or a rule are skipped. Every other zone is recorded, and
				// one equal to the current country_code (for example "86" before any pick) marks
				// the country as supported.
				for (HashMap<String, Object> country : countries) {
					String code = (String) country.get("zone");
					String rule = (String) country.get("rule");
					if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
						continue;
					}
					countries_code.add(code);
					if (code.equals(country_code)) {
						isCountrySupport = true;
					}

				}

			}
		} else {
			// Any non-success result clears the verified flag, so the next confirm submits the
			// code again.
			isCodeTrue = false;
			// 回调失败处理
			try {
				((Throwable) data).printStackTrace();

				// 服务器返回的信息
				JSONObject object = new JSONObject(((Throwable) data)
						.getMessage());
				// The Throwable's message is parsed as JSON. A positive status with a detail text
				// is shown as a toast; anything that fails to parse is dropped by the empty catch.
				String des = object.optString("detail");
				int status = object.optInt("status");
				if (status > 0 && !TextUtils.isEmpty(des)) {
					Toast.makeText(getApplicationContext(), des, 0).show();
					return false;
				}
			} catch (Exception e) {

			}
		}
		return false;
	}

	/**
	 * Runs UI work posted from clicks and replies. what 0 shows RETURNMESSAGE, 1 shows it and
	 * closes the screen after a successful reset, and 2 starts a 60-second countdown that ticks
	 * once per second.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				finish();
				break;
			case 2:
				time = new TimeCount(60000, 1000);
				time.start();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initData() {
		// 启动短信验证sdk
		SMSSDK.initSDK(this, Statics.MOBSMS_APPKEY, Statics.MOBSMS_APPSECRET);
		// Passing this activity as the Callback routes every SDK event into handleMessage on the
		// thread that runs initData.
		final Handler handler = new Handler(this);
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};

		// Registration must come before getSupportedCountries so that its event 1 reply reaches
		// handleMessage.
		SMSSDK.registerEventHandler(eventHandler);// 注册短信回调
		countries_code = new ArrayList<String>();
		SMSSDK.getSupportedCountries();// 获取支持的国家列表

	}

	@Override
	public void initWidget() {
		setContentView(R.layout.forgetpassword);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(
				R.string.retrieve_password));

		tv_get_identifying_code = (TextView) findViewById(R.id.forgetpassword_get_identifying_code);
		tv_get_identifying_code.setOnClickListener(this);

		tv_confirm = (TextView) findViewById(R.id.forgetpassword_confirm);
		tv_confirm.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.forgetpassword_phone);
		et_identifying_code = (EditText) findViewById(R.id.forgetpassword_identifying_code);
		et_password = (EditText) findViewById(R.id.forgetpassword_password);
		lilyt_country = (LinearLayout) findViewById(R.id.forgetpassword_country_lilyt);
		lilyt_country.setOnClickListener(this);
		tv_country = (TextView) findViewById(R.id.forgetpassword_country);
		tv_country_code = (TextView) findViewById(R.id.forgetpassword_country_code);

		tv_country.setText(country);
		tv_country_code.setText("+" + country_code);

		// The default region counts as supported even before the country list arrives.
		isCountrySupport = true;

	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if (v == iv_back) {
			finish();
		} else if (v == lilyt_country) {
			// 选择国家
			intent.putExtra("comefrom", "forgetpassword");
			intent.setClass(mContext, CountryListAvtivity.class);
			// onActivityResult matches request code 1 to read the chosen country and code.
			startActivityForResult(intent, 1);
		} else if (v == tv_get_identifying_code) {
			// 获取验证码

			country_code = tv_country_code.getText().toString();// 获取国家代码
			if ("+86".equals(country_code)) {
				isCountrySupport = true;
			}
			phone = et_phone.getText().toString();
			if (!"".equals(phone)) {
				if (isCountrySupport == true) {
					// 一分钟倒计时
					tv_get_identifying_code.setClickable(false);
					// The button is disabled first. The countdown started through mHandler keeps
					// it disabled and enables it again in onFinish.
					SMSSDK.getVerificationCode(country_code, phone);

					mHandler.sendEmptyMessage(2);

				} else {
					RETURNMESSAGE = "对不起！暂时不支持该国家/地区手机号码";
					mHandler.sendEmptyMessage(0);
				}

			} else {
				RETURNMESSAGE = "请输入手机号码！";
				mHandler.sendEmptyMessage(0);
			}

		} else if (v == tv_confirm) {
			// 确认要修改的密码
			password = et_password.getText().toString();
			phone = et_phone.getText().toString();
			code = et_identifying_code.getText().toString();
			// Before verification, a confirm click only submits the code, and the event 3 reply
			// then calls putdata. After verification it goes straight to putdata when a phone
			// number is present.
			if (!isCodeTrue) {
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
				if (!"".equals(phone)) {
					putdata();
				} else {
					RETURNMESSAGE = "请输入手机号码！";
					mHandler.sendEmptyMessage(0);
				}

			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker result is handled, and a null Intent keeps the previous country.
		if (requestCode == 1) {
			// 回调

			if (data != null) {
				country = data.getStringExtra("country");
				country_code = data.getStringExtra("country_code");

				tv_country.setText(country);
				tv_country_code.setText("+" + country_code);

				// The picked code counts as supported if it matches any recorded zone; an empty
				// list marks it unsupported.
				if (countries_code.size() > 0) {
					for (int i = 0; i < countries_code.size(); i++) {
						if (countries_code.get(i).equals(country_code)) {
							isCountrySupport = true;
						}
					}
				} else {
					isCountrySupport = false;
				}

			}

		}
	}

	/**
	 * Checks the fields before the server call: it needs a non-empty phone and password and a
	 * verified code, and otherwise sets a prompt and sends what 0. Phone and password come from
	 * the last confirm click; only the code is read again here.
	 */
	public void putdata() {

		code = et_identifying_code.getText().toString();
		if (!"".equals(phone) && !"".equals(password)) {
			if (isCodeTrue) {
				postData();
			} else {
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

	private void postData() {
		// A relative path. This activity is passed as both the success and error listener, so
		// results land in onResponse or onErrorResponse.
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> mapPostData = new HashMap<String, String>();
		mapPostData.put("TYPE", "InsertUser");
		mapPostData.put("OperateType", "UpdatePwd");
		mapPostData.put("MOBILE", phone);
		mapPostData.put("CODE", code);
		mapPostData.put("PWD", password);
		VolleyPostJsonInfo.volleyPostRequest(mContext,
				1, url, mapPostData,
				this,
				this);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parse result is only logged and shown as a toast; otherwise a RETURNVALUE
			// of "0" means success.
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				RETURNMESSAGE = response.getString("RETURNMESSAGE");
				if ("0".equals(RETURNVALUE)) {
					// On success the new credentials are saved to shared preferences before what 1
					// shows the server message and finishes the activity.
					GlobalInfo.getInstance().getSharePreferenceUtil()
							.commitString("phone", phone);
					GlobalInfo.getInstance().getSharePreferenceUtil()
							.commitString("password", password);

					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}
	}

	// 继承 CountDownTimer 计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button is enabled again with a retry label.
			tv_get_identifying_code.setText("重新验证");
			tv_get_identifying_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_get_identifying_code.setClickable(false);
			// Shows whole seconds left through integer division; for example, 59999 ms left shows
			// as 59.
			tv_get_identifying_code.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// Network errors are only printed and shown as a toast; RETURNMESSAGE and the form stay
		// unchanged.
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销本页的短信回调接口（登录页的还要用）
		SMSSDK.unregisterEventHandler(eventHandler);
	}
}
