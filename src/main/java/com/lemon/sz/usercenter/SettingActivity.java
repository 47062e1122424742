/*
 * Backs the settings screen. Taps open other screens or confirmation dialogs. A background thread
 * measures or deletes the cache directory. Binding or unbinding a WeChat, QQ or Sina account runs
 * a ShareSDK authorization, then a Volley POST whose reply redraws the binding rows. An update
 * check runs a web-service call on a worker thread. Worker threads write shared fields such as
 * filesize, RETURNMESSAGE and the update strings first, then post a numbered message to mHandler,
 * which alone touches the views.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.BaseApplication;
import com.lemon.sz.GuideActivity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.CircleRuleDialog;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.mob.tools.utils.UIHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ShareSDK authorization callbacks, a Handler.Callback that receives those callbacks on
 * the UI thread, and Volley success and error listeners for the binding POST.
 */
@SuppressWarnings({ "deprecation" })
public class SettingActivity extends BaseActivity implements PlatformActionListener,Handler.Callback,Response.Listener<JSONObject>,Response.ErrorListener {

	TextView tv_title,tv_cache_size,tv_version;
	ImageView iv_back,tv_version_new;
	
	RelativeLayout relyt_welcome,relyt_feedback,relyt_about_us,relyt_weixin,relyt_qq,relyt_sina,relyt_version,relyt_invite,relyt_circle_rule,relyt_rule,relyt_work_together;
	LinearLayout lilyt_cache;
	TextView tv_log_off,tv_weixin,tv_qq,tv_sina;
	TipsDialog tipsDialog;
	TipsDialog3 tipsDialog3;
	// Cache size in megabytes. The worker in fileManage writes it, and mHandler case 2 displays
	// it.
	double filesize=0.00;

	UserEntity entity;
	// The binding flags are recomputed by setData. On a tap they choose between the unbind
	// confirmation and a new authorization. isSend guards against a duplicate authorization post.
	Boolean isSend = false,isWeiXinBinding=false,isQQBinding=false,isSinaBinding=false;
	MoreDialog moreDialog;
	
	// Written by the update-check worker before it sends message 4. UPDATE "1" forces the update,
	// and UPDATEVERSION "1" means a newer version exists.
	String VERSION,UPDATE,UPDATEVERSION,VERSIONCONTENT,MESSAGECOUNT,URL;  //更新版本信息
	
	String phone = "";
	String password = "";
	// Holds the text for the next toast. It is always set before the mHandler message that shows
	// it.
	String RETURNMESSAGE = "";
	private LoadingDialog loadDialog;	

	// Set on the tap that starts an authorization. handleMessage case 1 reads it to decide which
	// id slot receives the authorized user id.
	String binding_type = "";  //绑定类型
	
	/** UpdateShare=绑定, UpdateRemoveShare=解绑*/
	String OperateType = "UpdateShare";
	String TYPE = "InsertUser";
	
	String id = "";
	// Exactly these three slots are sent by postData. Bind and unbind both leave only the affected
	// platform's slot non-empty.
	String weixin_id = "";
	String qq_id = "";
	String sina_id = "";
	String headurl = "";
	String nickname = "";

