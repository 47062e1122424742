/*
 * Shows a lucky-draw web page inside a ProgressWebView and links it to native screens. initWidget
 * builds the view and a query string made of an app flag, the user id, the model and the version.
 * It encrypts that string with MD5Util.encryptAES and appends it as the t parameter to the
 * domain's Rotary page before loading it. Page script reaches the activity through two objects:
 * rotary1 opens the rule or ticket screens, and rotary2 opens a share dialog whose confirm
 * callback passes the fields set just before it to Share. Taps on the header icons and the loading
 * panel go through widgetOnClick.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.util.WebViewUtil;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.ProgressWebView;
import com.prilalor.LemonFood.R;

/**
 *  @Title: LuckDrawActivity
 *  @description 吃货全勤奖界面
 */
public class LuckDrawActivity extends BaseActivity {
	ProgressWebView    mWebView;
	
	LinearLayout       lilyt_loading; // 显示进度条
	ImageView 		   iv_loading,iv_back,iv_right;
	
	private AnimationDrawable   animationDrawable; 
	
	TextView tv_loadingtips,tv_title;
	
	/**
	 * weburl is the page address without a token, and detailLink is the address with t appended,
	 * which is what gets loaded; sharing uses weburl, so the shared link never carries the
	 * encrypted user data.
	 */
	String weburl="",detailLink="",comefrom="",title="",content="",imageurl="";
	MoreDialog moreDialog;
	/**
	 * webview_title and content are written by rotary2 or the right icon just before the dialog
	 * opens, and the confirm callback reads them, so they must be set before show.
	 */
	String RETURNMESSAGE="",MESSAGE="",share_url,webview_title;
	
	/**
	 * Message 0 switches the loading panel to its no-content state and message 1 hides it; any
	 * other what value is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void initData() {
		
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.luckdraw);
		
		setContentView(R.layout.rule);
		
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);

		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		
		iv_right = (ImageView) findViewById(R.id.img_right);
		iv_right.setImageResource(R.drawable.more_topics_normal);
		iv_right.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("吃货全勤奖");   
		
		mWebView = (ProgressWebView)findViewById(R.id.rule_webview);
		WebViewUtil.initWebSetting(mWebView);
		
		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && url.startsWith("http://")) {
					Intent mIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(mIntent);
				}
			}
		});
	    
		mWebView.setWebViewClient(new WebViewClient(){
			             // 拦截 url 跳转,在里边添加点击链接跳转或者操作
			             public boolean shouldOverrideUrlLoading(WebView view, String url) {
			                 Intent intent;
			                 boolean ret = false;
			                 // mailto, geo and tel links go to whatever app handles them;
			                 // returning true stops the WebView from trying to load them itself,
			                 // and returning false lets it load the page.
			                 if (url.startsWith("mailto:") || url.startsWith("geo:")|| url.startsWith("tel:") ) {
			                     intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			                     startActivity(intent);
			                     ret = true;
			                 } else if (!url.startsWith(GlobalInfo.getDomain())) {
			                     // Only the app's own pages, which may call the objects below, load here; any
			                     // other address opens in the browser.
			                     intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			                     startActivity(intent);
			                     ret = true;
			                 }
			                 return ret;
			             }         
			      });
			/*注册供js调用的对象，
			对象中的clickOnAndroid方法由js执行*/

		WebChromeClient wvcc = new WebChromeClient() {  
			    @Override  
			    public void onReceivedTitle(WebView view, String title) {  
			        super.onReceivedTitle(view, title);  
			        tv_title.setText(title);  
			    }  
			};  
		
		// The page passes "2" to open RuleActivity with comefrom set to scores, or "1" to open
		// MyTicketsActivity; any other value does nothing.
		mWebView.addJavascriptInterface(new Object(){    
			 @JavascriptInterface
			 public void clickOnAndroid(String webview_title) {  
				
			 	   if("2".equals(webview_title)){
			 		   Intent intent = new Intent();
			 			intent.putExtra("comefrom", "scores");
			 			intent.setClass(mContext, RuleActivity.class);
			 			startActivity(intent);
			 	   }else if("1".equals(webview_title)){
			 		  Intent intent = new Intent();
			 		  intent.setClass(mContext, MyTicketsActivity.class);
					  startActivity(intent);
			 	   }
			 	    
			 } 
		},"rotary1");
		
