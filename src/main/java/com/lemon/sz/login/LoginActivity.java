/*
 * Runs a sign-in screen that offers three routes: phone plus password, phone plus SMS code, or a
 * Weibo, QQ or WeChat account. Clicks in widgetOnClick set the mode in TYPE and collect the input.
 * SMS SDK results come back through eventHandler into handler2, and third-party results come
 * through the platform listener into handleMessage. Every route ends in putData, which posts an
 * XML request on a worker thread and reports back through mHandler codes 0, 1, 4 and 5. Those
 * codes show a toast, finish with success, or open the binding or profile screens. The routes
 * share mutable fields (TYPE, phone, password, the platform ids, RETURNMESSAGE) that are written
 * on several threads and read by putData when its thread runs.
 */
package com.lemon.sz.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.mob.tools.utils.UIHandler;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own third-party platform listener and as the Handler.Callback that UIHandler
 * delivers those platform events to.
 */
public class LoginActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {
	ImageView iv_back;
	EditText et_phone;
	EditText et_password;
	TextView tv_retrieve_password;
	TextView tv_password;
	TextView tv_title;
	TextView tv_register;
	TextView tv_get_identifying_code;
	TextView tv_confirm;
	TextView tv_login_password;
	TextView tv_login_identifying_code;
	ImageView login_sina;
	ImageView login_qq;
	ImageView login_weixin;
	/**
	 * Lets onComplete forward only the first completion after each third-party tap; every platform
	 * button resets it to false.
	 */
	Boolean isSend = false;
	private LoadingDialog loadDialog;
	Boolean isCountrySupport = false;
	/**
	 * Set true once an SMS code is accepted or smart verification passes, so later confirm taps
	 * send a Login request instead of resubmitting the code; any failed SMS event clears it.
	 */
	Boolean isCodeTrue=false;
	String uid = "";
	String phone = "";
	String password = "";
	/**
	 * Text shown by mHandler case 0; both the worker thread in putData and the click code write it
	 * before posting that message.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Mode sent as TYPE by putData, which also uses it to pick the reply branch: LoginMobile for
	 * password, Login or LoginInsert for SMS code, and LoginSina, LoginQQ or LoginWeiXin for
	 * third-party sign-in.
	 */
	String TYPE = "LoginMobile";
	/**
	 * Holds the user id, avatar and nickname from the last completed platform; mHandler case 4
	 * forwards them to the binding screen.
	 */
	String id = "";
	String weixin_id = "";
	String qq_id = "";
	String sina_id = "";
	String headurl = "";
	String nickname = "";
	/**
	 * Returned as login_flag by finishSuccess; the value success also triggers the login
	 * broadcast.
	 */
	String flag = "";
	/**
	 * REQUESTCODE is used for the binding and profile screens, whose success result closes this
	 * screen as well; REQUESTCODE2 is used for the country picker, and RESULTCODE is the result
	 * this screen returns.
	 */
	public static int REQUESTCODE = 0;
	public static int REQUESTCODE2 = 2;
	public static int RESULTCODE = 1;
	// 获取国家列表
	ArrayList<HashMap<String, Object>> countries;
	/** 默认选择为中国 */
	String country_code = "86";
	String country = "中国大陆";

	/**
	 * Filled from the supported-countries event with each zone that has a rule, and compared with
	 * country_code when a country is picked.
	 */
	private List<String> countries_code; // 记录后台支持短信的国家代码

	/** 国家(地区)代码名称 */
	TextView tv_country;
	/** 电话前的国家(地区)代码 */
	TextView tv_country_code;
	LinearLayout lilyt_country;

	/**
	 * Created anew each time a code is requested (mHandler case 2), and cancelled early when smart
	 * verification passes.
	 */
	private TimeCount time;

	/** 友盟推送 */
	private PushAgent mPushAgent;

	/** 短信验证的回调，只在本页在前台时登记：SMSSDK 把结果发给每个登记的回调，注册、找回密码页也用 */
	private EventHandler eventHandler;

