/*
 * Shows a web page in the activity, choosing the page, the title and the header buttons from the
 * "comefrom" intent extra. initData builds the banner, push and topic link and a separate share
 * link, each with an encrypted user token. initWidget then loads the matching address, but the
 * "rule" entry fetches content on a worker thread and hands it back through mHandler to be
 * decrypted and shown as HTML. The header button and the page's "share" script object open a
 * MoreDialog, whose choice becomes a Share. initWidget reads comefrom, title and detailLink, so
 * initData must run first.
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
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleActivity extends BaseActivity {
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	ImageView iv_back, iv_right;
	TextView tv_title;
	ProgressWebView mWebView;
	/**
	 * detailLink is the address the web view loads, and in the "rule" path it is overwritten with
	 * the decrypted HTML itself. comefrom picks the branch in initWidget and the fixed-title rule
	 * in onReceivedTitle. webview_title keeps the last page title for sharing.
	 */
	String detailLink = "", comefrom = "", webview_title, title = "";
	// 收藏分享变量
	String detailLink2 = "";
	/**
	 * Link given to Share for the "webview" share type; it stays empty unless initData ran its
	 * banner, push or topic branch.
	 */
	String share_url = "";
	/**
	 * Set to "webview" by the header button or "invite" by the page script; moreDialogOnClick
	 * reads it to pick the title, text and link.
	 */
	String share_type = "";
	MoreDialog moreDialog;
	/**
	 * Filled by the worker thread in getData: MESSAGE holds the encrypted page body on success,
	 * RETURNMESSAGE the error text; mHandler is signalled only after they are set.
	 */
	@SuppressWarnings("unused")
	String RETURNMESSAGE = "", MESSAGE = "";

	@Override
	public void initData() {

		// Null when the extra is missing; every comparison here puts the literal first, so a null
		// value matches no branch instead of throwing.
		comefrom = getIntent().getStringExtra("comefrom");
		if ("banner".equals(comefrom) || "push".equals(comefrom)
				|| "topic".equals(comefrom)) {
			title = getIntent().getStringExtra("title");
			// detailLink2 keeps the address before any token is added, so the share link below
			// gets its own token rather than both.
			detailLink = getIntent().getStringExtra("url");
			detailLink2 = detailLink;
			String userId = "0";
			// The logged-in account id is used when there is one; otherwise the stored "uid" is
			// used, which is "" when absent, giving "USERID=&App=YES&MODEL=android&VERSION=...".
			// Both branches replace the initial "0".
			if (GlobalInfo.getInstance().mAccountInfo != null) {
				userId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			} else {
				userId = GlobalInfo.getInstance().getSharePreferenceUtil()
						.getString("uid", "");
			}
			String MODEL = "android";
			String VERSION = Constant.LOCAL_VERSION + "";
			String str = "USERID=" + userId + "&App=YES&MODEL=" + MODEL
					+ "&VERSION=" + VERSION;
			try {
				// Plus signs become %2B so they are not read as spaces when the query is decoded,
				// and carriage returns, tabs and newlines in the encrypted text are removed so the
				// value stays on one line.
				str = MD5Util.encryptAES(str).replace("+", "%2B")
						.replace("\r", "").replace("\t", "").replace("\n", "");
				// Example: "page?id=3" becomes "page?id=3&t=<token>", while "page" becomes
				// "page?t=<token>".
				if (detailLink.contains("?")) {
					detailLink = detailLink + "&t=" + str;
				} else {
					detailLink = detailLink + "?t=" + str;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 收藏分享
			String str22 = "USERID=" + userId + "&MODEL=" + MODEL + "&VERSION="
					+ VERSION;
			try {
				str22 = MD5Util.encryptAES(str22).replace("+", "%2B")
						.replace("\r", "").replace("\t", "").replace("\n", "");
				if (detailLink2.contains("?")) {
					share_url = detailLink2 + "&t=" + str22;
				} else {
					share_url = detailLink2 + "?t=" + str22;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs on the main thread from mHandler case 1. MESSAGE is the encrypted page body from
	 * getData; if decryption fails, the no-content placeholder is shown instead of a blank view.
	 */
	protected void setdata() {
		try {
			detailLink = MD5Util.decryptAES(MESSAGE);
			// The page is given as it is: loadData would read '%' and '#' in it as URL escapes.
			mWebView.loadDataWithBaseURL(null, detailLink, "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
			startAnima("no_content");
		}

	}

	@Override
	public void initWidget() {

		setContentView(R.layout.rule);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		// Tapping the placeholder retries the fetch through widgetOnClick.
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.img_right);
		// Shown by default and hidden below for agreement, rule, work_together, askfor_talent,
		// invite and scores, so it stays visible for banner, push, topic and any other comefrom
		// value.
		iv_right.setImageResource(R.drawable.more_topics_normal);
		iv_right.setOnClickListener(this);
		iv_right.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);

		mWebView = (ProgressWebView) findViewById(R.id.rule_webview);
		WebViewUtil.initWebSetting(mWebView);
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto, geo and tel links open in the matching app; returning true stops the web
				// view from trying to load them itself.
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				}
				// Only the app's own pages, which may call the share object, load here; any other
				// address opens in the browser.
				if (!url.startsWith(GlobalInfo.getDomain())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Returning false lets the web view load the address in place.
				return false;
			}

		});

		// 获取webview页的标题
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Stored for every page, including fixed-title ones, because the "webview" share
				// uses it as its title.
				webview_title = title;
				// 这些页面使用固定标题
				if (!"agreement".equals(comefrom) && !"rule".equals(comefrom)
						&& !"work_together".equals(comefrom)
						&& !"scores".equals(comefrom)) {
					// For askfor_talent and invite this replaces the title set in initWidget once
					// the page reports its own.
					tv_title.setText(title);
				}
			}
		};
		mWebView.setWebChromeClient(wvcc);
		// Every branch here hides the loading placeholder after loading its address; only "rule"
		// leaves it shown while content is fetched.
		if ("agreement".equals(comefrom)) {
			tv_title.setText(mContext.getResources().getString(
					R.string.agreement));
			detailLink = "http://app-site.example/Agreement.aspx";
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);

		} else if ("banner".equals(comefrom)) {
			tv_title.setText(title);
			// For banner, push and topic, detailLink already carries the token from initData; it
			// is null only when the "url" extra was missing.
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
		} else if ("push".equals(comefrom)) {
			tv_title.setText(title);
			if (detailLink != null) {
				
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
		} else if ("topic".equals(comefrom)) {
			tv_title.setText(title);
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
		} else if ("rule".equals(comefrom)) {
			iv_right.setVisibility(View.GONE);
			tv_title
					.setText(mContext.getResources().getString(R.string.score_rule));
			// Shows the loading animation, then fetches the rules if a connection is available.
			isFirstLoad();
		} else if ("work_together".equals(comefrom)) {
			tv_title.setText(mContext.getResources().getString(
					R.string.work_together));
			String endPoint_site = GlobalInfo.getInstance().getDomain();
			detailLink = endPoint_site + "H5/Cooperation/Cooperation.aspx";
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);
		} else if ("askfor_talent".equals(comefrom)) {
			tv_title.setText("达人申请");
			String MODEL = "android";
			String VERSION = Constant.LOCAL_VERSION + "";
			String userId = "0";
			if (GlobalInfo.getInstance().mAccountInfo != null) {
				userId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			} else {
				userId = GlobalInfo.getInstance().getSharePreferenceUtil()
						.getString("uid", "");
			}
			// Same token as in initData, but the address is fixed under the domain and takes "?t="
			// directly because it has no query yet.
			String str = "App=YES&USERID=" + userId + "&MODEL=" + MODEL
					+ "&VERSION=" + VERSION;
			try {
				str = MD5Util.encryptAES(str).replace("+", "%2B")
						.replace("\r", "").replace("\t", "").replace("\n", "");
				String endPoint_site = GlobalInfo.getInstance().getDomain();
				detailLink = endPoint_site + "H5/Talent/Index.aspx?t=" + str;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);
		} else if ("invite".equals(comefrom)) {
			tv_title.setText("邀请好友");
			String MODEL = "android";
			String VERSION = Constant.LOCAL_VERSION + "";
			String userId = "0";
			if (GlobalInfo.getInstance().mAccountInfo != null) {
				userId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			} else {
				userId = GlobalInfo.getInstance().getSharePreferenceUtil()
						.getString("uid", "");
			}
			String str = "App=YES&USERID=" + userId + "&MODEL=" + MODEL
					+ "&VERSION=" + VERSION;
			try {
				str = MD5Util.encryptAES(str).replace("+", "%2B")
						.replace("\r", "").replace("\t", "").replace("\n", "");
				String endPoint_site = GlobalInfo.getInstance().getDomain();
				detailLink = endPoint_site + "H5/Invite/Index.aspx?t=" + str;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);
			// Page script reaches this object as "share"; calling clickOnAndroid opens the share
			// dialog with the "invite" type. The object is added only in this branch.
			mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void clickOnAndroid() {
					// Page script calls this on a background thread; the dialog is made on the
					// main one.
					runOnUiThread(new Runnable() {
						public void run() {
							share_type = "invite";
							moreDialog = new MoreDialog(mContext, moreDialogOnClick,
									share_type);
							moreDialog.show();
						}
					});
				}
			}, "share");
		} else if ("scores".equals(comefrom)) {
			tv_title.setText("柠檬币");
			String MODEL = "android";
			String VERSION = Constant.LOCAL_VERSION + "";
			String userId = "0";
			if (GlobalInfo.getInstance().mAccountInfo != null) {
				userId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			} else {
				userId = GlobalInfo.getInstance().getSharePreferenceUtil()
						.getString("uid", "");
			}
			String str = "App=YES&USERID=" + userId + "&MODEL=" + MODEL
					+ "&VERSION=" + VERSION;
			try {
				str = MD5Util.encryptAES(str).replace("+", "%2B")
						.replace("\r", "").replace("\t", "").replace("\n", "");
				String endPoint_site = GlobalInfo.getInstance().getDomain();
				detailLink = endPoint_site + "H5/Currency/Index.aspx?t=" + str;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (detailLink != null) {
				mWebView.loadUrl(detailLink);
			}
			lilyt_loading.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);

		}
	}

	@Override
	public void widgetOnClick(View v) {

		Intent mIntent = new Intent();
		if (v == iv_back) {
			finish();
		} else if (v == iv_right) {
			share_type = "webview";
			moreDialog = new MoreDialog(mContext, moreDialogOnClick, share_type);
			moreDialog.show();

		} else if (v == lilyt_loading) {
			// Retries only when connected; otherwise the tap does nothing and the no-internet
			// state stays.
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			}
		}

	}

	/**
	 * 加载动画
	 */
	private void startAnima(String str) {
		// All three states use the same placeholder. "getdata" starts the looping loading
		// animation, "no_internet" switches to the looping offline one, and "no_content" sets a
		// static image. Any other string changes nothing.
		if ("getdata".equals(str)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(str)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// load is reached only through isFirstLoad, which calls startAnima("getdata") first,
			// so animationDrawable is already set here.
			animationDrawable.stop();
			iv_loading
					.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(str)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * Entry point both for the first "rule" load and for the retry tap.
	 */
	public void isFirstLoad() {
		startAnima("getdata");
		load();
	}

	private void load() {
		if (Tools.checkConnection(mContext)) {
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Operation name passed to WebServiceHelper.Xml with an empty parameter string;
				// the reply is read as JSON text.
				String type = "IntegrailRules";
				StringBuffer paraXml = new StringBuffer();
				String json = WebServiceHelper.Xml(type, paraXml.toString());
				// A null or empty reply sets a fixed retry message and signals failure with what
				// 0.
				if (json != null && !"".equals(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						String RETURNVALUE = jsonObject.get("RETURNVALUE")
								.toString();
						// RETURNVALUE "0" marks success, and MESSAGE is stored before what 1 is
						// sent, so the main thread reads it already set. Any other value stores
						// RETURNMESSAGE and sends what 0.
						if ("0".equals(RETURNVALUE)) {
							MESSAGE = jsonObject.get("MESSAGE").toString();
							mHandler.sendEmptyMessage(1);
						} else {
							RETURNMESSAGE = jsonObject.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
	 * Built as a field on the main thread, so handleMessage runs there and the getData worker
	 * reaches the views only through it.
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
				setdata();
				break;
			}
		}
	};

	/**
	 * 分享操作类
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String type) {
			// Dismissed first; type is the channel chosen in the dialog and is passed to Share
			// unchanged.
			moreDialog.dismiss();
			String title = null;
			String content = null;
			String imageurl = null;
			String weburl = null;
			// "webview" shares the page title and share_url with empty text and image; "invite"
			// shares a fixed title and text with a freshly built invite link.
			if ("webview".equals(share_type)) {
				title = webview_title;
				content = "";
				imageurl = "";
				weburl = share_url;
			} else if ("invite".equals(share_type)) {
				title = "柠檬美食";
				content = "我已经成功加入了“柠檬美食”的大家庭，这是一款让我舔屏的APP，作为吃货的你，是不是也蠢蠢欲动呢？";
				imageurl = "";
				String MODEL = "android";
				String VERSION = Constant.LOCAL_VERSION + "";
				String userId = "0";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					userId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					userId = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				// Unlike the invite page link in initWidget, this token leaves out App=YES and
				// points to Invite.aspx rather than Index.aspx.
				String str = "USERID=" + userId + "&MODEL=" + MODEL
						+ "&VERSION=" + VERSION;
				try {
					str = MD5Util.encryptAES(str).replace("+", "%2B")
							.replace("\r", "").replace("\t", "")
							.replace("\n", "");
					String endPoint_site = GlobalInfo.getInstance().getDomain();
					weburl = endPoint_site + "H5/Invite/Invite.aspx?t=" + str;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@SuppressWarnings("unused")
			Share share = new Share(mContext, null, share_type, type, title,
					content, imageurl, weburl);

		}
	};

}
