/*
 * Runs a profile setup flow in up to three steps: edit nickname, name, signature, sex and head
 * photo; pick at most five food labels; then pick users to follow and submit. The "comefrom" extra
 * picks the path: "userinfo" opens straight on the label step and hands the chosen labels back to
 * UserInfoActivity.FOODLABEL on finish, while "main" can move on from the label step to the user
 * step. Worker threads call WebServiceHelper.Xml and report back through mHandler, and the grid
 * adapters send tap messages (what 4 and 5) to the same handler. The final submit goes through
 * Volley, and onResponse stores the returned user in GlobalInfo and UserTable.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.ClassifyGridAdapter;
import com.lemon.sz.adapter.UserGridAdapter;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.entity.CategoryEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.view.AddPointsDialog;
import com.lemon.sz.view.HeadChangeDialog;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *功能描述: 编辑用户信息
 */
public class PerfectInformationActivity extends BaseActivity implements Response.Listener<JSONObject>,Response.ErrorListener{
	//编辑用户信息
	LinearLayout lilyt_edit_info;
	EditText et_nick,et_name,et_sign;
	ImageView iv_head;
	ImageView iv_boy,iv_boy_check,iv_girl,iv_girl_check;
	TextView tv_edit_info_next,tv_textcount;
	FrameLayout framelyt_boy,framelyt_girl;
	
	//选择喜欢的料理
	LinearLayout lilyt_choose_classify;
	TextView tv_choose_classify_next;
	GridView gv_classify;
	ClassifyGridAdapter classify_adapter;
	List<CategoryEntity> mCategoryEntityList;
	List<String> mCategoryList;
	
	//选择喜欢的用户
	LinearLayout lilyt_choose_user;
	TextView tv_choose_user_confirm;
	GridView gv_user;
	UserGridAdapter user_adapter;
	List<AttentionEntity> mAttentionEntityList;
	/**
	 * Static and public, so it can be read outside this instance; initData replaces it with a new
	 * empty list each time the activity starts.
	 */
	public static List<String> mUserList;
	
	/**
	 * Request code for the result that the CODE_ZOOM branch of onActivityResult handles after
	 * ImageUtils.startPhotoZoom; that branch reads a bitmap from the returned extras.
	 */
	public static final int CODE_ZOOM = 22;
	private static final int CODE_PHOTO = 20;
	private static final int CODE_DCIM = 21;
	/**
	 * Compared with the head dialog's result; any other result, DCIM_FLAG included, takes the
	 * gallery branch.
	 */
	public static final String PHOTO_FLAG = "photo";
	public static final String DCIM_FLAG = "dcim";
	private HeadChangeDialog mHeadChangeDialog;
	boolean cancelable;
	String confirmtext,content,canceltext;
	String title;
	private Uri fileUri;
	/**
	 * Index of the last tapped grid item, taken from msg.arg1 in handler cases 4 and 5.
	 */
	int position = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private String head_dir = Statics.SD_DIR_HEAD;
	String comefrom = "";
	String FOODLABEL = "";
	String tag = "";
	/**
	 * Local path of the head image; set by the camera branch, the gallery query or the crop save,
	 * and uploaded by postData only when non-empty and isChangeHead is true.
	 */
	String filePath = "";
	String RETURNMESSAGE = "";
	String GREETING = "";
	/**
	 * Sent unchanged as the SEX parameter; only setSex changes it, to 先生 or 女士.
	 */
	String SEX = "先生";
	/**
	 * Filled from the submit response; a null, empty or "0" value skips the points dialog.
	 */
	String ADDPOINTS = "0";
	/**
	 * Becomes true only when a crop result yields a bitmap, which switches postData to the
	 * multipart upload.
	 */
	Boolean isChangeHead = false;
	
	private Timer timer;
	private TimerTask tast;
	/**
	 * Delay in milliseconds before the points dialog is dismissed and the activity finishes.
	 */
	private long iDelay = 2000;
	
