/*
 * Shows the detail screen for one item of one of three kinds, chosen by CATEGORY: a timed purchase
 * ("1"), a points exchange ("2") or a coupon ("7"). initData reads the intent extras. initWidget
 * binds the views, configures the WebView and calls load, which shows a loading overlay and, when
 * online, runs getData on a worker thread; getData calls the GetSpecialInfo service and reports
 * back to mHandler with message 1 or 0. On message 1 the handler picks SHOPID and calls setdata,
 * which sets the action button's label, colour and isCanBuy, then loads an encrypted detail link
 * into the WebView. A purchase tap opens SubmitOrdersActivity, while exchange and coupon taps call
 * putData, whose InsertOrders result comes back as messages 2 and 3; worker threads write
 * mPanicBuyingEntity, shoplist, ORDERID and RETURNMESSAGE, and the handler reads them on the UI
 * side.
 */
package com.lemon.sz.panicbuying;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.PanicBuyingDetilsEntity;
import com.lemon.sz.entity.ShopList;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.usercenter.ExchangeDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.util.WebViewUtil;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyScrollView2;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.webservice.WebServiceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initWidget puts SERVICENAME into the title and load relies on shoplist existing, so initData
 * must run before initWidget.
 */
public class PanicBuyingDetailsActivity extends BaseActivity{
	
	//页面缓冲
	LinearLayout lilyt_loading;
	/**
	 * The loading overlay also works as a retry button: load disables its clicks while a fetch
	 * runs, and the handler enables them again.
	 */
	ImageView iv_loading;
	TextView tv_loadingtips;
	//== 定义所要使用的控件
	ImageView iv_back,iv_main,iv_mainimg,iv_right;
	TextView tv_title,tv_price,tv_original_price,tv_scores,tv_buy,tv_exchange,tv_sell_count,tv_distance,tv_address,tv_company,tv_getcoupon;
	LinearLayout lilyt_scores,lilyt_price,lilyt_confirm;
	WebView mWebView;
	RelativeLayout relyt_top,relyt_buy,relyt_exchange;
	MyScrollView2 scrollView;
	
	/**
	 * A value of "1" selects the purchase path; initData overwrites this default with the intent
	 * extra, which may be null.
	 */
	String comefrom = "1";
	String detailLink = "";
	/**
	 * status holds the entity's TEXT once setdata has run and stays "" until then. ORDERTYPE is
	 * "2" for a coupon claim and "3" for an exchange, and ORDERID is written by the putData
	 * thread.
	 */
	String SERVICEID = "",SERVICENAME = "",status = "",CATEGORY = "",ORDERID="",ORDERTYPE = "";
	/**
	 * Chosen in handler case 1 and sent both to SubmitOrdersActivity and in InsertOrders; it stays
	 * "" if data never loaded.
	 */
	private String SHOPID = "";
	/**
	 * Null until the first successful getData, and replaced on every reload.
	 */
	PanicBuyingDetilsEntity mPanicBuyingEntity;
	/**
	 * Written on the putData thread before message 3 is posted; case 3 shows it as a toast.
	 */
	String RETURNMESSAGE = "";
	TipsDialog3 tipsDialog3;
	/**
	 * Returned to the caller by finishActivity; it becomes "fresh" once a coupon has been claimed.
	 */
	String tag = "finish";
	MoreDialog moreDialog;
	
	//图片缓冲
	private ImageLoader imageLoader ; 
	private DisplayImageOptions options ;  
	private DisplayImageOptions options2 ; 
	private ImageLoadingListener animateFirstListener ;
	private AnimationDrawable animationDrawable;
	/**
	 * Filled by getData only when the entity's SHOPID lies outside [10000, 100000); its first
	 * entry then becomes SHOPID.
	 */
	private List<ShopList> shoplist;
	
	/**
	 * Gates the coupon and exchange requests. setdata recomputes it, and so does handler case 2
	 * for coupons; the purchase button checks status instead.
	 */
	Boolean isCanBuy = true;
	Boolean isTitleShow = false;
	
