/*
 * Loads one ranking page into a WebView, choosing the period from the pageid that RankingActivity
 * puts in the fragment's arguments. onAttach reads the arguments. onCreateView then builds the
 * view once: it wires download and link handling and a JavaScript bridge named UserInfo, encrypts
 * a query string of user and app details into the page address, and loads it. startAnima shows a
 * loading overlay, which the WebViewClient hides when the page finishes.
 */
package com.lemon.sz.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.BaseFragment;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.WebViewUtil;
import com.lemon.sz.view.ProgressWebView;
import com.prilalor.LemonFood.R;

public class RankingFragment extends BaseFragment {
	private AnimationDrawable animationDrawable;
	ImageView iv_back, iv_right;
	View view;
	TextView tv_title;
	ProgressWebView mWebView;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	String detailLink = "";
	/**
	 * Period value sent in the query: "1" for page 0 and "2" for page 1.
	 */
	String DATE = "1";
	private int pageid = 0;
	private int category_id = 0;
	public RankingFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs on attach, before onCreateView, so pageid is set by the time the page address is
		// built.
		initData();
	}
	
	public void initData() {
		pageid = getArguments().getInt("pageid");
		category_id = mBundle.getInt("category_id");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned on later calls, so the WebView setup
		// and the page load happen once per fragment instance.
		if(null == view) {
			view = inflater.inflate(R.layout.webview, container, false);
			lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
			mWebView = (ProgressWebView) view.findViewById(R.id.webview_web);
			WebViewUtil.initWebSetting(mWebView);
			mWebView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
	                if (url != null && url.startsWith("http://")) {
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                }
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
	            @Override  
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                boolean handled = false;
	                // mailto:, geo: and tel: links go to other apps, and so do the addresses of
	                // other sites, since a page loaded here may call the UserInfo object. Returning
	                // false for the app's own pages lets the WebView load them itself.
	                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
	                        || !url.startsWith(GlobalInfo.getDomain())) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                    startActivity(intent);
	                    handled = true;
	                }
	                return handled;
	            }
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
					// Hides the overlay that startAnima("getdata") showed before loading.
					lilyt_loading.setVisibility(View.GONE);
	            }
	        });
			// Pages call UserInfo.clickOnAndroid(uid) from JavaScript to open that user's profile.
			// The annotation is what exposes the method on API 17 and later.
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an
			// Activity.
			mWebView.addJavascriptInterface(new Object()
            {
				@JavascriptInterface
                public void clickOnAndroid(String uid) {
            		Intent mIntent = new Intent();
            		mIntent.putExtra("USERID", uid);
            		mIntent.setClass(mContext, PersonalInfoActivity.class);
            		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		mContext.startActivity(mIntent);
                }
            }, "UserInfo");
			// Uses the logged-in account's id when present, else the "uid" saved in shared
			// preferences, else an empty string.
			String userId = "";
			if(null != GlobalInfo.getInstance().mAccountInfo){
				userId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			} else {
				userId = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
			}
			String MODEL = "android";
			String VERSION = "" + Constant.LOCAL_VERSION;
			if (0 == pageid) {
			    DATE = "1";
			} else if (1 == pageid) {
			    DATE = "2";
			}
			String mHomeLink = "DATE=" + DATE + "&App=YES&USERID=" + userId + "&MODEL=" + MODEL + "&VERSION=" + VERSION; 
			try {
				// The encrypted query travels as the single t parameter. Any '+' is escaped as %2B
				// so URL decoding doesn't turn it into a space, and line breaks and tabs are
				// removed.
				mHomeLink = MD5Util.encryptAES(mHomeLink);
				mHomeLink = mHomeLink.replace("+", "%2B").replace("\r", "").replace("\t", "").replace("\n", "");
				detailLink = GlobalInfo.getDomain() + "H5/Ranking/Index.aspx?t=" + mHomeLink;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (null != detailLink) {
				startAnima("getdata");
				mWebView.loadUrl(detailLink);
			}
		}
		return view;
	}
	
	/**
	 * Switches the overlay between three states by name: a looping loading animation, a looping
	 * no-network animation, or a static no-content image. Any other name leaves the overlay
	 * unchanged.
	 */
	private void startAnima(String name) {
		if ("getdata".equals(name)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(name)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(name)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	@Override
	public void wigdetOnClick(View v) {
	}
	
}