	@Override
	public void initData() {
		// May be null; every check compares a literal against it, so a null value falls to the
		// non-"userinfo" branches.
		comefrom = getIntent().getStringExtra("comefrom");
		
		mCategoryList = new ArrayList<String>();
		
		if("userinfo".equals(comefrom)){
			FOODLABEL = getIntent().getStringExtra("FOODLABEL");
			//moren不选择任何料理
			if(FOODLABEL!=null && !"".equals(FOODLABEL)){
				// Splits on runs of whitespace, for example "川菜 粤菜 " gives ["川菜","粤菜"]; the
				// trailing space that the join in widgetOnClick adds leaves no empty element.
				String[] speciality = FOODLABEL.split("\\s+");
				mCategoryList.clear();
				for (int i = 0; i < speciality.length; i++) {
					mCategoryList.add(speciality[i]);
				}
			}
		}
		
		mUserList = new ArrayList<String>();
		mAttentionEntityList = new ArrayList<AttentionEntity>();
		
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The head drawable stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head)
			.cacheInMemory(true) // 内存中缓存
		    .cacheOnDisc(true) // SD卡中缓存
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	}
	
	/**
	 * Created as a field on the main thread, so worker threads and adapters can use it to run UI
	 * work there. Codes: 0 shows RETURNMESSAGE, 1 ends a successful submit, 2 binds the follow
	 * list, 4 toggles a user, 5 toggles a label.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0://请求数据失败！
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			case 1:
				// After a successful submit, an ADDPOINTS value other than null, empty or "0"
				// shows the points dialog and finishes iDelay ms later; every other case shows a
				// toast and finishes at once.
				if(ADDPOINTS!=null){
					if(!"".equals(ADDPOINTS) && !"0".equals(ADDPOINTS)){
						final AddPointsDialog dialog = new AddPointsDialog(mContext, true, ADDPOINTS, 2000);
						dialog.show();
						timer = new Timer();
						tast = new TimerTask(){
							public void run() {
								dialog.dismiss();
								finish();
							}};;
						timer.schedule(tast, iDelay);
					}else{
						MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
						finish();
					}
				}else{
					MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
					finish();
				}
				break;
			case 2://有关注用户
				user_adapter = new UserGridAdapter(mContext, mAttentionEntityList,mHandler);
				gv_user.setAdapter(user_adapter);
				break;
			case 4://点击关注用户
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				
				// msg.arg1 indexes mAttentionEntityList, so the adapter must keep the same order.
				// A tap adds the id and a second tap removes it.
				String USERID = mAttentionEntityList.get(position).USERID;
				if(mUserList.contains(USERID)){
					mUserList.remove(USERID);
				}else{
					mUserList.add(USERID);
				}
				
				user_adapter.notifyDataSetChanged();
				break;
			case 5://点击标签
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				
				// Selection state is shown by swapping the "/default/" and "/press/" path
				// segments, for example ".../default/a.png" becomes ".../press/a.png" when picked.
				// A sixth pick is refused with a toast and leaves the entity unchanged.
				String imgurl = mCategoryEntityList.get(position).PICPATH;
				String CLASSNAME = mCategoryEntityList.get(position).CLASSNAME;
				// The new object is thrown away; categoryEntity becomes the list's own element,
				// which is also the object held in NavJDFragment.mCategoryEntityList, so the
				// PICPATH change shows there too, and the set call below stores the same
				// reference.
				CategoryEntity categoryEntity = new CategoryEntity();
				categoryEntity = mCategoryEntityList.get(position);
				if(mCategoryList.contains(CLASSNAME)){
					mCategoryList.remove(CLASSNAME);
					imgurl = imgurl.replace("/press/", "/default/");
					categoryEntity.PICPATH = imgurl;
				} else {
					System.out.println("mCategoryList.size()="+mCategoryList.size());
					if(mCategoryList.size()<5){
						mCategoryList.add(CLASSNAME);
						imgurl = imgurl.replace("/default/", "/press/");
						categoryEntity.PICPATH = imgurl;
					}else{
						MyToast.makeText(mContext, "最多选择5个标签哦", 2000).show();
					}
				}
				
				mCategoryEntityList.set(position, categoryEntity);
				
				classify_adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	@Override
	public void initWidget() {
		// Touching outside the window does not close this activity.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.perfectinformation);
		
		//编辑用户信息
		lilyt_edit_info = (LinearLayout) findViewById(R.id.edituserinfo_dialog_lilyt);
		et_nick = (EditText) findViewById(R.id.edituserinfo_dialog_et_nick);
		// The nickname watcher sends the greeting to the server after each change.
		et_nick.addTextChangedListener(new EditChangedListener2());
		et_name = (EditText) findViewById(R.id.edituserinfo_dialog_et_name);
		et_sign = (EditText) findViewById(R.id.edituserinfo_dialog_et_sign);
		et_sign.addTextChangedListener(new EditChangedListener());
		iv_head = (ImageView) findViewById(R.id.edituserinfo_dialog_head);
		iv_head.setOnClickListener(this);
		iv_boy = (ImageView) findViewById(R.id.edituserinfo_dialog_boy);
		iv_boy_check = (ImageView) findViewById(R.id.edituserinfo_dialog_boy_check);
		iv_girl = (ImageView) findViewById(R.id.edituserinfo_dialog_girl);
		iv_girl_check = (ImageView) findViewById(R.id.edituserinfo_dialog_girl_check);
		tv_textcount = (TextView) findViewById(R.id.edituserinfo_dialog_tvcount);
		tv_edit_info_next = (TextView) findViewById(R.id.edituserinfo_dialog_next);
		tv_edit_info_next.setOnClickListener(this);
		framelyt_boy = (FrameLayout) findViewById(R.id.edituserinfo_dialog_boy_framelyt);
		framelyt_girl = (FrameLayout) findViewById(R.id.edituserinfo_dialog_girl_framelyt);
		framelyt_boy.setOnClickListener(this);
		framelyt_girl.setOnClickListener(this);
		
		//选择喜欢的料理
		lilyt_choose_classify = (LinearLayout) findViewById(R.id.choose_classify_lilyt);
		tv_choose_classify_next = (TextView) findViewById(R.id.choose_classify_next);
		tv_choose_classify_next.setOnClickListener(this);
		gv_classify = (GridView) findViewById(R.id.choose_classify_gv);
		
		//选择喜欢的用户
		lilyt_choose_user = (LinearLayout) findViewById(R.id.choose_user_lilyt);
		tv_choose_user_confirm = (TextView) findViewById(R.id.choose_user_confirm);
		tv_choose_user_confirm.setOnClickListener(this);		
		gv_user = (GridView) findViewById(R.id.choose_user_gv);
		
		// Uses comefrom, mCategoryList and imageLoader, so initData must already have run.
		setData();
	}
	
	private void setData(){
		if("userinfo".equals(comefrom)){
			lilyt_edit_info.setVisibility(View.GONE);
			lilyt_choose_classify.setVisibility(View.VISIBLE);
			lilyt_choose_user.setVisibility(View.GONE);
			tv_choose_classify_next.setText("完成");
			
			mCategoryEntityList = new ArrayList<CategoryEntity>();
			mCategoryEntityList.clear();
			
			// Copies shared category entries, skipping those whose PICPATH is exactly empty.
			for(int i=0;i<NavJDFragment.mCategoryEntityList.size();i++){
				CategoryEntity categoryEntity = NavJDFragment.mCategoryEntityList.get(i);
				if(!"".equals(categoryEntity.PICPATH)){
					mCategoryEntityList.add(categoryEntity);
				}
			}
			
			// Resets each image to match mCategoryList, because the shared entities may still hold
			// "/press/" paths from an earlier visit.
			for(int i=0;i<mCategoryEntityList.size();i++){
				String imgurl = mCategoryEntityList.get(i).PICPATH;
				String CLASSNAME = mCategoryEntityList.get(i).CLASSNAME;
				CategoryEntity categoryEntity = new CategoryEntity();
				categoryEntity = mCategoryEntityList.get(i);
				if(mCategoryList.contains(CLASSNAME)){
					imgurl = imgurl.replace("/default/", "/press/");
				} else {
					imgurl = imgurl.replace("/press/", "/default/");
				}
				categoryEntity.PICPATH = imgurl;
				mCategoryEntityList.set(i, categoryEntity);
			}
			
			classify_adapter = new ClassifyGridAdapter(mContext, mCategoryEntityList,mHandler);
			gv_classify.setAdapter(classify_adapter);	
		}else{
			lilyt_edit_info.setVisibility(View.VISIBLE);
			lilyt_choose_classify.setVisibility(View.GONE);
			lilyt_choose_user.setVisibility(View.GONE);
			// With no cached account the fields stay empty and SEX keeps its default without any
			// icon being set.
			if(GlobalInfo.getInstance().mAccountInfo!=null && GlobalInfo.getInstance().mAccountInfo.userEntity!=null){
				String nick = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
				String name = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
				String sign = GlobalInfo.getInstance().mAccountInfo.userEntity.SIGNATURE;
				String SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
				String PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
				
				et_nick.setText(nick);
				et_name.setText(name);
				et_sign.setText(sign);
				// Any value other than 女士, null included, shows the boy choice.
				if("女士".equals(SEX)){
					setSex("girl");
				}else{
					setSex("boy");
				}
				
				// A null PICTURE still reaches displayImage, and the showImageForEmptyUri option
				// then shows the head drawable.
				if (!"".equals(PICTURE)){
					//加载头像
					imageLoader.displayImage(PICTURE, iv_head, options);
			    }
			}			
		}
	}
	
	@Override
	public void widgetOnClick(View v) {
		switch (v.getId()) {
		case R.id.edituserinfo_dialog_boy_framelyt:
			setSex("boy");
			break;
			
		case R.id.edituserinfo_dialog_girl_framelyt:
			setSex("girl");
			break;
		
		case R.id.edituserinfo_dialog_head:
			mHeadChangeDialog = new HeadChangeDialog(mContext, headchangeDialogOnClick);
			mHeadChangeDialog.show();
			break;

		// Moves from the edit step to the label step; this path skips the press/default reset that
		// setData does.
		case R.id.edituserinfo_dialog_next:
			//选择喜欢的美食
			lilyt_edit_info.setVisibility(View.GONE);
			lilyt_choose_classify.setVisibility(View.VISIBLE);
			lilyt_choose_user.setVisibility(View.GONE);
			
			mCategoryEntityList = new ArrayList<CategoryEntity>();
			for(int i=0;i<NavJDFragment.mCategoryEntityList.size();i++){
				CategoryEntity categoryEntity = NavJDFragment.mCategoryEntityList.get(i);
				if(!"".equals(categoryEntity.PICPATH)){
					mCategoryEntityList.add(categoryEntity);
				}
			}
			
			classify_adapter = new ClassifyGridAdapter(mContext, mCategoryEntityList,mHandler);
			gv_classify.setAdapter(classify_adapter);	
			break;
			
		// For "userinfo" the labels are joined with trailing spaces, for example ["A","B"] becomes
		// "A B ", handed back through the static field, and the activity finishes with no request.
		// For "main" the user step is shown and candidates are fetched. Any other comefrom does
		// nothing here.
		case R.id.choose_classify_next://完成
			if("userinfo".equals(comefrom)){
				FOODLABEL = "";
				
				for(int i=0;i<mCategoryList.size();i++){
					FOODLABEL = FOODLABEL + mCategoryList.get(i) + " ";
				}
				UserInfoActivity.FOODLABEL = FOODLABEL;
				mCategoryList.clear();
				finish();
			}else if("main".equals(comefrom)){
				lilyt_edit_info.setVisibility(View.GONE);
				lilyt_choose_classify.setVisibility(View.GONE);
				lilyt_choose_user.setVisibility(View.VISIBLE);
				getData();
			}
			break;
			
		case R.id.choose_user_confirm:
			postData();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Only "boy" and "girl" are handled; any other string leaves both the icons and SEX unchanged.
	 */
	private void setSex(String sex){
		if("boy".equals(sex)){
			iv_boy.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gender_boy_select));
			iv_boy_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rb_checked));
			iv_boy_check.setVisibility(View.VISIBLE);
			iv_girl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gender_girl));
			iv_girl_check.setVisibility(View.GONE);
			SEX = "先生";
		}else if("girl".equals(sex)){
			iv_boy.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gender_boy));
			iv_boy_check.setVisibility(View.GONE);
			iv_girl_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rb_checked));
			iv_girl_check.setVisibility(View.VISIBLE);
			iv_girl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gender_girl_select));
			SEX = "女士";
		}
	}

	/**
	 * 上传头像弹框OnClick接口
	 */
	private DialogOnClickInterface headchangeDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			mHeadChangeDialog.dismiss();
            // The camera writes to head_dir + "head.jpg", and the directory is made first so the
            // write can succeed; the CODE_PHOTO branch then reads fileUri rather than the result
            // intent.
            if (PHOTO_FLAG.equals(result)) {
            	filePath = head_dir + "head.jpg";
        		if (!FileUtils.isFileExists(head_dir)) {
        			FileUtils.createDirMul(head_dir);
        		}
        		File file = new File(filePath);
        		
                fileUri = Uri.fromFile(file);
                Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentImg.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intentImg, CODE_PHOTO);
            } else {
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, CODE_DCIM);
            }
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap tmpMap = null;
		// A successful camera shot passes the saved file to the crop step; any failure only logs
		// and toasts.
		if (resultCode == RESULT_OK && requestCode == CODE_PHOTO) {
			try {
				ImageUtils.startPhotoZoom(PerfectInformationActivity.this, fileUri, true);
			} catch (Exception e) {
				e.printStackTrace();
				LogDebug.toast(e.getMessage());
			}
		} else if (resultCode == RESULT_OK && requestCode == CODE_DCIM && data != null) {
			try {
				// Looks up the file path in the MediaStore DATA column; the crop step may later
				// replace filePath with head.jpg.
				Uri selectedImage = data.getData();
				String[] filePathColumns={MediaStore.Images.Media.DATA};
				Cursor c = mContext.getContentResolver().query(selectedImage, filePathColumns, null,null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				filePath = c.getString(columnIndex);
				c.close();
				
				fileUri = data.getData();
				ImageUtils.startPhotoZoom(PerfectInformationActivity.this, fileUri, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK && requestCode == CODE_ZOOM) {
			try {
				Bundle extras = data.getExtras();
				if (extras != null) {
					tmpMap = extras.getParcelable("data");
				}
				
				if (tmpMap != null) {
					// 返回的Bitmap有可能为null
					filePath = head_dir + "head.jpg";
					if (!FileUtils.isFileExists(head_dir)) {
						FileUtils.createDirMul(head_dir);
					}
					File file = new File(filePath);
					if(file.exists()){
						file.delete();
					}
					FileOutputStream os = new FileOutputStream(filePath);
					tmpMap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					try {
						os.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(os!=null){
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					tmpMap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), fileUri);
				}
				
				// Marks the head as changed only when some bitmap was obtained.
				if (tmpMap != null) {
					isChangeHead = true;
					iv_head.setImageBitmap(tmpMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the nickname on a worker thread as an AddUseridGreeting request. The user id comes
	 * from the cached account, or otherwise from the saved "uid" preference. Only a non-"0"
	 * RETURNVALUE reaches the user, through handler code 0; success is silent.
	 */
	private void putData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String type = "LoginUserHave ";
				StringBuffer content = new StringBuffer();
				content.append("<TYPE>AddUseridGreeting</TYPE>");
				content.append("<USERID>"+uid+"</USERID>");
				// HTML-encodes the nickname so that characters such as < and & cannot break the
				// XML body, for example "a<b" becomes "a&lt;b"; a null nickname is sent as empty.
				content.append("<GREETING>"+TextUtils.htmlEncode(GREETING == null ? "" : GREETING)+"</GREETING>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if(!"0".equals(RETURNVALUE)){
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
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
	 * Fetches follow candidates on a worker thread and appends them to mAttentionEntityList. Code
	 * 2 binds the grid, and an empty reply, a non-"0" RETURNVALUE or a parse error sends code 0.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String type = "DsUserByFollow";
				StringBuffer content = new StringBuffer();
				content.append("<USERID>"+uid+"</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if("0".equals(RETURNVALUE)){
							// JSONObject.get throws when ITEMLIST is missing, so that case goes to
							// the catch and sends code 0.
							if(object.get("ITEMLIST")!=null && !"".equals(object.get("ITEMLIST").toString())){
								JSONArray jsonArray = object.getJSONArray("ITEMLIST");
								AttentionEntity mCircleEntity = new AttentionEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mCircleEntity = gson.fromJson(jsonArray.get(i).toString(),AttentionEntity.class);
									mAttentionEntityList.add(mCircleEntity);
								}
							}
							mHandler.sendEmptyMessage(2);
						}else{
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}else{
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * The local GREETING and FOODLABEL hide the fields of the same name; both are rebuilt from the
	 * widgets and mCategoryList on each call.
	 */
	private void postData() {
		String USERID = "";
		String MOBILE = "";
		String NAME = "";
		String GREETING = "";
		String SIGNATURE = "";
		String ADDRESS = "";
		String FOLLOWUSERID = "";
		String FOODLABEL  = "";
		
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			if(GlobalInfo.getInstance().mAccountInfo.userEntity != null){
				MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
			}
		}else{
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
			MOBILE = GlobalInfo.getInstance().getSharePreferenceUtil().getString("phone", "");
		}
		
		NAME = et_name.getText().toString();
		GREETING = et_nick.getText().toString();
		SIGNATURE = et_sign.getText().toString();
		
		// Labels are joined with a trailing space, for example "A B ", while user ids are joined
		// by commas.
		for(int i=0;i<mCategoryList.size();i++){
			FOODLABEL = FOODLABEL + mCategoryList.get(i) + " ";
		}
		
		for(int i=0;i<mUserList.size();i++){
			FOLLOWUSERID = FOLLOWUSERID + mUserList.get(i) + ",";
		}
		
		// Drops the final comma: ["12","34"] gives "12,34," and then "12,34"; an empty list stays
		// "".
		if (FOLLOWUSERID.length() > 0) {
			FOLLOWUSERID = FOLLOWUSERID.substring(0, FOLLOWUSERID.lastIndexOf(","));
		}
		
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertUser");//InsertUser
		params.put("OperateType", "Update");//Update
		params.put("USERID", USERID);
		params.put("SOURCE", "Android");

		params.put("MOBILE",MOBILE);
		params.put("NAME", NAME);
		params.put("SEX",SEX);//先生、女士
		params.put("GREETING",GREETING);
		params.put("FOODLABEL", FOODLABEL);
		params.put("FOLLOWUSERID",FOLLOWUSERID);
		params.put("SIGNATURE", SIGNATURE);
		params.put("ADDRESS", ADDRESS);
		
		// Sends the image as a multipart "PICTURE" part only when the head was changed and a path
		// exists, and otherwise sends a plain POST. Both report back to this activity's onResponse
		// and onErrorResponse.
		if(isChangeHead && !"".equals(filePath)){
			String filePartName = "PICTURE";
			File file = new File(filePath);
			VolleyPostJsonInfo.volleyPostMultiPartRequest(mContext, url, filePartName, file, params, this, this);
		}else{
			VolleyPostJsonInfo.volleyPostRequest(mContext, Request.Method.POST, url, params, this, this);
		}
	}
	
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parser result only logs and toasts; no handler message is sent, so the
			// activity stays open.
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				RETURNMESSAGE = response.getString("RETURNMESSAGE");
				
				// On "0" the whole response is mapped to a UserEntity. It replaces the global
				// account, updates the database row keyed by USERID and sends code 1 with a fixed
				// success message. Any other value sends code 0 with the server's message.
				if("0".equals(RETURNVALUE)){
					Gson gson = new Gson();
					UserEntity userEntity = gson.fromJson(response.toString(), UserEntity.class);
					ADDPOINTS = userEntity.ADDPOINTS;
					
					GlobalInfo.AccountInfo accountInfo = new GlobalInfo.AccountInfo();
					accountInfo.USERID = userEntity.USERID;
					accountInfo.userEntity = userEntity;
					accountInfo.userEntity.USERID = accountInfo.USERID;
					
					GlobalInfo.getInstance().mAccountInfo = accountInfo;
					
					//缓存到数据库
					UserTable table = UserTable.getInstence(mContext);
					table.update(accountInfo.userEntity, GlobalInfo.getInstance().mAccountInfo.USERID + "");
					
					RETURNMESSAGE = "提交成功";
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

	/**
	 * Network errors are only logged and toasted; the user can press confirm again.
	 */
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}
	
	//签名
	class EditChangedListener implements TextWatcher {
		//记录输入框字符
		private CharSequence	temp;
		private int editStart;  
		private int editEnd;  
		private final int charMaxNum = 10;  

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//得到输入的文字
			String mtext = et_sign.getText().toString();
			// Shows the current length out of 20, for example "7/20" for seven characters; input
			// is not limited here.
			tv_textcount.setText(mtext.length() + "/20");		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	//昵称
	class EditChangedListener2 implements TextWatcher {
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
						
		}

		public void afterTextChanged(Editable s) {
			// Starts a putData thread on every edit, so typing "abc" sends three requests, and the
			// setText prefill in setData sends one as well.
			GREETING = et_nick.getText().toString();
			putData();
		}
	}
}
