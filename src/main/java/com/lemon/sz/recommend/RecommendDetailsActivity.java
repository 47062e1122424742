/*
 * Shows one recommended article in a WebView and lets the user comment on it, praise it, collect
 * it and share it. initWidget builds an encrypted page link from the intent's id and the current
 * user, then load starts two things at once: the WebView loads the page, and getData runs a
 * background request for the article record. Comment, praise and collect actions set the shared
 * fields tag, comment_tag and OperateType, then call putData, which reads those fields on a worker
 * thread. Results return to the UI thread through mHandler message codes 0, 1, 2, 5 and 10. The
 * page calls back into the activity through JavaScript objects registered in initWidget, and the
 * activity refreshes parts of the page by calling the page's own JavaScript functions.
 */
package com.lemon.sz.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.BaseApplication;
import com.lemon.sz.CommentsActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.PraiseListActivity;
import com.lemon.sz.adapter.CommentAdapter;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.RecordUserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.panicbuying.BrandDetailsActivity2;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.util.WebViewUtil;
import com.lemon.sz.view.KeyboardListenRelativeLayout;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyScrollView2;
import com.lemon.sz.view.ProgressWebView;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：系列推荐详情页
 */
public class RecommendDetailsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate; anonymous listeners and worker threads use it to start
	 * activities and show toasts.
	 */
	public Context mContext;

	KeyboardListenRelativeLayout relativeLayout;
	LinearLayout lilyt_loading; // 加载页面
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	ImageView iv_write_comments; // 写评论
	ImageView iv_praise, iv_share, iv_no_comment;
	TextView tv_title,tv_comment_count;
	ProgressWebView mWebView;
	RelativeLayout relyt_top, relyt_center, relyt_back, relyt_writecomment;
	ImageView iv_back, iv_send;
	EditText et_comment;
	FrameLayout framelyt_comment;

	List<PraiseEntity> mPraiseList;
	List<CommentsEntity> mCommentsList;
	CommentsEntity comments;
	private GestureDetector mGestureDetector;
	RecordUserEntity recordUserEntity;
	ImageView iv_main;

	CommentAdapter adapter;

	MyScrollView2 scrollView;

	/**
	 * Article id from the launching intent. It goes into the page link, every request body and
	 * every intent opened from this screen.
	 */
	String id = "";
	/**
	 * Full page URL with the encrypted query. It stays empty if encryption fails in initWidget.
	 */
	String detailLink = "";
	/**
	 * Toast text set by putData on its worker thread and shown by mHandler for message 2 or 10.
	 */
	String RETURNMESSAGE = "";
	String comment_count = "";
	String comment_content = ""; // 发送的评论内容
	String tag = ""; // 标记是评论、点赞，收藏(comment, praise,collection)
	String comment_tag = "write_comment"; // 判断是装墙评论还是回复其他人(write_comment, del_comment,reply_first,reply_other)
	String OperateType = ""; // 操作类型:写评论时为Insert，删除评论是为Delete
	String replyuserid = "";// 回复的评论用户id("":直接评论，首次回复，第二次回复第一次)
	String replyid = "";// 回复的评论id("":直接评论，首次回复，第二次回复第一次)
	String comment_id = ""; // 要删除的评论或回复id
	String result = "";
	/**
	 * Holds the share type chosen in the more dialog. addPionts replaces it with a numeric
	 * category code before sending.
	 */
	String SHARE_CATEGORY = "";

	/**
	 * Collection state toggled in moreDialogOnClick before the request is sent. putData reads it
	 * to choose the success message.
	 */
	Boolean isCollection = false;
	/**
	 * Praise state, first set from recordUserEntity.PRAISEID in message 1. It is flipped on each
	 * praise click before the request runs.
	 */
	Boolean isPraise = false;
	Boolean isGototop = false;
	Boolean isFirst = false;
	Boolean isTitleShow = false;

	/**
	 * Built in initData; options uses the head placeholder and options2 the square placeholder,
	 * both cached in memory and on disc.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;

	/**
	 * Indexes into mCommentsList and a comment's REPLYLIST, set when mHandler handles message 5.
	 */
	int position = 0;
	int comment_position = 0;
	int reply_position = 0;

	MoreDialog moreDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which initWidget calls, or the window feature request is
		// rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		BaseApplication.addActivity(this);
		// initData must run first, because initWidget puts the id it reads into detailLink and
		// starts the load.
		initData();
		initWidget();
		// Restored values are applied only after initWidget, so the first load has already used
		// the values set in initData.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
			tag = savedInstanceState.getString("tag");
			comment_tag = savedInstanceState.getString("comment_tag");
			OperateType = savedInstanceState.getString("OperateType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only id carries the live value. The other three keys always store the defaults comment,
		// write_comment and Insert, so a restored screen starts in plain write-comment mode.
		outState.putCharSequence("id", id);
		outState.putCharSequence("tag", "comment");
		outState.putCharSequence("comment_tag", "write_comment");
		outState.putCharSequence("OperateType", "Insert");
	}

	@Override
	public void onClick(View v) {
		widgetOnClick(v);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// getStringExtra returns null when the extra is absent, and a null id is then written as
		// the text "null" in links and request bodies.
		id = getIntent().getStringExtra("id");
		tag = "comment";
		comment_tag = "write_comment";
		OperateType = "Insert";
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head) // resource or drawable
				.showImageForEmptyUri(R.drawable.head) // resource or drawable
				.showImageOnFail(R.drawable.head) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square) // resource or drawable
				.showImageForEmptyUri(R.drawable.default_square) // resource or drawable
				.showImageOnFail(R.drawable.default_square) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

		// Default status bar colour until the page finishes loading. The WebChromeClient then
		// replaces it with the article's COLOR when there is one.
		int color=Color.parseColor("#ffb400");
		BaseActivity.initSystemBar(this, color);
	}

	/**
	 * 初始化Widget
	 */
	public void initWidget() {
		setContentView(R.layout.recommenddetatils);

		lilyt_loading = (LinearLayout) this.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) this.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) this
				.findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.recommenddetatils_back);
		iv_back.setOnClickListener(this);
		iv_write_comments = (ImageView) findViewById(R.id.recommenddetatils_write_comments);
		iv_write_comments.setOnClickListener(this);
		iv_praise = (ImageView) findViewById(R.id.recommenddetatils_praise);
		iv_praise.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.recommenddetatils_share);
		iv_share.setOnClickListener(this);
		iv_no_comment = (ImageView) findViewById(R.id.recommenddetatils_no_comment);
		tv_comment_count = (TextView) findViewById(R.id.recommenddetatils_comment_count);
		tv_comment_count.setOnClickListener(this);
		
		relyt_back = (RelativeLayout) findViewById(R.id.recommenddetatils_bottom_back_relyt);
		relyt_writecomment = (RelativeLayout) findViewById(R.id.recommenddetatils_bottom_writecomment_relyt);
		iv_send = (ImageView) findViewById(R.id.recommenddetatils_send);
		iv_send.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.recommenddetatils_comment);
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's Go action submits. Returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					comment_content = et_comment.getText().toString().trim();
					// The text is trimmed first, so a comment made only of whitespace is refused
					// with a toast and no request is sent.
					if (!"".equals(comment_content)) {
						tag = "comment";
						putData();
						InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(
								et_comment.getWindowToken(), 0);
					} else {
						MyToast.makeText(mContext, "请输入评论内容！", 2000).show();
					}
				}
				return false;
			}

		});
		framelyt_comment = (FrameLayout) findViewById(R.id.recommenddetatils_comment_framelyt);
		framelyt_comment.setOnClickListener(this);

		mWebView = (ProgressWebView) findViewById(R.id.recommenddetatils_webview);
		WebViewUtil.initWebSetting(mWebView);
		mWebView.setFocusable(false);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These schemes cannot load in a WebView, so they go to whatever app handles
				// ACTION_VIEW, and the WebView skips them.
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// Only the app's own pages, which may call the objects below, load here; any other
				// address opens in the browser.
				if (!url.startsWith(GlobalInfo.getDomain())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// This is the inner WebChromeClient class at the end of this file, not the framework
		// class. It hides the loading page when progress reaches 100.
		mWebView.setWebChromeClient(new WebChromeClient());
		// 评论
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				Intent intent = new Intent(mContext, CommentsActivity.class);
				intent.putExtra("comefrom", "recommend");
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}, "magazinereply");

		// 点赞
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "recommend");
				// The id string is stored with putSerializable under PID, so the receiving screen
				// has to read it from the bundle under that key.
				bundle.putSerializable("PID", id);
				intent.putExtras(bundle);
				intent.setClass(mContext, PraiseListActivity.class);
				startActivity(intent);
			}
		}, "magazinepraise");

		// 系列推广
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String id) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(mContext, RecommendDetailsActivity.class);
				mContext.startActivity(intent);
			}
		}, "Magazineid");
		
		// 抢购
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String id) {
				Intent intent = new Intent();
				// comefrom is set to the string "1", and the page-supplied id goes in as SERVICEID
				// for the flash-sale details screen.
				intent.putExtra("comefrom", "1");
				intent.putExtra("SERVICEID", id);
				intent.putExtra("SERVICENAME", "闪购详情");
				intent.setClass(mContext, PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
			}
		}, "product");
		
		// 品牌馆
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String id) {
				Intent intent = new Intent();
				// The brand screen receives the id under the key ID and an empty SERVICENAME.
				intent.putExtra("ID", id);
				intent.putExtra("SERVICENAME", "");
				intent.setClass(mContext, BrandDetailsActivity2.class);
				mContext.startActivity(intent);
			}
		}, "TradeMarksInfo");
		
		// 分享朋友圈
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				// Each of the four share objects passes its own name to share, which maps it to a
				// share type string.
				share("friendcircle");
			}
		}, "friendcircle");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				share("friends");
			}
		}, "friends");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				share("qq");
			}
		}, "qq");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				share("sina");
			}
		}, "sina");

		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.recommenddetatils_keyboardRelativeLayout);
		relativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						// The layout reports -2 when the keyboard hides and -3 when it shows.
						// Hiding also resets OperateType and the hint, so a pending reply target
						// is dropped back to a plain comment.
						switch (state) {
						case -2: // 软键盘隐藏
							System.out.println("软键盘隐藏   ");
							OperateType = "Insert";
							et_comment.setHint("说点什么...");
							relyt_back.setVisibility(View.VISIBLE);
							relyt_writecomment.setVisibility(View.GONE);
							break;
						case -3: // 软键盘显示
							System.out.println("软键盘显示  ");
							relyt_back.setVisibility(View.GONE);
							relyt_writecomment.setVisibility(View.VISIBLE);
							break;
						}
					}
				});

		// dispatchTouchEvent feeds this detector, so swipes are seen even when they start over the
		// WebView.
		mGestureDetector = new GestureDetector(this, new GestureListener());
		// 传域名和id参数
		String USERID = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		String App = "1";
		String MODEL = "android";
		String VERSION = Constant.LOCAL_VERSION + "";
		// For id 15 and user 123 this gives ID=15&App=1&USERID=123&MODEL=android&VERSION= followed
		// by the local version, and the whole string is then encrypted.
		String res = "ID=" + id + "&App=" + App + "&USERID=" + USERID
				+ "&MODEL=" + MODEL + "&VERSION=" + VERSION;
		String finalRes = null;
		try {
			// Each '+' in the encrypted text becomes %2B so it is not read as a space in the
			// query, and any CR, tab or LF characters are removed so the URL stays on one line.
			finalRes = MD5Util.encryptAES(res).replace("+", "%2B").replace("\r", "").replace("\t", "").replace("\n", "");
			detailLink = GlobalInfo.getDomain() + "App/MagazineInfo.aspx?t="
					+ finalRes;
		} catch (Exception e) {
			// If encryption throws, detailLink keeps its previous value, which is empty on first
			// build, and load still runs.
			e.printStackTrace();
		}
		load();
	}

	/**
	 * Builds the share link from the id without USERID and with an empty App value, so the shared
	 * link does not carry the viewer's account.
	 */
	protected void share(String comefrom) {
		String type = "";
		String title = null;
		String content = null;
		String imageurl = null;
		String weburl = null;

		if ("friendcircle".equals(comefrom)) {
			type = "share_weixin_circle";
		} else if ("friends".equals(comefrom)) {
			type = "share_weixin";
		} else if ("qq".equals(comefrom)) {
			type = "share_qq";
		} else if ("sina".equals(comefrom)) {
			type = "share_sina";
		}

		// recordUserEntity stays null until getData finishes; sharing before then passes null
		// title, content and image.
		if (recordUserEntity != null && !"".equals(recordUserEntity)) {
			title = recordUserEntity.TITLE;
			content = recordUserEntity.CONTENT;
			imageurl = recordUserEntity.PHOTOPATH;
		}

		String App = "";
		String MODEL = "android";
		String VERSION = Constant.LOCAL_VERSION + "";
		String res = "ID=" + id + "&App=" + App + "&MODEL=" + MODEL
				+ "&VERSION=" + VERSION;
		String finalRes = null;
		try {
			finalRes = MD5Util.encryptAES(res).replace("+", "%2B").replace("\r", "").replace("\t", "").replace("\n", "");
			weburl = GlobalInfo.getDomain() + "App/MagazineInfo.aspx?t=" + finalRes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Share(mContext, paListener, "recommend", type, title, content, imageurl,
				weburl);
		// share itself does not set SHARE_CATEGORY, so addPionts sends whatever value the more
		// dialog last left in it.
		addPionts();
	}

	private void load() {
		// The getdata animation has to start first, because the no_internet branch of startAnima
		// stops the animationDrawable that this call creates.
		startAnima("getdata");
		if (Tools.checkConnection(mContext)) {
			// getData runs on its own thread, so the record request and the page load proceed in
			// parallel and may finish in either order.
			getData();
			if (detailLink != null) {
				// Disables tap-to-retry on the loading page while loading; mHandler turns it back
				// on for messages 0 and 1.
				lilyt_loading.setEnabled(false);
				mWebView.loadUrl(detailLink);
			}
		} else {
			startAnima("no_internet");
		}
	}

	/**
	 * 打开评论列表
	 * 
	 * @param view
	 */
	public void next(View view) {
		Intent intent = new Intent(mContext, CommentsActivity.class);
		intent.putExtra("comefrom", "recommend");
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * 关闭当前详情页
	 * 
	 * @param view
	 */
	public void pre(View view) {
		finish();
	}

	/**
	 * 屏幕滑动事件响应
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// The detector only watches; the event still goes to super, so the WebView and buttons
		// receive every touch as normal.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 描述：设置滑动手势
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = true;
			float move_x;
			// A swipe counts only if its vertical drift is under 200 px and its horizontal speed
			// is over 50 px/s. The horizontal distance needed is 300 px on screens wider than 720
			// px and 150 px otherwise.
			float move_y = 200.0f;
			float speed = 50.0f;
			if (Tools.getScreenWidth(mContext) > 720) {
				move_x = 300.0f;
			} else {
				move_x = 150.0f;
			}
			float result_x, result_y;
			if (e2.getRawX() > e1.getRawX()) {
				result_x = e2.getRawX() - e1.getRawX();
			} else {
				result_x = e1.getRawX() - e2.getRawX();
			}
			if (e2.getRawY() > e1.getRawY()) {
				result_y = e2.getRawY() - e1.getRawY();
			} else {
				result_y = e1.getRawY() - e2.getRawY();
			}

			// Example on a 1080 px wide screen: a swipe from x=900 to x=500 with 40 px of vertical
			// drift moves 400 px left, which passes 300, so the comment list opens. The same swipe
			// to the right closes the screen.
			if (e1.getRawX() - e2.getRawX() > move_x && result_y < move_y
					&& Math.abs(velocityX) > speed) {
				next(null); // 左滑
			} else if (e2.getRawX() - e1.getRawX() > move_x
					&& result_y < move_y && Math.abs(velocityX) > speed) {
				pre(null); // 右滑
			} else {
				// Gestures that fail both tests fall back to the default handling, which returns
				// false.
				result = super.onFling(e1, e2, velocityX, velocityY);
			}
			return result;
		}
	}

	/**
	 * 开启动画
	 */
	private void startAnima(String type) {
		// getdata shows a looping loading animation, no_internet swaps in a looping offline
		// animation, and no_content shows a static empty-state image.
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Relies on the getdata branch having already assigned animationDrawable. load always
			// calls getdata before it can reach this branch.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
	}
	}

	/**
	 * 处理Widget的OnClick事件
	 * 
	 * @param v
	 */
	public void widgetOnClick(View v) {
		// Views are matched by identity against the widget fields, so a view not listed here is
		// ignored.
		if (v == iv_back) {
			finish();
		} else if (v == lilyt_loading) {
			// Tapping the loading page retries only when a connection is present; otherwise the
			// offline page stays up.
			if (Tools.checkConnection(mContext)) {
				load();
			}
		} else if (v == tv_title) {
			
		} else if (v == tv_comment_count) {
			Intent intent = new Intent(mContext, CommentsActivity.class);
			intent.putExtra("comefrom", "recommend");
			intent.putExtra("id", id);
			startActivity(intent);
		} else if (v == framelyt_comment) {
			Intent intent = new Intent(mContext, CommentsActivity.class);
			intent.putExtra("comefrom", "recommend");
			intent.putExtra("id", id);
			startActivity(intent);
		} else if (v == iv_praise) {
			if (Tools.isLogined()) { // 已登录
				// The button stays disabled until mHandler handles message 2 or 10. The icon and
				// isPraise change before the server answers, and on failure message 10 resets the
				// icon to the unpraised image.
				iv_praise.setEnabled(false);
				if (!isPraise) {
					isPraise = true;
					iv_praise.setImageResource(R.drawable.praise_recommend_press);
					tag = "praise";
					OperateType = "Insert";
					putData();
				} else {
					isPraise = false;
					iv_praise.setImageResource(R.drawable.praise_recommend);
					tag = "praise";
					OperateType = "Insert";
					putData();
				}
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (v == iv_share) {
			String type = "";
			// The dialog variant depends on the current collection state, so it offers collect
			// when the article is not collected and uncollect when it is.
			if (!isCollection) {
				type = "recommend_collect";
			} else {
				type = "recommend_uncollect";
			}
			moreDialog = new MoreDialog(mContext, moreDialogOnClick, type);
			moreDialog.show();
		} else if (v == iv_write_comments) {
			if (Tools.isLogined()) {
				relyt_back.setVisibility(View.GONE);
				relyt_writecomment.setVisibility(View.VISIBLE);
		
				// Focusable flags are set before requestFocus, so the field can take focus and the
				// keyboard can open on it.
				et_comment.setFocusable(true);
				et_comment.setFocusableInTouchMode(true);
				et_comment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_comment, 0);
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (v == iv_send) { // 提交评论
			if (Tools.isLogined()) {
				// Disabled so the same comment cannot be sent twice while the request runs. It is
				// re-enabled by message 2 or 10, or at once when the text is empty.
				iv_send.setEnabled(false);
				comment_content = et_comment.getText().toString().trim();
				if (!"".equals(comment_content)) {
					tag = "comment";
					putData();
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				} else {
					MyToast.makeText(mContext, "请输入评论内容！", 2000).show();
					iv_send.setEnabled(true);
				}
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		}
	}

	/**
	 * 判断点击后是否应该隐藏输入框
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean back = false;
		// Returns true only for an EditText touched outside its bounds; any other view, or null,
		// gives false. Example: a field at left 0, top 1700, 900 wide and 120 high, touched at
		// y=1650, lies outside, so the result is true.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击在当前的EditText的区域内 不隐藏EditText
				back = false;
			} else {
				// 点击在当前的EditText的区域外，可能要隐藏EditText
				back = true;
			}
		}
		return back;
	}

	/**
	 * 隐藏输入框
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token does nothing. Otherwise the keyboard is hidden and the input returns to
		// plain-comment mode, just as when the keyboard hides.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
			OperateType = "Insert";
			et_comment.setHint("说点什么...");
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Runs the network call off the UI thread. It reports back through mHandler: message 1
		// when the response parses as JSON, message 0 when the response is empty or parsing fails.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String type = "DsRaidersDetailsList";
				// The request body is a list of XML elements; CLASS 1 marks the request as being
				// for this kind of series article.
				StringBuffer content = new StringBuffer();
				content.append("<ID>" + id + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<Type>Android</Type>");
				content.append("<CATEGORY></CATEGORY>");
				content.append("<CLASS>1</CLASS>");  //系列推广标记
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					result.replaceAll("<br>", "\n").replaceAll("\t",
							"&nbsp");
					try {
						// The comment list is reset to empty on every load. Message 5 later looks
						// up comments in this list by position.
						mCommentsList = new ArrayList<CommentsEntity>();
						JSONObject object = new JSONObject(result);
						if (object != null) {
							Gson gson = new Gson();
							// A blank entity is assigned first, so recordUserEntity is non-null
							// even when the response has no MAGAZINE value.
							recordUserEntity = new RecordUserEntity();
							if (object.has("MAGAZINE")
									&& !"".equals(object.get("MAGAZINE")
											.toString())) {
								recordUserEntity = gson.fromJson(object.get(
										"MAGAZINE").toString(),
										RecordUserEntity.class);
							}
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 *网络请求写评论，回复评论，删除评论或回复，点赞，收藏
	 */
	private void putData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads tag, comment_tag, OperateType, comment_content and the reply ids when the
				// thread runs, so callers must set them before calling putData.
				String type = "";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String Comefrom = "1";
				String Userid = uid;
				// Left-pads the user id with zeros to 10 characters; an id longer than 10 is used
				// as it is.
				if(uid.length() < 10){
					int length = 10- uid.length();
					for (int i = 0; i < length; i++) {
						Userid = "0" + Userid; 
					}
				}
				Long tsLong = System.currentTimeMillis()/1000;
				String Time = tsLong.toString();
				// Example: uid 123 at epoch second 1000000000 gives 0000000123 + 1000000000 + 1,
				// that is 000000012310000000001.
				String TIMESTAMP = Userid + Time + Comefrom;
				StringBuffer content = new StringBuffer();
				if ("comment".equals(tag)) { // 评论
					type = "InsertMagazineReply";
					if ("write_comment".equals(comment_tag)) {
						content.append("<ID>" + 0 + "</ID>");
						content.append("<REPLYUSERID>" + 0 + "</REPLYUSERID>");
						content.append("<REPLYID>" + 0 + "</REPLYID>");
						content.append("<TIMESTAMP>" + TIMESTAMP + "</TIMESTAMP>");
					} else if ("del_comment".equals(comment_tag)) {
						content.append("<ID>" + comment_id + "</ID>");
						content.append("<REPLYUSERID>" + 0 + "</REPLYUSERID>");
						content.append("<REPLYID>" + 0 + "</REPLYID>");
					} else if ("del_reply".equals(comment_tag)) {
						content.append("<ID>" + comment_id	+ "</ID>");
						content.append("<REPLYUSERID>" + 0 + "</REPLYUSERID>");
						content.append("<REPLYID>" + 0 + "</REPLYID>");
					} else {
						content.append("<ID>" + 0 + "</ID>");
						content.append("<REPLYUSERID>" + replyuserid + "</REPLYUSERID>");
						content.append("<REPLYID>" + replyid + "</REPLYID>");
						content.append("<TIMESTAMP>" + TIMESTAMP + "</TIMESTAMP>");
					}
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<RAIDERSID>" + id + "</RAIDERSID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType+ "</OperateType>");
					// 转义用户输入，避免破坏请求的XML结构
					content.append("<CONTENT>" + comment_content.replace("&", "&amp;")
							.replace("<", "&lt;").replace(">", "&gt;") + "</CONTENT>");
				} else if ("praise".equals(tag)) { // 点赞
					type = "InsertMagazinePraise";
					content.append("<ID>" + 0 + "</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType + "</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				} else if ("collection".equals(tag)) { // 收藏
					type = "InsertMagazineFavorite";
					content.append("<ID>" + 0 + "</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType+ "</OperateType>");
					content.append("<CATEGORY>" + 0 + "</CATEGORY>");
				}
				// An empty type (a tag matching none of the three) is still sent, with an empty
				// body.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							// object.get throws JSONException when RETURNVALUE is missing; that
							// case lands in the catch and is reported as message 10.
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
							// Only the string "0" counts as success; any other value shows the
							// generic failure toast through message 10.
							if ("0".equals(RETURNVALUE)) {
								if ("comment".equals(tag)) {
									if ("write_comment".equals(comment_tag)) {
										RETURNMESSAGE = "评论成功！";
										// 解析返回的评论数据
										Gson gson = new Gson();
										comments = new CommentsEntity();
										comments = gson.fromJson(
												object.toString(),
												CommentsEntity.class);
									} else if ("del_comment"
											.equals(comment_tag)) {
										RETURNMESSAGE = "删除评论成功！";
									} else if ("del_reply".equals(comment_tag)) {
										RETURNMESSAGE = "删除回复成功！";
									} else {
										RETURNMESSAGE = "回复成功！";
										// 解析返回的回复数据
										Gson gson = new Gson();
										comments = new CommentsEntity();
										comments = gson.fromJson(
												object.toString(),
												CommentsEntity.class);
									}
								} else if ("praise".equals(tag)) {
									// isPraise was already flipped by the click, so true here
									// means the user just praised and false means the praise was
									// just removed.
									if (isPraise) {
										RETURNMESSAGE = "已点赞！";
									} else {
										RETURNMESSAGE = "已取消点赞！";
									}
								} else if ("collection".equals(tag)) {
									if (isCollection) {
										RETURNMESSAGE = "已收藏！";
									} else {
										RETURNMESSAGE = "已取消收藏！";
									}
								}
								mHandler.sendEmptyMessage(2);
							} else {
								RETURNMESSAGE = "操作失败!";
								mHandler.sendEmptyMessage(10);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(10);
					}
				} else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. That is how the worker threads change views safely.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Load failure: shows the no-content state and re-enables the loading page so a tap
			// retries.
			case 0:
				lilyt_loading.setEnabled(true);
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				// A non-empty PRAISEID means the current user has already praised this article,
				// and both the icon and isPraise follow that.
				if (recordUserEntity != null) {
					// 是否已经点赞
					if (recordUserEntity.PRAISEID != null
							&& !"".equals(recordUserEntity.PRAISEID)) {
						iv_praise
								.setImageResource(R.drawable.praise_recommend_press);
						isPraise = true;
					} else {
						iv_praise.setImageResource(R.drawable.praise_recommend);
						isPraise = false;
					}

					// 评论数不为0
					if (recordUserEntity.REPLYCOUNT != null
							&& !"".equals(recordUserEntity.REPLYCOUNT)) {
						comment_count = recordUserEntity.REPLYCOUNT;
						// The count view is shown only for a value other than empty or "0"; for
						// example "12" shows 12 and "0" hides the view.
						if (!"".equals(comment_count)
								&& !"0".equals(comment_count)) {
							tv_comment_count.setText(comment_count);
							tv_comment_count.setVisibility(View.VISIBLE);
						} else {
							tv_comment_count.setVisibility(View.GONE);
						}
					} else {
						tv_comment_count.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				// Both buttons are re-enabled whichever action succeeded, because only one request
				// is expected to be pending.
				iv_praise.setEnabled(true);
				iv_send.setEnabled(true);
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				if ("comment".equals(tag)) {
					// Calls functions the page defines, so the page reloads its own reply or
					// praise list without reloading the whole page.
					mWebView.loadUrl("javascript:GetReplyList()");
				} else if ("praise".equals(tag)) {
					mWebView.loadUrl("javascript:GetPraiseList()");
				} else if ("collection".equals(tag)) {
				}
				et_comment.setText("");
				// Returns to plain-comment mode, so the next send after a reply or delete is a new
				// top-level comment.
				comment_tag = "write_comment";
				break;
			case 5:
				// Expects arg1 to be the comment index in mCommentsList, plus a bundle with tag
				// and, for reply actions, reply_position.
				comment_tag = msg.getData().getString("tag");
				comment_position = msg.arg1;
				if ("del_comment".equals(comment_tag)) { // 删除评论
					comment_id = mCommentsList.get(msg.arg1).ID;
					tipsDialog = new TipsDialog(mContext, mDialogOnClick,
							"del_comment");
					tipsDialog.show();
					// Delete actions stop at the confirmation dialog. putData runs only after
					// mDialogOnClick receives the confirmation.
					break;
				} else if ("del_reply".equals(comment_tag)) { // 删除回复
					reply_position = msg.getData().getInt("reply_position");
					comment_id = mCommentsList.get(msg.arg1).REPLYLIST.get(
							reply_position).ID;
					tipsDialog = new TipsDialog(mContext, mDialogOnClick,
							"del_reply");
					tipsDialog.show();
					break;
				} else if ("reply_first".equals(comment_tag)) { // 首次回复
					et_comment.setHint("回复" + mCommentsList.get(msg.arg1).GREETING);
					replyuserid = mCommentsList.get(msg.arg1).USERID;
					replyid = mCommentsList.get(msg.arg1).ID;
					OperateType = "Insert";
				} else if ("reply_other".equals(comment_tag)) { // 回复回复的其他人
					reply_position = msg.getData().getInt("reply_position");
					et_comment.setHint("回复"
							+ mCommentsList.get(msg.arg1).REPLYLIST.get(
									reply_position).GREETING);
					replyuserid = mCommentsList.get(msg.arg1).REPLYLIST.get(
							reply_position).USERID;
					// When replying to a reply, replyid takes that reply's REPLYID, whereas a
					// first reply uses the comment's own ID.
					replyid = mCommentsList.get(msg.arg1).REPLYLIST.get(
							reply_position).REPLYID;
					OperateType = "Insert";
				}
				// Reply modes fall through to here to focus the input and open the keyboard with
				// the new hint.
				et_comment.setFocusable(true);
				et_comment.setFocusableInTouchMode(true);
				et_comment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_comment, 0);
				break;
			case 10:
				iv_praise.setEnabled(true);
				iv_send.setEnabled(true);
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				// Only the praise icon is reset on failure; isPraise keeps the value the click
				// gave it.
				if("praise".equals(tag)){
					iv_praise.setImageResource(R.drawable.praise_recommend);
				}
				break;
			}
		}
	};

	/**
	 * Created in mHandler message 5 and dismissed in mDialogOnClick, so a confirmation can only
	 * come after that message.
	 */
	TipsDialog tipsDialog;

	// 控制评论是否删除
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// Called with the mode string the dialog was created with; it sets comment mode and
			// Delete before calling putData.
			tipsDialog.dismiss();
			if ("del_comment".equals(result)) {
				tag = "comment";
				comment_tag = "del_comment";
				OperateType = "Delete";
				putData();
			} else if ("del_reply".equals(result)) {
				tag = "comment";
				comment_tag = "del_reply";
				OperateType = "Delete";
				putData();
			}
		}
	};

	// 右下角点击弹出的dialog
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			// Stored before anything else so that addPionts can map the chosen share type to its
			// category code.
			SHARE_CATEGORY = result;
			String title = null;
			String content = null;
			String imageurl = null;
			String weburl = null;

			if (recordUserEntity != null && !"".equals(recordUserEntity)) {
				title = recordUserEntity.TITLE;
				content = recordUserEntity.CONTENT;
				imageurl = recordUserEntity.PHOTOPATH;
			}
			String App = "";
			String MODEL = "android";
			String VERSION = Constant.LOCAL_VERSION + "";
			String res = "ID=" + id + "&App="+ App + "&MODEL=" + MODEL + "&VERSION=" + VERSION;
			String finalRes = null;
			try {
				finalRes = MD5Util.encryptAES(res).replace("+", "%2B")
						.replace("\r", "").replace("\t", "").replace("\n", "");
				// This share link points at Magazine_m.aspx, whereas share() builds its link with
				// MagazineInfo.aspx.
				weburl = GlobalInfo.getDomain() + "App/Magazine_m.aspx?t="
						+ finalRes;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the four share types start a share; collect is handled below, and any other
			// result does nothing after the dialog closes.
			if ("share_weixin_circle".equals(result)
					|| "share_weixin".equals(result)
					|| "share_qq".equals(result)
					|| "share_sina".equals(result)) {
				System.out.println("weburl=" + weburl);
				new Share(mContext, paListener, "recommend", result, title, content,
						imageurl, weburl);
				addPionts();
			} else if ("collect".equals(result)) {
				if (Tools.isLogined()) { // 登录状态时判断收藏标志
					// isCollection is flipped before the request, and putData picks the collected
					// or uncollected message from the new value.
					if (!isCollection) {
						isCollection = true;
						tag = "collection";
						OperateType = "Insert";
						putData();
					} else {
						isCollection = false;
						tag = "collection";
						OperateType = "Insert";
						putData();
					}

				} else {
					Intent intnet = new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}
			}
		}
	};

	/**
	 * 提交分享记录
	 */
	private void addPionts() {
		// Maps share type names to category codes 2 to 5, for example share_sina becomes 3. Any
		// other value, including a code already mapped, is sent unchanged.
		if ("share_weixin".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "2";
		} else if ("share_sina".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "3";
		} else if ("share_weixin_circle".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "4";
		} else if ("share_qq".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "5";
		} 
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				String type = "InsertMagazineFavorite";
				// Writes the shared OperateType field from this worker thread, so it also changes
				// the value a later putData call reads.
				OperateType = "Insert";
				content.append("<ID>"+0+"</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PID>" + id + "</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>" + OperateType + "</OperateType>");
				content.append("<CATEGORY>"+ SHARE_CATEGORY + "</CATEGORY>");
				
				// The server reply is parsed, but neither outcome changes the screen or shows a
				// message.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE").toString();
							if ("0".equals(RETURNVALUE)) {
							} else {
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
		}).start();
	}
	/**
	 * Passed to every Share call. All three callbacks do nothing, so share results never reach
	 * this screen.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * 描述：加载完成后隐藏加载页并设置状态栏颜色
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the loading page is hidden even if getData has not finished; the bar colour
			// changes only when recordUserEntity is already set.
			if (newProgress == 100) { // 加载完成的时候
				lilyt_loading.setVisibility(View.GONE);
				if (recordUserEntity != null) {
					if (recordUserEntity.COLOR != null
							&& !"".equals(recordUserEntity.COLOR)) {
						// COLOR is stored without '#', so a value such as ff0000 becomes #ff0000.
						// A value that is not valid hex makes Color.parseColor throw
						// IllegalArgumentException.
						int color=Color.parseColor("#" + recordUserEntity.COLOR);
						BaseActivity.initSystemBar(RecommendDetailsActivity.this, color);
					} else {
						int color=Color.parseColor("#ffb400");
						BaseActivity.initSystemBar(RecommendDetailsActivity.this, color);
					}
				}
			}
			// Calls the parent last, after this class has handled the loading page and the bar
			// colour.
			super.onProgressChanged(view, newProgress);
		}
	}
}
