/*
 * Runs phone-number registration, or binds a social-login account to a phone number. The user
 * picks a country code, requests an SMS code through SMSSDK and submits it; once the SDK reports
 * success, the form is checked and posted to the server. SMSSDK callbacks are wrapped into
 * Messages and handled by handleMessage(Message), while mHandler turns numbered messages into
 * toasts, countdown starts, dialogs and avatar refreshes. Shared fields such as RETURNMESSAGE,
 * filePath and the verification flags carry state between these callbacks, so RETURNMESSAGE is set
 * before message 0 or 1 is sent. On success the returned user is stored in preferences, the
 * account singleton and the user table, and the activity finishes with a login_flag result.
 */
package com.lemon.sz.login;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.usercenter.RuleActivity;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyImageLoader;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.HeadChangeDialog;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.lemon.sz.showpicture.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Volley listener for the registration post and as the Handler.Callback that
 * receives forwarded SMSSDK events.
 */
public class RegisterActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener, Handler.Callback {

	private static final int CODE_DCIM = 21;

	private static final int CODE_PHOTO = 20;

	/**
	 * onActivityResult treats a result with this request code as the cropped avatar coming back.
	 */
	public static final int CODE_ZOOM = 22;

	/**
	 * Compared with the HeadChangeDialog result: PHOTO_FLAG opens the camera, and any other result
	 * opens the gallery.
	 */
	public static final String DCIM_FLAG = "dcim";

	public static final String PHOTO_FLAG = "photo";

	ImageView iv_back, iv_head;

	TextView tv_country, tv_country_code, tv_title, tv_tips;

	EditText et_phone, et_identifying_code, et_password, et_nickname;

	TextView tv_get_identifying_code, tv_confirm, tv_agreement;

	LinearLayout lilyt_head, lilyt_country, lilyt_line, lilyt_pasword;

	ArrayList<HashMap<String, Object>> countries;

	private List<String> countries_code;

	private HeadChangeDialog mHeadChangeDialog;

	TipsDialog3 tipsDialog;

	/**
	 * Every avatar source writes the same head.jpg under this directory, so the latest pick
	 * overwrites earlier ones.
	 */
	private String head_dir = Statics.SD_DIR_HEAD;

	/**
	 * Holds either the camera output target or the picked gallery image; the crop step and its
	 * fallback decode both read it.
	 */
	private Uri fileUri;
	
	private TimeCount time;

	/** 短信验证的回调，关页时注销：SMSSDK 把结果发给每个登记的回调 */
	private EventHandler eventHandler;

	/**
	 * OperateType and CATEGORY start with the register values, and initData switches them in
	 * binding mode; country_code starts without a plus sign.
	 */
	String phone = "", code = "", nickname = "", sex = "", password = "",
			uid = "", flag = "", country_code = "86", country = "中国大陆",
			RETURNMESSAGE = "", filePath = "", CATEGORY = "0",
			OperateType = "Insert";

	/**
	 * Filled from intent extras only in binding mode; only the id that matches type is set, and
	 * the other ids are posted as empty strings.
	 */
	String comefrom = "", headurl = "", type = "", id = "", weixin_id = "",
			qq_id = "", sina_id = "";

	/**
	 * GREETING and PICTURE hold a profile the server returns for an already registered number;
	 * MOBILECODE and MOBILECOUNTRY are read from the country views in putdata.
	 */
	String GREETING = "", PICTURE = "", MOBILECODE = "", MOBILECOUNTRY = "";

	/**
	 * isCodeTrue is set by SMS verification, and isChangeHead only when a crop result yields a
	 * bitmap; register mode requires both.
	 */
	Boolean isSend = false, isCountrySupport = false, isCodeTrue = false,
			isChangeHead = false;
	/**
	 * The number that passed verification; the confirm click compares it with the current input
	 * before reusing isCodeTrue.
	 */
	private String verifiedPhone = "";

