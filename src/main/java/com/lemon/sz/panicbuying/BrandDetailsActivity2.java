/*
 * Shows one brand's detail page: a header with logo, profile, follower and shop counts and a
 * follow toggle, and a three-page ViewPager of articles, circle posts and coupons. initData reads
 * the intent and prepares image options and the share broadcast receiver. initWigdet binds views
 * and starts getData on a worker thread. That thread stores the raw reply in the shared result
 * field and posts to mHandler, which runs getJsonData and setData on the main thread. Follow taps
 * go through putDataPraise and handler cases 2 and 10, which share RETURNMESSAGE.
 */
package com.lemon.sz.panicbuying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseFragmentActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.baidumap.FoodMapActivity;
import com.lemon.sz.circle.CircleChildFragment2;
import com.lemon.sz.entity.BrandInfo;
import com.lemon.sz.entity.CategoryEntity;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌专题的页面（分为：文章，圈子，优惠）
 */
public class BrandDetailsActivity2 extends BaseFragmentActivity {

	/**
	 * SERVICENAME is filled from the intent and shown as the title until setData replaces it with
	 * the loaded brand name.
	 */
	String SERVICENAME = "";
	String ID = "";
	// 标题
	TextView tv_title, tv_atttion;
	ImageView iv_back;
	// 中间控件
	ImageView iv_logo;
	TextView tv_intrduction, tv_attention_counts, tv_picture_counts,
			tv_circle, tv_articles, tv_coupon;
	LinearLayout lilyt_attention, lilyt_picture, lilyt_sharecircle;

	// 分页布局
	private ViewPager viewPager;
	/**
	 * Passed to TabFragmentAdapter as the page titles; nothing in this class adds entries to it.
	 */
	private List<String> mTitleList;
	/**
	 * Filled by setData in the fixed order articles, circle, coupon, so list index matches the
	 * page indexes used by setSwith and the tab clicks.
	 */
	private List<Fragment> mFragmentList;

	TabFragmentAdapter adapter;

	// 文章和优惠的数据
	private List<CircleEntity> mCircleList;
	private List<CategoryEntity> mCategoryEntityList;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	// 加载控件
	LinearLayout lilyt_loading;
	TextView tv_loadingtips;
	ImageView iv_loading;
	private AnimationDrawable animationDrawable;

	/**
	 * Written by the getData worker thread and read on the main thread in handler case 1; posting
	 * the message after the write orders the two.
	 */
	String result = "";
	/**
	 * Text for the toast in handler cases 2 and 10, set by the worker threads before they post, or
	 * by case 2 itself.
	 */
	String RETURNMESSAGE = "";

	// 加载到的数据
	BrandInfo brandInfo;

	// 表明是否已被点赞
	boolean isPraise = false;

	// 表明关注状态
	boolean isAttenton = false;

	@Override
	public void initData() {
		// This ID goes into both web requests and into the arguments of all three page fragments.
		ID = getIntent().getStringExtra("ID");
		SERVICENAME = getIntent().getStringExtra("SERVICENAME");
		mTitleList = new ArrayList<String>();
		mFragmentList = new ArrayList<Fragment>();

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Logos are shown with rounded corners of 80dp, scaled to fit the view exactly, and fall
		// back to default_logo while loading, for an empty URI or on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.showImageOnFail(R.drawable.default_logo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Tools.dp2px(mContext, 80)))
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// The receiver registered here is removed in onDestroy.
		registerBoradcastReceiver();
	}

