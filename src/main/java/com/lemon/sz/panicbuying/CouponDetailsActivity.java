/*
 * Shows a single order's details by loading a server web page into a WebView, with the order ID
 * and user identity passed to the page in an encrypted query parameter. initData takes the order
 * ID and origin from the launching Intent. initWidget then builds the WebView, its link handling
 * and its JavaScript bridge, and starts the page load. A parallel native path is also present:
 * load and getData fetch the order over the web service on a worker thread, and mHandler brings
 * the result back to the UI thread for setData. Both back paths return result code 1 with tag
 * "fresh" to the caller.
 */
package com.lemon.sz.panicbuying;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.ShopAdapter;
import com.lemon.sz.entity.OrderInfoEntity;
import com.lemon.sz.entity.ShopInfo;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.util.WebViewUtil;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyListView;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailsActivity extends BaseActivity {
	ImageView iv_back, iv_right, iv_main_img, iv_qr_codes,iv_weixinpay_check,iv_status,iv_loading;
	MyListView shoplist;
	LinearLayout lilyt_product, lilyt_identifying_code, lilyt_confirm,lilyt_loading;
	
	private AnimationDrawable animationDrawable;
	TextView tv_title, tv_product_name,tv_price, tv_endtime,tv_identifying_code, tv_confirm,tv_company_name,tv_address,tv_tel,tv_timer,tv_order_number,tv_loadingtips;
	ImageView confirm_img;
	WebView mWebView;
	MoreDialog moreDialog;
	/**
	 * Read from the launching Intent and used both in the encrypted page parameter and in the
	 * web-service request.
	 */
	String ORDERID = "";
	String RETURNMESSAGE = "";
	String detailLink = "";
	double price=0.00;
	double total_price=0.00;
	int count=0;
	
	String comefrom="";
	
	/**
	 * Filled by getData from the response's SHOPLIST array and then handed to ShopAdapter in
	 * setData.
	 */
	List<ShopInfo> mShopList;
	OrderInfoEntity mOrderInfoEntity;

	@Override
	public void initData() {
		// initWidget reads comefrom and ORDERID, so they must be set here before it runs.
		comefrom = getIntent().getStringExtra("comefrom");
		
		ORDERID = getIntent().getStringExtra("ORDERID");
		mShopList = new ArrayList<ShopInfo>();
		mOrderInfoEntity = new OrderInfoEntity();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.coupondeatils);
		
		lilyt_loading = (LinearLayout)findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		
		
		iv_loading = (ImageView)findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView)findViewById(R.id.loading_page_tv);
		
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
	
		tv_title=(TextView)findViewById(R.id.tv_title);
		// Any origin other than "coupon" or "tickets" leaves the title the layout already holds.
		if("coupon".equals(comefrom)){
			tv_title.setText(mContext.getResources().getString(R.string.coupon_deatils));			
		}else if("tickets".equals(comefrom)){
			tv_title.setText("柠檬券详情");
		}
		
		mWebView = (WebView) findViewById(R.id.coupondeatils_webview);
		WebViewUtil.initWebSetting(mWebView);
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
				// mailto, geo and tel links open in other apps, and returning true keeps the
				// WebView from loading them itself; so do the addresses of other sites, since a
				// page loaded here may call the product object below.
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:") || !url.startsWith(GlobalInfo.getDomain())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading overlay covers the page until the first load finishes, and it is
				// hidden again after each later load or reload.
				lilyt_loading.setVisibility(View.GONE);
			}
		});
		// Page script calls product.clickOnAndroid(id) to open the purchase screen for that
		// service. On API 17 and above only @JavascriptInterface methods are visible to the page,
		// and the category and name are sent empty.
		mWebView.addJavascriptInterface(new Object() {
			
			@JavascriptInterface
		    public void  clickOnAndroid(String SERVICEID) {
				System.out.println("SERVICEID="+SERVICEID);
				String  comefrom ="2";
				Intent  intent = new Intent();
				intent.putExtra("comefrom", comefrom);
				intent.putExtra("CATEGORY", "");
				intent.putExtra("SERVICENAME", "");
				intent.putExtra("SERVICEID", SERVICEID);
				intent.setClass(mContext,PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
				
				
		    }
		}, "product");
		
		
		try {
			String MODEL = "android";
			String VERSION = Constant.LOCAL_VERSION + "";
			// Uses the logged-in account's USERID when one exists, otherwise the stored "uid"
			// preference, which is empty if nothing is stored.
			String USERID = GlobalInfo.getInstance().mAccountInfo!=null?GlobalInfo.getInstance().mAccountInfo.USERID+"":GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
			// 参数经 AES 加密后作为 t 传给详情页
			String t="ORDERID="+ORDERID+"&App=YES&USERID="+USERID+"&MODEL="+MODEL+"&VERSION="+VERSION;
			t= MD5Util.encryptAES(t);
			// A literal "+" in a query is decoded as a space, so it is escaped as %2B; CR, tab and
			// newline characters are removed so the parameter stays on one line.
			t= t.replace("+", "%2B").replace("\r", "").replace("\t", "").replace("\n", "");
			
			detailLink=GlobalInfo.getDomain()+"H5/Order/OrdersDetail.aspx?t="+t;
			mWebView.loadUrl(detailLink);
		} catch (Exception e1) {
			// If building or encrypting the link throws, no page is loaded and the loading overlay
			// stays visible.
			e1.printStackTrace();
		} 
		
	}
	
	private void setData(){
		tv_product_name.setText(mOrderInfoEntity.SERVICENAME);
		// Dates are reformatted only when both strings are non-empty; otherwise the raw values,
		// possibly null, are printed as they are.
		if(mOrderInfoEntity.CREATETIME != null && !"".equals(mOrderInfoEntity.CREATETIME) &&
				mOrderInfoEntity.DATEEND != null && !"".equals(mOrderInfoEntity.DATEEND))
			tv_endtime.setText("有效期："+dateToStr(strToDateLong(mOrderInfoEntity.CREATETIME))+" - "+dateToStr(strToDateLong(mOrderInfoEntity.DATEEND)));
		else
			tv_endtime.setText("有效期："+mOrderInfoEntity.CREATETIME+" - "+mOrderInfoEntity.DATEEND);
		// The image spans the screen width minus 40dp and keeps a 560:350 ratio; for example, a
		// width of 1000 px gives 1000*350/560 = 625 px high.
		int width = Tools.getScreenWidth(mContext)-Tools.dp2px(mContext, 40);
		int height = width*350/560;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		iv_main_img.setLayoutParams(layoutParams);
		
		if(!"".equals(mOrderInfoEntity.PIC))
			imageLoader.displayImage(mOrderInfoEntity.PIC, iv_main_img,
					options, animateFirstListener);
		
		ShopAdapter adapter = new ShopAdapter(mContext, mShopList);
		shoplist.setAdapter(adapter);
	}
	
	/**
	 * 字符串转换到时间格式（yyyy-MM-dd HH:mm:ss）
	 * strDate 需要转换的字符串
	 * @return
	 */
	public Date strToDateLong(String strDate) {
		// The ParsePosition overload of parse returns null instead of throwing when the text does
		// not match the pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}
	
	/**
	 * 将日期格式化成 yyyy.MM.dd 字符串
	 * 
	 */
	public static String dateToStr(java.util.Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
	    String dateString = formatter.format(dateDate);
		return dateString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Lets a screen opened with request code 1 close this one as well, by returning tag
			// "finish".
			if (data != null && data.getExtras() != null) {
				String tag = data.getExtras().getString("tag");
				if ("finish".equals(tag)) {
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			// Tag "fresh" with result code 1 tells the caller to refresh; onKeyDown sends the same
			// result for the hardware back key.
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			this.setResult(1, intent);
			finish();
			
		}
		else if (v == iv_right) {
		} 
		else if (v == lilyt_product) {
			String  comefrom ="";
			// CATEGORY "1" or "2" is passed through as comefrom, and any other value, including
			// null, becomes "3".
			if("1".equals(mOrderInfoEntity.CATEGORY))
				comefrom="1";
			else if("2".equals(mOrderInfoEntity.CATEGORY))
				comefrom="2";
			else
				comefrom="3";
			Intent  intent = new Intent();
			intent.putExtra("comefrom", comefrom);
			intent.putExtra("CATEGORY", mOrderInfoEntity.CATEGORY);
			intent.putExtra("SERVICENAME", mOrderInfoEntity.SERVICENAME);
			intent.putExtra("SERVICEID", mOrderInfoEntity.SERVICEID);
			intent.setClass(mContext,PanicBuyingDetailsActivity.class);
			mContext.startActivity(intent);
		}
		else if (v == tv_tel) {
			String tel = tv_tel.getText().toString();
			// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
			// and no call permission is needed.
			Uri uri = Uri.parse("tel:" + tel);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
		else if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				// The order shows as the web page (the layout has none of setData's views), so a
				// retry loads the page again.
				mWebView.reload();
			} else {
				startAnima("no_internet");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			this.setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Switches the overlay between three states: a looping loading animation, a looping
	 * no-connection animation, or a static no-content image.
	 */
	private void startAnima(String type) {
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
			// Stops the running frame animation before its background drawable is replaced.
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

	private void load() {
		startAnima("getdata");
		if (Tools.checkConnection(mContext)) {
			// Disabling the overlay stops a retry tap from starting a second request while one is
			// running; mHandler enables it again for either result.
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			startAnima("no_internet");
		}
	}
	
	private void getData() {
		// The network call runs off the UI thread, and results come back only through mHandler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String type = "GerOrderInfo";
				StringBuffer content = new StringBuffer();
				content.append("<ORDERID>" + ORDERID + "</ORDERID>");

				// Sends the ORDERID wrapped in an XML element to the "GerOrderInfo" service
				// method, which returns a JSON string.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// RETURNVALUE "0" means success. Gson then maps the whole object onto
						// OrderInfoEntity, and each SHOPLIST element is appended to mShopList.
						if ("0".equals(RETURNVALUE)) {

							Gson gson = new Gson();
							mOrderInfoEntity = new OrderInfoEntity();
							mOrderInfoEntity = gson.fromJson(object.toString(),
									OrderInfoEntity.class);
							
							String list = object.get("SHOPLIST").toString();
							if (list != null && !"".equals(list)) {
								ShopInfo mEntity = new ShopInfo();
								JSONArray jsonArray = object
										.getJSONArray("SHOPLIST");
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(jsonArray.get(i).toString(), ShopInfo.class);
									mShopList.add(mEntity);

								}
							}
							mHandler.sendEmptyMessage(1);
						} else {
							// An empty result or a non-zero RETURNVALUE both lead to the
							// no-content state through message 0.
							mHandler.sendEmptyMessage(0);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}
	
	/**
	 * Created while the Activity is constructed on the main thread, so handleMessage runs there
	 * and can update views: 0 shows no content, 1 hides the overlay and fills the views, 3 toasts
	 * RETURNMESSAGE.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lilyt_loading.setEnabled(true);
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				setData();
				break;
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				break;
				
		
			default:
				break;
			}
		}
	};

	private final int BLACK = 0xFF000000;

	private DisplayImageOptions options , options2;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	/**
	 * Closes the dialog, then shares the service name and picture with a fixed download-page link.
	 * The coupon origin gets the promotional text and any other origin sends null text; the
	 * dialog's result string is passed through to Share unchanged.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			String text =null;
			if("coupon".equals(comefrom)){
				text = "我刚刚在\"柠檬美食\"APP上免费领取了一张优惠券，身为吃货的你，也赶紧去下载吧！";
				
			}
			else if("tickets".equals(comefrom)){
			}
			String content = mOrderInfoEntity.SERVICENAME;
			String imageurl = mOrderInfoEntity.PIC;
			String weburl = "http://www.foodapp.example/Download.aspx";
			System.out.println("result=" + result);
			new Share(mContext, null, "webview",
					result, text, content, imageurl, weburl);

		}
	};

	

	
}
