/*
 * Lets the user write a post with text, an optional address and, when the launching intent's
 * "type" is "image", a set of picked photos, then sends it to the server with Volley. In image
 * mode, initData copies image sizes and tag data from ActivityAddTags2 into static lists that
 * share one index per image; deletePic removes one position from each of them. Turning on the
 * watermark starts a background thread that draws an icon and a "by" nickname onto JPEG copies,
 * kept in a separate cache for each of the two positions. The share button builds a parameter map,
 * with per-image KEYLABEL and WIDTH entries and a padded TIMESTAMP, and sends either a multipart
 * request with one FILE part per image or a plain post. Both Volley callbacks set RETURNMESSAGE
 * and send message 0 (failure) or 1 (success) to mHandler, which updates the UI and, on success,
 * cleans up and finishes.
 */
package com.lemon.sz.showpicture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.CircleFregment;
import com.lemon.sz.adapter.PicturesGridViewAdapter;
import com.lemon.sz.checkpicture.PhotoActivity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.CircleRuleDialog;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享图片到圈子
 */
@SuppressLint("NewApi")
public class SubmitPicturesActivity extends BaseActivity implements Response.Listener<JSONObject>,Response.ErrorListener {
	private TextView tv_textcount, tv_address, tv_circle_rule,tv_title,tv_left,tv_right;
	private TextView tv_watermark, tv_watermark_right_bottom, tv_watermark_center;
	private GridView gv_picture;
	private EditText et_content;
	private ImageView iv_back, iv_check,iv_go_to_back;
	private LoadingDialog loadDialog;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	/**
	 * Directory that receives the watermarked copies; the whole directory is deleted after a
	 * successful image share or a confirmed cancel.
	 */
	private String picture_dir = Statics.SD_DIR_CAMARE;
	/**
	 * Request code for AddressActivity, matched in onActivityResult; PhotoActivity uses the
	 * literal 2.
	 */
	private int TAG_REQUESTCODE = 1;
	/**
	 * Throttle state for image shares. lastTime starts at 0, so on the first press the current
	 * time minus 0 is far above the 20000 ms window and the share goes ahead.
	 */
	Long lastTime=0L,time_span=0L;
	