	/**
	 * Message codes: 0 toasts RETURNMESSAGE and re-enables the code button, 1 toasts and finishes
	 * with "success", 2 starts the 60 s countdown, 3 asks about the server profile, and 4 shows
	 * the downloaded avatar from filePath.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				tv_get_identifying_code.setClickable(true);
				break;
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				flag = "success";
				finishSuccess();
				break;
			case 2:
				// Each tick shows whole seconds left, e.g. 60000 ms remaining gives "60秒", until
				// onFinish relabels the button.
				time = new TimeCount(60000, 1000);
				time.start();// 开始计时
				break;
			case 3:
				// 弹出提示框，是否采用服务器返回的头像及昵称
				tipsDialog = new TipsDialog3(mContext, true,
						tipsDialogOnClick, "提示", "该手机已注册是否更换头像及昵称?",
						"不更换", "更换");
				tipsDialog.show();
				break;
			case 4:
				// If the saved file cannot be decoded, filePath is cleared so postData sends the
				// plain request instead of a multipart upload.
				Bitmap bm = BitmapUtil.featBitmap(filePath, 100);
				if (bm != null) {
					iv_head.setImageBitmap(bm);
				} else {
					filePath = "";
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Callback for the avatar source dialog; the activity result arrives as CODE_PHOTO or
	 * CODE_DCIM.
	 */
	private DialogOnClickInterface headchangeDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			mHeadChangeDialog.dismiss();
			if (PHOTO_FLAG.equals(result)) {
				// 从相机获取
				filePath = head_dir + "head" + ".jpg";
				if (!FileUtils.isFileExists(head_dir)) {
					FileUtils.createDirMul(head_dir);
				}
				File file = new File(filePath);
				fileUri = Uri.fromFile(file);
				// 启动相机程序
				Intent intentImg = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentImg.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				// 这里传递一个自己工程下 requestCode
				startActivityForResult(intentImg, CODE_PHOTO);
			} else {
				// The gallery only returns a content URI; onActivityResult resolves it to a file
				// path.
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, CODE_DCIM);

			}

		}
	};

	/**
	 * "yes" applies the nickname and headurl from the binding intent; any other answer applies the
	 * server's GREETING and PICTURE.
	 */
	private DialogOnClickInterface tipsDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("yes".equals(result)) {
				et_nickname.setText(nickname);
				if (!"".equals(headurl)) {
					// 图片不为空
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs on a worker thread and writes filePath; message 4 then reads it
							// on the main thread to show the image.
							filePath = head_dir + "head" + ".jpg";
							File file = new File(filePath);
							if (!FileUtils.isFileExists(head_dir)) {
								FileUtils.createDirMul(head_dir);
							}
							ImageUtils.getBitmapByUri(headurl, file);
							if (file.exists()) {
								mHandler.sendEmptyMessage(4);
							} else {
								filePath = "";
							}
						}
					}).start();
				}
			} else {
				if (!"".equals(PICTURE)) {
					nickname = GREETING;
					et_nickname.setText(GREETING);
					MyImageLoader.getInstance(mContext).load(iv_head, PICTURE,
							100, 100, R.drawable.head);
					if (!"".equals(headurl)) {
						// 图片不为空
						new Thread(new Runnable() {

							@Override
							public void run() {
								filePath = head_dir + "head" + ".jpg";
								File file = new File(filePath);
								if (!FileUtils.isFileExists(head_dir)) {
									FileUtils.createDirMul(head_dir);
								}
								ImageUtils.getBitmapByUri(PICTURE, file);
								if (file.exists()) {
									mHandler.sendEmptyMessage(4);
								} else {
									filePath = "";
								}
							}
						}).start();
					}
				}
			}
		}
	};

	/**
	 * Receives SMSSDK events repackaged in initData: arg1 is the event, arg2 the result and obj
	 * the payload.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (result == SMSSDK.RESULT_COMPLETE) {
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
				isCodeTrue = true;
				// Remembering the number lets a later confirm skip resubmission, and putdata
				// continues the registration right after a successful submission.
				verifiedPhone = phone;
				putdata();
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
				// For a code request the payload is a Boolean; true means the SDK verified the
				// number without a typed code, and false just waits for the user to type one.
				boolean smart = (Boolean) data;
				if (smart) {
					// 通过智能验证
					isCodeTrue = true;
					verifiedPhone = phone;
					Toast.makeText(getApplicationContext(), "智能验证通过，无需填写验证码", 0)
							.show();
					// time was created by message 2, which widgetOnClick queues when it requests
					// the code.
					time.cancel();
					et_identifying_code.setHint("无需填写验证码");
					et_identifying_code.setTextSize(10);
					tv_get_identifying_code.setText("验证通过");
					tv_get_identifying_code.setClickable(true);
				}
			} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 获取国家列表
				// Each entry carries "zone" and "rule"; only entries with both are kept, and a
				// zone equal to country_code marks the current region as supported.
				countries = (ArrayList<HashMap<String, Object>>) data;
				for (HashMap<String, Object> country : countries) {
					String code = (String) country.get("zone");
					String rule = (String) country.get("rule");
					if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(rule)) {
						countries_code.add(code);// 国家区号
						if (code.equals(country_code)) {
							isCountrySupport = true;
						}
					}
				}
			}
		} else {
			// On failure the throwable message is parsed as JSON; its "detail" is toasted only
			// when "status" is above zero and the detail is non-empty, and parse errors are
			// swallowed.
			isCodeTrue = false;
			try {
				Throwable throwable = (Throwable) data;
				throwable.printStackTrace();
				JSONObject object = new JSONObject(throwable.getMessage());
				String des = object.optString("detail");// 错误描述
				int status = object.optInt("status");// 错误代码
				if (status > 0 && !TextUtils.isEmpty(des)) {
					Toast.makeText(getApplicationContext(), des, 0).show();
					return false;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public void initData() {
		FileUtils.createDirMul(head_dir);
		comefrom = getIntent().getStringExtra("comefrom");
		if ("register".equals(comefrom)) {
			OperateType = "Insert";
			CATEGORY = "0";
		} else if ("binding".equals(comefrom)) {
			OperateType = "UpdateShare";
			CATEGORY = "3";
			type = getIntent().getStringExtra("type");
			id = getIntent().getStringExtra("id");
			nickname = getIntent().getStringExtra("nickname");
			headurl = getIntent().getStringExtra("headurl");
			if ("LoginWeiXin".equals(type)) {
				weixin_id = id;
			} else if ("LoginQQ".equals(type)) {
				qq_id = id;
			} else if ("LoginSina".equals(type)) {
				sina_id = id;
			}
		}
		SMSSDK.initSDK(this, Statics.MOBSMS_APPKEY,
				Statics.MOBSMS_APPSECRET);
		// This Handler targets the creating thread's looper and routes every SDK event to
		// handleMessage(Message).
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
		SMSSDK.registerEventHandler(eventHandler);

		countries_code = new ArrayList<String>();
		// Asynchronous; the list comes back as EVENT_GET_SUPPORTED_COUNTRIES and fills
		// countries_code.
		SMSSDK.getSupportedCountries();// 获取支持国家
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.register);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_head = (ImageView) findViewById(R.id.register_head);
		lilyt_head = (LinearLayout) findViewById(R.id.register_lilyt_head);
		lilyt_head.setOnClickListener(this);
		tv_get_identifying_code = (TextView) findViewById(R.id.register_get_identifying_code);
		tv_get_identifying_code.setOnClickListener(this);
		tv_confirm = (TextView) findViewById(R.id.register_confirm);
		tv_confirm.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.register_phone);
		et_identifying_code = (EditText) findViewById(R.id.register_identifying_code);
		et_password = (EditText) findViewById(R.id.register_password);
		et_nickname = (EditText) findViewById(R.id.register_nickname);
		tv_agreement = (TextView) findViewById(R.id.register_agreement);
		tv_agreement.setOnClickListener(this);
		tv_tips = (TextView) findViewById(R.id.register_tips);
		lilyt_pasword = (LinearLayout) findViewById(R.id.register_password_lilyt);
		lilyt_line = (LinearLayout) findViewById(R.id.register_line_lilyt);
		lilyt_country = (LinearLayout) findViewById(R.id.register_country_lilyt);
		lilyt_country.setOnClickListener(this);
		tv_country = (TextView) findViewById(R.id.register_country);
		tv_country_code = (TextView) findViewById(R.id.register_country_code);

		tv_country.setText(country);
		tv_country_code.setText("+" + country_code);
		// The default region is treated as supported without waiting for the SDK list.
		isCountrySupport = true;
		if ("register".equals(comefrom)) {
			tv_title.setText(mContext.getResources().getString(
					R.string.register));
			tv_confirm.setText(mContext.getResources().getString(
					R.string.register_now));
			tv_tips.setText(mContext.getResources().getString(
					R.string.register_tips));
			lilyt_pasword.setVisibility(View.VISIBLE);
			lilyt_line.setVisibility(View.VISIBLE);
		} else if ("binding".equals(comefrom)) {
			lilyt_pasword.setVisibility(View.GONE);
			lilyt_line.setVisibility(View.GONE);
			tv_title.setText(mContext.getResources().getString(
					R.string.account_binding));
			tv_confirm.setText(mContext.getResources().getString(
					R.string.binding));
			tv_tips.setText(mContext.getResources().getString(
					R.string.binding_tips));
			et_nickname.setText(nickname);
			MyImageLoader.getInstance(mContext).load(iv_head, headurl, 100,
					100, R.drawable.head);
			// Copies the remote avatar into head.jpg in the background so it can be uploaded from
			// filePath.
			if (!"".equals(headurl)) {
				// 图片不为空
				new Thread(new Runnable() {

					@Override
					public void run() {
						filePath = head_dir + "head" + ".jpg";
						File file = new File(filePath);
						if (!FileUtils.isFileExists(head_dir)) {
							FileUtils.createDirMul(head_dir);
						}
						ImageUtils.getBitmapByUri(headurl, file);
						if (file.exists()) {
							mHandler.sendEmptyMessage(4);
						} else {
							filePath = "";
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if (v == iv_back) {
			// 返回登录页面
			flag = "error";
			finishSuccess();
		} else if (v == lilyt_country) {
			// 跳转到切换国家区域页面
			intent.putExtra("comefrom", "register");
			intent.setClass(mContext, CountryListAvtivity.class);
			// Request code 1 is handled by the country branch of onActivityResult.
			startActivityForResult(intent, 1);
		} else if (v == tv_agreement) {
			// 跳转到规则界面
			intent.putExtra("comefrom", "agreement");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		} else if (v == lilyt_head) {
			// 选择头像
			mHeadChangeDialog = new HeadChangeDialog(mContext,
					headchangeDialogOnClick);
			mHeadChangeDialog.show();
		} else if (v == tv_get_identifying_code) {
			// 获取验证码
			country_code = tv_country_code.getText().toString();
			if ("+86".equals(country_code)) {
				isCountrySupport = true;
			}

			phone = et_phone.getText().toString();
			if (!"".equals(phone)) {
				if (isCountrySupport) {
					// The button stays disabled until an error toast (message 0) or the
					// countdown's onFinish enables it again.
					tv_get_identifying_code.setClickable(false);
					SMSSDK.getVerificationCode(country_code, phone);// 请求获取验证码
					mHandler.sendEmptyMessage(2);// 倒计时
				} else {
					RETURNMESSAGE = "对不起！暂时不支持该国家/地区手机号码";
					mHandler.sendEmptyMessage(0);
				}
			} else {
				RETURNMESSAGE = "请输入手机号码！";
				mHandler.sendEmptyMessage(0);
			}
		} else if (v == tv_confirm) {
			// 注册
			nickname = et_nickname.getText().toString().replaceAll(" ", "");
			password = et_password.getText().toString();
			phone = et_phone.getText().toString();
			code = et_identifying_code.getText().toString();

			if (!"".equals(phone) && !"".equals(code)) {
				// Submits the code again if it was never verified or the number changed after
				// verification, e.g. verifying number A and then editing it to B forces a new
				// submission; a successful SDK result calls putdata.
				if (!isCodeTrue || !phone.equals(verifiedPhone)) {
					SMSSDK.submitVerificationCode(country_code, phone, code);// 上传验证码及手机号码
				} else {
					putdata();
				}
			} else {
				if ("".equals(phone)) {
					RETURNMESSAGE = "请输入手机号码！";
					mHandler.sendEmptyMessage(0);
				} else if ("".equals(code)) {
					RETURNMESSAGE = "输入验证码!";
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 into the given path and returns compress's
	 * result.
	 */
	private boolean saveBitmap2file(Bitmap bmp, String filePath) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * 注册数据验证
	 */
	public void putdata() {
		MOBILECODE = tv_country_code.getText().toString();
		MOBILECOUNTRY = tv_country.getText().toString();
		phone = et_phone.getText().toString();
		nickname = et_nickname.getText().toString();
		password = et_password.getText().toString();

		if ("register".equals(comefrom)) {
			if (isChangeHead && !"".equals(phone) && !"".equals(nickname)
					&& !"".equals(password)) {
				if (isCodeTrue) {
					if (Tools.checkConnection(mContext)) {
						// 请求注册
						postData();
					} else {
						RETURNMESSAGE = "网络异常，请重试";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "输入验证码不正确！";
					mHandler.sendEmptyMessage(0);
				}
			} else {
				if ("".equals(phone)) {
					RETURNMESSAGE = "请输入手机号码！";
					mHandler.sendEmptyMessage(0);
				} else if ("".equals(nickname)) {
					RETURNMESSAGE = "请输入昵称！";
					mHandler.sendEmptyMessage(0);
				} else if ("".equals(password)) {
					RETURNMESSAGE = "请输入密码！";
					mHandler.sendEmptyMessage(0);
				} else if (!isChangeHead) {
					RETURNMESSAGE = "请选择头像！";
					mHandler.sendEmptyMessage(0);
				}
			}
		} else {
			if (!"".equals(phone) && !"".equals(nickname)) {
				if (isCodeTrue) {
					if (Tools.checkConnection(mContext)) {
						// 请求注册
						postData();
					} else {
						RETURNMESSAGE = "网络异常，请重试";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "输入验证码不正确！";
					mHandler.sendEmptyMessage(0);
				}
			} else {
				if ("".equals(phone)) {
					RETURNMESSAGE = "请输入手机号码！";
					mHandler.sendEmptyMessage(0);
				} else if ("".equals(nickname)) {
					RETURNMESSAGE = "请输入昵称！";
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Sends an InsertFlows XML request to the web service on a worker thread; on RETURNVALUE "0"
	 * the server's message is replaced by a fixed text and the countdown starts.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "InsertFlows";
				StringBuffer content = new StringBuffer();
				content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
				content.append("<MOBILE>" + phone + "</MOBILE>");
				content.append("<CODE>" + code + "</CODE>");
				content.append("<Type>Android</Type>");
				content.append("<USERID></USERID>");
				content.append("<TARGE></TARGE>");

				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String RETURNVALUE = json.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE = json.get("RETURNMESSAGE")
									.toString();
							RETURNMESSAGE = "验证码已经发送,请注意查收！";
							mHandler.sendEmptyMessage(0);
							mHandler.sendEmptyMessage(2);
							// Only when both PICTURE and GREETING are non-empty is the number
							// treated as already registered, and message 3 offers the server
							// profile.
							if (json.get("PICTURE") != null
									&& !"".equals(json.get("PICTURE")
											.toString())
									&& json.get("GREETING") != null
									&& !"".equals(json.get("GREETING")
											.toString())) {
								// 该手机已经注册过,有服务器提供头像及昵称,弹框让用户选择是否使用
								PICTURE = json.get("PICTURE").toString();
								GREETING = json.get("GREETING").toString();
								mHandler.sendEmptyMessage(3);
							}

						} else {
							RETURNMESSAGE = json.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Posts the form to the same endpoint either way; both paths report to onResponse and
	 * onErrorResponse.
	 */
	private void postData() {
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertUser");
		params.put("OperateType", OperateType);
		params.put("USERID", uid);
		params.put("SOURCE", "Android");
		params.put("MOBILE", phone);
		params.put("NAME", "");
		params.put("SEX", "");
		params.put("PWD", password);
		params.put("GREETING", nickname);
		params.put("WEIXIN", weixin_id);
		params.put("QQAPPID", qq_id);
		params.put("SINAAPPID", sina_id);
		params.put("SIGNATURE", "");
		params.put("CODE", code);
		params.put("MOBILECODE", MOBILECODE);
		params.put("MOBILECOUNTRY", MOBILECOUNTRY);
		params.put("ADDRESS", "");

		// The file part is attached only after a successful crop and while filePath still names a
		// saved image.
		if (isChangeHead && !"".equals(filePath)) {
			// 普通表单加文件
			String filePartName = "PICTURE";
			File file = new File(filePath);
			VolleyPostJsonInfo.volleyPostMultiPartRequest(mContext, url,
					filePartName, file, params, this, this);
		} else {
			VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url, params,
					this, this);
		}
	}

	@Override
	public void onResponse(JSONObject arg0) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(arg0) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
				return;
			} else {
				String RETURNVALUE = arg0.get("RETURNVALUE").toString();
				RETURNMESSAGE = arg0.getString("RETURNMESSAGE");
				if ("0".equals(RETURNVALUE)) {
					String USERID = arg0.get("USERID").toString();
					
					// uid, phone and password go to shared preferences before the whole response
					// is parsed into a UserEntity.
					GlobalInfo.getInstance()
							.getSharePreferenceUtil().commitString("uid",
									USERID);
					GlobalInfo.getInstance()
					.getSharePreferenceUtil().commitString("phone",
							phone);
					GlobalInfo.getInstance()
					.getSharePreferenceUtil().commitString("password",
							password);

					Gson gson = new Gson();
					UserEntity entity = gson.fromJson(arg0.toString(),
							UserEntity.class);
					UserTable table = UserTable.getInstence(mContext);

					GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
					info.USERID = entity.USERID;
					info.userEntity = entity;
					// The new account becomes the global current account, and the user table is
					// emptied before the entity is inserted.
					GlobalInfo.getInstance().mAccountInfo = info;

					table.delete();
					table.insert(info.userEntity);

					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		arg0.printStackTrace();
		RETURNMESSAGE = "数据异常，请重试";
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap tmpMap = null;
		if (resultCode == RESULT_OK && requestCode == CODE_PHOTO) {

			try {
				ImageUtils.startPhotoZoom(this, fileUri, true);
			} catch (Exception e) {
				e.printStackTrace();
				LogDebug.toast(e.getMessage());
			}

		} else if (resultCode == RESULT_OK && requestCode == CODE_DCIM) {
			if (data != null) {
				try {
					Uri selectedImage = data.getData();
					// Looks up the DATA column to turn the picked content URI into a file path.
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					filePath = c.getString(columnIndex);
					c.close();

					fileUri = data.getData();
					ImageUtils.startPhotoZoom(this, fileUri, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (resultCode == RESULT_OK && requestCode == CODE_ZOOM) {
			try {
				Bundle extras = data.getExtras();

				if (extras != null) {
					// 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里读取
					tmpMap = extras.getParcelable("data");
				}

				if (tmpMap != null) {
					filePath = head_dir + "head" + ".jpg";
					FileUtils.createFile(filePath);
					FileOutputStream os = new FileOutputStream(filePath);
					tmpMap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					// 把流中的内容全部推出
					try {
						os.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (os != null) {
						try {
							// 关闭流
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					// 下面对该文件进行读取内容
					InputStream inputstrem = getContentResolver()
							.openInputStream(fileUri);
					// 利用android自带的类将一个inputstream 转换成bitmap
					tmpMap = BitmapFactory.decodeStream(inputstrem);
				}
				// isChangeHead is set only when a bitmap was actually obtained, which is what
				// register mode requires.
				if (tmpMap != null) {
					isChangeHead = true;
					iv_head.setImageBitmap(tmpMap);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// 选择国家/地区列表页返回
			if (data != null) {
				country = data.getStringExtra("country");
				country_code = data.getStringExtra("country_code");
				tv_country.setText(country);
				tv_country_code.setText("+" + country_code);
				// When the SDK country list has not arrived yet, the region is marked unsupported.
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
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			flag = "error";
			finishSuccess();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns LoginActivity.RESULTCODE with login_flag set to "success" or "error", then closes
	 * the page.
	 */
	public void finishSuccess() {
		Intent intent = new Intent();
		intent.putExtra("login_flag", flag);
		setResult(LoginActivity.RESULTCODE, intent);
		finish();
	}

	/**
	 * Disables the code button while counting down and re-enables it with a retry label when time
	 * runs out.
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
