/*
 * Shows one question with its answers and their nested replies, and lets the user answer, reply,
 * award points, delete answers or replies, delete the question, and share it. initWidget binds the
 * views and calls load, which fetches the question and its answers on a worker thread through
 * WebServiceHelper.Xml. Worker threads and Volley callbacks report back to mHandler by message
 * code: 0 for an error, 1 for loaded data, 2 for a finished write, 3 for a deleted question and 10
 * for a Volley message, while adapter rows send 5. Every write goes through putData, which reads
 * shared fields (comment_tag, tag, OperateType, comment_content, POINTS, replyuserid, replyid,
 * comment_id) that callers must set first, and handler case 2 applies the same fields to the local
 * list before resetting them. finishSuccess returns result code 2 with a "type" extra that says
 * whether the caller should refresh.
 */
package com.lemon.sz.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CommentAdapter;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.QuestionEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.showpicture.TagsView;
import com.lemon.sz.usercenter.ImageShower;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.KeyboardListenRelativeLayout;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyListView;
import com.lemon.sz.view.ReplyDialog;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Volley listeners only for the question-delete POST built in postData. The comment
 * calls go through WebServiceHelper on plain threads instead.
 */
public class QuestionDetailsActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

	KeyboardListenRelativeLayout relativeLayout;

	private MyListView mListView;

	FrameLayout framelyt;
	LinearLayout lilyt_loading, lilyt_praise, lilyt_share, lilyt_bottom,
			lilyt_line, lilyt_more;
	/**
	 * Holds the running loading animation, so that the "no_internet" state can stop it before it
	 * swaps the background.
	 */
	private AnimationDrawable animationDrawable;
	TextView tv_loadingtips;
	TextView tv_content, tv_praisecount;

	ImageView praise, iv_loading, iv_main;
	ImageView iv_praise, iv_share, iv_send, iv_collection, iv_back, iv_level;
	TextView tv_comment_count, tv_title, tv_top, tv_address, tv_share,
			tv_praise, tv_name, tv_choice, tv_attention, tv_time,
			tv_count, tv_reply;
	EditText et_comment;
	RoundImageView head;
	/**
	 * The entity parsed from a successful answer or reply response. Handler case 2 inserts it into
	 * mCommentsList or into an answer's REPLYLIST.
	 */
	CommentsEntity comments;
	
	/**
	 * Answers in display order, each carrying its own REPLYLIST. getData replaces the whole list
	 * on the worker thread, and case 1 wraps it in a new adapter.
	 */
	List<CommentsEntity> mCommentsList;
	CommentAdapter adapter;
	
	TagsView tagImageView;

	MoreDialog moreDialog;
	ReplyDialog replyDialog;
	/**
	 * width and height are both set to the screen width in initData and act as a square fallback
	 * size in setData.
	 */
	int width_screen, height, width;

	/**
	 * comment_position indexes the answer in mCommentsList, and reply_position indexes a reply
	 * inside that answer's REPLYLIST. Both are captured by handler case 5 and used later when the
	 * delete or reply completes.
	 */
	int position = 0, comment_position = 0,reply_position=0;
	/**
	 * id is the question id from the intent and is sent as PID. The share click overwrites it with
	 * mQuestionEntity.ID.
	 */
	String comefrom = "", id = "", quesion = "";
	String title = null, content = null, imageurl = null, weburl = null;// 分享参数
	/**
	 * RETURNMESSAGE is written by worker threads and toasted by the handler. POINTS "0" means no
	 * points are awarded. comment_tag selects both the XML id fields in putData and the list edit
	 * in case 2, taking the values write_comment, del_comment, del_reply, reply_first or
	 * reply_other. tag must be "comment" for those results to be applied.
	 */
	String RETURNMESSAGE = "", ID = "", USERID = "", comment_count = "",
			comment_content = "", tag = "", comment_tag = "write_comment",OperateType="",POINTS="0",CATEGORY="3",replyuserid="",replyid="";// 评论参数
	/**
	 * Id of the answer or reply that the confirmed delete dialog will remove, set in handler case
	 * 5.
	 */
	String comment_id="";
	/**
	 * Returned to the caller by finishSuccess. Back or the back arrow store "unrefresh", while a
	 * new answer, a deleted answer or a deleted question store "refresh".
	 */
	String type="refresh";
	String SHARE_CATEGORY = "";
	
	/**
	 * Starts as an empty entity so that the first setData call has something to read. getData
	 * replaces it with the parsed ITEMLIST.
	 */
	QuestionEntity mQuestionEntity;
	
	private ImageLoader imageLoader; // Imageloader
	private ImageLoadingListener animateFirstListener;
	// 这里是设置图片展示的一些属性
	private DisplayImageOptions options,options2;

	@Override
	public void initData() {
		comefrom = getIntent().getStringExtra("comefrom");
		id = getIntent().getStringExtra("id");
		mQuestionEntity = new QuestionEntity();
		
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_square)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_square) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();// 构建完成
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();// 构建完成
		// These defaults make a plain send post a new answer (ID, REPLYUSERID and REPLYID all sent
		// as 0) until a row action changes them.
		tag = "comment";
		comment_tag = "write_comment";
		OperateType = "Insert";
		// 设置当前显示图片的宽高
		width_screen = Tools.getScreenWidth(mContext);
		width = width_screen;
		height = width;
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.questiondetails);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提问详情");

		head = (RoundImageView) findViewById(R.id.question_item_head);
		head.setOnClickListener(this);
		iv_main = (ImageView) findViewById(R.id.question_item_img);
		iv_main.setOnClickListener(this);
		iv_level = (ImageView) findViewById(R.id.question_item_level);

		tv_name = (TextView) findViewById(R.id.question_item_name);
		tv_name.setOnClickListener(this);
		
		tv_time = (TextView) findViewById(R.id.question_item_time);
		
		tv_content = (TextView) findViewById(R.id.question_item_title);
		
		tv_count = (TextView) findViewById(R.id.question_item_count);
		
		mListView = (MyListView) findViewById(R.id.questiondetails_commentlist);
		
		
		lilyt_more = (LinearLayout) findViewById(R.id.question_item_more_lilyt);
		lilyt_more.setVisibility(View.GONE);
		
		
		iv_share = (ImageView) findViewById(R.id.questiondetails_share);
		iv_share.setOnClickListener(this);
		iv_send = (ImageView) findViewById(R.id.questiondetails_send);
		iv_send.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.questiondetails_comment);
		// The IME "Go" action sends an answer the same way the send button does. It does not
		// disable iv_send or hide the keyboard. Returning false leaves the editor's default action
		// handling in place.
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        @Override    
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {    
	            if (actionId == EditorInfo.IME_ACTION_GO) {  
	            	comment_content = et_comment.getText().toString().trim();
	        		if (!"".equals(comment_content)) {
	        			tag = "comment";
	        			putData();
	        		} else {
	        			MyToast.makeText(mContext, "请输入回复内容！", 2 * 1000).show();
	        		}
	            }    
	            return false; 
	        }    
	    });

		// The layout reports -3 when the keyboard opens and -2 when it closes. Closing it restores
		// the Insert operation and the default hint, so a reply target set in case 5 is visually
		// dropped.
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.questiondetails_keyboardRelativeLayout);
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:// 键盘弹出
					iv_send.setVisibility(View.VISIBLE);
					iv_share.setVisibility(View.GONE);
					break;
				case -2:// 键盘收起
					OperateType = "Insert";
					et_comment.setHint("我来回答");
					iv_send.setVisibility(View.GONE);
					iv_share.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		
		//问题内容控制复制粘贴
		tv_content.setOnLongClickListener(new View.OnLongClickListener() {   
            @Override
            public boolean onLongClick(View v) {   
               return false;   
            }   
        }); 

		load();
		setData();
	}
	
	/**
	 * 设置View的值
	 */
	private void setData() {

		// Fills the header from mQuestionEntity. The page title receives the question text as
		// well.
		tv_title.setText(mQuestionEntity.CONTENT);// 标题
		tv_name.setText(mQuestionEntity.GREETING);// 昵称
		tv_time.setText(mQuestionEntity.ADDTIME);// 时间
		
		if (!"".equals(mQuestionEntity.CONTENT)) {
			tv_content.setText(mQuestionEntity.CONTENT);// 文字内容
			tv_content.setVisibility(View.VISIBLE);
		}else{
			tv_content.setVisibility(View.GONE);
		}
		// The count row is hidden for an empty count or "0". For example, "3" shows 3 followed by
		// the answer suffix.
		if ("".equals(mQuestionEntity.REPLYCOUNT)||"0".equals(mQuestionEntity.REPLYCOUNT)) {
			tv_count.setVisibility(View.GONE);
		}else{
			tv_count.setText(mQuestionEntity.REPLYCOUNT + "条回答");
			tv_count.setVisibility(View.VISIBLE);
		}
		
		// 头像
		if(mQuestionEntity.PICTURE!=null&&!"".equals(mQuestionEntity.PICTURE)){
			imageLoader.displayImage(mQuestionEntity.PICTURE, head, options2, animateFirstListener);
		}else{
			head.setImageResource(R.drawable.head);
		}
		//等级
		if(mQuestionEntity.PICPATH!=null&&!"".equals(mQuestionEntity.PICPATH)){
			imageLoader.displayImage(mQuestionEntity.PICPATH, iv_level, options2, animateFirstListener);
		}else{
			iv_level.setImageResource(R.drawable.default_level);
		}

		if (!"".equals(mQuestionEntity.PHOTOPATH)) {
			imageLoader.displayImage(mQuestionEntity.PHOTOPATH, iv_main, options, animateFirstListener);
			iv_main.setVisibility(View.VISIBLE);
		}else{
			iv_main.setVisibility(View.GONE);
		}
		// The WIDTH field carries both dimensions as "{w,h}", which stringToArray parses. Without
		// a size the image gets a square of screen width with CENTER_INSIDE.
		String IMGSIZE = mQuestionEntity.WIDTH;
		int width2, height2;
		if (IMGSIZE == null || "".equals(IMGSIZE)) {
			width2 = width_screen;
			height2 = width_screen;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width2, height2);
			iv_main.setLayoutParams(layoutParams);
			iv_main.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			double[] pic = stringToArray(IMGSIZE, 2);
			String WIDTH = (int) pic[0] + "";
			String HEIGHT = (int) pic[1] + "";
			if (!"".equals(WIDTH)) {
				width2 = Integer.parseInt(WIDTH);
			} else {
				width2 = width;
			}
			if (!"".equals(HEIGHT)) {
				height2 = Integer.parseInt(HEIGHT);
			} else {
				height2 = height;
			}
			// Scales the stored size to the screen width and keeps the aspect ratio. For example,
			// "{600,400}" on a 1080-pixel screen gives a scale of 1.8 and a 1080x720 view drawn
			// with FIT_XY.
			float scale = width_screen * 1.0f / width2;
			width2 = width_screen;
			height2 = (int) (height2 * scale);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width2, height2);
			iv_main.setLayoutParams(layoutParams);
			iv_main.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
	
	/**
	 * 字符串转换
	 * 
	 * @return
	 */
	public double[] stringToArray(String str, int row) {
		// Strips every brace, splits on commas and parses the first row parts as doubles. For
		// example, "{600,400}" with row 2 gives [600.0, 400.0]. Fewer parts than row throws
		// ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
		// Neither is caught here.
		double[] arrayConvert = new double[row];
		String strTemp = str;
		for (int j = 0; j < strTemp.length(); j++) {
			strTemp = strTemp.replace("{", "").replace("}", "");
		}
		String[] strArray = strTemp.split(",");
		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Double.parseDouble(strArray[i]);
		}
		return arrayConvert;
	}
	
	/**
	 * 键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result through finishSuccess before the default back handling in super runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			type="unrefresh";
			finishSuccess();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acitivity跳转传值
	 */
	@Override
	public void widgetOnClick(View v) {
		// One shared Intent serves whichever branch needs to start an activity. The back arrow
		// returns "unrefresh" just like the hardware back key.
		Intent intent = new Intent();
		if (v == iv_back) {
			type="unrefresh";
			finishSuccess();
		}else if(v==iv_send){
			// Send is disabled until handler case 2 or 0 re-enables it, which blocks double posting.
			// Empty input re-enables it at once.
			iv_send.setEnabled(false);
			comment_content = et_comment.getText().toString().trim();
			if (!"".equals(comment_content)) {
				tag = "comment";
				putData();
				// Hiding the keyboard also fires the -2 keyboard state, which resets the hint and
				// OperateType.
				InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				im.hideSoftInputFromWindow(et_comment.getWindowToken(),0); 
			} else {
				MyToast.makeText(mContext, "请输入评论内容！", 2 * 1000).show();
				iv_send.setEnabled(true);
			}
		}else if(v == iv_share){
			// Copies the question into the share fields that moreDialogOnClick later hands to
			// Share.
			id = mQuestionEntity.ID;
			content = mQuestionEntity.CONTENT;
			imageurl = mQuestionEntity.PHOTOPATH;
			
			String USERID = mQuestionEntity.USERID;
			String type = "question";// 默认更多分享
			System.out.println("USERID="+USERID);
			// The owner check compares the logged-in USERID with the question's USERID as strings.
			// A match selects the "question_mine" variant of the dialog, whose choices come back
			// through moreDialogOnClick, including "delet".
			if (Tools.isLogined()&&GlobalInfo.getInstance().mAccountInfo != null) {
				String uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				System.out.println("uid="+uid);
				if (uid.equals(USERID)) {
					type = "question_mine";
				}else{
					type = "question";
				}
			}
			moreDialog = new MoreDialog(mContext, moreDialogOnClick, type);
			moreDialog.show();
		}else if (v == head) {
			intent.putExtra("USERID", mQuestionEntity.USERID);
			intent.setClass(mContext, PersonalInfoActivity.class);
			startActivity(intent);
		} else if (v == tv_name) {// 用户详情页
			intent.putExtra("USERID", mQuestionEntity.USERID);
			intent.setClass(mContext, PersonalInfoActivity.class);
			startActivity(intent);
		} else if (v == iv_main) {// 图片详情
			// Makes the image unclickable for one second so that repeated taps do not open several
			// ImageShower screens. The runnable is posted to mHandler and re-enables the image on
			// the main thread.
			iv_main.setClickable(false);
			intent.putExtra("url", mQuestionEntity.PHOTOPATH);
			intent.putExtra("type", "question");
			intent.setClass(mContext, ImageShower.class);
			startActivity(intent);
			Runnable mRunnable = new Runnable(){
				@Override
				public void run() {
					iv_main.setClickable(true);
				}
				
			};
			mHandler.postDelayed(mRunnable, 1000);
		}
		
	}

	public void finishSuccess() {
		// Result code 2 carries the "type" extra so that the caller can decide whether to reload.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		intent.putExtras(bundle);
		setResult(2, intent);
		finish();
		}
	
	/**
	 * 加载动画
	 */
	private void startAnima(String type) {
		// Shows the loading overlay in one of three states. "no_internet" stops animationDrawable
		// before replacing it, which depends on load having already started the "getdata"
		// animation.
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources()
					.getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * load
	 */
	private void load() {
		// The overlay is disabled while the first fetch runs. Handler case 0 reads isEnabled() as
		// the "initial load pending" flag, which lets it tell a failed load apart from a failed
		// write.
		startAnima("getdata");
		if (Tools.checkConnection(mContext)) {
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	/**
	 * 问题评论接口
	 */
	private void getData() {
		// Posts DsAnswerList with PID, ID, an empty P1 and USERID. When no account object exists,
		// the uid comes from the stored "uid" preference.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "DsAnswerList";
				StringBuffer content = new StringBuffer();
				content.append("<PID>" + id + "</PID>");
				content.append("<ID>"+ID+"</ID>");
				content.append("<P1></P1>");
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					result.replaceAll("<br>", "\n").replaceAll("\t",
							"&nbsp");
					try {
						// A fresh list is built on this thread and only read on the main thread
						// after message 1 or 0 is sent.
						mCommentsList = new ArrayList<CommentsEntity>();
						org.json.JSONObject object = new org.json.JSONObject(
								result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
							Gson gson = new Gson();
							// RETURNVALUE "0" means success. In that case ITEMLIST becomes the
							// question, and the ANSWER array becomes the answer entities, each
							// with its REPLY array.
							if ("0".equals(RETURNVALUE)) {
								mQuestionEntity = gson.fromJson(object.get("ITEMLIST").toString(),
										QuestionEntity.class);
								// An ANSWER value that is the empty string is treated as no
								// answers. The list stays empty, yet case 1 still runs and shows
								// the header.
								if(object.has("ANSWER") && !"".equals(object.get("ANSWER").toString())){
									JSONArray jsonArray = object.getJSONArray("ANSWER");
									for (int i = 0; i < jsonArray.length(); i++) {
										CommentsEntity entity = new CommentsEntity();
										entity = gson.fromJson(jsonArray.get(i).toString(), CommentsEntity.class);
										JSONObject object2 = null;
										object2 = new JSONObject(jsonArray.get(i).toString());
										// Every answer leaves this loop with a non-null REPLYLIST,
										// which the reply and delete paths in handler cases 2 and
										// 5 index into.
										entity.REPLYLIST = new ArrayList<>();
										if(object2.has("REPLY") && !"".equals(object2.get("REPLY").toString())){
											JSONArray jsonArray2 = object2.getJSONArray("REPLY");
											CommentsEntity entity2 = new CommentsEntity();
											for (int j = 0; j < jsonArray2.length(); j++) {
												// Each fromJson call returns a new object, so every
												// reply added is a distinct entity even though
												// entity2 is reused.
												entity2 = gson.fromJson(jsonArray2.get(j).toString(), CommentsEntity.class);
												entity.REPLYLIST.add(entity2);
											}
										}else{
											if(entity.REPLYLIST != null){
												entity.REPLYLIST.clear();
											}
										}
										mCommentsList.add(entity);
									}
								}
								// Sent only after both the entity and the list are complete,
								// because case 1 reads both.
								mHandler.sendEmptyMessage(1);
							} else {
								RETURNMESSAGE = object.get("RETURNMESSAGE")
										.toString();
								mHandler.sendEmptyMessage(0);
							}
						} else {
							RETURNMESSAGE = "数据异常，请重试";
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
	 * 评论/回复/删除接口
	 */
	private void putData() {
		// Every write uses InsertAnswer. comment_tag picks the ids sent: write_comment sends
		// zeros, the two delete tags send comment_id as ID, and any other tag sends the
		// replyuserid and replyid captured in case 5. OperateType separates Insert from Delete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "InsertAnswer";
				StringBuffer content = new StringBuffer();
				
				if ("write_comment".equals(comment_tag)) {
					content.append("<ID>0</ID>");
					content.append("<REPLYUSERID>0</REPLYUSERID>");
					content.append("<REPLYID>0</REPLYID>");
				}else if ("del_comment".equals(comment_tag)) {
					content.append("<ID>"+comment_id+"</ID>");
					content.append("<REPLYUSERID>0</REPLYUSERID>");
					content.append("<REPLYID>0</REPLYID>");
				}else if ("del_reply".equals(comment_tag)) {
					content.append("<ID>"+comment_id+"</ID>");
					content.append("<REPLYUSERID>0</REPLYUSERID>");
					content.append("<REPLYID>0</REPLYID>");
				}else{
					content.append("<ID>0</ID>");
					content.append("<REPLYUSERID>" + replyuserid + "</REPLYUSERID>");
					content.append("<REPLYID>"+replyid+"</REPLYID>");
				}
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PID>"+id+"</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>"+OperateType+"</OperateType>");
				// htmlEncode escapes the user's text so that characters such as '<' or '&' cannot
				// break the XML body.
				content.append("<CONTENT>" + TextUtils.htmlEncode(comment_content) + "</CONTENT>");
				content.append("<POINTS>" + POINTS + "</POINTS>");
				
				String result = WebServiceHelper.Xml(type, content.toString());
				
				System.out.println("result="+result);
				
				if (result != null && !"".equals(result)) {
					result.replaceAll("<br>", "\n").replaceAll("\t",
							"&nbsp");
					try {
						org.json.JSONObject object = new org.json.JSONObject(
								result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
							Gson gson = new Gson();
							// On success, a new answer or reply parses the whole response as its
							// CommentsEntity, and a deletion only sets the toast text. All of them
							// then hand off to case 2.
							if ("0".equals(RETURNVALUE)) {
								if("comment".equals(tag)){
									if("write_comment".equals(comment_tag)){
										RETURNMESSAGE = "评论成功";
										if(!"".equals(comment_content)){
											comments = new CommentsEntity();
											comments = gson.fromJson(object.toString(),CommentsEntity.class);
										}
									}else if ("del_comment".equals(comment_tag)) {
										RETURNMESSAGE = "删除评论成功";
									}else if ("del_reply".equals(comment_tag)) {
										RETURNMESSAGE = "删除回复成功";
									}else{
										RETURNMESSAGE = "回复成功";
										comments = new CommentsEntity();
										comments = gson.fromJson(object.toString(),CommentsEntity.class);
									}
								}
								mHandler.sendEmptyMessage(2);
							} else {
								RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
								mHandler.sendEmptyMessage(0);
							}
						} else {
							RETURNMESSAGE = "数据异常，请重试";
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
	 * 删除问题
	 */
	private void postData() {
		
		// Builds the same uid fallback as the comment calls and posts a Delete of this question
		// through Volley. The result arrives in onResponse or onErrorResponse.
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
					.getString("uid", "");
		}
		
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertQuestions");
		params.put("OperateType", "Delete");
		params.put("USERID", USERID);
		params.put("CONTENT", "");
		params.put("ID", id);
		params.put("TOP", "0");
		params.put("PHONEMODEL", "Android");
		params.put("PHOTOPATH", "");
		params.put("WIDTH", "");
		VolleyPostJsonInfo.volleyPostRequest(mContext, Request.Method.POST, url, params, this, this);

	}

	@Override
	public void onResponse(JSONObject response) {
		// A non-zero parse status or a RETURNVALUE other than "0" shows a toast through case 10.
		// Success goes to case 3, which toasts and finishes with "refresh".
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(response) != 0) {
				RETURNMESSAGE = baseParser.getMessage();
				mHandler.sendEmptyMessage(10);
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE="提交成功";
					mHandler.sendEmptyMessage(3);
					
				}else{
					RETURNMESSAGE = "提交失败";
					mHandler.sendEmptyMessage(10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			RETURNMESSAGE = "提交失败";
			mHandler.sendEmptyMessage(10);
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		RETURNMESSAGE = "提交失败";
		mHandler.sendEmptyMessage(10);
	}
	
	/**
	 * Created along with the activity instance, so it handles messages on the main thread. That
	 * makes it the only place where worker-thread results touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Re-enables send and clears any pending points. If the initial load is still
				// pending, the overlay switches to "no content"; otherwise it is hidden.
				iv_send.setEnabled(true);
				POINTS = "0";
				MyToast.makeText(mContext, RETURNMESSAGE, 2 * 1000).show();
				if (!lilyt_loading.isEnabled()) {
					startAnima("no_content");
				} else {
					lilyt_loading.setVisibility(View.GONE);
				}
				lilyt_loading.setEnabled(true);
				break;
			case 1:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				setData();
				adapter = new CommentAdapter(mContext, mCommentsList, mHandler);
				mListView.setAdapter(adapter);
				break;
			case 2: // 回复
				iv_send.setEnabled(true);
				MyToast.makeText(mContext, RETURNMESSAGE, 2 * 1000).show();
				if("comment".equals(tag)){
					if("write_comment".equals(comment_tag)){
						// The new answer goes to the top, and the count rises by one, so "3"
						// becomes "4".
						mCommentsList.add(0,comments);
						int count = 0;
						if(!"".equals(mQuestionEntity.REPLYCOUNT)){
							count = (Integer.parseInt(mQuestionEntity.REPLYCOUNT)+1);
						}
						mQuestionEntity.REPLYCOUNT = count+"";
						// With more than two items the existing adapter is notified; otherwise a
						// new adapter is built over the same list.
						if(mCommentsList.size()>2){
							adapter.notifyDataSetChanged();
						}else{
							adapter = new CommentAdapter(mContext, mCommentsList, mHandler);
							mListView.setAdapter(adapter);
						}
						type="refresh";
					}else if ("del_comment".equals(comment_tag)) {
						// Removes the answer chosen in case 5. The count is reduced only when it
						// is above 1, so 5 becomes 4.
						mCommentsList.remove(comment_position);
						if(mCommentsList.size()>=1){
							adapter.notifyDataSetChanged();
						}else{
							adapter.notifyDataSetChanged();
						}
						int count = 0;
						if(!"".equals(mQuestionEntity.REPLYCOUNT)){
							count = Integer.parseInt(mQuestionEntity.REPLYCOUNT);
							if(count>1){
								count = count-1;
							}
						}
						mQuestionEntity.REPLYCOUNT = count+"";
						type="refresh";
					}else if ("del_reply".equals(comment_tag)) {
						// Removes the reply at reply_position under the answer at
						// comment_position, both captured in case 5.
						mCommentsList.get(comment_position).REPLYLIST.remove(reply_position);
						adapter.notifyDataSetChanged();
					}else{
						// Appends the reply only if the target answer still exists and has a reply
						// list. Points other than "0" are copied onto the answer so that the row
						// can show them.
						if(mCommentsList!=null && mCommentsList.size()>comment_position && mCommentsList.get(comment_position).REPLYLIST!=null){
							if(!"".equals(comment_content)){
								mCommentsList.get(comment_position).REPLYLIST.add(comments);
							}
							if(!"0".equals(POINTS)){
								mCommentsList.get(comment_position).POINTS=POINTS;
							}
							adapter.notifyDataSetChanged();
						}
					}
					// Clears the input and returns to new-answer mode after any successful write.
					et_comment.setText("");
					comment_tag = "write_comment";
					POINTS = "0";
				}
				break;
			case 3://删除问题
				MyToast.makeText(mContext, RETURNMESSAGE, 2 * 1000).show();
				type="refresh";
				finishSuccess();
				break;
			case 5:
				// Row actions arrive here from CommentAdapter. arg1 is the answer index, the
				// bundle's "tag" names the action, and reply actions also carry "reply_position".
				comment_tag = msg.getData().getString("tag");
				comment_position = msg.arg1;
				if("del_comment".equals(comment_tag)){//删除评论
					comment_id = mCommentsList.get(msg.arg1).ID;
					tipsDialog = new TipsDialog(mContext, mDialogOnClick, "del_comment");
					tipsDialog.show();
				}else if("del_reply".equals(comment_tag)){//删除回复
					reply_position = msg.getData().getInt("reply_position");
					comment_id = mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).ID;
					tipsDialog = new TipsDialog(mContext, mDialogOnClick, "del_reply");
					tipsDialog.show();
					
				}else{
					String uid = "";
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";// 发送者的USERID
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil()
								.getString("uid", "");
					}
					// A reply to an answer splits on two conditions. If the viewer owns the
					// question and the answer has no points yet, ReplyDialog collects points and
					// text; otherwise the input box is focused for a plain reply.
					if("reply_first".equals(comment_tag)){//对楼主的问题回复
						if(uid.equals(mQuestionEntity.USERID)){
							replyuserid = mCommentsList.get(msg.arg1).USERID;// 被回复的USERID
							replyid = mCommentsList.get(msg.arg1).ID;// 被回复的评论ID
							if(!(mCommentsList.get(msg.arg1).POINTS==null || "".equals(mCommentsList.get(msg.arg1).POINTS)||"0".equals(mCommentsList.get(msg.arg1).POINTS))){
								et_comment.setHint("回复"+mCommentsList.get(msg.arg1).GREETING);
								replyid = mCommentsList.get(msg.arg1).ID;
								OperateType = "Insert";
								et_comment.setFocusable(true);  
								et_comment.setFocusableInTouchMode(true);  
								et_comment.requestFocus();  
								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.showSoftInput(et_comment, 0); 
							}else{
								// The shared result field is reused to pass the answerer's
								// greeting to ReplyDialog.
								type = mCommentsList.get(msg.arg1).GREETING;
								replyDialog = new ReplyDialog(mContext, mDialogOnClick2, type);
								replyDialog.show();
							}
						}else{
							et_comment.setHint("回复"+mCommentsList.get(msg.arg1).GREETING);
							replyuserid = mCommentsList.get(msg.arg1).USERID;// 被回复的USERID
							replyid = mCommentsList.get(msg.arg1).ID;// 被回复的评论ID
							OperateType = "Insert";
							et_comment.setFocusable(true);  
							et_comment.setFocusableInTouchMode(true);  
							et_comment.requestFocus();  
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(et_comment, 0); 
						}
					}else if("reply_other".equals(comment_tag)){//回复他人的回复
						reply_position = msg.getData().getInt("reply_position");
						et_comment.setHint("回复"+mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).GREETING);
						replyuserid = mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).USERID;// 被回复的USERID
						// The reply's REPLYID, not its own ID, is sent as the target, as the
						// existing note says.
						replyid = mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).REPLYID;// 被回复的评论ID---回复的ID
						OperateType = "Insert";
						et_comment.setFocusable(true);  
						et_comment.setFocusableInTouchMode(true);  
						et_comment.requestFocus();  
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_comment, 0); 
					}
				}
				
				break;

			case 10:
				MyToast.makeText(mContext, RETURNMESSAGE, 2 * 1000).show();
				break;

			default:
				break;
			}
		};
	};
	
	TipsDialog tipsDialog;
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		// Confirms a delete chosen in case 5. It sets the write mode and calls putData, which uses
		// the comment_id already captured.
		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("del_comment".equals(result)) {
				tag = "comment";
				comment_tag = "del_comment";
				OperateType = "Delete";
				putData();
			}else if ("del_reply".equals(result)) {
				tag = "comment";
				comment_tag = "del_reply";
				OperateType = "Delete";
				putData();
			}
		}
	};
	
	private DialogOnClickInterface mDialogOnClick2 = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// The dialog returns "points,text", so "5,nice" gives POINTS "5" and content "nice".
			// The text must contain a comma, and "0," sends nothing.
			replyDialog.dismiss();
			POINTS = result.substring(0, result.indexOf(","));
			comment_content = result.substring((result.indexOf(",")+1), result.length());
			if("0".equals(POINTS)&&"".equals(comment_content)){
				
			}else{
				tag = "comment";
				// The reply_first tag makes putData send the replyuserid and replyid that case 5
				// set for this answer.
				comment_tag = "reply_first";
				putData();
			}
		}
	};
	
	/**
	 * 更多分享接口
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// "save_image" does nothing, and "delet" asks for confirmation through
			// mDialogOnClick3. Any other result is passed to Share together with the share fields.
			moreDialog.dismiss();
			if("save_image".equals(result)){
				
			}else if ("delet".equals(result)) {
				tipsDialog = new TipsDialog(mContext, mDialogOnClick3, "del_question");
				tipsDialog.show();
			}else{
				String title = "加入柠檬美食，记录你的吃货人生！";
				
				String USERID = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				// The link query "ID=<id>&USERID=<uid>" is encrypted with MD5Util.encryptAES and
				// appended as the t parameter. If encryption throws, weburl keeps its previous
				// value.
				String url = "ID=" + id
						+ "&USERID="+USERID;
				try {
					url = MD5Util.encryptAES(url);
					// A literal '+' in a query string decodes as a space, so it is percent-encoded
					// first.
					url = url.replace("+", "%2B");
					weburl = GlobalInfo.getDomain() + "AnswerDetail.aspx?t=" + url;
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Share(mContext, paListener, "question", result, title,
						content, imageurl,weburl);
			}
		}
	};
	
	private DialogOnClickInterface mDialogOnClick3 = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// Only the "del_question" confirmation triggers the Volley delete in postData.
			tipsDialog.dismiss();
			if ("del_question".equals(result)) {
				postData();
			}
		}
	};
	
	/**
	 * 分享回调
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		// All three share callbacks are empty, so the outcome of a share does not change this
		// screen.
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
}
