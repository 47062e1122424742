/*
 * Shows one brand's detail page: a worker thread fetches the brand record from the web service,
 * and the main-thread handler turns it into a BrandInfo plus recommend, coupon, shop, circle and
 * impression lists, then fills the views. Coupon claims, impressions and praise each run a worker
 * that posts a message code back to mHandler, which updates only the affected views without
 * reloading the page. Workers and handler cases share plain fields (result, RETURNMESSAGE,
 * ORDERID, CONTENT, PID), so a worker sets them before sending its message. initWidget reads
 * SERVICENAME and fills lists that initData sets and creates, so initData must run first.
 */
package com.lemon.sz.panicbuying;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CouponAdapter;
import com.lemon.sz.adapter.RecommendAdapter1;
import com.lemon.sz.baidumap.FoodMapActivity;
import com.lemon.sz.circle.BrandCircleActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.BrandInfo;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CouponEntity;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.ShopList;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.KeyboardListenRelativeLayout;
import com.lemon.sz.view.MyListView;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * widgetOnClick tells clicks apart by comparing the clicked view, by identity, against the view
 * fields assigned in initWidget.
 */
public class BrandDetailsActivity extends BaseActivity {

	/**
	 * These three image fields are shared by every displayImage call on the page: logo, circle
	 * cover and each circle tile.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener;
	/**
	 * Impression input; its text is read only when the keyboard's send action fires.
	 */
	private EditText et_addimpress;
	TextView tv_title, tv_name, tv_intrduction, tv_praise_counts,
			tv_circle_title, tv_circle_counts, tv_add_impress;
	ImageView iv_back, iv_logo, iv_circle, iv_like, iv_clear;
	LinearLayout lilyt_recommend, lilyt_coupon, lilyt_impress,
			lilyt_brand_impress, lilyt_circle, lilyt_circle_all,
			lilyt_address, lilyt_sharecircle, lilyt_addimpress;
	/**
	 * Each list is created once in initData, appended to by getJsonData and read by setData; none
	 * of them is ever cleared.
	 */
	List<RecommendEntity> mRecommendList;
	List<CouponEntity> mCouponList;
	List<ShopList> mShopList;
	List<CircleEntity> mCircleList;
	List<String> mImpressionList;
	MyListView list_coupon, list_recommend;
	ScrollView scrollView;
	RecommendAdapter1 recommendadapter;
	CouponAdapter adapter;
	KeyboardListenRelativeLayout relativeLayout;
	/**
	 * Stays null until getJsonData parses a successful response, which is why the click handlers
	 * check it before using it.
	 */
	BrandInfo brandInfo;
	/**
	 * Raw response, written by getData's worker thread and parsed again on the main thread when
	 * case 1 runs.
	 */
	String result = "";
	/**
	 * Brand id taken from the launching intent and sent as <ID> in the load request.
	 */
	String ID = "";
	/**
	 * Brand id copied from brandInfo.ID just before a request that sends <PID> or a screen that
	 * gets CHAINED.
	 */
	String PID = "";
	/**
	 * Trimmed impression text; putData sends it, and case 3 then shows that same value as a new
	 * tag.
	 */
	String CONTENT = "";
	String RETURNVALUE = "";
	String SERVICENAME = "";
	String _price = "";
	String SHOPID = "";
	String SERVICEID = "";
	/**
	 * Set by a worker thread before it sends code 3, 4 or 10, and shown by the handler as a toast;
	 * case 2 and case 4 overwrite it with local text.
	 */
	String RETURNMESSAGE = "";
	String PERSONCOUNT = "";
	/**
	 * Order id returned by InsertOrders; case 2 copies it into the claimed coupon so the
	 * order-details tap can find it.
	 */
	String ORDERID = "";
	String USERID = "";
	String NAME = "";
	String SEX = "";
	String MOBILE = "";
	/**
	 * Coupon row index from the last case 5 message; case 2 reads it after the claim request
	 * returns, so it points at the most recently tapped row.
	 */
	private int position;
	/**
	 * Mirrors brandInfo.PRAISESTATUS after setData and is flipped by case 4; it picks the icon and
	 * whether the count goes up or down.
	 */
	boolean isPraise = false;
	