		mWebView.addJavascriptInterface(new Object(){    
			 @JavascriptInterface
			 public void clickOnAndroid(final String webview_url) {  
				 // Page script calls this on a background thread; the dialog is made on the main one.
				 runOnUiThread(new Runnable() {
					 public void run() {
						 webview_title = "我刚刚在\"柠檬美食\"上抽到一份礼物，身为吃货的你，也赶紧去下载吧！";//分享内容
						 content=webview_url;
						 moreDialog = new MoreDialog(mContext, moreDialogOnClick,"webview");
						 moreDialog.show();  
					 }
				 });
			 } 
		},"rotary2");
		  
		mWebView.setWebChromeClient(wvcc);

		 // For example, user 42 gives APP=1&USERID=42&MODEL=android&VERSION= followed by the local
		 // version, and this whole string is encrypted into t.
		 weburl =String.valueOf(GlobalInfo.getInstance().getDomain())+"H5/Rotary/Rotary.aspx";
		 String userid;
		 // Uses the logged-in account's id if there is one, otherwise the stored "uid" preference,
		 // and an empty string if neither is present.
		 if(GlobalInfo.getInstance().mAccountInfo!=null){
			 userid=String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
		 }else{
			 userid=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		 }
		 String MODEL="android";
		 String VERSION=String.valueOf(Constant.LOCAL_VERSION);
		 String dd= "APP=1"+"&USERID="+userid + "&MODEL=" + MODEL + "&VERSION="+ VERSION;
		 try {
				// A literal '+' in a query string is read as a space, so it is escaped to keep the
				// token intact; no other character is escaped.
				dd = MD5Util.encryptAES(dd).replace("+", "%2B");
				// weburl as built above has no '?', so the link becomes the Rotary.aspx address
				// followed by ?t= and the token.
				if (weburl.contains("?")) {
					detailLink = weburl + "&t=" + dd;
				} else {
					detailLink = weburl + "?t=" + dd;
				}
			} catch (Exception e) {
				e.printStackTrace();
		 }
		 if(detailLink!=null){
			 mWebView.loadUrl(detailLink);
		 }
		
		// The loading panel and the share icon are hidden right after loading starts, so the
		// page's own progress bar shows, and sharing is then reached through rotary2.
		lilyt_loading.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
	}
	
	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		
	   if (v == iv_back) {
				finish();
		} else if(iv_right == v){
			webview_title = "我刚刚在\"柠檬美食\"上抽到一份礼物，身为吃货的你，也赶紧去下载吧！";//分享内容
			content="柠檬美食优惠券";
			moreDialog = new MoreDialog(mContext, moreDialogOnClick,"webview");
			moreDialog.show();
		} else if (v == lilyt_loading) {
			if (!Tools.checkConnection(mContext)) {
			} else {
				isFirstLoad();
			}
		}
	}

	
	/**
	 *@Description 加载图标
	 *@param type 类型
	 * type="getdata" 正在加载中...
	 * type="no_internet" 再次尝试加载
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stops the animation that "getdata" started before swapping in the no-internet
			// frames, so that only one drawable is running.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	
	/**
	 * Shows the loading animation, then load switches the panel to the no-internet state if there
	 * is no connection.
	 */
	public void isFirstLoad() {
			startAnima("getdata");
			load();
	}

	/**
	 * 内容数据
	 */
	private void load() {
		if (!Tools.checkConnection(mContext)) {
			 startAnima("no_internet");
		}
	}
	
	
	/* dialog 回调 处理*/
	 private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
			@Override
			public void onConfirmClick(String result) {
				moreDialog.dismiss();
				  title=webview_title;
				  imageurl="";
				  
				  System.out.println("weburl==========="+weburl);
				  
				  new  Share(mContext, null,"webview", result, title, content,imageurl,weburl);
			}
	};
	
	
}