	String comefrom = "";
	String RETURNMESSAGE = "";
	String CONTENT = "";
	String ADDRESS = "";
	String KEYLABEL = "";
	String CATEGORY = "3";
	String ID = "0";
	String USERID = "";
	String imagePath = "";
	int columnWidth;
	/**
	 * Either "right_bottom" or "center"; it picks the cache setLocation fills and the layout
	 * addWatermark uses.
	 */
	String watermark_type = "";
	String COUNT = "";
	boolean isShareing = false;
	/**
	 * isADD_Watermark mirrors the checkbox. isADD_Watermark_Finish is written by the setLocation
	 * thread and read on the UI thread when deciding whether to delay postData.
	 */
	boolean isADD_Watermark = false;
	boolean isADD_Watermark_Finish = false;
	PicturesGridViewAdapter adapter;
	LinearLayout lilyt_images;
	RelativeLayout relyt_add_watermark;
	ArrayList<TagInfoModel> tagInfoModels;
	TipsDialog3 tips;
	/**
	 * imagePathList holds the original paths and imageAddWatermarkList the paths to upload.
	 * imageAddWatermarkList1 and imageAddWatermarkList2 cache the right-bottom and center copies;
	 * entries at the same index belong to the same image.
	 */
	public static List<String> imagePathList,imageAddWatermarkList,imageAddWatermarkList1,imageAddWatermarkList2;
	/**
	 * Each map holds, under the key "tagInfos", the tags of the image at the same index.
	 */
	public static List<HashMap<String,List<TagInfoModel>>> tagInfosList;
	public static List<Float> widthList,heightList;
	/**
	 * Gets each tag name plus a space from createTagInfo and is sent as KEYWORDS; each activity
	 * instance starts with an empty buffer.
	 */
	StringBuffer KEYWORDS = new StringBuffer();
	/**
	 * Runs on the main thread, so the UI work after a Volley callback happens here.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: show the message, hide the loading dialog and allow another press of the
			// share button.
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				loadDialog.dismiss();
				isShareing=false;
				break;
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				loadDialog.dismiss();
				isShareing=false;
				// Only image shares clear the stored tags and delete picture_dir. The
				// media-scanner broadcast asks the system to rescan external storage so the
				// deleted files leave the gallery.
				if("image".equals(comefrom))
				{
					if(LocalStatic.tagInfoModels!=null){
						LocalStatic.tagInfoModels.clear();
					}
					File file = new File(picture_dir);
					FileUtils.DeleteFile(file);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory())));
				}
				// Any brandId other than "0" sends the two shop-share broadcasts; otherwise
				// CircleFregment.preSelect is set to 2 before the circle broadcast.
				if(!"0".equals(GlobalInfo.brandId))
				{
					Intent	mIntent = new Intent("action.broadcast.checkimage.finish");
					sendBroadcast(mIntent);
					Intent	mIntent2 = new Intent("action.broadcast.circle.shop.share");
					sendBroadcast(mIntent2);
				}
				else
				{
					CircleFregment.preSelect = 2;
					Intent mIntent = new Intent("action.broadcast.circle.share");
					sendBroadcast(mIntent);
				}
				// Result code 1 with tag "finish" tells the caller the share completed; gotoback
				// sends the same code with "unfinish".
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("tag", "finish");
				intent.putExtras(b);
				setResult(1, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * Callback for the give-up dialog. Only "yes" deletes the watermark copies, broadcasts the
     * check-image finish and returns "finish"; any other result just closes the dialog.
     */
    public DialogOnClickInterface clickInterface = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			tips.dismiss();
			if ("yes".equals(result)) {
				File file = new File(picture_dir);
				FileUtils.DeleteFile(file);
				Intent	mIntent = new Intent("action.broadcast.checkimage.finish");
				sendBroadcast(mIntent);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("tag", "finish");
				intent.putExtras(b);
				setResult(1, intent);
				finish();
			}
		}
	};
	/**
	 * Removes the entry at position from each of the seven static lists that has one. A list with
	 * no such index is left alone, so lists of different lengths do not throw; e.g. a list of size
	 * 3 with position 3 is untouched. The lists must already exist, which only image-mode initData
	 * ensures.
	 */
	public static void deletePic(int position){
		if(imagePathList .size()>0&& imagePathList .size()>position)
		{
			imagePathList.remove(position);
		}
	    if(imageAddWatermarkList.size()>0&& imageAddWatermarkList.size()>position)
	    {
	        imageAddWatermarkList.remove(position);
	    }
	    if(imageAddWatermarkList1.size()>0&& imageAddWatermarkList1.size()>position)
	    {
	        imageAddWatermarkList1.remove(position);
	    }
	    if(imageAddWatermarkList2.size()>0&& imageAddWatermarkList2.size()>position)
	    {
	        imageAddWatermarkList2.remove(position);
	    }
	    if(tagInfosList.size()>0&& tagInfosList.size()>position)
	    {
	    	tagInfosList.remove(position);
	    }
	    if( widthList.size()>0&& widthList.size()>position)
	    {
	        widthList.remove(position);
	    }
	    if(heightList.size()>0&&heightList.size()>position)
	    {
	        heightList.remove(position);
	    }
	    
	}
	/**
	 * Resets the share and watermark flags, then reads "type". In image mode it takes the picked
	 * paths from the "imagePath" extra, creates empty watermark caches and copies widths, heights
	 * and tag maps from ActivityAddTags2 where those lists are non-null. The default watermark
	 * position is right_bottom.
	 */
	@Override
	public void initData() {
		isShareing=false;
		isADD_Watermark=false;
		isADD_Watermark_Finish=false;
		Intent intent = getIntent();
		comefrom = intent.getStringExtra("type");
		if("image".equals(comefrom))
		{
			imagePathList=intent.getStringArrayListExtra("imagePath");
			imageAddWatermarkList=new ArrayList<String>();
			imageAddWatermarkList1=new ArrayList<String>();
			imageAddWatermarkList2=new ArrayList<String>();
			tagInfosList=new ArrayList<HashMap<String,List<TagInfoModel>>>();
			widthList=new ArrayList<Float>();
			if(ActivityAddTags2.widthList!=null)
			{
				widthList.addAll(ActivityAddTags2.widthList);
			}
			heightList=new ArrayList<Float>();
			if(ActivityAddTags2.heightList!=null)
			{
				heightList.addAll(ActivityAddTags2.heightList);
			}
			if(ActivityAddTags2.tagInfosList2!=null){
				tagInfosList.addAll(ActivityAddTags2.tagInfosList2);
			};
			watermark_type="right_bottom";
			for(int i=0;i<imagePathList.size();i++)
			{
			}
		}
	}

	/**
	 * Inflates the layout, wires every clickable view to widgetOnClick, and shows the photo grid
	 * only in image mode.
	 */
	@Override
	public void initWidget() {
		setContentView(R.layout.submitpicture);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setVisibility(View.GONE);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_left=(TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_right=(TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		
		iv_back.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
		tv_title.setText(getResources().getString(R.string.share_to_circle));
		tv_left.setText("取消");
		tv_right.setText("分享");
		
		iv_go_to_back=(ImageView) findViewById(R.id.submitpicture_go_to_back);
		iv_go_to_back.setOnClickListener(this);
		
		relyt_add_watermark = (RelativeLayout) findViewById(R.id.submitpicture_add_watermark_relyt);
		iv_check = (ImageView) findViewById(R.id.submitpicture_add_watermark);
		relyt_add_watermark.setOnClickListener(this);
		
		
		tv_watermark = (TextView) findViewById(R.id.submitpicture_watermark_location);
		tv_watermark.setOnClickListener(this);
		
		tv_address = (TextView) findViewById(R.id.submitpicture_address);
		tv_address.setOnClickListener(this);

		tv_circle_rule = (TextView) findViewById(R.id.submitpicture_circle_rule);
		tv_circle_rule.setOnClickListener(this);
		
		tv_textcount = (TextView) findViewById(R.id.submitpicture_textcount);

		et_content = (EditText) findViewById(R.id.submitpicture_et);
		// Updates the counter after each edit; e.g. 12 characters show "12/1000". The watcher only
		// reports the length and does not enforce it.
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = et_content.getText().toString();
				tv_textcount.setText(content.length() + "/" + 1000);
			}
		});
		
		lilyt_images=(LinearLayout) findViewById(R.id.submitpicture_image_lilyt);
		gv_picture = (GridView) findViewById(R.id.submitpicture_gv);
		// A tap at position imagePathList.size(), one past the last image, calls gotoback. Any
		// other position opens PhotoActivity at that index with a copy of the paths, under request
		// code 2.
		gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(position==imagePathList.size()){
					gotoback();
				}else{
				ArrayList<String> images = new ArrayList<String>();
				images.addAll(imagePathList);
				Intent intent = new Intent(mContext, PhotoActivity.class);
				intent.putExtra("ID", position);
				intent.putStringArrayListExtra("images", images);
				startActivityForResult(intent, 2);
				}
			}
		});
		if("image".equals(comefrom))
		{
			gv_picture.setNumColumns(4);
			// Screen width minus three 8 dp gaps and two 12 dp margins, split four ways; at 1080
			// px and density 3 that is (1080 - 72 - 72) / 4 = 234 px.
			columnWidth = (Tools.getScreenWidth(mContext) - (Tools.dp2px(mContext, 8)*3) - (Tools.dp2px(mContext, 12)*2))/ 4;
			adapter = new PicturesGridViewAdapter(mContext,
					imagePathList);
			gv_picture.setAdapter(adapter);
			// Starting with the watermark off also fills imageAddWatermarkList with the original
			// paths on a background thread.
			IsAddWatermark(false);
			lilyt_images.setVisibility(View.VISIBLE);
		}
		else
		{
			lilyt_images.setVisibility(View.GONE);
		}
	}

	/**
	 * One dispatcher for every click, matched by view identity; it also handles the two popup
	 * options, whose listener is this activity.
	 */
	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if (v == iv_back) {
			gotoback();
		} else if (v==iv_go_to_back){
			gotoback();
		}else if (v == tv_left) {
			tips = new TipsDialog3(mContext, false,
					clickInterface, "温馨提示",
					"放弃分享？", "取消", "确定");
			tips.show();
		} else if (v== relyt_add_watermark) {
			// Toggles the watermark; each toggle reruns setLocation.
			if(isADD_Watermark)
			{
				IsAddWatermark(false);
			}
			else
			{
				IsAddWatermark(true);
			}
			
		} else if (v== tv_watermark) {
			// The position popup opens only while the watermark is on.
			if(isADD_Watermark)
			{
				initPopWindow();
			}
		} else if (v==tv_watermark_right_bottom) {
			// Picking a position closes the popup, stores the type and lets setLocation reuse or
			// build that position's cache.
			popupWindow.dismiss();
			tv_watermark.setText(getApplicationContext().getResources().getString(R.string.right_bottom));
			watermark_type="right_bottom";
			setLocation();
		} else if (v == tv_watermark_center) {
			popupWindow.dismiss();
			tv_watermark.setText(getApplicationContext().getResources().getString(R.string.center));
			watermark_type="center";
			setLocation();
		} else if (v == tv_address) {
			// The chosen address comes back under request code TAG_REQUESTCODE.
			intent.putExtra("comefrom", "address");
			intent.setClass(this, AddressActivity.class);
			startActivityForResult(intent, TAG_REQUESTCODE);
		}else if (v == tv_circle_rule) {
			// Shows the circle rules from string resources in a dialog with a single acknowledge
			// button.
			String rule_title=getApplicationContext().getResources().getString(R.string.circle_rule_title);
			String rule_content=getApplicationContext().getResources().getString(R.string.circle_rule);
			CircleRuleDialog tipsdialog = new CircleRuleDialog(mContext,
					true,null, rule_title,rule_content, "我已知悉");
			tipsdialog.show();
		} else if (v == tv_right) {
			// The loading dialog is created once and reused by later presses.
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("正在分享...");
			}
			CONTENT = et_content.getText().toString();
			// While a share is in flight, a press only shows the loading dialog again.
			if(!isShareing)
			{
				
				// In image mode, a new share starts only if at least 20000 ms have passed since
				// the last accepted one. A press within the window just shows a short message
				// without posting.
				if("image".equals(comefrom)){//20秒可连续发一次
					Long currentTime=System.currentTimeMillis();
					time_span=currentTime-lastTime;
					if(time_span>=20000)
					{
						lastTime=currentTime;
						isShareing=true;
						loadDialog.show();
						// If watermark rendering has not finished, postData is delayed by a fixed
						// 3000 ms, or 5000 ms with six or more images; e.g. 7 images wait 5000 ms.
						// The finish flag is not checked again after the delay.
						if(isADD_Watermark)
						{
							if(isADD_Watermark_Finish)
							{
								postData();
							}
							else
							{
								long delayMillis = 3000;
								if(imagePathList.size()>=6)
								{
									delayMillis=5000;
								}
								 mHandler.postDelayed(new Runnable(){
							       
							            public void run() {
							            	postData();
							            }
							        }, delayMillis);
							}
						}
						else
						{
							postData();
						}
					}
					else
					{
						MyToast.makeText(mContext, "请稍后再试", 2000).show();
					}
				}else if(!"".equals(CONTENT)){
					// Text-only mode requires non-empty content and has no time window; image mode
					// accepts empty text.
					isShareing=true;
					loadDialog.show();
					postData();
				}else{
					MyToast.makeText(mContext, "请输入分享内容", 2000).show();
				}
			}
			else
			{
				loadDialog.show();
			}
		}
	}
	

	/**
	 * Leaves without posting, returning result 1 with tag "unfinish".
	 */
	private void gotoback()
	{
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("tag", "unfinish");
		intent.putExtras(b);
		setResult(1, intent);
		finish();
	}
	/**
	 * The popup is built once and reused. The background drawable together with outside-touchable
	 * lets a tap outside close it.
	 */
	private void initPopWindow() {
		if (popupWindow == null) {
			inflater = LayoutInflater.from(mContext);
			View popView = inflater.inflate(R.layout.watermark_location, null);
			popupWindow = new PopupWindow(popView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			tv_watermark_right_bottom = (TextView) popView
					.findViewById(R.id.watermark_location_right_bottom);
			tv_watermark_center = (TextView) popView
					.findViewById(R.id.watermark_location_center);
			
			tv_watermark_right_bottom.setOnClickListener(this);
			tv_watermark_center.setOnClickListener(this);
			
			// 为popWindow添加动画（第一步：配置anim文件夹下的动画文件；第二步：引用style动画）
			popupWindow.setAnimationStyle(R.style.pop_dialog_style);
		}
		showPopWindow();
	}

	/**
	 * Anchors the popup directly below the position label.
	 */
	private void showPopWindow() {
		popupWindow.showAsDropDown(tv_watermark);
		popupWindow.update();
	}
	
	/**
	 * Sets the flag, the check icon and the label ("无" when off, otherwise the stored position),
	 * then rebuilds the upload list through setLocation.
	 */
	private void IsAddWatermark(boolean b) {
		if (b) {
			isADD_Watermark=true;
			iv_check.setImageResource(R.drawable.red_selected);
			if("right_bottom".equals(watermark_type))
			{
				tv_watermark.setText(getApplicationContext().getResources().getString(R.string.right_bottom));
			}
			else
			{
				tv_watermark.setText(getApplicationContext().getResources().getString(R.string.center));
			}
			setLocation();
		} else {
			isADD_Watermark=false;
			iv_check.setImageResource(R.drawable.red_unselected);
			tv_watermark.setText("无");
			setLocation();
		}
	}
	/**
	 * Runs on a new thread. With the watermark off, the upload list becomes the originals.
	 * Otherwise each position's cache is filled only when it is empty, so switching back and forth
	 * renders each position once. Rendering happens only with at most nine images and a logged-in
	 * user entity; if it is skipped, the cache stays empty, the upload list becomes empty, and
	 * postData falls back to the originals through its size check.
	 */
	private void setLocation()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!isADD_Watermark)
				{
					imageAddWatermarkList.clear();
					imageAddWatermarkList.addAll(imagePathList);
				}
				else if("right_bottom".equals(watermark_type))
				{
					if(imageAddWatermarkList1.size()==0&&imagePathList.size()>0)
					{
						for(int i=0;i<imagePathList.size();i++)
						{
							isADD_Watermark_Finish=false;
							if(imagePathList.size()<=9)
							{
								if(GlobalInfo.getInstance().mAccountInfo!=null&&GlobalInfo.getInstance().mAccountInfo.userEntity!=null)
								{
									String nick = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
									String imagepath=imagePathList.get(i);
									addWatermark(imagepath, "  by "+nick,watermark_type);
								}
							}
						}
					}
					imageAddWatermarkList.clear();
					imageAddWatermarkList.addAll(imageAddWatermarkList1);
					isADD_Watermark_Finish=true;
				}
				else if("center".equals(watermark_type))
				{
					if(imageAddWatermarkList2.size()==0&&imagePathList.size()>0)
					{
						for(int i=0;i<imagePathList.size();i++)
						{
							isADD_Watermark_Finish=false;
							if(imagePathList.size()<=9)
							{
								if(GlobalInfo.getInstance().mAccountInfo!=null&&GlobalInfo.getInstance().mAccountInfo.userEntity!=null)
								{
									String nick = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
									addWatermark(imagePathList.get(i), "  by "+nick,watermark_type);
								}
							}
						}
					}
					imageAddWatermarkList.clear();
					imageAddWatermarkList.addAll(imageAddWatermarkList2);
					isADD_Watermark_Finish=true;
				}
			}
		}).start();
	   
	}
	/**
	 * Draws the source photo unscaled into a new ARGB_8888 bitmap of the same size, overlays the
	 * text and optional icon, saves the result as a JPEG, and appends the path to the cache for
	 * location.
	 */
	private void addWatermark(String imagepath,String str, String location) {
		Bitmap photo = BitmapUtil.loadBitmap(imagepath);
		int width = photo.getWidth();
		int hight = photo.getHeight();
		// 创建一个和原图一样大的背景图
		Bitmap origina = Bitmap
				.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
		// 创建一个画布
		Canvas canvas = new Canvas(origina);

		// 位图文件加载解码
		Resources res = getResources();
		// The icon is scaled by the image width over the screen width, so it covers the same share
		// of the image as of the screen; a 2160 px image on a 1080 px screen doubles it.
		Bitmap icon = BitmapFactory.decodeResource(res,
				R.drawable.watermark_icon);
		int ww=0,wh=0;
		if(icon!=null)
		{
			// 图标比例
			ww = icon.getWidth();
			wh = icon.getHeight();
			Matrix m = new Matrix();// 创建操作图片用的matrix对象
			float scale = width*1.0f/(Tools.getScreenWidth(mContext)*1.0f);
			m.postScale(scale, scale);
			icon = Bitmap.createBitmap(icon, 0, 0, ww, wh, m, true);
			ww = icon.getWidth();
			wh = icon.getHeight();
		}
		
		
		// 画底图
		Paint photoPaint = new Paint(); // 建立画笔
		photoPaint.setDither(true); // 获取跟清晰的图像采样
		photoPaint.setFilterBitmap(true);// 过滤一些
		Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());// 创建一个指定的新矩形的坐标
		Rect dst = new Rect(0, 0, width,hight);// 设置需要显示的图片大小
		// 将photo 缩放或则扩大到 dst使用的填充区photoPaint
		canvas.drawBitmap(photo, src, dst, photoPaint);

		// 画水印文字
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 建立画笔
		// Integer division happens before the float conversion: a width of 1080 gives 30, and a
		// width of 700 gives 14000 / 720 = 19.
		float textsize=width*20/720;
		textPaint.setTextSize(textsize);// 字体大小
		textPaint.setTypeface(Typeface.DEFAULT);// 采用默认字体
		textPaint.setColor(getResources().getColor(com.photoselector.R.color.alpha_white_70));
		textPaint.setShadowLayer(1, 1, 1, getResources().getColor(
				com.photoselector.R.color.line_color));
		float x=0,y=0;
		float textWidth=textPaint.measureText(str);
		// Right-bottom: the text ends 10 dp from the right edge with its baseline 10 dp above the
		// bottom, and the icon sits just to its left.
		if("right_bottom".equals(location))
		{
			x=width-textWidth-Tools.dp2px(mContext, 10);
			y=hight-Tools.dp2px(mContext, 10);
		}
		else if("center".equals(location))
		{
			// Center: the icon and the text are centered horizontally as one group of width ww +
			// textWidth. With width 1000, ww 100 and textWidth 300, the icon starts at 300 and the
			// text at 400.
			if(ww==0){
				x=(width-textWidth)/2;
			}else{
				x=(width-ww-textWidth)/2+ww;
			}
			
			if(wh==0){
				y=(hight-textsize)/2;
			}else{
				y=(hight-wh)/2;
			}
		}
		
		canvas.drawText(str, x,y, textPaint);

		Paint paint = new Paint();
		if(icon!=null)
		{
			float x1=0, y1=0;
			if("right_bottom".equals(location))
			{
				// The icon's top is one text size above the text baseline y, placing it roughly
				// level with the text.
				x1=width-ww-textWidth-Tools.dp2px(mContext, 10);
				y1=y-textsize;
			}
			else if("center".equals(location))
			{
				x1=(width-ww-textWidth)/2;
				y1=(hight-wh)/2-textsize;
			}
			canvas.drawBitmap(icon, x1, y1, paint);
		}
		// 保存图层
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// 存储新合成的图片
		String path=picture_dir + System.currentTimeMillis()+".jpg";
		// Files are named by the current milliseconds under picture_dir, which is created first if
		// absent.
		if(!FileUtils.isFileExists(picture_dir))
		{
			FileUtils.createDirMul(picture_dir);
		}
		File photoFile = new File(path);
		// Only a successful save at quality 80 adds the path, so a failed save leaves that cache
		// shorter than imagePathList.
		if(BitmapUtil.saveBitmap2file(origina, photoFile, Bitmap.CompressFormat.JPEG, 80))
		{
			if("right_bottom".equals(location)){
				imageAddWatermarkList1.add(path);
			}
			else if("center".equals(location)){
				imageAddWatermarkList2.add(path);
			}
			
		}
	}
	
	/**
	 * Handles both returns: the address picker (TAG_REQUESTCODE) and the photo viewer (2).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An empty address shows the default label "我的位置" instead.
		if(requestCode == TAG_REQUESTCODE){
			if (data != null) {
				Bundle b = data.getExtras();
				ADDRESS = b.getString("tag");
				if (!"".equals(ADDRESS)) {
					tv_address.setText(ADDRESS);
				} else {
					tv_address.setText("我的位置");
				}
			}
		}else if(requestCode == 2){
			// After the viewer returns, the grid is refreshed; if no images remain, the image area
			// is hidden and the back icon shown. The result code is not checked.
			adapter.notifyDataSetChanged();
			if(imagePathList.size()==0){
				iv_go_to_back.setVisibility(View.VISIBLE);
				lilyt_images.setVisibility(View.GONE);
			}else{
				iv_go_to_back.setVisibility(View.GONE);
				lilyt_images.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Back asks the same give-up question as the cancel button and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tips = new TipsDialog3(mContext, false,
					clickInterface, "温馨提示",
					"放弃分享？", "取消", "确定");
			tips.show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Serialises one tag as a JSON object and adds its name to KEYWORDS. KeyRect follows the
	 * template {{x,y},{w,h}} and KeyPhotoSize {pic_w,pic_h}. scaleList must have an entry at i.
	 */
	private JSONObject createTagInfo(TagInfoModel tagInfoModel, int i)
	{
		float scale=ActivityAddTags2.scaleList.get(i);
		JSONObject tagInfo = new JSONObject();
		try {
			tagInfo.put("KeyIsRight", tagInfoModel.tag_isRight);
			tagInfo.put("KeyLabelType", tagInfoModel.tag_type);
			String KeyRect = "{{" + tagInfoModel.x + "," + tagInfoModel.y + "},{" + tagInfoModel.w + ","
					+ tagInfoModel.h + "}}";
			tagInfo.put("KeyRect", KeyRect);
			String KeyPhotoSize="{"+tagInfoModel.pic_w+","+tagInfoModel.pic_h+"}";
			tagInfo.put("KeyPhotoSize", KeyPhotoSize);
			tagInfo.put("KeyTitle", tagInfoModel.tag_name);
			KEYWORDS.append(tagInfoModel.tag_name + " ");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tagInfo;
	}
	/**
	 * post图片与信息到服务器
	 */
	private void postData() {
		// Builds the parameter map from current fields and globals and chooses multipart or plain
		// post. It is reached from the share button, either at once or after the watermark delay.
		Map<String, String> params;
		if("image".equals(comefrom)){
			COUNT=imagePathList.size()+"";
		}else{
			COUNT = "0";
		}
		
		// A topic share uses category 4 with the topic id as PARENTID; any other share uses
		// category 3 and "0".
		if ("topic".equals(GlobalInfo.shareType)) {
			CATEGORY = "4";
			ID = GlobalInfo.topicId;
		} else {
			CATEGORY = "3";
			ID = "0";
		}
		
		// The user id comes from the logged-in account, or else from the stored "uid" preference,
		// which defaults to an empty string.
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
					.getString("uid", "");
		}
		String Comefrom = "1";
		String Userid = "";
		// TIMESTAMP is the user id left-padded with zeros to 10 characters, then epoch seconds,
		// then "1". For id 12345 and seconds value S it is "0000012345" + S + "1"; an id of 10 or
		// more characters is used unchanged.
		if (USERID.length() < 10) {
			int length = 10 - USERID.length();
			Userid = USERID;
			for (int i = 0; i < length; i++) {
				Userid = "0" + Userid;
			}
		} else {
			Userid = USERID;
		}
		Long tsLong = System.currentTimeMillis() / 1000;
		String Time = tsLong.toString();
		String TIMESTAMP = Userid + Time + Comefrom;
		String url = "Ajax/MobileFile.ashx";
		// 发送的参数
		params = new HashMap<String, String>();
		// The six DL entries and ID are always sent empty.
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "Insert");
		params.put("USERID", USERID);
		params.put("CONTENT", CONTENT);
		params.put("ID", "");
		params.put("DL0", "");
		params.put("DL1", "");
		params.put("DL2", "");
		params.put("DL3", "");
		params.put("DL4", "");
		params.put("DL5", "");
		params.put("ADDRESS", ADDRESS);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);
		params.put("COUNT", COUNT);
		params.put("LONGITUDE",Constant.Longitude+"");
		params.put("LATITUDE", Constant.Latitude+"");
		params.put("PARENTID", ID);
		params.put("CATEGORY", CATEGORY);
		params.put("TIMESTAMP", TIMESTAMP);
		params.put("APPVERSION", Constant.LOCAL_VERSION+"");
		params.put("CHAINED", GlobalInfo.brandId);

		String filePartName = "FILE";
		// Image mode with at least one picture uses multipart; with zero pictures, or in text
		// mode, a plain post with empty KEYWORDS is sent.
		if ("image".equals(comefrom)) {
			if(imagePathList.size()>0){
				List<String> filePartNames = new ArrayList<String>();
				List<File> files = new ArrayList<File>();
				for (int i = 0; i < imagePathList.size(); i++) {
					List<TagInfoModel> tagInfos=new ArrayList<TagInfoModel>();
					KEYLABEL="";
					// KEYLABEL is a JSON array of the image's tags when tagInfosList has a map
					// with "tagInfos" at i, otherwise an empty string; it is reset for each image.
					if(tagInfosList!=null&& tagInfosList.size()>i&&tagInfosList.get(i).get("tagInfos")!=null)
					{
						tagInfos.addAll(tagInfosList.get(i).get("tagInfos"));
						JSONArray infoList = new JSONArray();
						for (TagInfoModel tagInfoModel : tagInfos) {
							if (tagInfoModel != null) {
								JSONObject tagInfo=createTagInfo(tagInfoModel,i);
								infoList.put(tagInfo);		
							}
						}
						KEYLABEL=infoList.toString();
					}
					String WIDTH = "";
					// WIDTH comes from the preview lists when both have index i; otherwise the
					// image file is decoded to read its pixel size.
					if(widthList.size()>0&& widthList.size()>i&&heightList.size()>0&&heightList.size()>i)//预览上传
					{
						float new_width=widthList.get(i);
						float new_height= heightList.get(i);
						WIDTH="{"+new_width+","+new_height+"}";
					}
					else//直接上传
					{
						Bitmap bitmap=BitmapUtil.loadBitmap(imagePathList.get(i));
						int new_width=bitmap.getWidth();
						int new_height=bitmap.getHeight();
						WIDTH="{"+new_width+","+new_height+"}";
					}
					// The first image uses the plain keys and later ones add the index, e.g.
					// "KEYLABEL1" and "WIDTH1".
					if(i==0)
					{
						params.put("KEYLABEL", KEYLABEL);
						params.put("WIDTH", WIDTH);
					}
					else
					{
						params.put("KEYLABEL"+i, KEYLABEL);
						params.put("WIDTH"+i, WIDTH);
					}
				
					// Part names run FILE0, FILE1 and so on; the watermarked copy is uploaded only
					// when the watermark is on and the upload list has index i.
					filePartNames.add(filePartName +i);
					if(isADD_Watermark&&imageAddWatermarkList.size()>0&& imageAddWatermarkList.size()>i)
					{
						imagePath=imageAddWatermarkList.get(i);
					}
					else
					{
						imagePath=imagePathList.get(i);
					}
					File file = new File(imagePath);
					if(file.exists())
					{
						files.add(file);
					}
				}
				// Only after the loop does KEYWORDS hold the tag names of every image.
				params.put("KEYWORDS", KEYWORDS.toString());
				VolleyPostJsonInfo.volleyPostMultiPartRequest2(mContext, url, filePartNames, files, params, this, this);
				return;
			}
			else 
			{
				// An empty image list still reaches the server, as a plain post.
				params.put("KEYWORDS", "");
				VolleyPostJsonInfo.volleyPostRequest(mContext,1, url, params, this, this);
			}
		} else {
			params.put("KEYWORDS", "");
			VolleyPostJsonInfo.volleyPostRequest(mContext,1, url, params, this, this);
		}
	}

    /**
     * A nonzero code from BaseCommDataParser reports the parser's message. Otherwise RETURNVALUE
     * "0" means success and any other value failure; a missing RETURNVALUE throws a JSONException
     * and lands in the catch as a failure.
     */
    @Override
    public void onResponse(JSONObject arg0) {
        try {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            int re = baseParser.parse(arg0);
            if(re != 0) {
                RETURNMESSAGE = baseParser.getMessage();
                mHandler.sendEmptyMessage(0);
            } else {
                String RETURNVALUE = arg0.get("RETURNVALUE").toString();
                if("0".equals(RETURNVALUE)) {
                    RETURNMESSAGE = "分享成功";
                    mHandler.sendEmptyMessage(1);
                } else {
                    RETURNMESSAGE = "分享失败";
                    mHandler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
            // Any exception during parsing is reported to the user as a share failure.
            e.printStackTrace();
            RETURNMESSAGE = "分享失败";
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Network or server errors all show the same failure message and re-enable sharing through
     * mHandler.
     */
    @Override
    public void onErrorResponse(VolleyError arg0) {
        arg0.printStackTrace();
        RETURNMESSAGE = "分享失败";
        mHandler.sendEmptyMessage(0);
    }
}
