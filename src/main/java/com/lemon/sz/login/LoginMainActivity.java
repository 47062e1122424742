/*
 * Shows a login screen offering phone login or third-party sign-in to Sina Weibo, QQ or WeChat
 * through ShareSDK. Tapping a platform icon records the login TYPE, shows a loading dialog and
 * asks ShareSDK to authorize and fetch the profile. The SDK callbacks post a message through
 * UIHandler to handleMessage, which stores the platform user id on success and calls putData.
 * putData sends the ids to the web service on a worker thread and reports to mHandler with what 0
 * (error toast), 1 (save the user and open MainTabActivity) or 2 (open RegisterActivity to bind
 * the account).
 */
package com.lemon.sz.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.BaseApplication;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
	ImageView iv_back;
	TextView tv_title;
	
	private LoadingDialog loadDialog;			// 进度条
	/**
	 * Guards onComplete so only the first completion of an attempt reaches handleMessage; mHandler
	 * clears it again when it shows an error toast or starts binding, so the user can retry.
	 */
	Boolean isSend = false;
	String uid="";
	/**
	 * phone and password go into the request and password is saved after success, but nothing in
	 * this class assigns them, so third-party logins send them empty.
	 */
	String phone="";
	String password="";
	String RETURNMESSAGE = "";
	/**
	 * Selects the login kind sent to the server and which platform id field receives the user id;
	 * it stays "LoginMobile" until a platform icon is tapped.
	 */
	String TYPE ="LoginMobile";
	String id ="";
	String weixin_id ="";
	String qq_id ="";
	String sina_id ="";
	String headurl ="";
	String nickname ="";
	/**
	 * The same request code starts both LoginActivity and RegisterActivity, so onActivityResult
	 * handles both results in one branch.
	 */
	public static int REQUESTCODE = 0;
	public static int RESULTCODE = 1;
	TextView tv_login_phone;	// 手机号登陆
	ImageView login_sina;
	ImageView login_qq;
	ImageView login_weixin;
	private PushAgent mPushAgent;// 推向
	
	@Override
	public void initData() {
		TYPE = "LoginMobile";
		mPushAgent = PushAgent.getInstance(this);// 推向
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.loginmain);
		tv_login_phone = (TextView) findViewById(R.id.loginmain_login_phone);
		tv_login_phone.setOnClickListener(this);
		
		login_sina = (ImageView) findViewById(R.id.loginmain_sina);
		login_sina.setOnClickListener(this);
		login_qq = (ImageView) findViewById(R.id.loginmain_qq);
		login_qq.setOnClickListener(this);
		login_weixin = (ImageView) findViewById(R.id.loginmain_weixin);
		login_weixin.setOnClickListener(this);
		
	}

	@Override
	public void widgetOnClick(View v) {
		if(v==login_sina){
			// The dialog is created once and shared by all three platform branches and by later
			// retries.
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("登录中...");
			}
			loadDialog.show();
			TYPE ="LoginSina";
			//新浪
			Platform plat = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
			plat.setPlatformActionListener(this);
			// Both calls return at once; results arrive later through onComplete, onError or
			// onCancel on this listener.
			plat.authorize();			//执行用户授权
			plat.showUser(null);	//获取用户资料
		}else if(v==login_qq){
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("登录中...");
			}
			loadDialog.show();
			TYPE ="LoginQQ";
			//QQ
			Platform plat = ShareSDK.getPlatform(mContext, QQ.NAME);
			plat.setPlatformActionListener(this);
			plat.authorize();			//执行用户授权
			plat.showUser(null);	//获取用户资料
		}else if(v==login_weixin){
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("登录中...");
			}
			loadDialog.show();
			TYPE ="LoginWeiXin";
			Platform plat = ShareSDK.getPlatform(mContext, Wechat.NAME);
			plat.setPlatformActionListener(this);
			plat.authorize();			//执行用户授权
			plat.showUser(null);	//获取用户资料
		}else if(v==tv_login_phone){
			Intent intent=new Intent(mContext,LoginActivity.class);
			startActivityForResult(intent, REQUESTCODE);
		}
	}
	public void finishSuccess(){
		// The intent carries login_flag "success" and result code 2 for any caller that started
		// this screen for a result. It is then reused to open MainTabActivity before this screen
		// closes.
		Intent intent=new Intent();
		intent.putExtra("login_flag","success");
		setResult(2, intent);
		intent.setClass(getApplicationContext(), MainTabActivity.class);// 返回到MainTabActivity
		startActivity(intent);
		finish();
	}
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		if (!isSend) {
			isSend = true;
			// arg1 encodes the outcome (1 success, 2 error, 3 cancel); arg2 carries the action
			// code, which handleMessage turns into text through LoginActivity.actionToString.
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
		Platform plat = (Platform) msg.obj;		//第三方平台返回的用户的操作平台信息
		String text = LoginActivity.actionToString(msg.arg2);
		switch (msg.arg1) {
			case 1: {
				// Reads the values the platform's local store holds after authorizing. They are
				// kept in fields because mHandler case 2 forwards id, nickname and headurl to
				// RegisterActivity.
				id = plat.getDb().getUserId();			//平台用户id
				headurl = plat.getDb().getUserIcon();	//平台用户头像
				nickname = plat.getDb().getUserName();	//平台用户昵称
				
				// Example: after tapping QQ, TYPE is "LoginQQ", so qq_id gets the id while
				// weixin_id and sina_id keep their earlier values, which are empty on a first
				// attempt.
				if("LoginWeiXin".equals(TYPE)){
					weixin_id = id;
				}else if("LoginQQ".equals(TYPE)){
					qq_id = id;
				}else if("LoginSina".equals(TYPE)){
					sina_id = id;
				}
				//成功
				StringBuilder sb = new StringBuilder();
				sb.append(plat.getName())
				  .append(" completed at ").append(text)
				  .append(plat.getDb().getUserName())
				  .append(id);
				putData();
			} break;
			case 2: {
				// Errors and cancels both end in the same retry message, shown through mHandler
				// what 0.
				if (loadDialog != null) loadDialog.dismiss();
				StringBuilder sb = new StringBuilder();
				sb.append(plat.getName())
				  .append(" caught error at ").append(text);
				//失败
				RETURNMESSAGE = "登录失败，请重试";
				mHandler.sendEmptyMessage(0);
			} break;
			case 3: {
				if (loadDialog != null) loadDialog.dismiss();
				//取消
				StringBuilder sb = new StringBuilder();
				sb.append(plat.getName())
				  .append(" canceled at ").append(text);
				RETURNMESSAGE = "登录失败，请重试";
				mHandler.sendEmptyMessage(0);
				
			} break;
		}
		return false;
	}
	/**
	 * Created on the UI thread, so messages from putData's worker thread are handled where
	 * dialogs, toasts and activity starts may run.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 临时保存成功
			case 1:
				// An alias is registered only when putData has stored the account info before
				// posting what 1.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					// 注册别名
					updateStatus();
				}
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				finishSuccess();
				break;
			case 0:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				MyToast.makeText(mContext,RETURNMESSAGE, 2000).show();
				isSend = false;
				break;
			case 2:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				isSend = false;
				// The server rejected an unbound third-party id, so the platform data is passed on
				// for binding; the outcome comes back through onActivityResult.
				Intent i = new Intent(mContext,RegisterActivity.class);
				i.putExtra("comefrom", "binding");
				i.putExtra("type", TYPE);
				i.putExtra("id", id);
				i.putExtra("nickname", nickname);
				i.putExtra("headurl", headurl);
				startActivityForResult(i, REQUESTCODE);
				break;
			}

		}
	};
	/**
	 * 将登录信息提交到服务器，成功则保存用户信息，否则提示或转到绑定注册
	 */
	private void putData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The web method is always "LoginUserInfo"; the TYPE element inside the payload
				// tells the server which kind of login is meant, and unused id elements are sent
				// empty.
				String type ="LoginUserInfo";
				StringBuffer content = new StringBuffer();
				content.append("<TYPE>"+TYPE+"</TYPE>");
				content.append("<MOBILE>"+phone+"</MOBILE>");
				content.append("<PWD>"+password+"</PWD>");
				content.append("<WEIXIN>"+weixin_id+"</WEIXIN>");
				content.append("<QQAPPID>"+qq_id+"</QQAPPID>");
				content.append("<SINAAPPID>"+sina_id+"</SINAAPPID>");
				String result = WebServiceHelper.Xml(type,content.toString());
				// A null or empty reply counts as a failed login and shows the generic retry
				// message.
				if (result != null&&!"".equals(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String RETURNVALUE = json.get("RETURNVALUE").toString();
						// A RETURNVALUE of "0" means the login or binding succeeded and the reply
						// carries the user's details.
						if("0".equals(RETURNVALUE)){
							//登录或绑定成功之后有详细信息传递回来
							RETURNMESSAGE = json.get("RETURNMESSAGE").toString();
							String USERID = json.get("USERID").toString();
							String MOBILE = json.get("MOBILE").toString();
							// 将用户名和密码保存到本地文件
							GlobalInfo.getInstance().getSharePreferenceUtil().commitString("uid", USERID);
							GlobalInfo.getInstance().getSharePreferenceUtil().commitString("phone", MOBILE);
							GlobalInfo.getInstance().getSharePreferenceUtil().commitString("password", password);
							Gson gson = new Gson();
							// Gson maps the whole reply onto UserEntity. USERID is then read as an
							// int and copied into the entity so both objects agree.
							UserEntity entity = gson.fromJson(json.toString(),UserEntity.class);
							UserTable table = UserTable.getInstence(mContext);// 数据操作类
							GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
							info.USERID = json.getInt("USERID");
							info.userEntity = entity;
							info.userEntity.USERID = info.USERID;
							GlobalInfo.getInstance().mAccountInfo = info;
							// The local user table holds one user, so it is emptied before the new
							// one is inserted.
							table.delete();// 清空数据
							table.insert(info.userEntity);// 将用户信息保存到本地
							// Posted only after mAccountInfo is set, so the handler finds it.
							mHandler.sendEmptyMessage(1);
						}else{
							// On a nonzero result, phone logins show the server's message, while
							// third-party logins go to binding.
							if("LoginMobile".equals(TYPE)){
								RETURNMESSAGE = json.get("RETURNMESSAGE").toString();
								mHandler.sendEmptyMessage(0);
							}else{
								// 这里的是没登录成功要绑定之前的，将数据传到注册
								mHandler.sendEmptyMessage(2);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					RETURNMESSAGE = "登录失败，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * 注册别名
	 */
	private void updateStatus() {
		// An alias is added only when the push agent is registered and the uid is non-empty. The
		// uid comes from the account in memory, or else from shared preferences.
		boolean registered = mPushAgent.isRegistered();
		try {
			if (registered) {

				// 注册的情况下，别名设置为uid,type="prilalor"
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					GlobalInfo.getInstance().setContext(mContext);
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				if (!"".equals(uid)) {
					new AddAliasTask(uid, "prilalor").execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Runs the blocking addAlias call off the main thread; any exception is turned into a false
	 * result.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;				// 别名
		String aliasType;			// 别名类型

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			try {
				b = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Boolean.TRUE.equals(result)) {
			} else {
				
			}
		}
	}
	
	
	/**注册信息成功返回登录界面*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("mainlogin----requestCode="+requestCode);
		// Results from LoginActivity and RegisterActivity arrive here; only login_flag "success"
		// finishes this screen, and anything else leaves it open.
		if (requestCode == REQUESTCODE) {
			if(data!=null&&!"".equals(data)){
				Bundle bd = data.getExtras();
				String flag = bd.getString("login_flag");
				System.out.println("mainlogin----flag="+flag);
				if ("success".equals(flag)) { // 登录成功
					finishSuccess();
				}
			}
		}
	}
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the hint.
	 */
	long firstime = 0;
	// 按2次返回键退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long secondtime = System.currentTimeMillis();

			// Example: a press at t and another at t+1500 gives a gap of 1500, not above 2000, so
			// the app exits; a second press at t+2500 shows the hint again and restarts the timer.
			if (secondtime - firstime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				MyToast.makeText(mContext, "再按一次返回键退出",
						2000).show();
				firstime = System.currentTimeMillis();
				return true;
			} else { // 两次按键小于2秒时，退出应用
				// Frees the image memory cache and closes every activity before ending the
				// process.
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				BaseApplication baseApplication = new BaseApplication();
				baseApplication.removeAllActivity();// 退出应用
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onDestroy() {
		super.onDestroy();
		 // Stops ShareSDK when this screen is destroyed.
		 ShareSDK.stopSDK(mContext);
	}
}
