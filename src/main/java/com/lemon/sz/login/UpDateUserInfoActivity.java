/*
 * Registers a new account's nickname and avatar for the phone number passed in the launching
 * intent, posts them to the server and reports the outcome back to the caller. The avatar comes
 * from the camera, which writes to a fixed head.jpg under the head directory, or from the gallery.
 * Either image is then handed to ImageUtils.startPhotoZoom, and the CODE_ZOOM result sets the
 * preview. filePath is the state shared between image selection and upload, and putdata refuses to
 * submit until it is set. A successful response saves uid, phone and password to preferences,
 * stores the user entity and finishes with login_flag "success"; leaving by back finishes with
 * "error".
 */
package com.lemon.sz.login;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.HeadChangeDialog;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpDateUserInfoActivity extends BaseActivity implements
	Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * Request codes that let onActivityResult tell camera capture, gallery pick and the zoom
	 * result apart; CODE_ZOOM is public and is the code the zoom step's result is expected under.
	 */
	private static final int CODE_PHOTO = 20;
	private static final int CODE_DCIM = 21;
	public static final int CODE_ZOOM = 22; // 调用系统裁图
	/**
	 * PHOTO_FLAG is matched against the string HeadChangeDialog reports; any other result,
	 * DCIM_FLAG included, opens the gallery.
	 */
	public static final String PHOTO_FLAG = "photo";
	public static final String DCIM_FLAG = "dcim";

	/**
	 * For the camera this is the file Uri of head.jpg, and for the gallery the picked content Uri;
	 * the CODE_ZOOM branch decodes it when the crop returns no bitmap.
	 */
	private Uri fileUri;
	LinearLayout lilyt_head;
	EditText et_nickname;
	TipsDialog3 tipsDialog;
	ImageView iv_back, iv_head;
	TextView tv_title, tv_confirm;
	private List<String> countries_code;
	// 头像或背景等相关修改：
	private HeadChangeDialog mHeadChangeDialog;
	private LoadingDialog loadDialog;
	private String head_dir = Statics.SD_DIR_HEAD;
	/**
	 * Only phone and nickname are assigned in this class; the rest keep their empty defaults and
	 * postData sends them as they are.
	 */
	String phone = "", code = "", nickname = "", sex = "", password = "", uid = "";
	/**
	 * finishSuccess copies this into the login_flag extra: "success" after the user is stored,
	 * "error" when leaving by back.
	 */
	String flag = "";// 用于登录是否成功
	String country_code = "86";
	String country = "中国大陆";
	String RETURNMESSAGE = "", filePath = "";
	String CATEGORY = "0", OperateType = "Insert", comefrom = "", headurl = "",
			type = "", id = "", weixin_id = "", qq_id = "", sina_id = "",
			GREETING = "", PICTURE = "";
	ArrayList<HashMap<String, Object>> countries;
	Boolean isSend = false, isCountrySupport = false, isCodeTrue = false;

	@Override
	public void initData() {
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.updateuserinfo);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);

		lilyt_head = (LinearLayout) findViewById(R.id.updateuserinfo_lilyt_head);
		lilyt_head.setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.updateuserinfo_head);
		et_nickname = (EditText) findViewById(R.id.updateuserinfo_nickname);

		tv_confirm = (TextView) findViewById(R.id.updateuserinfo_confirm);
		tv_confirm.setOnClickListener(this);

	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			flag = "error";
			finishSuccess();
		} else if (v == lilyt_head) {
			mHeadChangeDialog = new HeadChangeDialog(mContext,
					headchangeDialogOnClick);
			mHeadChangeDialog.show();
		} else if (v == tv_confirm) {
			// An empty phone is reported through handler message 0, which toasts RETURNMESSAGE,
			// and nothing is posted.
			if (!"".equals(phone)) {
				putdata();
			} else {
				RETURNMESSAGE = "无法获取您的手机号码！";
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	// 提交申请数据
	public void putdata() {
		// The checks run in order: nickname not empty, then an image path, then connectivity. The
		// first failure sets RETURNMESSAGE and sends message 0.
		nickname = et_nickname.getText().toString();
		if (!"".equals(nickname)) {
			if (filePath == null || "".equals(filePath)) {
				RETURNMESSAGE = "请选择您的头像！";
				mHandler.sendEmptyMessage(0);
			} else {
				if (Tools.checkConnection(mContext)) {
					// OperateType is set to "Insert" before every post.
					OperateType = "Insert";
					postData();
					// The loading dialog is built once and reused on later attempts. It is shown
					// after the request is queued and dismissed by handler message 0 or 1 or by a
					// parser failure.
					if (loadDialog == null) {
						loadDialog = new LoadingDialog(mContext);
						loadDialog.setMsg("登录中...");
					}
					loadDialog.show();
				} else {
					RETURNMESSAGE = "网络异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		} else {
			RETURNMESSAGE = "请输入昵称！";
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 上传新用户数据至服务器
	 * */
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
		// putdata only calls this with a non-empty filePath, so from this screen the multipart
		// branch sends the image as part PICTURE, with params as the other fields.
		if (!"".equals(filePath)) {
			String filePartName = "PICTURE";
			File file = new File(filePath);
			VolleyPostJsonInfo.volleyPostMultiPartRequest(mContext, url,
					filePartName, file, params, this, this);
		} else {
			VolleyPostJsonInfo.volleyPostRequest(mContext,
					Request.Method.POST, url, params, this, this);
		}
	}

	@Override
	public void onResponse(JSONObject arg0) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero result from the common parser counts as a failure. In that case it is
			// logged and toasted, and the loading dialog is closed.
			if (baseParser.parse(arg0) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
				if (loadDialog != null)
					loadDialog.dismiss();
			} else {
				// RETURNVALUE "0" means the account was created; any other value shows the
				// server's RETURNMESSAGE through message 0.
				String RETURNVALUE = arg0.get("RETURNVALUE").toString();
				RETURNMESSAGE = arg0.getString("RETURNMESSAGE");
				if ("0".equals(RETURNVALUE)) {
					// JSONObject.get throws when USERID is absent, and the catch below turns that
					// into the generic retry message.
					String USERID = arg0.get("USERID").toString();
					GlobalInfo.getInstance().getSharePreferenceUtil()
							.commitString("uid", USERID);
					GlobalInfo.getInstance().getSharePreferenceUtil()
							.commitString("phone", phone);
					GlobalInfo.getInstance().getSharePreferenceUtil()
							.commitString("password", password);
					// Gson maps the whole response object onto UserEntity, so only keys matching
					// its field names are filled. The account is published on GlobalInfo before
					// the user table is rewritten with delete then insert.
					Gson gson = new Gson();
					UserEntity entity = gson.fromJson(arg0.toString(),
							UserEntity.class);
					UserTable table = UserTable.getInstence(mContext);
					GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
					info.USERID = entity.USERID;
					info.userEntity = entity;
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

	/**
	 * Created without a Looper argument, so it handles messages on the thread that builds the
	 * activity. That lets the network callbacks hand UI work to it by message code.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 closes loadDialog if it exists and shows RETURNMESSAGE, so the user can
			// retry after a failed post.
			case 0:
				if (loadDialog != null)
					loadDialog.dismiss();
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			// Message 1 shows the server's message, then finishes with flag "success".
			case 1:
				if (loadDialog != null)
					loadDialog.dismiss();
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				flag = "success";
				finishSuccess();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更换头像布局btn 响应回调
	 * */
	private DialogOnClickInterface headchangeDialogOnClick = new DialogOnClickInterface() {

		public void onConfirmClick(String result) {
			mHeadChangeDialog.dismiss();
			if (PHOTO_FLAG.equals(result)) {
				// The directory is created first because the camera app writes the capture
				// straight to fileUri through EXTRA_OUTPUT.
				filePath = head_dir + "head" + ".jpg";

				if (!FileUtils.isFileExists(head_dir)) {
					FileUtils.createDirMul(head_dir);
				}
				File file = new File(filePath);
				fileUri = Uri.fromFile(file);

				Intent intentImg = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intentImg.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intentImg, CODE_PHOTO);
			} else {
				Intent picture = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, CODE_DCIM);
			}

		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap tmpMap = null;
		if (resultCode == RESULT_OK && requestCode == CODE_PHOTO) {

			try {
				// The capture is already at fileUri, so it goes straight to the zoom step with
				// true; errors are only logged and toasted.
				ImageUtils.startPhotoZoom(this, fileUri, true);
			} catch (Exception e) {
				e.printStackTrace();
				LogDebug.toast(e.getMessage());
			}

		} else if (resultCode == RESULT_OK && requestCode == CODE_DCIM) {
			if (data == null)
				return;
			try {
				// The picked image is resolved to a file path through the MediaStore DATA column.
				// This sets filePath before zooming, so an upload path exists even if the zoom
				// result never arrives.
				final Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumn[0]);
				filePath = c.getString(columnIndex);
				c.close();
				fileUri = data.getData();
				ImageUtils.startPhotoZoom(this, fileUri, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK && requestCode == CODE_ZOOM) {
			try {
				// 取出返回的Bitmap
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					tmpMap = extras.getParcelable("data");
				}
				if (tmpMap != null) {
					filePath = head_dir + "head" + ".jpg";
					// 创建文件
					FileUtils.createFile(filePath);
					FileOutputStream os = new FileOutputStream(filePath);
					tmpMap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					try {
						os.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					// With no returned bitmap, the image at fileUri is decoded for the preview
					// only, and filePath keeps its earlier value.
					tmpMap = BitmapFactory
							.decodeStream(getContentResolver()
									.openInputStream(fileUri));
				}
				if (tmpMap != null) {
					iv_head.setImageBitmap(tmpMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, sets "error" and finishes; the event is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			flag = "error";
			finishSuccess();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void finishSuccess() {
		Intent intent = new Intent();
		intent.putExtra("login_flag", flag);
		// Success and error both use LoginActivity.RESULTCODE, so the caller must read login_flag
		// to tell them apart.
		setResult(LoginActivity.RESULTCODE, intent);
		finish();
	}
}