	/**
	 * The SMS SDK is initialised before getSupportedCountries is requested; that reply reaches
	 * handler2 through eventHandler, which onResume registers.
	 */
	@Override
	public void initData() {
		TYPE = "LoginMobile";
		SMSSDK.initSDK(this, Statics.MOBSMS_APPKEY, Statics.MOBSMS_APPSECRET);
		// Packs event, result and data into arg1, arg2 and obj and hands them to handler2, which
		// was created with the activity and updates the views.
		eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler2.sendMessage(msg);
			}
		};
		countries_code = new ArrayList<String>();
		SMSSDK.getSupportedCountries(); // 支持国家列表
		mPushAgent = PushAgent.getInstance(this);
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.login);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.login));
		tv_country = (TextView) findViewById(R.id.login_country);// 国家名称
		tv_country_code = (TextView) findViewById(R.id.login_country_code);// 国家代码
		tv_login_password = (TextView) findViewById(R.id.login_by_password);
		tv_login_password.setOnClickListener(this);

		tv_login_identifying_code = (TextView) findViewById(R.id.login_identifying_code);
		tv_login_identifying_code.setOnClickListener(this);
		lilyt_country = (LinearLayout) findViewById(R.id.login_country_lilyt);
		lilyt_country.setOnClickListener(this);

		tv_get_identifying_code = (TextView) findViewById(R.id.login_get_identifying_code);
		tv_get_identifying_code.setOnClickListener(this);

		tv_password = (TextView) findViewById(R.id.login_password_tv);
		tv_register = (TextView) findViewById(R.id.login_register);
		tv_register.setOnClickListener(this);
		tv_retrieve_password = (TextView) findViewById(R.id.login_retrieve_password);
		tv_retrieve_password.setOnClickListener(this);
		tv_confirm = (TextView) findViewById(R.id.login_confirm);
		tv_confirm.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.login_phone);
		et_password = (EditText) findViewById(R.id.login_password);

		login_sina = (ImageView) findViewById(R.id.login_sina);
		login_sina.setOnClickListener(this);
		login_qq = (ImageView) findViewById(R.id.login_qq);
		login_qq.setOnClickListener(this);
		login_weixin = (ImageView) findViewById(R.id.login_weixin);
		login_weixin.setOnClickListener(this);

		// Shows the default code as +86; the get-code branch later reads this text back into
		// country_code with the plus sign included.
		tv_country_code.setText("+" + country_code);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eventHandler);
		// 清空
		et_phone.setText("");
		et_password.setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	/**
	 * Dispatches clicks by comparing view identity. The two mode tabs only switch TYPE, the labels
	 * and the code button. Confirm reads TYPE to choose between password login, code submission,
	 * or SMS-code login after verification.
	 */
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		// The back arrow returns result code 2 with login_flag error, whereas the hardware back
		// key returns RESULTCODE through finishSuccess.
		if (v == iv_back) {
			intent.putExtra("login_flag", "error");
			setResult(2, intent);
			finish();
		} else if (v == tv_login_password) {
			TYPE = "LoginMobile";
			tv_login_password.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			tv_login_identifying_code.setTextColor(mContext.getResources()
					.getColor(R.color.tvcolor_light_gray_d5));
			tv_password.setText("登录密码");
			tv_get_identifying_code.setVisibility(View.GONE);
			et_password.setHint(mContext.getResources().getString(
					R.string.password_hint));
		} else if (v == tv_login_identifying_code) {
			TYPE = "Login";
			tv_login_password.setTextColor(mContext.getResources().getColor(
					R.color.tvcolor_light_gray_d5));
			tv_login_identifying_code.setTextColor(mContext.getResources()
					.getColor(com.photoselector.R.color.tvcolor_contnet));
			tv_password.setText("验证码");
			tv_get_identifying_code.setVisibility(View.VISIBLE);
			et_password.setHint(mContext.getResources().getString(
					R.string.identifying_code_hint));
		} else if (v == tv_get_identifying_code) {
			// country_code now holds the displayed text with its plus sign. The support flag is
			// raised here only for +86; any other code relies on the value set earlier in
			// onActivityResult or handler2.
			country_code = tv_country_code.getText().toString();
			if ("+86".equals(country_code)) {
				isCountrySupport = true;
			}
			phone = et_phone.getText().toString();
			if (!"".equals(phone)) {
				// 是否支持该国家手机用户
				if (isCountrySupport) {
					// The button stays unclickable while the countdown started by mHandler case 2
					// runs; the SMS request's outcome arrives in handler2.
					tv_get_identifying_code.setClickable(false);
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
		} else if (v == lilyt_country) {
			intent.putExtra("comefrom", "forgetpassword");
			intent.setClass(mContext, CountryListAvtivity.class);
			startActivityForResult(intent, REQUESTCODE2);
		}
		// 登录
		else if (v == login_sina) {
			// Each platform button shows the dialog, resets isSend, records the platform in TYPE,
			// then authorizes and requests the user profile. The outcome arrives in onComplete,
			// onError or onCancel.
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("登录中...");
			}
			loadDialog.show();
			isSend = false;
			TYPE = "LoginSina";
			Platform plat = ShareSDK
					.getPlatform(mContext, SinaWeibo.NAME);
			plat.setPlatformActionListener(this);
			plat.authorize();
			plat.showUser(null);

		} else if (v == login_qq) {
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("登录中...");
			}
			loadDialog.show();
			isSend = false;
			TYPE = "LoginQQ";
			Platform plat = ShareSDK.getPlatform(mContext, QQ.NAME);
			plat.setPlatformActionListener(this);
			plat.authorize();
			plat.showUser(null);
		} else if (v == login_weixin) {
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("登录中...");
			}
			loadDialog.show();
			isSend = false;
			TYPE = "LoginWeiXin";
			Platform plat = ShareSDK.getPlatform(mContext,
					Wechat.NAME);
			plat.setPlatformActionListener(this);
			plat.authorize();
			plat.showUser(null);
		}
		// 注册
		else if (v == tv_register) {
			Intent intent1 = new Intent(mContext, RegisterActivity.class);
			intent1.putExtra("comefrom", "register");
			startActivity(intent1);
		}
		// 找回密码
		else if (v == tv_retrieve_password) {
			Intent intent1 = new Intent(mContext, ForgetPasswordActivity.class);
			startActivity(intent1);
		}
		// 确定
		else if (v == tv_confirm) {
			// 手机号码和密码
			if ("LoginMobile".equals(TYPE)) {
				// In password mode both fields must be non-empty and a connection must be
				// available before putData starts; the keyboard is then hidden and the dialog
				// shown while the request runs.
				phone = et_phone.getText().toString();
				password = et_password.getText().toString();
				if ("".equals(phone) || "".equals(password)) {
					MyToast.makeText(mContext, "手机号和密码不为空", 2000).show();
				} else {
					if (Tools.checkConnection(mContext)) {
						putData();
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(tv_confirm.getWindowToken(),
								0);
						if (loadDialog == null) {
							loadDialog = new LoadingDialog(mContext);
							loadDialog.setMsg("登录中...");
						}

						loadDialog.show();
					} else {
						MyToast.makeText(mContext, "网络异常，请重试", 2000).show();
					}

				}
			} else {
				// SMS-code mode takes two steps. While isCodeTrue is false, a tap submits the
				// code, and handler2 on success switches TYPE to LoginInsert and calls putData
				// itself. Once isCodeTrue is set, taps send a Login request directly.
				phone = et_phone.getText().toString();
				String code = et_password.getText().toString();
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
						TYPE = "Login";
						putData();
						if (loadDialog == null) {
							loadDialog = new LoadingDialog(mContext);
							loadDialog.setMsg("登录中...");
						}
						loadDialog.show();
					} else {
						RETURNMESSAGE = "请输入手机号码！";
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

	/**
	 * Builds the request body from TYPE, phone, password and the three platform ids, then posts it
	 * on a new thread. Ids and password that were never set go out as empty strings. The fields
	 * are read when the thread runs.
	 */
	private void putData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "LoginUserInfo";
				StringBuffer content = new StringBuffer();
				content.append("<TYPE>" + TYPE + "</TYPE>");
				// Only phone and password are HTML-escaped; the platform ids are appended
				// unchanged.
				content.append("<MOBILE>" + TextUtils.htmlEncode(phone) + "</MOBILE>");
				content.append("<PWD>" + TextUtils.htmlEncode(password) + "</PWD>");
				content.append("<WEIXIN>" + weixin_id + "</WEIXIN>");
				content.append("<QQAPPID>" + qq_id + "</QQAPPID>");
				content.append("<SINAAPPID>" + sina_id + "</SINAAPPID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// 登录信息存入数据库
				if (result != null && !"".equals(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String RETURNVALUE = json.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE = json.get("RETURNMESSAGE")
									.toString();
							String USERID = json.get("USERID").toString();
							String MOBILE = json.get("MOBILE").toString();
							GlobalInfo
									.getInstance()
									.getSharePreferenceUtil()
									.commitString("uid",
											USERID);
							GlobalInfo.getInstance().getSharePreferenceUtil()
									.commitString("phone", MOBILE);
							GlobalInfo.getInstance().getSharePreferenceUtil()
									.commitString("password", password);
							Gson gson = new Gson();
							UserEntity user = new UserEntity();
							user = gson.fromJson(json.toString(),
									UserEntity.class);
							UserTable table = UserTable.getInstence(mContext);
							GlobalInfo.AccountInfo accountInfo = new GlobalInfo.AccountInfo();
							accountInfo.USERID = user.USERID;
							accountInfo.userEntity = user;
							GlobalInfo.getInstance().mAccountInfo = accountInfo;
							table.delete();
							table.insert(accountInfo.userEntity);

							mHandler.sendEmptyMessage(1);
						} else if ("1".equals(RETURNVALUE)) {
							if ("LoginMobile".equals(TYPE)) {
								RETURNMESSAGE = json.get("RETURNMESSAGE")
										.toString();
								mHandler.sendEmptyMessage(0);
							} else if ("Login".equals(TYPE)) {
								mHandler.sendEmptyMessage(5);
							} else {
								mHandler.sendEmptyMessage(4);
							}
						} else if ("2".equals(RETURNVALUE)) {
							RETURNMESSAGE = json.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(0);
						} else {
							RETURNMESSAGE = json.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Handles results on the main thread. Code 0 shows RETURNMESSAGE and hides the dialog, 1
	 * finishes with success, and 2 starts a 60-second countdown ticking every second. Code 4 opens
	 * registration in binding mode with the platform profile, and 5 opens the profile update
	 * screen with the phone. Codes 4 and 5 use REQUESTCODE, so a successful child result closes
	 * this screen in onActivityResult.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				break;
			case 1:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// The push alias is bound only when putData has set the global account info.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					updateStatus();
				}
				flag = "success";
				finishSuccess();
				break;
			case 2:
				time = new TimeCount(60000, 1000);
				time.start();
				break;
			case 4:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}

				intent = new Intent(mContext, RegisterActivity.class);
				intent.putExtra("comefrom", "binding");
				intent.putExtra("type", TYPE);
				intent.putExtra("id", id);
				intent.putExtra("nickname", nickname);
				intent.putExtra("headurl", headurl);
				startActivityForResult(intent, REQUESTCODE);
				break;
			case 5:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				phone = et_phone.getText().toString();
				intent = new Intent(mContext, UpDateUserInfoActivity.class);
				intent.putExtra("phone", phone);
				startActivityForResult(intent, REQUESTCODE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles SMS events forwarded by eventHandler. An accepted code submission starts a
	 * LoginInsert request, a smart-verified code request marks the code as accepted, and the
	 * supported-countries list fills countries_code.
	 */
	final Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			int event = msg.arg1;
			final int result = msg.arg2;
			final Object data = msg.obj;
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					isCodeTrue = true;
					TYPE = "LoginInsert";
					putData();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// For a code request, data is a Boolean that says whether smart verification
					// passed without an SMS code; if so, the countdown is stopped and the input
					// hint and button text are changed.
					boolean smart = (Boolean) data;
					if (smart) {
						isCodeTrue = true;
						// 通过智能验证
						Toast.makeText(getApplicationContext(),
								"智能验证通过，无需填写验证码", Toast.LENGTH_SHORT).show();
						time.cancel();
						et_password.setHint("无需填写验证码");
						et_password.setTextSize(10f);
						tv_get_identifying_code.setText("验证通过");
						tv_get_identifying_code.setClickable(true);
					}
					// 支持国家列表返回成功
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					countries = (ArrayList<HashMap<String, Object>>) data;
					for (HashMap<String, Object> country : countries) {
						String code = (String) country.get("zone");
						String rule = (String) country.get("rule");
						// An entry counts as supported only if it has both a zone and a rule; a
						// zone equal to the current country_code also raises isCountrySupport.
						if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(rule)) {
							countries_code.add(code);
							if (code.equals(country_code)) {
								isCountrySupport = true;
							}
						}
					}
				}
			} else {
				// On failure, data is cast to a Throwable whose message is parsed as JSON. A
				// positive status with a non-empty detail is shown as a toast, and any exception
				// while doing this is swallowed.
				isCodeTrue = false;
				try {
					((Throwable) data).printStackTrace();
					// 获取验证码错误
					JSONObject obj = new JSONObject(
							((Throwable) data).getMessage());
					final String des = obj.optString("detail");
					int status = obj.optInt("status");
					if (status > 0 && !TextUtils.isEmpty(des)) {
						Toast.makeText(getApplicationContext(), des,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Binds the user id as a push alias only when the push agent reports it is registered. The id
	 * comes from the in-memory account info, or from shared preferences when that is null. An
	 * empty id binds nothing, and exceptions are only printed.
	 */
	private void updateStatus() {
		boolean registered = mPushAgent.isRegistered();
		try {
			if (registered) {
				if(GlobalInfo.getInstance().mAccountInfo!=null)
				{
					uid = GlobalInfo.getInstance().mAccountInfo.USERID
							+ "";
				}
				else
				{
					GlobalInfo.getInstance().setContext(mContext);
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				if(!"".equals(uid))
				{
					// The addAlias call runs in AddAliasTask's background method rather than on
					// the main thread, where updateStatus is called from mHandler.
					new AddAliasTask(uid, "prilalor").execute();
				}
					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE) {
			if (data == null || "".equals(data)) {
			} else {
				flag = data.getExtras().getString("login_flag");
				if ("success".equals(flag)) {
					finishSuccess();
				}
			}
		}else if (requestCode == REQUESTCODE2) {
			if (data != null) {
				country = data.getStringExtra("country");
				country_code = data.getStringExtra("country_code");
				tv_country.setText(country);
				tv_country_code.setText("+" + country_code);
				// Support is set true when the picked code appears in countries_code and false
				// when that list is empty; otherwise the flag keeps its current value.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			flag = "error";
			finishSuccess();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the action.broadcast.login broadcast only when flag is success, then in every case
	 * returns flag as login_flag with RESULTCODE and finishes.
	 */
	public void finishSuccess() {

		if ("success".equals(flag)) {
			Intent intent = new Intent();
			intent.setAction("action.broadcast.login");
			sendBroadcast(intent);
		}
		Intent intent = new Intent();
		intent.putExtra("login_flag", flag);
		setResult(RESULTCODE, intent);
		finish();
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (!isSend) {
			isSend = true;
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);

		}

	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			id = plat.getDb().getUserId();
			headurl = plat.getDb().getUserIcon();
			nickname = plat.getDb().getUserName();
			if ("LoginWeiXin".equals(TYPE)) {
				weixin_id = id;
			} else if ("LoginQQ".equals(TYPE)) {
				qq_id = id;
			} else if ("LoginSina".equals(TYPE)) {
				sina_id = id;
			}
			text = plat.getName() + " completed at " + text
					+ plat.getDb().getUserName() + id;
			putData();
		}
			break;
		case 2: {
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			text = plat.getName() + " caught error at " + text;
		}
			break;
		case 3: {
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			text = plat.getName() + " canceled at " + text;
		}
			break;
		}
		return false;
	}

	/**
	 * Maps a Platform action constant to its name, or UNKNOWN for any other value.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * Binds alias under aliasType with the push agent on a background thread; an exception is
	 * printed and reported as false.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;

		public AddAliasTask(String aliasString,
				String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Boolean.TRUE.equals(result);
		}
	}

	/**
	 * Runs the resend countdown on the code button. Each tick keeps the button unclickable and
	 * shows the whole seconds left; when it finishes, the button is re-enabled with a retry label.
	 * With 60000 ms and a 1000 ms interval, a tick with 42500 ms left shows 42, because integer
	 * division drops the fraction.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_get_identifying_code.setText("重新验证");
			tv_get_identifying_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_get_identifying_code.setClickable(false);
			tv_get_identifying_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