	@Override
	public void initWigdet() {
		setContentView(R.layout.branddetails2);

		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(SERVICENAME);
		tv_atttion = (TextView) findViewById(R.id.tv_right);
		tv_atttion.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		iv_logo = (ImageView) findViewById(R.id.branddetails_logo);
		tv_intrduction = (TextView) findViewById(R.id.branddetails_introduction);
		tv_attention_counts = (TextView) findViewById(R.id.branddetails_attention_counts);
		tv_attention_counts.setOnClickListener(this);
		tv_picture_counts = (TextView) findViewById(R.id.branddetails_picture_counts);
		tv_circle = (TextView) findViewById(R.id.branddetails_circle);
		tv_articles = (TextView) findViewById(R.id.branddetails_articles);
		tv_coupon = (TextView) findViewById(R.id.branddetails_coupon);
		tv_circle.setOnClickListener(this);
		tv_articles.setOnClickListener(this);
		tv_coupon.setOnClickListener(this);

		lilyt_attention = (LinearLayout) findViewById(R.id.branddetails_attention_lilyt);
		lilyt_picture = (LinearLayout) findViewById(R.id.branddetails_picture_lilyt);
		lilyt_attention.setOnClickListener(this);
		lilyt_picture.setOnClickListener(this);

		lilyt_sharecircle = (LinearLayout) findViewById(R.id.branddetails_lilyt_bottom_sharecircle);
		lilyt_sharecircle.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.branddetails_viewpager);
		viewPager.setOnPageChangeListener(onPageChange);
		// The loading overlay is shown before the request starts, so it covers the page until
		// handler case 1 hides it or case 0 swaps it for the no-content image.
		startAnima("getdata");
		getData();
	}

	/**
	 * Runs on the main thread from handler case 1, after getJsonData has set brandInfo; the pager
	 * gets its adapter only here, so it stays empty until the data arrives.
	 */
	protected void setData() {

		tv_title.setText(brandInfo.BRAND);

		// An empty PROFILE hides the introduction line rather than showing a blank row.
		if (!"".equals(brandInfo.PROFILE)) {

			tv_intrduction.setText(brandInfo.PROFILE);
			tv_intrduction.setVisibility(View.VISIBLE);

		} else {

			tv_intrduction.setVisibility(View.GONE);
		}
		tv_attention_counts.setText(brandInfo.FOLLOWCOUNT);
		tv_picture_counts.setText(brandInfo.SHOPCOUNT);

		// FOLLOWSTATUS "1" means the user already follows the brand; isAttenton keeps that state
		// so handler case 2 knows which way to flip it.
		if ("1".equals(brandInfo.FOLLOWSTATUS)) {
			tv_atttion.setText("取消关注");
			isAttenton = true;
		} else {
			tv_atttion.setText("关注");
			isAttenton = false;
		}
		tv_atttion.setVisibility(View.VISIBLE);
		if (brandInfo.LOGO != null && !"".equals(brandInfo.LOGO)) {
			imageLoader.displayImage(brandInfo.LOGO, iv_logo, options,
					animateFirstListener);
		}
		// Each fragment gets the same ID argument; index 0 is articles, 1 is circle and 2 is
		// coupons.
		for (int i = 0; i < 3; i++) {

			if (i == 0) {
				Fragment fragment = new BrandArticlesFragment();
				Bundle bundle = new Bundle();
				bundle.putString("ID", ID);
				fragment.setArguments(bundle);
				mFragmentList.add(fragment);
			} else if (i == 1) {
				Fragment fragment = new CircleChildFragment2();
				Bundle bundle = new Bundle();
				bundle.putString("ID", ID);
				fragment.setArguments(bundle);
				mFragmentList.add(fragment);
			} else if (i == 2) {
				Fragment fragment = new BrandCouponFregment();
				Bundle bundle = new Bundle();
				bundle.putString("ID", ID);
				fragment.setArguments(bundle);
				mFragmentList.add(fragment);
			}

		}

		// 设置Fragment适配器
		adapter = new TabFragmentAdapter(getSupportFragmentManager(),
				mTitleList, mFragmentList);
		// A limit of 3 keeps all three pages alive, so switching tabs does not recreate them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);

	}

	@Override
	public void wigdetOnclick(View v) {

		if (v == iv_back) {
			finish();
		} else if (v == tv_atttion) {

			// Following needs a logged-in user; otherwise the login screen opens and no request is
			// sent.
			if (Tools.isLogined()) {

				putDataPraise();
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (v == tv_circle) {
			// setSwith is called before setCurrentItem so the tab colours change at once;
			// onPageSelected then applies the same colours again.
			setSwith(1);
			viewPager.setCurrentItem(1);
		} else if (v == tv_articles) {
			setSwith(0);
			viewPager.setCurrentItem(0);
		} else if (v == tv_coupon) {
			setSwith(2);
			viewPager.setCurrentItem(2);
		} else if (v == lilyt_attention) {
			Intent intent = new Intent();
			// These use brandInfo, so they depend on setData having run after a successful load.
			intent.putExtra("CHAINED", brandInfo.ID);
			intent.putExtra("KEY", "关注" + brandInfo.BRAND);
			intent.setClass(mContext, BrandAttentionActivity.class);
			startActivity(intent);
		} else if (v == lilyt_picture) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("comefrom", "brand");
			bundle.putString("title", brandInfo.BRAND);
			bundle.putString("id", brandInfo.ID);
			intent.putExtras(bundle);
			intent.setClass(mContext, FoodMapActivity.class);
			startActivity(intent);
		} else if (v == lilyt_sharecircle) {

			if (Tools.isLogined()) {

				// The brand ID and share type are left in GlobalInfo for the screens opened after
				// image selection.
				GlobalInfo.brandId = ID;
				GlobalInfo.shareType = "circle";
				// The picker allows up to 9 images with the camera option; mSelectPath is null
				// here, so no preselected list is added.
				int maxNum = 9;
				int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
				boolean showCamera = true;
				ArrayList<String> mSelectPath = null;
				Intent intent = new Intent(mContext,
						MultiImageSelectorActivity.class);
				// whether show camera
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA,
						showCamera);
				// max select image amount
				intent.putExtra(
						MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
				// select mode
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
						selectedMode);
				// default select images (support array list)
				if (null != mSelectPath && mSelectPath.size() > 0) {
					intent.putExtra(
							MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
							mSelectPath);
				}
				startActivity(intent);
				// 增加动画
				overridePendingTransition(R.anim.push_bottom_in_2,
						R.anim.push_up_out2);

			} else {

				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}

		}
	}

	/**
	 * type picks one of three overlay states: "getdata" loops the loading animation, "no_internet"
	 * stops it and loops the no-network animation, and "no_content" shows a static image.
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
			// The running animation is stopped before its background is replaced.
			if (animationDrawable != null && animationDrawable.isRunning())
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
	 * Keeps the tab colours and the share bar in step with pages reached by swiping.
	 */
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			preSelect = arg0;
			setSwith(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Colours the tab at position orange and the other two grey; the share bar is shown only on
	 * the circle page (1). Any other position changes nothing.
	 */
	private void setSwith(int position) {
		if (position == 0) {
			lilyt_sharecircle.setVisibility(View.GONE);
			tv_circle
					.setTextColor(mContext.getResources().getColor(
							com.photoselector.R.color.tvcolor_contnet));
			tv_articles.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_orange));
			tv_coupon.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
		} else if (position == 1) {
			lilyt_sharecircle.setVisibility(View.VISIBLE);
			tv_circle
					.setTextColor(mContext.getResources().getColor(
							com.photoselector.R.color.tvcolor_orange));
			tv_articles.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			tv_coupon.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
		} else if (position == 2) {
			lilyt_sharecircle.setVisibility(View.GONE);
			tv_circle
					.setTextColor(mContext.getResources().getColor(
							com.photoselector.R.color.tvcolor_contnet));
			tv_articles.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			tv_coupon.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_orange));
		}
	}

	/********************************************************************
	 * 获取数据源
	 ********************************************************************/
	int preSelect = 0;
	/**
	 * Main-thread side of both requests: 0 shows no content, 1 applies loaded data, 2 applies a
	 * successful follow toggle, and 10 only shows RETURNMESSAGE.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setVisibility(View.GONE);
				getJsonData(result);
				setData();
				break;
			case 2:
				// FOLLOWCOUNT must be empty or a decimal integer string; empty counts as 0. For
				// example, with "5" an unfollow gives 4 and a follow gives 6, and with "" a follow
				// gives 1.
				int followcount = 0;
				if (!"".equals(brandInfo.FOLLOWCOUNT)) {
					followcount = Integer.parseInt(brandInfo.FOLLOWCOUNT);
				}

				if (isAttenton) {
					isAttenton = false;
					tv_atttion.setText("关注");
					// The local message replaces the one the server returned in case 2.
					RETURNMESSAGE = "已取消关注";
					// The count is not lowered below zero, so an unfollow with count 0 leaves it
					// at 0.
					if (followcount > 0)
						followcount--;
				} else {

					isAttenton = true;
					tv_atttion.setText("取消关注");
					RETURNMESSAGE = "已关注";
					followcount++;
				}
				// Writing the count back to brandInfo makes the next toggle start from the shown
				// value.
				brandInfo.FOLLOWCOUNT = followcount + "";
				tv_attention_counts.setText(brandInfo.FOLLOWCOUNT);
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 10:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			}
		};
	};

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// A broadcast with this action moves the pager back to the articles page in
		// mBroadcastReceiver.
		myIntentFilter.addAction("action.broadcast.circle.shop.share");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// intent.getAction() is compared with equals directly, so the receiver relies on the
			// sender always setting an action.
			if (intent.getAction().equals(
					"action.broadcast.circle.shop.share")) {

				viewPager.setCurrentItem(0);

			}
		}
	};

	/**
	 * 获取品牌详情
	 */
	private void getData() {

		// The request runs off the main thread, and every UI change goes through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// USERID comes from the in-memory account when one is present, else from the saved
				// "uid" preference, else stays "".
				String USERID = "";

				if (GlobalInfo.getInstance().mAccountInfo != null) {

					USERID = GlobalInfo.getInstance().mAccountInfo.USERID
							+ "";
				} else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				String type = "GetTradeMarksInfo";

				// The body is a run of XML-style elements joined as plain strings; ID and USERID
				// are inserted as-is, and CATEGORY 1, an empty RAIDERSID and P1 "1" are fixed.
				StringBuffer content = new StringBuffer();
				content.append("<ID>" + ID + "</ID>");
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<CATEGORY>" + 1 + "</CATEGORY>");
				content.append("<RAIDERSID>" + "" + "</RAIDERSID>");
				content.append("<P1>" + "1" + "</P1>");

				// The raw reply is kept in the field so handler case 1 can parse it again on the
				// main thread.
				result = WebServiceHelper.Xml(type, content.toString());

				// A null or empty reply shows the no-content state; the message set here is not
				// shown by case 0.
				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
					return;
				}

				try {

					JSONObject object = new JSONObject(result);
					String RETURNVALUE = object.get("RETURNVALUE").toString();

					// Only RETURNVALUE "0" counts as success; any other value, or a reply that is
					// not JSON or lacks RETURNVALUE, leads to message 0.
					if ("0".equals(RETURNVALUE)) {

						mHandler.sendEmptyMessage(1);

					} else {

						mHandler.sendEmptyMessage(0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	/**
	 * Checks the same RETURNVALUE as getData, then maps the whole reply object onto BrandInfo with
	 * Gson; brandInfo is set only when the value is "0".
	 */
	protected void getJsonData(String result) {

		if (result == null || "".equals(result)) {
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
			return;
		}

		try {

			JSONObject object = new JSONObject(result);

			String RETURNVALUE = object.get("RETURNVALUE").toString();

			if ("0".equals(RETURNVALUE)) {

				Gson gson = new Gson();
				brandInfo = new BrandInfo();
				// Gson's result replaces the instance created on the line before.
				brandInfo = gson.fromJson(object.toString(), BrandInfo.class);

			} else {

				mHandler.sendEmptyMessage(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Sends the same InsertTradeMarksFollow request whether the brand is followed or not; handler
	 * case 2 then flips the local state according to isAttenton.
	 */
	private void putDataPraise() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String USERID = "";

				if (GlobalInfo.getInstance().mAccountInfo != null) {

					USERID = GlobalInfo.getInstance().mAccountInfo.USERID
							+ "";
				} else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				String type = "InsertTradeMarksFollow";

				StringBuffer content = new StringBuffer();
				content.append("<CHAINED>" + ID + "</CHAINED>");
				content.append("<Type>Android</Type>");
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<OperateType>Insert</OperateType>");

				// This local result shadows the field, so a follow reply never overwrites the
				// brand data reply.
				String result = WebServiceHelper.Xml(type, content.toString());

				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(10);
					return;
				}

				try {

					JSONObject object = new JSONObject(result);

					String RETURNVALUE = object.get("RETURNVALUE").toString();

					// On success or failure the server's RETURNMESSAGE is kept; only message 2
					// changes the follow state.
					if ("0".equals(RETURNVALUE)) {

						RETURNMESSAGE = object
								.get("RETURNMESSAGE")
								.toString();
						mHandler.sendEmptyMessage(2);
					} else {

						RETURNMESSAGE = object
								.get("RETURNMESSAGE")
								.toString();
						mHandler.sendEmptyMessage(10);
					}

				} catch (JSONException e) {

					// A reply that is not JSON, or lacks RETURNVALUE or RETURNMESSAGE, shows a
					// fixed error toast through case 10.
					RETURNMESSAGE = "返回数据异常";

					mHandler.sendEmptyMessage(10);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
