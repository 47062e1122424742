/*
 * Shows a full-screen red packet popup whose first state depends on a status code; confirm claims
 * the packet through a web-service call on a background thread. That thread writes its result into
 * the string fields RETURNVALUE, RETURNMESSAGE and POINTS, then posts message 0 (not claimed) or 1
 * (claimed) to mHandler, which reads the same fields and updates the views. The details button
 * closes the dialog and opens RedPacketsRecordActivity.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.usercenter.RedPacketsRecordActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketsDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Starts as the constructor's value and is replaced by the server's POINTS after a successful
	 * claim; it is shown with a coin suffix.
	 */
	String POINTS="";
	//返回值
	String RETURNVALUE = "";
	//返回提示信息
	String RETURNMESSAGE = "";
	//Insert插入,Update更新
	String OperateType="";
	private ImageLoader imageLoader;						//图片引擎  
	private DisplayImageOptions options;				 	//配置图片加载及显示选项  
	private ImageLoadingListener animateFirstListener;		//图片加载第一显示监听器 
	/**
	 * A Handler built with no Looper argument is bound to the constructing thread's Looper, so
	 * handleMessage runs there and not on the worker thread. Message 0 means failure or an
	 * unusable packet; message 1 means the packet was claimed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://Toast
				// The toast shows the message set before posting. Codes 1, 2, 3 and 5 then replace
				// it with local text in tv_content, and 2, 3 and 5 also hide confirm, with
				// INVISIBLE keeping its space. Any other code only toasts.
				MyToast.makeText(context, RETURNMESSAGE, 2000L).show();
				if("1".equals(RETURNVALUE)){
					RETURNMESSAGE = "失败,请重试";
					tv_content.setText(RETURNMESSAGE);
				}else if("2".equals(RETURNVALUE)){
					RETURNMESSAGE = "已领完";
					tv_content.setText(RETURNMESSAGE);
					btn_confirm.setVisibility(View.INVISIBLE);
				}else if("3".equals(RETURNVALUE)){
					RETURNMESSAGE = "已领完";
					tv_content.setText(RETURNMESSAGE);
					btn_confirm.setVisibility(View.INVISIBLE);
				}else if("5".equals(RETURNVALUE)){
					RETURNMESSAGE = "已过期";
					tv_content.setText(RETURNMESSAGE);
					btn_confirm.setVisibility(View.INVISIBLE);
				}
				break;
			case 1://0成功//4已领取
				// Codes 0 and 4 both switch to the opened panel showing POINTS; code 4
				// additionally toasts before switching.
				if("0".equals(RETURNVALUE)){
					lilyt_redpackets.setVisibility(View.GONE);
					lilyt_redpackets_open.setVisibility(View.VISIBLE);
					tv_coins.setText(POINTS+"柠檬币");
				}else if("4".equals(RETURNVALUE)){
					RETURNMESSAGE = "已领取";
					MyToast.makeText(context, RETURNMESSAGE, 2000L).show();
					lilyt_redpackets.setVisibility(View.GONE);
					lilyt_redpackets_open.setVisibility(View.VISIBLE);
					tv_coins.setText(POINTS+"柠檬币");
				}
				break;
			default:
				break;
			}
		}
	};
	Context context;
	boolean cancelable;
	String status,nickname,content,headurl,id,CATEGORY;
	LinearLayout lilyt_redpackets,lilyt_redpackets_open;
	TextView tv_nickname,tv_content,tv_coins;
	RoundImageView head;
	Button btn_confirm,btn_details,btn_cancel;
	public RedPacketsDialog(Context context) {
		super(context);
		this.initView(context); 
	}
	public RedPacketsDialog(Context context, int theme) { 
		super(context, theme); 
		this.initView(context); 
	}
	/**
	 * Only this constructor sets context, imageLoader and options; initView calls
	 * imageLoader.displayImage with options, so they are built before initView runs.
	 */
	public RedPacketsDialog(Context context, String status,String nickname,String content,
			String headurl,String id, String CATEGORY, String POINTS) { 
		super(context, R.style.myDialogTheme);
		this.context = context;
		this.status = status;
		this.nickname = nickname;
		this.content = content;
		this.headurl = headurl;
		this.id = id;
		this.CATEGORY = CATEGORY;
		this.POINTS = POINTS;
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head) // 设置图片下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.head) // 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.head) // 设置图片加载或解码过程中发生错误显示的图片  
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中  
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）  
		.build(); // 创建配置过得DisplayImageOption对象
		this.initView(context); 
	}
	private void initView(Context context) { 
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.redpacketsdialog, null);
		lilyt_redpackets =(LinearLayout) view.findViewById(R.id.redpacketsdialog_lilyt);
		lilyt_redpackets_open =(LinearLayout) view.findViewById(R.id.redpacketsdialog_open);
		tv_coins = (TextView) view.findViewById(R.id.redpacketsdialog_coins);
		head = (RoundImageView) view.findViewById(R.id.redpacketsdialog_head);
		tv_content = (TextView) view.findViewById(R.id.redpacketsdialog_content);
		tv_nickname = (TextView) view.findViewById(R.id.redpacketsdialog_nickname);
		btn_cancel = (Button) view.findViewById(R.id.redpacketsdialog_cancel);
		btn_confirm = (Button) view.findViewById(R.id.redpacketsdialog_confirm);
		btn_details = (Button) view.findViewById(R.id.redpacketsdialog_confirm_details);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_details.setOnClickListener(this);
		setContentView(view); 
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes(); 
		// 让对话框窗口铺满屏幕
		wl.width = Tools.getScreenWidth(context);
		wl.height = Tools.getScreenHeight(context);
		this.getWindow().setAttributes(wl); 
		// An empty nickname keeps the layout's text.
		if(!"".equals(nickname)){
			tv_nickname.setText(nickname);
		}
		// Status "10" shows content and the confirm button, "1000" opens the panel directly, and
		// "1001" and "1002" show fixed text with confirm hidden; other statuses keep layout
		// defaults.
		if("10".equals(status)){//成功,可点击开
			tv_content.setText(content);
			btn_confirm.setVisibility(View.VISIBLE);
		}else if("1000".equals(status)){//已打开
			lilyt_redpackets.setVisibility(View.GONE);
			lilyt_redpackets_open.setVisibility(View.VISIBLE);
			tv_coins.setText(POINTS+"柠檬币");
		}else if("1001".equals(status)){//为过期,无法点击
			tv_content.setText("红包已过期");
			btn_confirm.setVisibility(View.INVISIBLE);
		}else if("1002".equals(status)){//为已领完,无法点击
			tv_content.setText("红包已领完");
			btn_confirm.setVisibility(View.INVISIBLE);
		}
		// Loads the avatar asynchronously; the options show R.drawable.head while loading, for an
		// empty URI and on failure.
		imageLoader.displayImage(headurl, head, options, animateFirstListener);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redpacketsdialog_confirm_details:
			dismiss();
			Intent intent = new Intent();
			intent.setClass(context, RedPacketsRecordActivity.class);
			context.startActivity(intent);
			break;
		// Confirm leaves the dialog open so the handler can show the claim result in it.
		case R.id.redpacketsdialog_confirm:
			//提交
			MyToast.makeText(context, "正在打开,请稍候。。。", 2000L).show();
			petData();
			break;
		case R.id.redpacketsdialog_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	/***
	 * @Description 领取红包
	 */
	private void petData() {
		// The request runs on a new thread, and results come back only through the shared fields
		// and mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prefers the in-memory account's USERID and falls back to the stored "uid"
				// preference, defaulting to an empty string.
				String uid = "";
				if(GlobalInfo.getInstance().mAccountInfo != null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID
							+ "";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String WebMethod = "InsertRedpacketsrecord";
				// CATEGORY "0" selects Insert, and any positive value, e.g. "3", selects Update.
				if(!"".equals(CATEGORY)){
					int result = Integer.parseInt(CATEGORY);
					if(result == 0){
						OperateType = "Insert";
					}else if(result>0){
						OperateType = "Update";
					}
				}
				// Builds the XML parameter body; only PID, USERID, OperateType and Type carry
				// values, and the other elements are sent empty.
				StringBuffer content = new StringBuffer();
				content.append("<ID></ID>");
				content.append("<PID>"+id+"</PID>");
				content.append("<POINTS></POINTS>");
				content.append("<EXPLAIN></EXPLAIN>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<OperateType>"+OperateType+"</OperateType>");
				content.append("<Type>android</Type>");
				// The helper's reply is parsed as JSON; a null or empty reply skips parsing and
				// goes to the failure branch.
				String buffer = WebServiceHelper.Xml(WebMethod, content.toString());
				if (buffer != null && !"".equals(buffer)) {
					try {
						JSONObject jsonobject = new JSONObject(buffer);
						RETURNVALUE = jsonobject.get("RETURNVALUE").toString();
						// Only codes 0 and 4 read POINTS from the reply; other codes read
						// RETURNMESSAGE for the toast.
						if("0".equals(RETURNVALUE) || "4".equals(RETURNVALUE)){
							POINTS = jsonobject.get("POINTS").toString();
							mHandler.sendEmptyMessage(1);
						}else{
							RETURNMESSAGE = jsonobject.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						RETURNMESSAGE = "数据异常";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
