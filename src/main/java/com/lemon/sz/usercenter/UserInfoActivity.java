/*
 * Shows the signed-in user's profile and lets the user edit it on one screen, then uploads the
 * changes. initData picks the profile from the global account info, and initWidget binds the views
 * and then fills them through setdata. Nickname, name, address and signature are edited inline by
 * swapping each label for an EditText, sex through a dialog, and the head picture through camera
 * or gallery followed by a crop step in onActivityResult. Confirm copies the edit boxes into the
 * labels, and postData sends the labels with a plain or multipart Volley POST. onResponse then
 * replaces the global account, updates the local user table and finishes through mHandler. The
 * fields tag, filePath, fileUri and isChangeHead carry state between these callbacks.
 */
package com.lemon.sz.usercenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyImageLoader;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.view.CheckSexDialog;
import com.lemon.sz.view.HeadChangeDialog;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registers itself as both Volley listeners, so the save result from postData comes back to
 * onResponse or onErrorResponse.
 */
public class UserInfoActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {

	ImageView iv_back;
	TextView tv_finish, tv_confirm;
	RoundImageView iv_head;
	TextView tv_title, tv_nickname, tv_name, tv_sex, tv_address,
			tv_signature, tv_phone;
	EditText et_nickname, et_name, et_address, et_signature;
	RelativeLayout relyt_head, relyt_nickname, relyt_name, relyt_sex,
			relyt_address, relyt_update_password, relyt_update_phone,
			relyt_signature, relyt_choose_classify;
	EditText et_input;
	RelativeLayout relyt_input;

	/**
	 * Static, so its value is shared by every instance and visible to other classes. setdata seeds
	 * it from the profile, postData sends it, and the classify button passes it to
	 * PerfectInformationActivity.
	 */
	public static String FOODLABEL = "";
	/**
	 * onActivityResult tells camera, gallery and crop results apart by these request codes.
	 * CODE_ZOOM is the code a crop result has to come back with.
	 */
	private static final int CODE_PHOTO = 0x14;
	private static final int CODE_DCIM = 0x15;
	public static final int CODE_ZOOM = 0x16;
	/**
	 * Holds the camera target file (head.jpg) or the picked gallery Uri. It is read when the crop
	 * starts, and as a fallback source when the crop returns no bitmap.
	 */
	private Uri fileUri;
	/**
	 * The head dialog's result is compared only with PHOTO_FLAG, so any other result, DCIM_FLAG
	 * included, opens the gallery.
	 */
	public static final String PHOTO_FLAG = "photo";
	public static final String DCIM_FLAG = "dcim";
	private CheckSexDialog checkSexDialog;
	private HeadChangeDialog mHeadChangeDialog;
	/**
	 * "head.jpg" is appended directly to this prefix, so the prefix has to end with a path
	 * separator for the file to land inside the directory.
	 */
	private String head_dir = Statics.SD_DIR_HEAD;
	UserEntity userInfo;