	// Assigned in exit before RemoveAliasTask runs, because the task's background step reads it.
	private PushAgent mPushAgent;
	
	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if(v == iv_back){
			this.finish();
		}else if(v == relyt_welcome){
			/**<!-- 引导页-->*/
			intent.setClass(mContext, GuideActivity.class);
			startActivity(intent);
		}else if(v == relyt_feedback){
			/**<!-- 意见反馈-->*/
			intent.setClass(mContext, FeedBackActivity.class);
			startActivity(intent);  
		}else if (v == relyt_invite) {
			/**<!-- 邀请-->*/
			intent.putExtra("comefrom", "invite");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		}else if (v == relyt_rule) {
			/**<!-- 规则-->*/
			intent.putExtra("comefrom", "rule");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		}else if(v == relyt_about_us){
			/**<!-- 关于我们-->*/
			intent.setClass(mContext, AboutUsActivity.class);
			startActivity(intent);  
		}else if(v == tv_log_off){
			/**<!-- 退出登录-->*/
			tipsDialog = new TipsDialog(mContext,mDialogOnClick,"log_off");
			tipsDialog.show();
		}else if(v==relyt_weixin){
			/**<!-- 微信绑定-->*/
			binding_type = "WeiXin";
			Platform plat = ShareSDK.getPlatform(mContext, Wechat.NAME); // 初始化Wechat对象
			if(isWeiXinBinding){
				tipsDialog = new TipsDialog(mContext,mDialogOnClick,"remove_weixin");
				tipsDialog.show();
			}else{
				// The listener must be set before authorize so that completion, error and cancel
				// come back to this activity. OperateType is reset because an earlier unbind
				// leaves it at UpdateRemoveShare.
				plat.setPlatformActionListener(this);// 设置授权回调
				plat.authorize();
				plat.showUser(null);
				
				OperateType = "UpdateShare";
			}
		}else if(v==relyt_qq){
			/**<!-- QQ绑定-->*/
			binding_type = "QQ";
			Platform plat = ShareSDK.getPlatform(mContext, QQ.NAME); // 初始化QQ对象
			if(isQQBinding){
				tipsDialog = new TipsDialog(mContext,mDialogOnClick,"remove_qq");
				tipsDialog.show();
			}else{
				plat.setPlatformActionListener(this);// 设置授权回调
				plat.authorize();
				plat.showUser(null);
				
				OperateType = "UpdateShare";
			}
		}else if(v==relyt_sina){
			/**<!--新浪绑定- -->*/
			binding_type = "Sina";
			Platform plat = ShareSDK.getPlatform(mContext, SinaWeibo.NAME); // 初始化新浪对象
			if(isSinaBinding){
				tipsDialog = new TipsDialog(mContext,mDialogOnClick,"remove_sina");
				tipsDialog.show();
			}else{
				plat.setPlatformActionListener(this);// 设置授权回调
				plat.authorize();
				plat.showUser(null);
				
				OperateType = "UpdateShare";
			}
		}else if(v==lilyt_cache){
			/**<!-- 清除缓存-->*/
			tipsDialog = new TipsDialog(mContext,mDialogOnClick,"clear_cache");
			tipsDialog.show();
		}else if(v==relyt_version){
			/**<!-- 更新版本-->*/
			if(loadDialog==null){
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("正在检查...");
    		}
			loadDialog.show();
			getData();
		}else if(v==relyt_circle_rule){
			/**<!-- 圈子规则-->*/
        	String rule_title = getApplicationContext().getResources().getString(R.string.circle_rule_title);
        	String rule_content = getApplicationContext().getResources().getString(R.string.circle_rule);
        	CircleRuleDialog tipsdialog = new CircleRuleDialog(mContext, true,null,rule_title,rule_content,"我已知悉");
			tipsdialog.show();
		}else if(v==relyt_work_together){
			/**<!--共同维护 -->*/
			intent.putExtra("comefrom", "work_together");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initData() {
		TYPE = "InsertUser";
		if (Tools.isLogined()) {
			entity = new UserEntity();
			if (GlobalInfo.getInstance().mAccountInfo != null
					&& !"".equals(GlobalInfo
							.getInstance().mAccountInfo.userEntity)) {
					entity = GlobalInfo.getInstance().mAccountInfo.userEntity;
			}
		}
	}

	// Runs off the main thread because walking or deleting the directory can be slow. "size" ends
	// with message 2 and "clear" ends with message 3. Any other type does nothing.
	private void fileManage(final String type){
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			File lemondfoodFile = new File(Statics.SD_DIR);
    			if("size".equals(type)){					
    				filesize = FileUtils.getFileSize(lemondfoodFile);
    				DecimalFormat df = new DecimalFormat("#.00");
    				// Divides by 1048576 and keeps two decimals through the "#.00" pattern. For
    				// example, 1572864 gives 1.5, which formats as "1.50" and parses back to 1.5,
    				// so the label reads "1.5M".
    				filesize = Double.valueOf(df.format(filesize/1048576));
    				mHandler.sendEmptyMessage(2);
    			}else if("clear".equals(type)){
    				FileUtils.DeleteFile(lemondfoodFile);
    				RETURNMESSAGE = "已清除手机缓存完毕！";
    				mHandler.sendEmptyMessage(3);
    			}
    		}
    	}).start();
	}

	@Override
	public void initWidget() {
		// The layout must be set before any findViewById call below, or every lookup fails.
		setContentView(R.layout.setting);
		this.iv_back = (ImageView) this.findViewById(R.id.img_back);
        this.iv_back.setOnClickListener(this);
        this.tv_title = (TextView) this.findViewById(R.id.tv_title);
        this.tv_title.setText(mContext.getResources().getString(R.string.setting));
        
        tv_log_off = (TextView) this.findViewById(R.id.setting_log_off);
        tv_log_off.setOnClickListener(this);
        
        relyt_feedback = (RelativeLayout) this.findViewById(R.id.setting_feedback);
        relyt_feedback.setOnClickListener(this);
        
        relyt_invite = (RelativeLayout) this.findViewById(R.id.setting_invite);
        relyt_invite.setOnClickListener(this);
        
        relyt_rule = (RelativeLayout) this.findViewById(R.id.setting_rule);
        relyt_rule.setOnClickListener(this);
        
        relyt_welcome = (RelativeLayout) this.findViewById(R.id.setting_welcome);
        relyt_welcome.setOnClickListener(this);
        
        relyt_about_us = (RelativeLayout) this.findViewById(R.id.setting_about_us);
        relyt_about_us.setOnClickListener(this);
        
        relyt_weixin = (RelativeLayout) this.findViewById(R.id.setting_binding_weixin);
        relyt_weixin.setOnClickListener(this);
        
        relyt_qq = (RelativeLayout) this.findViewById(R.id.setting_binding_qq);
        relyt_qq.setOnClickListener(this);
        
        relyt_sina = (RelativeLayout) this.findViewById(R.id.setting_binding_sina);
        relyt_sina.setOnClickListener(this);

        tv_weixin = (TextView) this.findViewById(R.id.setting_binding_weixin_tv);
        tv_qq = (TextView) this.findViewById(R.id.setting_binding_qq_tv);
        tv_sina = (TextView) this.findViewById(R.id.setting_binding_sina_tv);
        
        lilyt_cache = (LinearLayout) this.findViewById(R.id.setting_lilyt_cache);
        lilyt_cache.setOnClickListener(this);
        
        tv_cache_size = (TextView) this.findViewById(R.id.setting_cache_size);
        tv_version = (TextView) this.findViewById(R.id.setting_version);
        
        tv_version_new = (ImageView) this.findViewById(R.id.setting_version_new);
        
        relyt_version = (RelativeLayout) this.findViewById(R.id.setting_update_version);
        relyt_version.setOnClickListener(this);
        
        this.relyt_circle_rule = (RelativeLayout) this.findViewById(R.id.setting_circle_rule);
        relyt_circle_rule.setOnClickListener(this);
        
        this.relyt_work_together = (RelativeLayout) this.findViewById(R.id.setting_work_together);
        this.relyt_work_together.setOnClickListener(this);
        
        // Runs last, because setData writes into the views bound above.
        setData();
	}

	// Starts the cache measurement, whose label appears later through message 2. Shows the
	// new-version badge from Constant.isNew. For each platform, a non-empty id marks the row as
	// bound in orange, and an empty id marks it as "立即绑定" in the content color.
	private void setData() {
		fileManage("size");
        if (Constant.isNew) {
			tv_version_new.setVisibility(View.VISIBLE);
		}else {
			tv_version_new.setVisibility(View.GONE);
		}
		tv_version.setText("V" + Constant.VERSION_NAME);
		if (entity != null && !"".equals(entity)) {
			if (entity.WEIXIN != null && !"".equals(entity.WEIXIN)) {
				isWeiXinBinding = true;
				tv_weixin.setText("已绑定");
				tv_weixin.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_orange));
			} else {
				isWeiXinBinding = false;
				tv_weixin.setText("立即绑定");
				tv_weixin.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_contnet));
			}
			if (entity.QQAPPID != null && !"".equals(entity.QQAPPID)) {
				isQQBinding = true;
				tv_qq.setText("已绑定");
				tv_qq.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_orange));
			} else {
				isQQBinding = false;
				tv_qq.setText("立即绑定");
				tv_qq.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_contnet));
			}
			if (entity.SINAAPPID != null && !"".equals(entity.SINAAPPID)) {
				isSinaBinding = true;
				tv_sina.setText("已绑定");
				tv_sina.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_orange));
			} else {
				isSinaBinding = false;
				tv_sina.setText("立即绑定");
				tv_sina.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_contnet));
			}
		}
	}
	
	// Runs on the main thread. 0 toasts a server refusal, 1 applies a successful bind or unbind, 2
	// shows the cache size, 3 confirms clearing, 4 handles update info, and 5 reports a failed
	// update check.
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				MyToast.makeText(mContext,RETURNMESSAGE,2000).show();
				
				break;
			case 1:
				MyToast.makeText(mContext,RETURNMESSAGE,2000).show();
				
				// Clearing isSend here lets a later authorization in the same screen post again.
				isSend = false;
				
				// Replaces entity with a fresh object that holds only the three ids the server
				// returned, so setData redraws all three rows from the server's view of the
				// bindings.
				entity = new UserEntity();
				entity.WEIXIN = weixin_id;
				entity.QQAPPID = qq_id;
				entity.SINAAPPID = sina_id;
				
				setData();
				break;
			case 2:
				tv_cache_size.setText(filesize+"M");
				break;
			case 3:
				MyToast.makeText(mContext,RETURNMESSAGE,2000).show();
				tv_cache_size.setText("0M");
				break;
			case 4:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// cancel makes the update dialog dismissable. For example, UPDATE "1" with
				// UPDATEVERSION "1" shows a non-cancellable dialog. UPDATEVERSION "0" toasts
				// "already latest" and breaks before any dialog.
				Boolean cancel = true;
				if ("1".equals(UPDATE)) {// UPDATE=1强制更新
					cancel = false;
				}
				if ("1".equals(UPDATEVERSION)) { // 0=不更新,1=版本需要更新
					// Setting the static flag keeps the badge visible on later setData calls, even
					// from a new instance of this screen.
					Constant.isNew = true;
					if (Constant.isNew) {
						tv_version_new.setVisibility(View.VISIBLE);
					}else {
						tv_version_new.setVisibility(View.GONE);
					}
				} else {
					RETURNMESSAGE = "当前已是最新版本";
					MyToast.makeText(mContext,RETURNMESSAGE,2000).show();
					break;
				}
				tipsDialog3 = new TipsDialog3(mContext,cancel,mDialogOnClick3,"版本更新提示", VERSIONCONTENT,"下次再说","立即更新");
				tipsDialog3.show();
				break;
			case 5:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				MyToast.makeText(mContext,RETURNMESSAGE,2000).show();
				
				break;
			default:
				break;
			}
		}
		
	};
	
	// Takes the uid from the live account info, or from the stored "uid" preference when the
	// account info is null. It then removes the push alias asynchronously and clears the stored
	// credentials and login flag. Finally it broadcasts the logout and closes the screen. The
	// catches sit inside the try, so credentials are cleared even when alias removal setup throws.
	private void exit() {
		try {
			String uid = "";
			if (GlobalInfo.getInstance().mAccountInfo != null) {
				uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			} else {
				GlobalInfo.getInstance().setContext(mContext);
				mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
				uid = mSharedPreferencesUtils.getString("uid", "");
			}
			// mPushAgent must be assigned before execute, since doInBackground reads it.
			mPushAgent = PushAgent.getInstance(this);
			new RemoveAliasTask(uid, "prilalor").execute();
		} catch (k.e e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GlobalInfo.getInstance().mAccountInfo = null;
		mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
		mSharedPreferencesUtils.commitString("phone", "");
		mSharedPreferencesUtils.commitString("password", "");
		mSharedPreferencesUtils.commitBoolean("logined", false);
		mSharedPreferencesUtils.commitString("uid", "");
		// Announces the logout to any receiver registered for this action string.
		Intent mIntent = new Intent("action.broadcast.logout");
		sendBroadcast(mIntent);

		finish();
	}
	
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		// Only the four share keys build a Share with the invite text and download page. Any other
		// result just dismisses the dialog.
		public void onConfirmClick(String result) {
			SettingActivity.this.moreDialog.dismiss();

			String title = "柠檬美食";
			String content = "我已经成功加入了“柠檬美食”的大家庭，这是一款让我舔屏的APP，作为吃货的你，是不是也蠢蠢欲动呢？";
			String weburl = "http://download.food-app.example/Download.aspx";
			String imageurl = null;	
			if ("share_weixin_circle".equals(result) || "share_weixin".equals(result) || "share_qq".equals(result) || "share_sina".equals(result)) {
				new Share(mContext,paListener,"invite",result, title, content, imageurl, weburl);
			}
		}
	};
	
	/**分享回调*/
	private PlatformActionListener paListener = new PlatformActionListener() {
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}

		public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
			MyToast.makeText(mContext, "分享成功", 2000).show();
		}

		public void onCancel(Platform arg0, int arg1) {
		}
	};
	
	/**退出登录、解绑、清除缓存提示框回调*/
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		// result is the key given to the TipsDialog when it was created, such as "log_off",
		// "remove_qq" or "clear_cache". Each unbind first drops the local ShareSDK authorization
		// if it is still valid. It then posts UpdateRemoveShare with only that platform's
		// currently bound id filled in.
		public void onConfirmClick(String result) {
			SettingActivity.this.tipsDialog.dismiss();
			if("log_off".equals(result)){
				exit();   //退出登录
			}else if("remove_weixin".equals(result)){
				Platform plat = ShareSDK.getPlatform(mContext, Wechat.NAME); // 初始化Wechat对象
				if(plat.isValid()){
					plat.removeAccount();
				}

				OperateType = "UpdateRemoveShare";
				// Sends the id currently held in entity, so the server knows which binding to
				// remove.
				weixin_id = entity.WEIXIN;
				qq_id = "";
				sina_id = "";
				postData();
			}else if("remove_qq".equals(result)){
				Platform plat = ShareSDK.getPlatform(mContext, QQ.NAME); // 初始化QQ对象
				if(plat.isValid()){
					plat.removeAccount();
				}
				
				OperateType = "UpdateRemoveShare";
				weixin_id = "";
				qq_id = entity.QQAPPID;
				sina_id = "";
				postData();
			}else if("remove_sina".equals(result)){
				Platform plat = ShareSDK.getPlatform(mContext, SinaWeibo.NAME); // 初始化新浪对象
				if(plat.isValid()){
					plat.removeAccount();
				}
				
				OperateType = "UpdateRemoveShare";
				weixin_id = "";
				qq_id = "";
				sina_id = entity.SINAAPPID;
				postData();
			}else if("clear_cache".equals(result)){
				fileManage("clear");
			}
		}
	};
	
	/**更新版本提示*/
	private DialogOnClickInterface mDialogOnClick3 = new DialogOnClickInterface() {
		// "yes" opens the update URL in a viewer. When UPDATE is "1", every open activity is
		// removed whichever button was pressed, so a forced update cannot be skipped.
		public void onConfirmClick(String result) {
			SettingActivity.this.tipsDialog3.dismiss();
			if ("yes".equals(result)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(URL));
				startActivity(intent);
				
				if ("1".equals(UPDATE)) {//1=强制
					BaseApplication baseApplication = new BaseApplication();
					baseApplication.removeAllActivity();// 清空以打开的所有activity
				}
			}else {
				if ("1".equals(UPDATE)) {//1=强制
					BaseApplication baseApplication = new BaseApplication();
					baseApplication.removeAllActivity();// 清空以打开的所有activity
				}
				
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		// isSend keeps a single onComplete per binding from posting twice; it is cleared once the
		// server replies or the request fails, so later authorizations in this activity still post.
		if (!isSend) {
			isSend = true;
			// ShareSDK callbacks are forwarded through UIHandler to handleMessage below. arg1
			// encodes the outcome (1 complete, 2 error, 3 cancel), and arg2 carries the action for
			// the text.
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onCancel(Platform palt, int action) {
		// A cancelled authorization only forwards code 3. Note that it does not clear isSend.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		// Prints the stack trace, then forwards code 2 so handling stays on the UI thread.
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
		String text = LoginActivity.actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			id = plat.getDb().getUserId();
			headurl = plat.getDb().getUserIcon();
			nickname = plat.getDb().getUserName();
			
			// All slots are cleared first, so the POST never carries an id from an earlier bind or
			// unbind.
			weixin_id = "";
			qq_id = "";
			sina_id = "";
			if("WeiXin".equals(binding_type)){
				weixin_id = id;
			}else if("QQ".equals(binding_type)){
				qq_id = id;
			}else if("Sina".equals(binding_type)){
				sina_id = id;
			}
			String fs = plat.getName() + " completed at " + text + plat.getDb().getUserName() + id;
			postData();
			break;
		}
		case 2: {
			String fs = plat.getName() + " caught error at " + text;
			break;
		}
		case 3: {
			String fs = plat.getName() + " canceled at " + text;
			break;
		}
		}

		return false;
	}
	
	// Calls the GetCurrentVer web service on a worker thread with an empty body. A null or empty
	// result, or a reply missing any of the six keys, ends with RETURNMESSAGE set and message 5,
	// because JSONObject.get throws on a missing key.
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GetCurrentVer";
				StringBuffer content = new StringBuffer();
				
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					result.replaceAll("<br>", "\n").replaceAll("\t","&nbsp");
					try {
						JSONObject object = new JSONObject(result);
						VERSION = object.get("VERSION").toString();
						UPDATE = object.get("UPDATE").toString();
						UPDATEVERSION = object.get("UPDATEVERSION").toString();
						// <br> tags become newlines so the update dialog shows line breaks.
						VERSIONCONTENT = object.get("VERSIONCONTENT").toString().replaceAll("<br>", "\n");
						MESSAGECOUNT = object.get("MESSAGECOUNT").toString();
						URL = object.get("URL").toString();
						mHandler.sendEmptyMessage(4);
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(5);
					}
				}else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(5);
				}
			}
		}).start();
	}
	
	// USERID and phone are refreshed only when account info exists. Otherwise USERID is sent empty
	// and phone keeps its last value. The reply goes to onResponse or onErrorResponse on this
	// activity.
	private void postData() {
		String uid = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			phone = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
		}
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
    	params.put("TYPE", "InsertUser");
    	params.put("OperateType", OperateType);
    	
    	params.put("MOBILE", phone);
    	params.put("USERID", uid);

    	params.put("WEIXIN", weixin_id);
    	params.put("QQAPPID", qq_id);
    	params.put("SINAAPPID", sina_id);
		VolleyPostJsonInfo.volleyPostRequest(mContext, Method.POST,url, params, this, this);
	}
	
	@Override
	public void onResponse(JSONObject response) {
		// isSend is cleared whatever the outcome, so another authorization can post.
		isSend = false;
		try{
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parser result means a failed envelope. It is only logged and toasted, and
			// no bindings are redrawn.
			if (baseParser.parse(response)!=0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			}else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				// RETURNVALUE "0" means success: the returned ids become the new bindings through
				// message 1. Any other value toasts the server message through message 0.
				if("0".equals(RETURNVALUE)){
					weixin_id = response.get("WEIXIN").toString();
					qq_id = response.get("QQAPPID").toString();
					sina_id = response.get("SINAAPPID").toString();
					RETURNMESSAGE = response.getString("RETURNMESSAGE");
					mHandler.sendEmptyMessage(1);
				}else{
					RETURNMESSAGE = response.getString("RETURNMESSAGE");
					mHandler.sendEmptyMessage(0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing isSend on a network failure keeps the next authorization from being swallowed
		// by the guard in onComplete.
		isSend = false;
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Removes the push alias for the given uid and alias type off the main thread. Any exception
	// is printed and reported as false.
	class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
        String aliasType;
        public RemoveAliasTask(String aliasString, String aliasTypeString) {
        	this.alias = aliasString;
            this.aliasType = aliasTypeString;
        }
		@Override
		protected Boolean doInBackground(Void... params) {
        	boolean isSuccess = false;
        	try {
        		isSuccess = mPushAgent.removeAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return isSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
            // Prints only on success, so the printed text is always "removeAlias :Success".
            if(Boolean.TRUE.equals(result))
                System.out.println("removeAlias :" + (result ? "Success" : "Fail"));
		}
	}
}
