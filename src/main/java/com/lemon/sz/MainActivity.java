/*
 * Runs the start screen: it prepares shared data, fetches a banner, and then opens the main tab
 * screen. initData fills two static category lists read by other screens and sets image options;
 * initWidget shows the full-screen layout, starts the banner fetch on a background thread when
 * online, then calls init. init sets up location, sharing and screen sizes on another thread; on
 * the main thread it sends a user with no stored guide flag to the guide screen, otherwise
 * restores the user id and after 2 s calls gotomain, which waits 3 s more. A banner tap with a
 * stored uid sets isOpenAds, so openAds opens the banner target after the main screen.
 */
package com.lemon.sz;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.ReommendCategoryEntity;
import com.lemon.sz.mob.LaiwangCustomize;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.usercenter.RuleActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	ImageView iv_main;
	/**
	 * Created on the main thread, so message 1 from getData's background thread shows the banner
	 * picture on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Skips display when no banner was parsed or it has no picture path.
				if(bannerInfo!=null&&bannerInfo.PICPATH!=null)
				imageLoader.displayImage(bannerInfo.PICPATH, iv_main,
						options, animateFirstListener);
				break;
			}
		}
	};
	BannerItem bannerInfo;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private LocationClient mLocationClient;
	BaseApplication baseApplication;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	String uid = "";
	String guide = "";
	/**
	 * Set only by a banner tap while a uid is stored; read when the timer in gotomain fires.
	 */
	Boolean isOpenAds = false;

	private PushAgent mPushAgent;

	/**
	 * Static and rebuilt on each initData; CircleFregment reads circle_category to build its tabs.
	 */
	static public List<ReommendCategoryEntity> category_list;
	static public List<ReommendCategoryEntity> circle_category;

	@Override
	public void initData() {
		bannerInfo = new BannerItem();
		
		category_list = new ArrayList<ReommendCategoryEntity>();
		// Two entries with ids 0 and 1.
		for (int i = 0; i < 2; i++) {
			ReommendCategoryEntity categoryEntity = new ReommendCategoryEntity();
			categoryEntity.id = i;
			if (i == 0) {
				categoryEntity.categoryName = "深圳";
			} else if(i==1){
				categoryEntity.categoryName = "香港";
			}
			category_list.add(categoryEntity);
		}

		circle_category=new ArrayList<>();
		String[] circlename = {"精选", "关注","广场", "话题"};
        // Ids pair with names by position; the fourth entry becomes the topic page in
        // CircleFregment.
        int[] circleid = {2, 3, 1, 4};
        for (int i = 0; i < circlename.length; i++) {
            ReommendCategoryEntity categoryEntity = new ReommendCategoryEntity();
            categoryEntity.id=circleid[i];
            categoryEntity.categoryName=circlename[i];
            circle_category.add(categoryEntity);
        }
        imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// A transparent image stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void initWidget() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(com.prilalor.LemonFood.R.layout.main);
		iv_main = (ImageView) findViewById(com.prilalor.LemonFood.R.id.main_img);
		iv_main.setOnClickListener(this);

		// Without a connection bannerInfo stays the empty object from initData.
		if (Tools.checkConnection(mContext)) {
			getData();
		}
		init();

	}

	public void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				baseApplication = (BaseApplication) mContext
						.getApplicationContext();
				mLocationClient = baseApplication.mLocationClient;
				initLocation();
				// initLocation must set options before the client starts and is asked for a
				// location.
				mLocationClient.start();
				mLocationClient.requestLocation();

				ShareSDK.initSDK(getApplicationContext());

				ShareSDK.registerPlatform(LaiwangCustomize.class);

				Constant.SCREEN_HEIGHT = Tools.getScreenHeight(mContext);

				Constant.SCREEN_WIDTH = Tools.getScreenWidth(mContext);

			}
		}).start();

		GlobalInfo.getInstance().setContext(mContext);
		mSharedPreferencesUtils = GlobalInfo.getInstance()
				.getSharePreferenceUtil();
		guide = mSharedPreferencesUtils.getString("guide", "");
		// An empty guide flag opens the guide screen and finishes without scheduling the main
		// screen.
		if ("".equals(guide)) {
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, GuideActivity.class);
			startActivity(mIntent);
			this.finish();
		} else {
			uid = mSharedPreferencesUtils.getString("uid", "");
			if (!"".equals(uid)) {
				CrashReport.setUserId(uid);
				CrashReport.putUserData(mContext, uid, "uid");

				GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
				// parseInt needs a numeric stored uid; any other value throws
				// NumberFormatException.
				mInfo.USERID = Integer.parseInt(uid);
				GlobalInfo.getInstance().mAccountInfo = mInfo;
			}
			mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
			// Together with the 3 s wait in gotomain, the main screen opens about 5 s after init.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					gotomain();
				}

			}, 2 * 1000);
		}
	}
	
	
	@Override
	public void widgetOnClick(View v) {
		if (v == iv_main) {
			GlobalInfo.getInstance().setContext(mContext);
			mSharedPreferencesUtils = GlobalInfo.getInstance()
					.getSharePreferenceUtil();
			uid = mSharedPreferencesUtils.getString("uid", "");
			// A tap only marks the flag; the ad opens when gotomain's timer fires, and only for a
			// stored uid.
			if (!"".equals(uid)) {
				isOpenAds = true;
			}
		}
	}

	private void gotomain() {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intnet = new Intent();
				intnet.setClass(getApplicationContext(), MainTabActivity.class);
				startActivity(intnet);
				// The ad screen starts after the main screen so it appears above it; the start
				// screen then closes.
				if (isOpenAds) {
					openAds();
				}
				MainActivity.this.finish();
			}
		}, 3 * 1000);

	}

	private void openAds() {
		if (bannerInfo != null) {
			// CLASS picks the target screen, and ID is passed as an id, service id or URL
			// depending on the class; class 6 and unknown values open nothing.
			if ("1".equals(bannerInfo.CLASS)) {
				Intent intent = new Intent();
				intent.putExtra("id", bannerInfo.ID);
				intent.setClass(mContext, RecommendDetailsActivity.class);
				mContext.startActivity(intent);
			} else if ("2".equals(bannerInfo.CLASS)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "banner");
				intent.putExtra("id", bannerInfo.ID);
				intent.putExtra("CATEGORY", "3");
				intent.setClass(mContext, CircleDetailsActivity.class);
				mContext.startActivity(intent);
			} else if ("3".equals(bannerInfo.CLASS)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "banner");
				intent.putExtra("id", bannerInfo.ID);
				intent.setClass(mContext, TopicActivity.class);
				mContext.startActivity(intent);
			} else if ("4".equals(bannerInfo.CLASS)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "1");
				intent.putExtra("SERVICEID", bannerInfo.ID);
				intent.setClass(mContext, PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
			} else if ("5".equals(bannerInfo.CLASS)) {
				// Class 5 uses ID as a URL and skips an empty one.
				if(!"".equals(bannerInfo.ID)){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RuleActivity.class);
					intent.putExtra("comefrom", "banner");
					intent.putExtra("title", bannerInfo.TITLE);
					intent.putExtra("url", bannerInfo.ID);
					mContext.startActivity(intent);
				}
			} else if ("6".equals(bannerInfo.CLASS)) {

			} else if ("7".equals(bannerInfo.CLASS)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "banner");
				intent.putExtra("LIKENAME", bannerInfo.TITLE);
				intent.putExtra("title", bannerInfo.TITLE);
				intent.setClass(mContext, CategoryRecommendActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else if ("8".equals(bannerInfo.CLASS)) {
				Intent intnet = new Intent();
				intnet.setClass(getApplicationContext(), MainTabActivity.class);
				startActivity(intnet);
				// After opening the main screen again, class 8 sends the panic-buying list
				// broadcast 5 s later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent mIntent=new Intent( "action.broadcast.panicbuyinglist");
						mContext.sendBroadcast(mIntent);
					}
				}, 5 * 1000);
			}
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// A scan span of 1000 ms asks for a location every second.
		int span = 1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);

	}

	@Override
	protected void onStop() {
		// The client is assigned on init's background thread, so it may still be null here.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 获取默认数据
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Service name sent with an empty request body.
				String type = "GetCurrentVer";// 获取服务类型
				StringBuffer content = new StringBuffer();

				String result = WebServiceHelper.Xml(type, content.toString());
				// A null or empty reply leaves the banner unchanged and sends no message.
				if (null != result && !"".equals(result)) {
					String resul2 = result
							.replaceAll("<br>", "\n")
							.replaceAll("\t", "&nbsp");
					Gson gson = new Gson();
					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object.has("BANNER")) {
							// Gson maps the BANNER object onto a new BannerItem, replacing the
							// placeholder.
							bannerInfo = gson.fromJson(object.get("BANNER").toString(), BannerItem.class);
						}
						// Sent even without a BANNER key, since the handler's checks skip display;
						// a JSONException sends nothing.
						mHandler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}
}