	@Override
	public void initData() {

		// Starts from an empty entity, so setdata can dereference userInfo even when no account or
		// profile is loaded.
		userInfo = new UserEntity();
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			if (GlobalInfo.getInstance().mAccountInfo.userEntity != null)
				userInfo = GlobalInfo.getInstance().mAccountInfo.userEntity;
		}

	}

	@Override
	public void initWidget() {
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.userinfo);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		iv_head = (RoundImageView) findViewById(R.id.userinfo_head);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_nickname = (TextView) findViewById(R.id.userinfo_nickname);
		tv_name = (TextView) findViewById(R.id.userinfo_name);
		tv_sex = (TextView) findViewById(R.id.userinfo_sex);
		tv_address = (TextView) findViewById(R.id.userinfo_address);
		tv_signature = (TextView) findViewById(R.id.userinfo_signature);
		tv_phone = (TextView) findViewById(R.id.userinfo_phone);
		tv_title.setText(mContext.getResources().getString(R.string.userinfo));

		tv_finish = (TextView) findViewById(R.id.userinfo_relyt_input_finish);
		tv_finish.setOnClickListener(this);

		tv_confirm = (TextView) findViewById(R.id.userinfo_confirm);
		tv_confirm.setOnClickListener(this);

		relyt_head = (RelativeLayout) findViewById(R.id.userinfo_relyt_head);
		relyt_head.setOnClickListener(this);
		relyt_nickname = (RelativeLayout) findViewById(R.id.userinfo_relyt_nickname);
		relyt_nickname.setOnClickListener(this);
		relyt_name = (RelativeLayout) findViewById(R.id.userinfo_relyt_name);
		relyt_name.setOnClickListener(this);
		relyt_sex = (RelativeLayout) findViewById(R.id.userinfo_relyt_sex);
		relyt_sex.setOnClickListener(this);
		relyt_address = (RelativeLayout) findViewById(R.id.userinfo_relyt_address);
		relyt_address.setOnClickListener(this);
		relyt_update_password = (RelativeLayout) findViewById(R.id.userinfo_relyt_update_password);
		relyt_update_password.setOnClickListener(this);
		relyt_update_phone = (RelativeLayout) findViewById(R.id.userinfo_relyt_update_phone);
		relyt_update_phone.setOnClickListener(this);
		relyt_signature = (RelativeLayout) findViewById(R.id.userinfo_relyt_signature);
		relyt_signature.setOnClickListener(this);
		relyt_choose_classify = (RelativeLayout) findViewById(R.id.userinfo_relyt_choose_classify);
		relyt_choose_classify.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.userinfo_et_nickname);
		// On the Done action with non-empty text, it swaps the edit box back to the label and
		// copies the text into it; empty text only shows a prompt. Returning false leaves the
		// action unconsumed, so the system's default handling still runs.
		et_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Debug print of the action id against the Done constant.
				System.out.println("actionId=" + actionId
						+ "          EditorInfo.IME_ACTION_DONE="
						+ EditorInfo.IME_ACTION_DONE);
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String content = et_nickname.getText().toString();
					if (!"".equals(content)) {
						et_nickname.setVisibility(View.GONE);
						tv_nickname.setVisibility(View.VISIBLE);
						tv_nickname.setText(et_nickname.getText().toString());
					} else {
						MyToast.makeText(mContext, "请输入内容！", 2000).show();
					}
				}
				return false;
			}
		});

		et_name = (EditText) findViewById(R.id.userinfo_et_name);
		et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String content = et_name.getText().toString();
					if (!"".equals(content)) {
						et_name.setVisibility(View.GONE);
						tv_name.setVisibility(View.VISIBLE);
						tv_name.setText(et_name.getText().toString());
					} else {
						MyToast.makeText(mContext, "请输入内容！", 2000).show();
					}
				}
				return false;
			}
		});

		relyt_input = (RelativeLayout) findViewById(R.id.userinfo_relyt_input);
		et_input = (EditText) findViewById(R.id.userinfo_relyt_input_et);
		// Writes to whichever label tag names, nickname or name. Unlike tv_finish, it leaves
		// relyt_input and the keyboard as they are.
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					String content = et_input.getText().toString();
					if (!"".equals(content)) {
						if ("nickname".equals(tag)) {
							tv_nickname.setText(et_input.getText().toString());
						} else if ("name".equals(tag)) {
							tv_name.setText(et_input.getText().toString());
						}
					} else {
						MyToast.makeText(mContext, "请输入内容！", 2000).show();
					}
				}
				return false;
			}
		});

		et_address = (EditText) findViewById(R.id.userinfo_et_address);
		et_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String content = et_address.getText().toString();
					if (!"".equals(content)) {

						et_address.setVisibility(View.GONE);
						tv_address.setVisibility(View.VISIBLE);
						tv_address.setText(et_address.getText().toString());
					} else {
						MyToast.makeText(mContext, "请输入内容！", 2000).show();
					}
				}
				return false;
			}
		});

		et_signature = (EditText) findViewById(R.id.userinfo_et_signature);
		et_signature.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String content = et_signature.getText().toString();
					if (!"".equals(content)) {

						et_signature.setVisibility(View.GONE);
						tv_signature.setVisibility(View.VISIBLE);
						tv_signature.setText(et_signature.getText().toString());
					} else {
						MyToast.makeText(mContext, "请输入内容！", 2000).show();
					}
				}
				return false;
			}
		});

		// Runs last because it writes into every view bound above.
		setdata();
	}

	/**
	 * Copies userInfo into the labels and mirrors each label into its edit box, so opening an
	 * editor starts from the current value.
	 */
	private void setdata() {
		FOODLABEL = userInfo.FOODLABEL;
		tv_phone.setText(userInfo.MOBILE);
		tv_nickname.setText(userInfo.GREETING);
		et_nickname.setText(tv_nickname.getText().toString());
		// A null, empty or literal "null" NAME is all shown as an empty name.
		if (userInfo.NAME != null && !"".equals(userInfo.NAME)
				&& !"null".equals(userInfo.NAME)) {
			tv_name.setText(userInfo.NAME);
		} else {
			tv_name.setText("");
		}
		et_name.setText(tv_name.getText().toString());
		tv_sex.setText(userInfo.SEX);
		tv_address.setText(userInfo.ADDRESS);
		et_address.setText(tv_address.getText().toString());
		tv_signature.setText(userInfo.SIGNATURE);
		et_signature.setText(tv_signature.getText().toString());
		// filePath is pointed at the local head file here, but postData uploads a file only once
		// isChangeHead is set by a crop.
		filePath = head_dir + "head.jpg";
		File file = new File(filePath);
		// A readable local head.jpg takes priority. Otherwise the remote PICTURE is loaded at
		// 60x60 with the default head drawable, and if PICTURE is empty the image is left
		// unchanged.
		if (file.exists()) {

			Bitmap bitmap = BitmapUtil.loadBitmap(filePath);
			if (bitmap != null) {
				iv_head.setImageBitmap(bitmap);
			} else {

				if (userInfo.PICTURE != null && !"".equals(userInfo.PICTURE)) {
					MyImageLoader.getInstance(mContext).load(iv_head,
							userInfo.PICTURE, 60, 60, R.drawable.head);
				}
			}

		} else {

			if (userInfo.PICTURE != null && !"".equals(userInfo.PICTURE)) {
				MyImageLoader.getInstance(mContext).load(iv_head,
						userInfo.PICTURE, 60, 60, R.drawable.head);
			}
		}
	}

	@Override
	public void widgetOnClick(View v) {
		// Back returns result code 1 with tag "fresh", the same result a successful save returns
		// in mHandler.
		if (v == iv_back) {
			Intent intent = new Intent();  
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == relyt_head) {
			// Opening the head dialog shows the confirm button, so the new picture can be
			// submitted after the crop.
			mHeadChangeDialog = new HeadChangeDialog(mContext,
					headchangeDialogOnClick);
			mHeadChangeDialog.show();
			tv_confirm.setVisibility(View.VISIBLE);

		} else if (v == relyt_nickname) {
			// tag records which field is being edited; the et_input listener and the tv_finish
			// branch read it to pick the target label.
			tag = "nickname";
			tv_confirm.setVisibility(View.VISIBLE);
			et_nickname.setVisibility(View.VISIBLE);
			tv_nickname.setVisibility(View.GONE);
			et_nickname.setText(tv_nickname.getText().toString());
			et_nickname.setFocusable(true);
			et_nickname.setFocusableInTouchMode(true);
			et_nickname.requestFocus();
			ShowKeyboard(et_nickname);
		} else if (v == relyt_name) {
			tag = "name";
			tv_confirm.setVisibility(View.VISIBLE);
			et_name.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.GONE);
			et_name.setText(tv_name.getText().toString());
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			et_name.requestFocus();
			ShowKeyboard(et_name);
		} else if (v == relyt_address) {
			tag = "address";
			tv_confirm.setVisibility(View.VISIBLE);
			et_address.setVisibility(View.VISIBLE);
			tv_address.setVisibility(View.GONE);
			et_address.setText(tv_address.getText().toString());
			et_address.setFocusable(true);
			et_address.setFocusableInTouchMode(true);
			et_address.requestFocus();
			ShowKeyboard(et_address);
		} else if (v == relyt_signature) {
			tag = "signature";
			tv_confirm.setVisibility(View.VISIBLE);
			et_signature.setVisibility(View.VISIBLE);
			tv_signature.setVisibility(View.GONE);
			et_signature.setText(tv_signature.getText().toString());
			et_signature.setFocusable(true);
			et_signature.setFocusableInTouchMode(true);
			et_signature.requestFocus();
			ShowKeyboard(et_signature);
		} else if (v == relyt_sex) {
			// Commits and closes any open inline editor through saveData before the sex dialog
			// opens.
			HideKeyboard(relyt_sex);
			saveData();
			checkSexDialog = new CheckSexDialog(mContext,
					checkSexDialogOnClick, tv_sex.getText().toString());
			checkSexDialog.show();
			tv_confirm.setVisibility(View.VISIBLE);
		} else if (v == tv_finish) {
			// Only the nickname and name tags are applied here; for the other tags the input panel
			// just closes.
			if ("nickname".equals(tag)) {
				tv_nickname.setText(et_nickname.getText().toString());
			} else if ("name".equals(tag)) {
				tv_name.setText(et_name.getText().toString());
			}
			relyt_input.setVisibility(View.GONE);
			HideKeyboard(relyt_input);
		} else if (v == relyt_update_phone) {
			// Request code 1 is handled in onActivityResult by rereading the phone from shared
			// preferences.
			Intent intent = new Intent(mContext, UpdatePhoneActivity.class);
			startActivityForResult(intent, 1);
		} else if (v == relyt_update_password) {
			Intent intent = new Intent(mContext, UpdatePasswordActivity.class);
			startActivity(intent);
		} else if (v == relyt_choose_classify) {
			Intent intent = new Intent(mContext,
					PerfectInformationActivity.class);
			intent.putExtra("comefrom", "userinfo");
			intent.putExtra("FOODLABEL", FOODLABEL);
			startActivity(intent);
			tv_confirm.setVisibility(View.VISIBLE);
		} else if (v == tv_confirm) {
			// saveData must run first: postData reads the labels, so reversing the order would
			// send the values from before the edit.
			saveData();
			postData();
		}
	}

	/**
	 * Copies every edit box into its label with no empty check, unlike the Done handlers, so an
	 * emptied box clears its label.
	 */
	private void saveData() {
		et_nickname.setVisibility(View.GONE);
		tv_nickname.setVisibility(View.VISIBLE);
		tv_nickname.setText(et_nickname.getText().toString());
		tv_name.setText(et_name.getText().toString());
		et_name.setVisibility(View.GONE);
		tv_name.setVisibility(View.VISIBLE);
		et_address.setVisibility(View.GONE);
		tv_address.setVisibility(View.VISIBLE);
		tv_address.setText(et_address.getText().toString());
		et_signature.setVisibility(View.GONE);
		tv_signature.setVisibility(View.VISIBLE);
		tv_signature.setText(et_signature.getText().toString());
	}

	/**
	 * Holds "nickname", "name", "address" or "signature", set by the matching row click.
	 */
	String tag = "";

	private DialogOnClickInterface checkSexDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			checkSexDialog.dismiss();
			// Any result other than "man" shows the female title.
			if ("man".equals(result)) {
				tv_sex.setText("先生");
			} else {
				tv_sex.setText("女士");
			}
		}
	};

	private DialogOnClickInterface headchangeDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			mHeadChangeDialog.dismiss();
			// The camera writes straight into head.jpg. The directory is created first so the
			// capture target exists.
			if (PHOTO_FLAG.equals(result)) {

				filePath = head_dir + "head.jpg";
				if (!FileUtils.isFileExists(head_dir)) {
					FileUtils.createDirMul(head_dir);
				}
				File file = new File(filePath);
				fileUri = Uri.fromFile(file);
				Intent intentImg = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentImg.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intentImg, CODE_PHOTO);
			} else {
				// Opens the system picker over external image media; the result arrives with
				// CODE_DCIM.
				Intent picture = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, CODE_DCIM);
			}
		}
	};

	public void shouSoftInput() {
		// Toggles the keyboard after a 500 ms delay on a Timer thread, which gives a view time to
		// take focus first.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/** 显示软键盘 */
	public static void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/** 隐藏软键盘 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only while the input method is active; any view in the window serves, since its
		// window token is used.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	String filePath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap tmpMap = null;
		// A camera capture goes straight to the crop step with the file Uri. The crop result later
		// comes back as CODE_ZOOM.
		if ((resultCode == RESULT_OK) && (requestCode == CODE_PHOTO)) {
			try {
				ImageUtils.startPhotoZoom(this, fileUri, true);
			} catch (Exception e) {
				e.printStackTrace();
				LogDebug.toast(e.getMessage());
			}
		} else if (resultCode == RESULT_OK && requestCode == CODE_DCIM
				&& data != null) {// 读取相册缩放图片

			try {
				Uri selectedImage = data.getData();
				// Resolves the picked content Uri to a file path through the DATA column. filePath
				// keeps this gallery path unless the crop returns a bitmap, in which case the crop
				// branch points it at head.jpg.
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
		} else if (resultCode == RESULT_OK && requestCode == CODE_ZOOM) {// 处理缩放后的图片
			try {
				// The crop returns its bitmap in the "data" extra. It is saved as JPEG at quality
				// 100 over any old head.jpg, so filePath names the file to upload.
				Bundle extras = data.getExtras();
				if (extras != null) {
					tmpMap = (Bitmap) extras.getParcelable("data");
				}
				if (tmpMap != null) {
					filePath = head_dir + "head.jpg";
					if (!FileUtils.isFileExists(head_dir)) {
						FileUtils.createDirMul(head_dir);
					}
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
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
					// With no bitmap extra, the image is read back from fileUri. filePath then
					// keeps the value set earlier: head.jpg after the camera, or the gallery path.
					tmpMap = MediaStore.Images.Media.getBitmap(
							mContext.getContentResolver(), fileUri);
				}
				if (tmpMap != null) {
					// isChangeHead makes postData send a multipart request with the picture.
					isChangeHead = true;
					iv_head.setImageBitmap(tmpMap);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			String MOBILE = GlobalInfo.getInstance().getSharePreferenceUtil()
					.getString("phone", "");
			tv_phone.setText(MOBILE);
		}
	}

	String RETURNMESSAGE = "";
	Boolean isChangeHead = false;

	/**
	 * USERID and MOBILE come from the in-memory account, or from shared preferences under "uid"
	 * and "phone" when no account is loaded.
	 */
	private void postData() {

		String MOBILE = "";
		String USERID;

		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			if (GlobalInfo.getInstance().mAccountInfo.userEntity != null)
				MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
			MOBILE = GlobalInfo.getInstance().getSharePreferenceUtil().getString("phone", "");
		}
		// Values are read from the labels, not the edit boxes, which is why saveData runs before
		// this.
		String NAME = tv_name.getText().toString();
		String GREETING = tv_nickname.getText().toString();
		String SEX = tv_sex.getText().toString();
		String ADDRESS = tv_address.getText().toString();
		String SIGNATURE = tv_signature.getText().toString();

		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertUser");
		params.put("OperateType", "Update");
		params.put("USERID", USERID);
		params.put("SOURCE", "Android");
		params.put("MOBILE", MOBILE);
		params.put("NAME", NAME);
		params.put("SEX", SEX);
		params.put("GREETING", tv_nickname.getText().toString());
		params.put("FOODLABEL", FOODLABEL);
		params.put("SIGNATURE", SIGNATURE);
		params.put("ADDRESS", ADDRESS);

		// Sends a plain form POST unless a head change happened and filePath is non-empty; in that
		// case the file goes as the multipart part "PICTURE" along with the same params.
		if (!isChangeHead || "".equals(filePath)) {
			VolleyPostJsonInfo.volleyPostRequest(mContext, Method.POST, url,
					params, this, this);
		} else {
			String filePartName = "PICTURE";
			File file = new File(filePath);
			VolleyPostJsonInfo.volleyPostMultiPartRequest(mContext, url,
					filePartName, file, params, this, this);
		}

	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
				return;
			}
			String RETURNVALUE = response.get("RETURNVALUE").toString();
			if ("0".equals(RETURNVALUE)) {

				Gson gson = new Gson();
				UserEntity entity = gson.fromJson(response.toString(),
						UserEntity.class);
				GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
				info.USERID = entity.USERID;
				info.userEntity = entity;
				// Keeps the entity's USERID equal to the account's, and the table row is updated
				// under the same id.
				info.userEntity.USERID = info.USERID;
				// Replaces the global account, so other screens read the saved profile from here
				// on.
				GlobalInfo.getInstance().mAccountInfo = info;
				UserTable table = UserTable.getInstence(mContext);
				table.update(info.userEntity, GlobalInfo.getInstance().mAccountInfo.USERID+"");
				RETURNMESSAGE = "修改成功";
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
			return;
		}
	}

	/**
	 * Created on the thread building the activity, the main thread, so the toasts and finish run
	 * there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			// Same result as the back button (code 1, tag "fresh"), so the caller can refresh
			// after a save.
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				Intent intent = new Intent();  
				Bundle b = new Bundle();
				b.putString("tag", "fresh");
				intent.putExtras(b);
				setResult(1, intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}
}