	@Override
	public void initData() {
		// getStringExtra returns null when the extra is absent, and a null ID would be appended to
		// the request XML as the text null.
		ID = getIntent().getStringExtra("ID");
		SERVICENAME = getIntent().getStringExtra("SERVICENAME");
		mRecommendList = new ArrayList<RecommendEntity>();
		mCouponList = new ArrayList<CouponEntity>();
		mShopList = new ArrayList<ShopList>();
		mCircleList = new ArrayList<CircleEntity>();
		mImpressionList = new ArrayList<String>();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// default_square covers loading, empty URL and failure; RGB_565 stores 2 bytes per pixel
		// instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Registered here and unregistered in onDestroy, so the share broadcast is heard for the
		// activity's whole life.
		registerBoradcastReceiver();
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs on the UI thread.
	 * Codes: 1 load ok, 2 coupon claimed, 3 impression added, 4 praise toggled, 5 coupon row
	 * action, 10 toast of RETURNMESSAGE; other codes, 0 included, reach default and do nothing.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Parsing happens here on the main thread, and setData must follow it because it
				// reads brandInfo and the lists that parsing fills.
				getJsonData(result);
				setData();
				break;
			case 2:
				RETURNMESSAGE = "恭喜！成功领取优惠券";
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				CouponEntity mEntity = new CouponEntity();
				// The new CouponEntity is replaced at once by the list element, so the edits below
				// change the list's own object, and set stores the same reference again.
				mEntity = mCouponList.get(position);
				mEntity.ORDERID = ORDERID;
				// Example: SALECOUNT "7" becomes "8"; an empty string is left as it is, and any
				// other non-numeric text throws NumberFormatException.
				if (!"".equals(mEntity.SALECOUNT)) {
					int counts = Integer.parseInt(mEntity.SALECOUNT) + 1;
					mEntity.SALECOUNT = counts + "";
				}
				mCouponList.set(position, mEntity);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				// Styled like the tags in setData's loop; keep the two in step. Index 0 puts the
				// newest impression first, and the section is made visible even if it started GONE
				// because the list was empty.
				TextView tv_speciality = new TextView(mContext);
				LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				spParams.setMargins(0, 0, 10, 0);
				tv_speciality.setLayoutParams(spParams);
				tv_speciality.setText(CONTENT);
				tv_speciality.setTextSize(11);
				tv_speciality.setTextColor(mContext.getResources().getColor(
						R.color.tvcolor_light_red));
				tv_speciality.setBackground(mContext.getResources().getDrawable(
						R.drawable.bg_btn_red));
				tv_speciality.setGravity(Gravity.CENTER);
				tv_speciality.setPadding(10, 3, 10, 3);
				lilyt_brand_impress.addView(tv_speciality, 0);
				lilyt_impress.setVisibility(View.VISIBLE);
				break;
			case 4:
				// The server has confirmed the toggle, so the count is changed locally rather than
				// reloaded. Example: PRAISE "5" gives 4 when isPraise was true and 6 when it was
				// false; an empty PRAISE counts as 0.
				int counts = 0;
				if (!"".equals(brandInfo.PRAISE)) {
					counts = Integer.parseInt(brandInfo.PRAISE);
				}
				if (isPraise) {
					isPraise = false;
					RETURNMESSAGE = "已取消点赞";
					iv_like.setImageResource(R.drawable.brands_like);
					// Keeps the count from going below zero, so un-liking from 0 leaves 0.
					if (counts > 0) {
						counts--;
					}
				} else {
					isPraise = true;
					RETURNMESSAGE = "已点赞";
					iv_like.setImageResource(R.drawable.brands_like_click);
					counts++;
				}
				brandInfo.PRAISE = counts + "";
				tv_praise_counts.setText(brandInfo.PRAISE + "个赞");
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 5:
				// The handler is passed to CouponAdapter in setData; these messages carry the row
				// index in arg1 and an action tag in their data bundle.
				position = msg.arg1;
				String tag = msg.getData().getString("tag");
				if ("getcoupon".equals(tag)) {
					SERVICENAME = mCouponList.get(position).SERVICENAME;
					SERVICEID = mCouponList.get(position).SERVICEID;
					SHOPID = mCouponList.get(position).SHOPID;
					// Identity comes from preferences when they exist, otherwise from
					// GlobalInfo.mAccountInfo, and if no account is cached it is rebuilt from
					// UserTable by the stored uid and cached back into GlobalInfo.
					SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
					if (mSharedPreferencesUtils != null) {
						USERID = mSharedPreferencesUtils.getString("uid", "");
						MOBILE = mSharedPreferencesUtils.getString("phone", "");
						if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)) {
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
							// A name that is null, empty or the literal text null falls back to
							// the user's GREETING.
							if (NAME == null || "".equals(NAME) || "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						} else {
							GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
							UserTable table = UserTable.getInstence(mContext);
							UserEntity entity = new UserEntity();
							entity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							mInfo.userEntity = entity;
							// Integer.parseInt throws NumberFormatException when the stored uid is
							// empty or not numeric.
							mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							GlobalInfo.getInstance().mAccountInfo = mInfo;
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
							if (NAME == null || "".equals(NAME) || "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						}
					} else {
						if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)) {
							USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
							MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
							if (NAME == null || "".equals(NAME)
									|| "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						} else {
							GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
							UserTable table = UserTable.getInstence(mContext);
							UserEntity entity = new UserEntity();
							entity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							mInfo.userEntity = entity;
							mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
							MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
							GlobalInfo.getInstance().mAccountInfo = mInfo;
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
							if (NAME == null
									|| "".equals(NAME)
									|| "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						}
					}
					// A claim needs both a user id and a mobile number; without either, only a
					// toast asking the user to log in again is shown.
					if (!"".equals(USERID) && !"".equals(MOBILE)) {
						getCoupon();
					} else {
						MyToast.makeText(mContext, "无法获取您的个人信息，请重新登录",
								2000L).show();
					}
				} else if ("orderdetails".equals(tag)) {
					// Opens the coupon's order details using the ORDERID the row holds, which case
					// 2 sets after a claim.
					intent(position);
				}else if("productdetails".equals(tag)){
					// Passes fixed comefrom and CATEGORY values along with the row's service name
					// and id to the product details screen.
					String comefrom="3";
					Intent intent=new Intent();
					intent.putExtra("comefrom", comefrom);
					intent.putExtra("CATEGORY", "1");
					intent.putExtra("SERVICENAME", mCouponList.get(position).SERVICENAME);
					intent.putExtra("SERVICEID", mCouponList.get(position).SERVICEID);
					intent.setClass(mContext, PanicBuyingDetailsActivity.class);
					mContext.startActivity(intent);
				}
				break;
			case 10:
				// Shared failure path: shows whatever message the worker stored before sending
				// code 10.
				MyToast.makeText(mContext, RETURNMESSAGE,
						2000L).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Request code 2 keeps the return from the coupon details out of onActivityResult's request
	 * code 1, which is the circle screen's.
	 */
	private void intent(int position) {
		Intent intent = new Intent();
		intent.putExtra("ORDERID", mCouponList.get(position).ORDERID);
		intent.setClass(mContext, CouponDetailsActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * Runs once per successful load on the main thread. Impression tags and circle tiles are added
	 * with addView without clearing first, so each call appends to what is already there.
	 */
	protected void setData() {
		tv_name.setText(brandInfo.BRAND);
		if (!"".equals(brandInfo.PROFILE)) {
			tv_intrduction.setText(brandInfo.PROFILE);
			tv_intrduction.setVisibility(View.VISIBLE);
		} else {
			tv_intrduction.setVisibility(View.GONE);
		}
		// PRAISE is shown as received; case 4 later parses it as an integer.
		tv_praise_counts.setText(brandInfo.PRAISE + "个赞");
		tv_circle_title.setText(brandInfo.BRAND + "的圈子");
		tv_circle_counts.setText(brandInfo.RAIDERSCOUNT + "人参与");
		// PRAISESTATUS "1" sets the liked icon and isPraise; any other value, null included, gives
		// the unliked state.
		if("1".equals(brandInfo.PRAISESTATUS)){
			iv_like.setImageResource(R.drawable.brands_like_click);
			isPraise=true;
		}else{
			iv_like.setImageResource(R.drawable.brands_like);
			isPraise=false;
		}
		imageLoader.displayImage(brandInfo.LOGO, iv_logo, options,
				animateFirstListener);
		imageLoader.displayImage(brandInfo.RAIDERSLOGO, iv_circle, options,
				animateFirstListener);
		// Adapters are created only for non-empty lists, so adapter stays null when there are no
		// coupons, and case 2 is reached only through a coupon row.
		if (mRecommendList.size() > 0) {
			recommendadapter = new RecommendAdapter1(mContext,
					mRecommendList);
			list_recommend.setAdapter(recommendadapter);
			lilyt_recommend.setVisibility(View.VISIBLE);
		} else {
			lilyt_recommend.setVisibility(View.GONE);
		}
		if (mCouponList.size() > 0) {
			// Handing mHandler to the adapter is what routes coupon row taps back as case 5
			// messages.
			adapter = new CouponAdapter(mContext, mCouponList, mHandler,
					"brand");
			list_coupon.setAdapter(adapter);
			lilyt_coupon.setVisibility(View.VISIBLE);
		} else {
			lilyt_coupon.setVisibility(View.GONE);
		}

		if (mImpressionList.size() > 0) {
			for (int i = 0; i < mImpressionList.size(); i++) {
				TextView tv_speciality = new TextView(mContext);
				LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				spParams.setMargins(0, 0, 10, 0);
				tv_speciality.setLayoutParams(spParams);
				tv_speciality.setText(mImpressionList.get(i));
				tv_speciality.setTextSize(11);
				tv_speciality.setTextColor(mContext.getResources().getColor(
						R.color.tvcolor_light_red));
				tv_speciality.setBackground(mContext.getResources().getDrawable(
						R.drawable.bg_btn_red));
				tv_speciality.setGravity(Gravity.CENTER);
				tv_speciality.setPadding(10, 3, 10, 3);
				// Blank impressions are skipped, but the section is still shown whenever the list
				// itself is not empty.
				if (!"".equals(mImpressionList.get(i)))
					lilyt_brand_impress.addView(tv_speciality);
			}
			lilyt_impress.setVisibility(View.VISIBLE);
		} else {
			lilyt_impress.setVisibility(View.GONE);
		}

		if (mCircleList.size() > 0) {
			// One tile per circle entry with no cap, unlike onActivityResult which shows at most
			// 3; every tile opens the brand's circle screen.
			for (int i = 0; i < mCircleList.size(); i++) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Three tiles share the screen width minus two 6dp gaps. If dp2px(6) returns 18 on
				// a 1080 px wide screen, each square tile is (1080 - 36) / 3 = 348 px.
				int width = (Tools.getScreenWidth(mContext) - Tools.dp2px(
						mContext, 6) * 2) / 3;
				int height = width;
				LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(
						width, height);
				spParams.setMargins(0, 0, Tools.dp2px(mContext, 6), 0);
				iv.setLayoutParams(spParams);
				imageLoader.displayImage(mCircleList.get(i).PHOTOPATH, iv,
						options, animateFirstListener);
				lilyt_circle.addView(iv);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PID = brandInfo.ID;
						Intent intent = new Intent();
						intent.putExtra("CHAINED", PID);
						intent.putExtra("KEY", brandInfo.BRAND + "的圈子");
						intent.setClass(mContext, BrandCircleActivity.class);
						startActivity(intent);
					}
				});
			}
			lilyt_circle_all.setVisibility(View.VISIBLE);
		} else {
			lilyt_circle_all.setVisibility(View.GONE);
		}
		scrollView.scrollTo(0, 20);// 每次进activity时重置滚动的位置
	}

	@Override
	public void initWidget() {
		// Layout must be set before any findViewById; the title uses SERVICENAME, which initData
		// read from the intent.
		setContentView(R.layout.branddetails);
		scrollView = (ScrollView) findViewById(R.id.branddetails_scrollview);
		tv_title = (TextView) findViewById(R.id.branddetails_title);
		tv_title.setText(SERVICENAME);
		iv_back = (ImageView) findViewById(R.id.branddetails_back);
		lilyt_coupon = (LinearLayout) findViewById(R.id.branddetails_coupon);
		lilyt_recommend = (LinearLayout) findViewById(R.id.branddetails_recommend);
		lilyt_impress = (LinearLayout) findViewById(R.id.branddetails_brand_impress_lilyt);
		lilyt_brand_impress = (LinearLayout) findViewById(R.id.branddetails_brand_impress);
		lilyt_circle_all = (LinearLayout) findViewById(R.id.branddetails_circle_lilyt);
		lilyt_circle_all.setOnClickListener(this);
		lilyt_circle = (LinearLayout) findViewById(R.id.branddetails_circle);
		iv_back.setOnClickListener(this);
		iv_logo = (ImageView) findViewById(R.id.branddetails_logo);
		tv_name = (TextView) findViewById(R.id.branddetails_name);
		tv_intrduction = (TextView) findViewById(R.id.branddetails_introduction);
		tv_praise_counts = (TextView) findViewById(R.id.branddetails_praise_counts);
		list_coupon = (MyListView) findViewById(R.id.branddetails_coupon_list);
		list_recommend = (MyListView) findViewById(R.id.branddetails_recommend_list);
		iv_circle = (ImageView) findViewById(R.id.branddetails_circle_img);
		tv_circle_title = (TextView) findViewById(R.id.branddetails_circle_name);
		tv_circle_counts = (TextView) findViewById(R.id.branddetails_circle_counts);
		tv_add_impress = (TextView) findViewById(R.id.branddetails_add_impress);
		tv_add_impress.setOnClickListener(this);
		lilyt_sharecircle = (LinearLayout) findViewById(R.id.branddetails_lilyt_bottom_sharecircle);
		lilyt_sharecircle.setOnClickListener(this);
		lilyt_address = (LinearLayout) findViewById(R.id.branddetails_lilyt_address);
		lilyt_address.setOnClickListener(this);
		lilyt_addimpress = (LinearLayout) findViewById(R.id.branddetails_lilyt_bottom_addimpress);
		iv_clear = (ImageView) findViewById(R.id.branddetails_addimpress_clear);
		iv_clear.setOnClickListener(this);
		iv_like=(ImageView)findViewById(R.id.branddetails_like);
		iv_like.setOnClickListener(this);
		et_addimpress = (EditText) findViewById(R.id.branddetails_addimpress_et);
		et_addimpress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Acts only on the send action and only once the brand has loaded; returning false
				// leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEND && brandInfo != null) {
					PID = brandInfo.ID;
					// CONTENT is set before putData starts, because the worker thread reads the
					// field rather than a copy.
					CONTENT = et_addimpress.getText().toString().trim();
					putData();
					lilyt_sharecircle.setVisibility(View.VISIBLE);
					lilyt_addimpress.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							et_addimpress.getWindowToken(), 0);
				}
				return false;
			}
		});
		// 软键盘是否显示的监听器
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.branddetails_keyboardRelativeLayout);
		// Switches the bottom bar between the share bar and the impression input as the soft
		// keyboard opens and closes.
		relativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case -3:// 软键盘弹出
							lilyt_sharecircle.setVisibility(View.GONE);
							lilyt_addimpress.setVisibility(View.VISIBLE);
							break;
						case -2:// 软键盘收起
							lilyt_sharecircle.setVisibility(View.VISIBLE);
							lilyt_addimpress.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				});
		// Started last so every view field is assigned before case 1 can call setData.
		getData();
	}

	@Override
	public void widgetOnClick(View v) {
		// Back, add-impression and clear work before the brand loads; the other actions return
		// early while brandInfo is null.
		if (v == iv_back) {
			finish();
		} else if (v == tv_add_impress) {
			// Shows the input bar and focuses the field so showSoftInput has a focused view to
			// open the keyboard for.
			lilyt_sharecircle.setVisibility(View.GONE);
			lilyt_addimpress.setVisibility(View.VISIBLE);
			et_addimpress.setFocusable(true);
			et_addimpress.setFocusableInTouchMode(true);
			et_addimpress.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_addimpress, 0);
		} else if (brandInfo == null && (v == iv_like || v == lilyt_circle_all || v == lilyt_address || v == lilyt_sharecircle)) {
			return;
		} else if(v == iv_like){
			// The icon and count change only in case 4, after the server answers with success.
			PID = brandInfo.ID;
			putDataPraise();
			
		}else if (v == lilyt_circle_all) {
			PID = brandInfo.ID;
			Intent intent = new Intent();
			intent.putExtra("CHAINED", PID);
			intent.putExtra("KEY", brandInfo.BRAND + "的圈子");
			intent.setClass(mContext, BrandCircleActivity.class);
			startActivity(intent);
		} else if (v == lilyt_address) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("comefrom", "brand");
			bundle.putString("title", brandInfo.BRAND);
			// The cast holds because mShopList is the ArrayList created in initData, and ArrayList
			// is Serializable.
			bundle.putSerializable("list", (Serializable) mShopList);
			intent.putExtras(bundle);
			intent.setClass(mContext, FoodMapActivity.class);
			startActivity(intent);
		} else if (v == iv_clear) {
			et_addimpress.setText("");
		} else if(v==lilyt_sharecircle){
			// The brand id and share type go into GlobalInfo static fields rather than the intent,
			// so screens later in the share flow can read them.
			GlobalInfo.brandId=brandInfo.ID;
			System.out.println("GlobalInfo.brandId="+brandInfo.ID);
			GlobalInfo.shareType="circle";
			// Opens the image picker with the camera allowed, at most 9 images and selection mode
			// 1.
			int selectedMode = 1;
			boolean showCamera = true;
			int maxNum = 9;
			ArrayList<String> mSelectPath = null;//带入已选的图片
			Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
			// 是否显示拍摄图片
			intent.putExtra("show_camera", showCamera);
			// 最大可选择图片数量
			intent.putExtra("max_select_count", maxNum);
			// 选择模式
			intent.putExtra("select_count_mode", selectedMode);
			// 默认选择
			if (mSelectPath != null && mSelectPath.size() > 0) {
				intent.putExtra("default_list", mSelectPath);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in_2, R.anim.push_up_out2);    
		} 
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// On the circle-share broadcast, opens the brand's circle screen with request code 1 so
		// onActivityResult can add the new post; this reads brandInfo, so it assumes the page has
		// loaded.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"action.broadcast.circle.shop.share")) {// 分享圈子广播
				PID = brandInfo.ID;
				Intent intent1 = new Intent();
				intent1.putExtra("CHAINED", PID);
				intent1.putExtra("KEY", brandInfo.BRAND + "的圈子");
				intent1.setClass(mContext, BrandCircleActivity.class);
				startActivityForResult(intent1, 1);
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.circle.shop.share");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set when the activity is built, so this check passes and the
		// registration from initData is undone here.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, from the broadcast receiver, is handled; resultCode is not checked,
		// and BrandCircleActivity's static list supplies the newest post as its first element.
		if (requestCode == 1) {
			if (BrandCircleActivity.mCircleList != null
					&& BrandCircleActivity.mCircleList.size() > 0) {
				if (mCircleList != null) {
					// The newest post goes to the front, so it becomes the first tile shown.
					mCircleList.add(0, BrandCircleActivity.mCircleList.get(0));
				} else {
					mCircleList = new ArrayList<CircleEntity>();
					mCircleList.add(BrandCircleActivity.mCircleList.get(0));
				}
				if (mCircleList.size() > 0) {
					// Old tiles are removed first so the rebuilt row holds only the capped set.
					lilyt_circle.removeAllViews();
					// The participant text shows the full list size while tiles stop at 3.
					// Example: 5 entries show 5 participants and 3 tiles; 2 entries show 2 of
					// each.
					int counts = mCircleList.size();
					tv_circle_counts.setText(counts + "人参与");
					if (counts > 3) {
						counts = 3;
					}
					for (int i = 0; i < counts; i++) {
						ImageView iv = new ImageView(mContext);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						int width = (Tools.getScreenWidth(mContext) - Tools
								.dp2px(mContext, 6) * 2) / 3;
						int height = width;
						LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(
								width, height);
						spParams.setMargins(0, 0, Tools.dp2px(mContext, 6), 0);
						iv.setLayoutParams(spParams);
						imageLoader.displayImage(mCircleList.get(i).PHOTOPATH,
								iv, options, animateFirstListener);
						lilyt_circle.addView(iv);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PID = brandInfo.ID;
								Intent intent = new Intent();
								intent.putExtra("CHAINED", PID);
								intent.putExtra("KEY", brandInfo.BRAND + "的圈子");
								intent.setClass(mContext,
										BrandCircleActivity.class);
								startActivity(intent);
							}
						});
					}
					lilyt_circle_all.setVisibility(View.VISIBLE);
				} else {
					lilyt_circle_all.setVisibility(View.GONE);
				}
			}
		}
	}

	private void getData() {
		// Network work runs off the main thread; the handler then parses the stored result a
		// second time on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid;
				// The user id comes from the cached account when present, otherwise from the
				// preferences uid key, which may be empty.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "GetTradeMarksInfo";
				StringBuffer content = new StringBuffer();
				content.append("<ID>" + ID + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<LATITUDE>" + Constant.Latitude + "</LATITUDE>");
				content.append("<LONGITUDE>" + Constant.Longitude + "</LONGITUDE>");
				// WebServiceHelper.Xml sends the request type and XML body and returns the
				// response text parsed below as JSON; the raw text is stored in the field so case
				// 1 can parse it.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					System.out.println("result=" + result);
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// RETURNVALUE "0" means success; a missing key or invalid JSON ends in the
						// JSONException branch.
						if ("0".equals(RETURNVALUE)) {
							mHandler.sendEmptyMessage(1);
						} else {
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
	 * Gson maps the whole response object onto BrandInfo, then each list key is read separately. A
	 * key is skipped when it is missing or holds an empty string, and getJSONArray on any other
	 * non-array value throws JSONException, which is caught below.
	 */
	protected void getJsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					brandInfo = new BrandInfo();
					// The new BrandInfo is replaced by Gson's result, so only the parsed object is
					// kept.
					brandInfo = gson.fromJson(object.toString(),
							BrandInfo.class);
					if (object.has("MAGAZINELIST")
							&& !"".equals(object.get("MAGAZINELIST"))) {
						RecommendEntity mRecommendEntity = new RecommendEntity();
						JSONArray jsonArray = object.getJSONArray("MAGAZINELIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							mRecommendEntity = gson.fromJson(jsonArray.get(i).toString(), RecommendEntity.class);
							mRecommendList.add(mRecommendEntity);
						}
					}
					if (object.has("PRODUCTLIST")
							&& !"".equals(object.get("PRODUCTLIST"))) {
						CouponEntity mCouponEntity = new CouponEntity();
						JSONArray jsonArray = object.getJSONArray("PRODUCTLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							mCouponEntity = gson.fromJson(
									jsonArray.get(i).toString(), CouponEntity.class);
							mCouponList.add(mCouponEntity);
						}
					}
					if (object.has("SHOPLIST")
							&& !"".equals(object.get("SHOPLIST"))) {
						ShopList mShopListEntity = new ShopList();
						JSONArray jsonArray = object.getJSONArray("SHOPLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							mShopListEntity = gson.fromJson(
									jsonArray.get(i).toString(), ShopList.class);
							mShopList.add(mShopListEntity);
						}
					}
					if (object.has("RAIDERSLIST")
							&& !"".equals(object.get("RAIDERSLIST"))) {
						CircleEntity mCircleEntity = new CircleEntity();
						JSONArray jsonArray = object.getJSONArray("RAIDERSLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							mCircleEntity = gson.fromJson(jsonArray.get(i).toString(), CircleEntity.class);
							mCircleList.add(mCircleEntity);
						}
					}
					if (object.has("IMPRESSIONLIST")
							&& !"".equals(object.get("IMPRESSIONLIST"))) {
						ShopList mShopListEntity = new ShopList();
						JSONArray jsonArray = object.getJSONArray("IMPRESSIONLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Impression entries are stored as plain strings via toString, not
							// mapped to an entity.
							mImpressionList.add(jsonArray.get(i).toString());
						}
					}
				} else {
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

	private void getCoupon() {
		// Sends one order line with NUM and PERSONS of 1 for the tapped coupon, using the identity
		// fields case 5 filled. Success stores ORDERID and sends 2; any failure sends 10.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String type = "InsertOrders";
				StringBuffer content = new StringBuffer();
				content.append("<ORDERID></ORDERID>");
				content.append("<MOBILE>" + MOBILE + "</MOBILE>");
				// String.valueOf turns a null NAME into the text null, and htmlEncode escapes
				// characters such as < and & so the name cannot break the request XML.
				content.append("<NAME>" + TextUtils.htmlEncode(String.valueOf(NAME)) + "</NAME>");
				content.append("<SEX>" + SEX + "</SEX>");
				content.append("<SOURCE>Android</SOURCE>");
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<SHOPID>" + SHOPID + "</SHOPID>");
				content.append("<SERVICEID>" + SERVICEID + "</SERVICEID>");
				content.append("<NUM>1</NUM>");
				content.append("<CONSUME></CONSUME>");
				content.append("<PERSONS>1</PERSONS>");
				content.append("<DEMANDS></DEMANDS>");// 留言
				content.append("<OperateType>Insert</OperateType>");
				content.append("<ORDERTYPE>2</ORDERTYPE>");// 优惠券
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						if ("0".equals(RETURNVALUE)) {
							// ORDERID is set before code 2 is sent because case 2 copies it into
							// the coupon row.
							ORDERID = object.get("ORDERID").toString();
							mHandler.sendEmptyMessage(2);
						} else {
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "返回数据异常";
						mHandler.sendEmptyMessage(10);
					}
				} else {
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	private void putData() {
		// Sends the impression in CONTENT for the brand in PID; on success case 3 adds CONTENT as
		// a tag without reloading, and any failure sends 10.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "InsertBrandImpression";
				StringBuffer content = new StringBuffer();
				content.append("<ID></ID>");
				content.append("<PID>" + PID + "</PID>");
				content.append("<STATUS></STATUS>");
				content.append("<Type>Android</Type>");
				content.append("<USERID>" + uid + "</USERID>");
				// 用户输入需转义，避免破坏请求XML
				content.append("<CONTENT>" + TextUtils.htmlEncode(CONTENT) + "</CONTENT>");
				content.append("<OperateType>Insert</OperateType>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(3);
						} else {
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "返回数据异常";
						mHandler.sendEmptyMessage(10);
					}
				} else {
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}
	
	private void putDataPraise() {
		// The same Insert request is sent whether the user is liking or un-liking; case 4 flips
		// the local state and count only after a success response.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "InsertTradeMarksPraise ";
				StringBuffer content = new StringBuffer();
				content.append("<PID>"+PID+"</PID>");
				content.append("<Type>Android</Type>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<OperateType>Insert</OperateType>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(4);
						} else {
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "返回数据异常";
						mHandler.sendEmptyMessage(10);
					}
				} else {
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

}