	/**
	 * A "1" caller need not pass CATEGORY, because it is forced to "1"; any other caller must
	 * supply it, or the GetSpecialInfo request carries null. shoplist is created here so getData
	 * can clear and fill it.
	 */
	@Override
	public void initData() {
		Intent intent = this.getIntent();
		comefrom = intent.getStringExtra("comefrom");
		SERVICEID = intent.getStringExtra("SERVICEID");
		SERVICENAME = intent.getStringExtra("SERVICENAME");
		if("1".equals(comefrom)){
			comefrom = "1";
			CATEGORY = "1";
		}else{
			CATEGORY = intent.getStringExtra("CATEGORY");
		}
		shoplist = new ArrayList<ShopList>();
		
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(com.prilalor.LemonFood.R.drawable.default_square_small)
		.showImageForEmptyUri(com.prilalor.LemonFood.R.drawable.default_square_small)
		.showImageOnFail(com.prilalor.LemonFood.R.drawable.default_square_small).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true).build();
	}

	/**
	 * Configures the WebView before load runs, so the loadUrl in setdata always hits a view that
	 * already has its client and settings.
	 */
	@Override
	public void initWidget() {
		setContentView(com.prilalor.LemonFood.R.layout.panicbuyingdetails);
		lilyt_loading = (LinearLayout)findViewById(com.prilalor.LemonFood.R.id.loading_page_lilyt);
		// Tapping the overlay calls load again, which works as a retry after a no-internet or
		// no-content state.
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView)findViewById(com.prilalor.LemonFood.R.id.loading_page_gif);
		tv_loadingtips = (TextView)findViewById(com.prilalor.LemonFood.R.id.loading_page_tv);
		
		iv_back = (ImageView)findViewById(com.prilalor.LemonFood.R.id.img_back);
		iv_back.setOnClickListener(this);
		iv_right = (ImageView)findViewById(com.prilalor.LemonFood.R.id.img_right);
		iv_right.setOnClickListener(this);
		iv_right.setVisibility(View.VISIBLE);
		tv_title = (TextView)findViewById(com.prilalor.LemonFood.R.id.tv_title);
		tv_title.setText(SERVICENAME);
		iv_main = (ImageView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_imgmain);
		tv_price = (TextView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_price);
		tv_original_price = (TextView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_original_price);
		tv_scores = (TextView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_scores);
		tv_buy = (TextView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_buy);
		tv_exchange = (TextView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_exchange);
		tv_getcoupon = (TextView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_getcoupon);
		tv_getcoupon.setOnClickListener(this);
		lilyt_confirm = (LinearLayout)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_confirm);
		relyt_buy = (RelativeLayout)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_buy_relyt);
		relyt_buy.setOnClickListener(this);
		relyt_exchange = (RelativeLayout)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_exchange_relyt);
		relyt_exchange.setOnClickListener(this);
		
		mWebView = (WebView)findViewById(com.prilalor.LemonFood.R.id.panicbuyingdetails_webview);
		
		WebViewUtil.initWebSetting(mWebView);
		
		mWebView.setDownloadListener(new DownloadListener() {   
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {   
       
                if (url != null && url.startsWith("http://")) {   
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));   
                }   
            }   
        });  
		mWebView.setWebViewClient(new WebViewClient()
        {
			
            // tel:, geo: and mailto: links go to a system app, and returning true stops the
            // WebView from loading them. Any other URL returns false, so the WebView loads it
            // itself.
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url)
            {
            	// 电话、地图、邮件链接交给系统处理
                if (url.startsWith(WebView.SCHEME_TEL) || url.startsWith("geo:") || url.startsWith(WebView.SCHEME_MAILTO)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));    
                    startActivity(i);
                }
                return (url.startsWith(WebView.SCHEME_TEL) || url.startsWith("geo:") || url.startsWith(WebView.SCHEME_MAILTO));
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is hidden when a page finishes loading, not when the data arrives,
                // so it covers the screen until setdata's loadUrl completes.
                lilyt_loading.setVisibility(View.GONE);
            }
        });
		
		load();
	}
	
	/**
	 * Each branch matches the tapped view by identity. Every action except back, menu and retry
	 * first sends a logged-out user to LoginActivity.
	 */
	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if(v == iv_back){
			finishActivity();
		}else if(v == iv_right){
			moreDialog = new MoreDialog(mContext,moreDialogOnClick,"panicbuy");
			moreDialog.show();
		}else if(v == relyt_buy){
			if(Tools.isLogined()){
				// A purchase opens the order screen only on the comefrom "1" path with status "0";
				// any other state ignores the tap. status becomes "0" only inside setdata, so
				// mPanicBuyingEntity is loaded by then.
				if("1".equals(comefrom)){
					//绑定数据
					if("0".equals(status)){
						Bundle data = new Bundle();
						data.putString("SERVICENAME", mPanicBuyingEntity.SERVICENAME);
						data.putDouble("price", mPanicBuyingEntity.UNITPRICE);
						data.putString("SERVICEID", mPanicBuyingEntity.SERVICEID);
						data.putString("SHOPID", SHOPID);
						data.putString("PERSONCOUNT",mPanicBuyingEntity.PERSONCOUNT);
						intent.putExtras(data);
						intent.setClass(mContext, SubmitOrdersActivity.class);
						startActivity(intent);
					}
				}
			}else{
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}else if(v == relyt_exchange){
			if(Tools.isLogined()){
				String title = "温馨提示";
				String content = "确定兑换该产品？";
				String canceltext = "取消";
				String confirmtext = "确定";
				// An exchange needs confirmation; the request itself is sent from
				// tipsDialogOnClick.
				tipsDialog3 = new TipsDialog3(mContext,true,tipsDialogOnClick,title,content,canceltext,confirmtext);
				tipsDialog3.show();
			}else{
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}else if(v == tv_getcoupon){
			if(Tools.isLogined()){
				if(isCanBuy){
					// A coupon claim is sent at once, with no confirmation dialog.
					ORDERTYPE = "2";
					putData();
					//领取优惠券
				}
			}else{
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}else if(v == lilyt_loading){
			load();
		}
	}
	
	private DialogOnClickInterface tipsDialogOnClick = new DialogOnClickInterface() {
		
		@Override
		public void onConfirmClick(String result) {
			tipsDialog3.dismiss();
			if("yes".equals(result)){
				if(isCanBuy){
					ORDERTYPE = "3";
					putData();
				}
			}
		}
	};
	
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			// Sharing needs the detail data. mPanicBuyingEntity is null until message
			// 1 arrives, so a tap before then is ignored.
			if(mPanicBuyingEntity == null){
				return;
			}
			String weburl = null,title = SERVICENAME,content = mPanicBuyingEntity.FOCUS,imageurl = mPanicBuyingEntity.PIC;
			String MODEL = "android",VERSION = String.valueOf(Constant.LOCAL_VERSION);
			// The shared link uses lowercase "id" and carries no USERID, unlike the link built in
			// setdata. For example, SERVICEID "42" with LOCAL_VERSION 3 gives
			// "id=42&MODEL=android&VERSION=3" before encryption.
			String url = "id=" + SERVICEID + "&MODEL=" + MODEL + "&VERSION=" + VERSION;
			try {
				// '+' becomes %2B so it survives as a query value, and line breaks and tabs are
				// stripped from the encrypted text. If encryption throws, weburl stays null and
				// Share is still called with it.
				url = MD5Util.encryptAES(url).replace("+","%2B").replace("\r", "").replace("\t", "").replace("\n", "");
				weburl = GlobalInfo.getDomain()+ "App/ProductInfo.aspx?t=" + url;
            } catch (Exception e) {
                e.printStackTrace();
            }
			new Share(mContext,null,"panicbuy",result,title,content,imageurl,weburl);
		}
	};

	/**
	 * Runs on the UI side from handler case 1 and branches on the entity's CATEGORY, not the one
	 * sent in the request. Each branch shows one action and sets its label, its colour (orange
	 * when usable, gray otherwise) and isCanBuy.
	 */
	private void setdata(){
		
		tv_title.setText(mPanicBuyingEntity.SERVICENAME);
		// Purchase status codes: "0" buy now, "1" not started, "2" ended, "3" sold out. Any other
		// value leaves the label and isCanBuy as they were.
		if("1".equals(mPanicBuyingEntity.CATEGORY)){
			tv_price.setText(""+mPanicBuyingEntity.UNITPRICE);
			tv_original_price.setText("￥"+mPanicBuyingEntity.ORIPRICE);
			// Strikes through the original price shown beside the current one.
			tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			status = mPanicBuyingEntity.TEXT;
			lilyt_confirm.setVisibility(View.VISIBLE);
			
			relyt_buy.setVisibility(View.VISIBLE);
			if("0".equals(status)){
				tv_buy.setText("立即抢购");
				lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_orange));
				isCanBuy = true;
			}else if("1".equals(status)){
				tv_buy.setText("即将开始");
				lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
				isCanBuy = false;
			}else if("2".equals(status)){
				tv_buy.setText("已经结束");
				lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
				isCanBuy = false;
			}else if("3".equals(status)){
				tv_buy.setText("已经售完");
				lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
				isCanBuy = false;
			}
		}else if("2".equals(mPanicBuyingEntity.CATEGORY)){
			tv_scores.setText(""+mPanicBuyingEntity.UNITPRICE);
			lilyt_confirm.setVisibility(View.VISIBLE);
			relyt_exchange.setVisibility(View.VISIBLE);
			// FLAG "0" marks the exchange as ended whatever TEXT says; only otherwise are stock,
			// level and points checked.
			if("0".equals(mPanicBuyingEntity.FLAG)){
				tv_exchange.setText("已经结束");
				lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
				isCanBuy = false;
			}else{
				status = mPanicBuyingEntity.TEXT;
				if("0".equals(status)){
					tv_exchange.setText("立即兑换");
					lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_orange));
					isCanBuy = true;
				}else{
					tv_exchange.setText("已经兑完");
					lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
					isCanBuy = false;
				}
				// Both checks below can only turn isCanBuy off, and the points label wins because
				// it is set last. Example: item level 3 costing 500.0 with a user at LEVEL "2" and
				// POINTS "800" shows the level mismatch; the same item with LEVEL "5" and POINTS
				// "300" shows insufficient coins, since 300 < 500.
				int level = 0;
				if(!"".equals(mPanicBuyingEntity.USERLEVEL)){
					level = Integer.parseInt(mPanicBuyingEntity.USERLEVEL);//限制兑换的会员等级
				}
				if(GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null){
					// A user without a LEVEL is not blocked by level, as in the category "7" branch
					// below; a user without POINTS counts as having 0.
					String myLevelText = GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL;
					int mylevel = (myLevelText == null || "".equals(myLevelText)) ? level : Integer.parseInt(myLevelText);//我的当前等级
					if(mylevel < level){
						tv_exchange.setText("等级不符");
						lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
						isCanBuy = false;
					}
					// The cast truncates, so a cost of 499.9 becomes 499.
					int scores = (int)mPanicBuyingEntity.UNITPRICE.doubleValue();//兑换商品需要的积分
					String myPointsText = GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS;
					int mymonks = (myPointsText == null || "".equals(myPointsText)) ? 0 : Integer.parseInt(myPointsText);//我当前拥有的积分
					if(mymonks < scores){
						tv_exchange.setText("柠檬币不足");
						lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
						isCanBuy = false;
					}
				}
			}
		}else if("7".equals(mPanicBuyingEntity.CATEGORY)){
			lilyt_confirm.setVisibility(View.VISIBLE);
			tv_getcoupon.setVisibility(View.VISIBLE);
			// ORDERID "0" means not yet claimed, and any other value shows it as claimed. When no
			// account is in memory, the claim is allowed without a level check.
			if("0".equals(mPanicBuyingEntity.ORDERID)){
				int level = 0;
				if(!"".equals(mPanicBuyingEntity.USERLEVEL)){
					level = Integer.parseInt(mPanicBuyingEntity.USERLEVEL);//限制兑换的会员等级
				}
				if(GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null){
					if(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL == null || "".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL)){
						tv_getcoupon.setText("立即领取");
						lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_orange));
						isCanBuy = true;
					}else{
						int mylevel = Integer.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL);//我的当前等级
						if(mylevel < level){
							tv_getcoupon.setText("等级不符");
							lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
							isCanBuy = false;
						}else{
							tv_getcoupon.setText("立即领取");
							lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_orange));
							isCanBuy = true;
						}
					}
				}else{
					tv_getcoupon.setText("立即领取");
					lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_orange));
					isCanBuy = true;
				}
			}else{
				tv_getcoupon.setText("已经领取");
				lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
				isCanBuy = false;
			}
		}else{
			// Any other category hides the action bar entirely.
			lilyt_confirm.setVisibility(View.GONE);
		}
		try {
			// USERID comes from the in-memory account, then from the stored "uid" preference, else
			// it stays "". Example: ID "42", USERID "7", version 3 gives
			// "ID=42&App=YES&USERID=7&MODEL=android&VERSION=3" before encryption.
			String MODEL = "android",VERSION = String.valueOf(Constant.LOCAL_VERSION),ID = mPanicBuyingEntity.SERVICEID,USERID = "";
			if(GlobalInfo.getInstance().mAccountInfo != null){
				USERID = String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
			}else{
				USERID = GlobalInfo
						.getInstance()
						.getSharePreferenceUtil()
						.getString("uid",
								"");
			}
			String url = "ID=" + ID + "&App=YES&USERID=" + USERID + "&MODEL=" + MODEL + "&VERSION=" + VERSION;
			url = MD5Util.encryptAES(url).replace("+","%2B").replace("\r", "").replace("\t", "").replace("\n", "");
			detailLink = GlobalInfo.getDomain()+ "App/ProductInfo.aspx?t=" + url;
			// Loading this page is what finally hides the overlay, through onPageFinished; if
			// building the link throws, nothing is loaded.
			mWebView.loadUrl(detailLink);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the overlay to one of three looks. "no_internet" stops the animation that "getdata"
	 * started, and load always calls "getdata" first, so animationDrawable is set by then.
	 * "no_content" puts a static drawable in place of the animation.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					com.prilalor.LemonFood.R.string.loading_tips));
			iv_loading.setBackgroundResource(com.prilalor.LemonFood.R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					com.prilalor.LemonFood.R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading
			.setBackgroundResource(com.prilalor.LemonFood.R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					com.prilalor.LemonFood.R.string.loading_no_content));
			iv_loading
			.setBackgroundResource(com.prilalor.LemonFood.R.drawable.nodata_no_content);
		}
	}
	
	/**
	 * Always shows the loading state first. Online, it disables overlay clicks so a retry cannot
	 * start a second fetch; offline, the overlay stays clickable for a retry.
	 */
	private void load(){
		startAnima("getdata");
		if(Tools.checkConnection(mContext)){
			lilyt_loading.setEnabled(false);
			getData();
		}else{
			startAnima("no_internet");
		}
	}

	/**
	 * Created with the activity, so its messages run on the UI thread; worker threads only post
	 * codes to it: 0 failure, 1 detail loaded, 2 order placed, 3 toast.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failed putData request also lands here, switching the screen to the no-content
			// overlay; the RETURNMESSAGE set then is not shown.
			case 0:
				lilyt_loading.setEnabled(true);
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setEnabled(true);
				if(!"".equals(mPanicBuyingEntity.SHOPID) && !"0".equals(mPanicBuyingEntity.SHOPID)){
					// An entity SHOPID in [10000, 100000) is used as is; otherwise the first shop
					// in shoplist is used, and failing that the entity's own SHOPID. Example:
					// 12345 gives "12345"; 5, with a first listed shop of 20001, gives "20001".
					if(mPanicBuyingEntity.SHOPID >= 10000 && mPanicBuyingEntity.SHOPID < 100000){
						SHOPID = mPanicBuyingEntity.SHOPID+"";
					}else
					{
						if(shoplist != null && shoplist.size() > 0){
							SHOPID = shoplist.get(0).SHOPID+"";
						}else if(!"".equals(mPanicBuyingEntity.SHOPID)){
							SHOPID = mPanicBuyingEntity.SHOPID+"";
						}
					}
				}
				setdata();
				break;
			case 2:
				// For a coupon, an ORDERID of "0" leaves the claim open, and any other value marks
				// it claimed and sets tag to "fresh". For an exchange, the order screen opens and
				// this activity calls finish directly, so finishActivity sets no result.
				mPanicBuyingEntity.ORDERID = ORDERID;
				if("2".equals(ORDERTYPE)){
					if("0".equals(mPanicBuyingEntity.ORDERID)){
						tv_getcoupon.setText("立即领取");
						lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_orange));
						isCanBuy = true;
					}else{
						tv_getcoupon.setText("已领取");
						lilyt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
						isCanBuy = false;
						tag = "fresh";
					}
				}else if("3".equals(ORDERTYPE)){
					Intent intent = new Intent();
					intent.putExtra("ORDERID", ORDERID);
					intent.setClass(mContext, ExchangeDetailsActivity.class);
					mContext.startActivity(intent);
					finish();
				}
				break;
			case 3:
				// Shows RETURNMESSAGE for 2000 ms; putData sets it before posting this code.
				MyToast.makeText(mContext, RETURNMESSAGE,2000L).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs the request off the UI thread. A null or empty reply, or any JSONException while
	 * parsing, posts message 0; success stores the parsed entity and posts 1.
	 */
	private void getData() {
		new Thread(new Runnable() {
			public void run() {
				String USERID = "";
				
				if(GlobalInfo.getInstance().mAccountInfo != null){
					USERID = String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
				}else{
					USERID = GlobalInfo
							.getInstance()
							.getSharePreferenceUtil()
							.getString("uid",
									"");
				}
				
				String type = "GetSpecialInfo";
				StringBuffer content = new StringBuffer();
				content.append("<SERVICEID>" + SERVICEID + "</SERVICEID>");
				content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
				content.append("<USERID>" + USERID + "</USERID>");
				
				String result = WebServiceHelper.Xml(type,content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						mPanicBuyingEntity = new PanicBuyingDetilsEntity();
						mPanicBuyingEntity = gson.fromJson(object.toString(),PanicBuyingDetilsEntity.class);
						// The shop list is read only under the same range rule that handler case 1
						// uses, and it is cleared first so a reload does not add the shops again.
						if (!(mPanicBuyingEntity.SHOPID >= 10000 && mPanicBuyingEntity.SHOPID < 100000)) {
							// JSONObject.get throws when SHOPLIST is absent, which is caught below
							// and reported as message 0.
							if (object.get("SHOPLIST") != null && !"".equals(object.get("SHOPLIST").toString())) {
								String SHOPLIST = object.get("SHOPLIST").toString();
								if(shoplist != null){
									shoplist.clear();
								}
								if(SHOPLIST != null && !"".equals(SHOPLIST)){
									JSONArray jsonArray = object.getJSONArray("SHOPLIST");
									ShopList mShopList = new ShopList();
									for (int i = 0; i < jsonArray.length(); i++) {
										mShopList = gson.fromJson(jsonArray.get(i).toString(), ShopList.class);
										shoplist.add(mShopList);
									}
								}
							}
						}
						// The entity field is assigned before this post, so case 1 reads the new
						// data.
						mHandler.sendEmptyMessage(1);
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
	 * Places a one-item order on a worker thread using ORDERTYPE as it stands when the thread
	 * runs. Account details come from memory or, failing that, from UserTable via the stored
	 * "uid", and are then cached in GlobalInfo for later calls.
	 */
	private void putData(){
		new Thread(new Runnable() {
			public void run() {
				
				String USERID = "",MOBILE = "",SEX = "",NAME = "";
				//优先使用内存中的账户信息，否则从本地数据库恢复
				if(GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)){
					USERID = String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
					MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
					SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					
					NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
					// An empty NAME, or the literal text "null", falls back to GREETING.
					if(NAME == null || "".equals(NAME) || "null".equals(NAME)){
						NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
					}
				}else{
					GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
					
					UserTable userTable = UserTable.getInstence(mContext);
					UserEntity mUserEntity = new UserEntity();
					mUserEntity = userTable.search(GlobalInfo
							.getInstance()
							.getSharePreferenceUtil()
							.getString("uid",
									""));
					mInfo.userEntity = mUserEntity;
					mInfo.USERID = Integer.parseInt(GlobalInfo
							.getInstance()
							.getSharePreferenceUtil()
							.getString("uid",
									""));
					
					GlobalInfo.getInstance().mAccountInfo = mInfo;
					USERID = String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
					MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
					
					SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					
					NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
					if(NAME == null || "".equals(NAME) || "null".equals(NAME)){
						NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
					}
				}
				
				String type = "InsertOrders";
				StringBuffer content = new StringBuffer();
				// An empty ORDERID asks the service to create an order; NUM and PERSONS are always
				// 1.
				content.append("<ORDERID></ORDERID>");
				content.append("<MOBILE>" + MOBILE + "</MOBILE>");
				content.append("<NAME>" + NAME + "</NAME>");
				content.append("<SEX>" + SEX + "</SEX>");
				content.append("<SOURCE>" + "Android" + "</SOURCE>");
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<SHOPID>" + SHOPID + "</SHOPID>");
				content.append("<SERVICEID>" + SERVICEID + "</SERVICEID>");
				content.append("<NUM>" + 1 + "</NUM>");
				content.append("<CONSUME>" + "" + "</CONSUME>");
				content.append("<PERSONS>" + 1 + "</PERSONS>");
				content.append("<DEMANDS>" + "" + "</DEMANDS>");
				content.append("<OperateType>" + "Insert" + "</OperateType>");
				content.append("<ORDERTYPE>" + ORDERTYPE + "</ORDERTYPE>");//3是兑换，2是领取抵用券
				
				String result = WebServiceHelper.Xml(type,content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// RETURNVALUE "0" means success. Message 2 is posted before message 3, so
						// the button updates before the toast; any other value toasts the server's
						// RETURNMESSAGE.
						if("0".equals(RETURNVALUE)){
							ORDERID = object.get("ORDERID").toString();
							//下单成功
							mHandler.sendEmptyMessage(2);
							if("2".equals(ORDERTYPE)){
								RETURNMESSAGE = "领取优惠券成功";
							}else if("3".equals(ORDERTYPE)){
								RETURNMESSAGE = "兑换成功";
							}
							mHandler.sendEmptyMessage(3);
						}else{
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "返回数据异常";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Only the first back press, with repeat count 0, goes through finishActivity so the tag
	 * result is delivered; repeated key events fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            //判断是否是返回键
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            	finishActivity();
            	return true;
            }else{
            	return super.onKeyDown(keyCode, event);
            }
    }
	
	/**
	 * Returns result code 1 with a "tag" extra of "finish", or of "fresh" after a coupon claim.
	 */
	private void finishActivity(){
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("tag", tag);
		intent.putExtras(data);
		setResult(1, intent);
		finish();
	}
}
