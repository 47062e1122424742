/*
 * Lets the user type a question, optionally attach one picture, and submit both to the server's
 * question endpoint. Tapping the image launches a single-image picker. onActivityResult then loads
 * the choice, scales it down to at most 1080 pixels wide and saves a JPEG copy, recording its
 * size. A second path goes through the dialog callback to the camera or gallery, then a crop step.
 * Submitting calls postData, which sends a multipart or plain request depending on whether
 * imagePath is set. The Volley callbacks store RETURNMESSAGE and signal mHandler, which shows the
 * result and finishes on success.
 */
package com.lemon.sz.circle;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.view.HeadChangeDialog;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

public class AskQuestionActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	ImageView iv_back;
	TextView tv_title;
	TextView tv_right;
	ImageView iv_addimage;
	EditText et_content;
	/**
	 * Camera and crop output always go to head.jpg in this directory, so each capture overwrites
	 * the last.
	 */
	private String head_dir = Statics.SD_DIR_HEAD;
	/**
	 * These request codes tell apart the results routed into onActivityResult.
	 */
	private static final int CODE_PHOTO = 20;
	private static final int CODE_DCIM = 21;
	public static final int CODE_ZOOM = 22;
	public static final String PHOTO_FLAG = "photo";
	public static final String DCIM_FLAG = "dcim";
	private String picture_dir = Statics.SD_DIR_CAMARE;
	private HeadChangeDialog mHeadChangeDialog;// 更换头像dialog
	/**
	 * Set before a camera capture or from a gallery result, and read later by the crop and
	 * zoom-fallback branches.
	 */
	private Uri fileUri;
	private LoadingDialog loadDialog;
	String CONTENT = "";
	String RETURNMESSAGE = "";
	String USERID = "";
	/**
	 * An empty imagePath means no picture is attached, which makes postData send a plain request
	 * instead of a multipart one.
	 */
	String imagePath = "";
	/**
	 * Sent to the server as "{width,height}"; it stays empty until a submit with a picture fills
	 * it.
	 */
	String WIDTH = "";
	int width = 0;
	int height = 0;

	@Override
	public void initData() {
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.askquestion);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(
				R.string.describe_the_proble));

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(mContext.getResources().getString(R.string.submit));
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);

		iv_addimage = (ImageView) findViewById(R.id.askquestion_addimage);
		iv_addimage.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.askquestion_et);
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_right) {
			// Trimming makes whitespace-only input count as empty, so it is rejected with a toast.
			CONTENT = et_content.getText().toString().trim();
			if (!"".equals(CONTENT)) {
				// The dialog is created once and reused; it must exist before postData because
				// mHandler dismisses it in both outcomes.
				if (loadDialog == null) {
					loadDialog = new LoadingDialog(mContext);
					loadDialog.setMsg("正在提交...");
				}
				loadDialog.show();
				postData();
			} else {
				MyToast.makeText(mContext, "请输入提问内容", 2000L).show();
			}
		} else if (v == iv_addimage) {
			GlobalInfo.shareType = "question";
			int selectedMode = MultiImageSelectorActivity.MODE_SINGLE;
			boolean showCamera = true;
			int maxNum = 1;
			Intent intent = new Intent(mContext,
					MultiImageSelectorActivity.class);
			// whether show camera
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA,
					showCamera);
			// max select image amount
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
					maxNum);
			// select mode (MultiImageSelectorActivity.MODE_SINGLE OR
			// MultiImageSelectorActivity.MODE_MULTI)
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
					selectedMode);
			// Request code 2 is handled by the last branch of onActivityResult.
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_bottom_in_2, R.anim.push_up_out2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap tmpMap = null;
		// Every branch requires RESULT_OK, so a cancelled pick or capture leaves imagePath and the
		// preview unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_PHOTO) {
			// 拍照后的处理
			try {
				// fileUri was pointed at head.jpg before the camera was started, so the crop works
				// on the file the camera wrote.
				ImageUtils.startPhotoZoom(this, fileUri, true);
			} catch (Exception e) {
				e.printStackTrace();
				LogDebug.toast(e.getMessage());
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == CODE_DCIM
				&& data != null) {
			// 读取相册后的处理，得到Uri
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Asks MediaStore for the DATA column of the picked item to get its file path.
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				c.moveToFirst();

				int columnIndex = c.getColumnIndex(filePathColumn[0]);
				imagePath = c.getString(columnIndex);
				c.close();
				fileUri = data.getData();
				// 启动裁剪工具
				ImageUtils.startPhotoZoom(this, fileUri, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == Activity.RESULT_OK && requestCode == CODE_ZOOM) {
			// 剪裁完毕后的处理
			try {
				// 读取剪裁完的Bitmap
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop result carries the bitmap in the "data" extra; without it the full
					// image is reloaded from fileUri.
					tmpMap = extras.getParcelable("data");
				}
				if (tmpMap != null) {
					// 将剪裁后的图片保存到本地
					imagePath = head_dir + "head.jpg";
					if (!FileUtils.isFileExists(head_dir)) {
						FileUtils.createDirMul(head_dir);
					}
					File file = new File(imagePath);
					if (file.exists()) {
						file.delete();
					}

					FileOutputStream os = new FileOutputStream(imagePath);
					// The cropped bitmap is saved at full JPEG quality over any earlier head.jpg.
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
					tmpMap = MediaStore.Images.Media.getBitmap(
							mContext.getContentResolver(), fileUri);
				}
				if (tmpMap != null) {
					iv_addimage.setImageBitmap(tmpMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 2) {
			// 获取返回的图片列表
			List<String> path = data
					.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			// The picker runs in single mode with a maximum of one, so only the first path is
			// used.
			imagePath = path.get(0);
			tmpMap = BitmapUtil.loadBitmap(imagePath);
			iv_addimage.setImageBitmap(tmpMap);
			// The original size is recorded first and is replaced only if the scaled copy saves
			// successfully.
			width = tmpMap.getWidth();
			height = tmpMap.getHeight();
			// imagePath is repointed at a new timestamped file in picture_dir, so the upload sends
			// the scaled copy rather than the picked original.
			imagePath = picture_dir + System.currentTimeMillis() + ".jpg";

			if (!FileUtils.isFileExists(picture_dir)) {
				FileUtils.createDirMul(picture_dir);
			}
			File photoFile = new File(imagePath);
			// The preview always switches to the scaled bitmap, since scaling recycles the original.
			// If saving succeeds, the reported size switches too; if it fails, width and height
			// keep the size of the original bitmap.
			Bitmap cropped = cropPhotoImage(tmpMap);
			iv_addimage.setImageBitmap(cropped);
			if (BitmapUtil.saveBitmap2file(cropped, photoFile,
					Bitmap.CompressFormat.JPEG, 70)) {
				width = cropped.getWidth();
				height = cropped.getHeight();
			}
		}
	}

	// 宽度超过1080时按比例缩小
	private Bitmap cropPhotoImage(Bitmap mBitmap) {
		Bitmap bmp;
		bmp = mBitmap;
		// Only the width is capped. For example, 4032x3024 gives a scale of 1080/4032 ≈ 0.268,
		// which yields 1080x810. Images 1080 wide or narrower are returned as the same object.
		int dw = bmp.getWidth();
		int dh = bmp.getHeight();
		int width = 1080;
		getWindowManager().getDefaultDisplay().getHeight();

		if (dw > width) {
			float scale = width * 1.0f / dw;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			try {
				Bitmap tmp = Bitmap.createBitmap(bmp, 0, 0, dw, dh, matrix,
						true);
				// The original is recycled only when a distinct new bitmap was made. On
				// OutOfMemoryError the unscaled original is returned.
				if (null != tmp && bmp != tmp) {
					bmp.recycle();
					bmp = tmp;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return bmp;
	}

	private void postData() {
		// The user id comes from the logged-in account if there is one, otherwise from the saved
		// "uid" preference, which defaults to empty.
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
					.getString("uid", "");
		}

		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertQuestions");
		params.put("OperateType", "Insert");
		params.put("USERID", USERID);
		params.put("CONTENT", CONTENT);
		params.put("ID", "");
		params.put("TOP", "0");
		params.put("PHONEMODEL", "Android");
		String filePartName = "PHOTOPATH";

		// With a picture, the file goes in the "PHOTOPATH" part. width and height are set only by
		// the picker branch, so a camera or gallery image sends whatever values they last held,
		// initially "{0,0}".
		if (!"".equals(imagePath)) {
			File file = new File(imagePath);
			WIDTH = "{" + width + "," + height + "}";
			params.put("WIDTH", WIDTH);
			VolleyPostJsonInfo.volleyPostMultiPartRequest(mContext, url,
					filePartName, file, params, this, this);

		} else {
			// WIDTH is sent as whatever it last held: empty unless an earlier submit with a
			// picture set it.
			params.put("WIDTH", WIDTH);
			VolleyPostJsonInfo
					.volleyPostRequest(mContext, 1, url, params, this, this);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parse result means the server reported an error, and its message is
			// shown. Otherwise RETURNVALUE "0" alone counts as success.
			if (baseParser.parse(response) != 0) {
				RETURNMESSAGE = baseParser.getMessage();
				mHandler.sendEmptyMessage(0);
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE = "提交成功";
					mHandler.sendEmptyMessage(1);
				} else {
					RETURNMESSAGE = "提交失败";
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing RETURNVALUE, is treated as a failed submit.
			e.printStackTrace();
			RETURNMESSAGE = "提交失败";
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		arg0.printStackTrace();
		RETURNMESSAGE = "提交失败";
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Message 0 shows RETURNMESSAGE and dismisses the dialog, leaving the screen open for a retry.
	 * Message 1 passes the picture_dir directory to FileUtils.DeleteFile, removing the saved
	 * copies, and closes the screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				loadDialog.dismiss();
				break;

			case 1:
				loadDialog.dismiss();
				// 删除本地保存的图片
				File file = new File(picture_dir);
				FileUtils.DeleteFile(file);
				finish();
				break;
			}

		};
	};

	/**
	 * A PHOTO_FLAG choice starts the camera writing to head.jpg under CODE_PHOTO; any other flag
	 * opens the gallery under CODE_DCIM.
	 */
	private DialogOnClickInterface headchangeDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String flag) {
			mHeadChangeDialog.dismiss();
			if (PHOTO_FLAG.equals(flag)) {// 拍照
				imagePath = head_dir + "head.jpg";
				if (!FileUtils.isFileExists(head_dir)) {
					FileUtils.createDirMul(head_dir);
				}
				File file = new File(imagePath);
				// Kept in the field so the CODE_PHOTO branch can hand the same file to the crop
				// step.
				fileUri = Uri.fromFile(file);
				// 启动拍照,并保存到临时文件
				Intent intentImg = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentImg.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intentImg, CODE_PHOTO);
			} else {// 读取相册
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, CODE_DCIM);
			}
		}
	};
}
