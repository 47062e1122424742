/*
 * Builds a food-recommendation screen inside a pull-to-refresh layout: a banner pager, a row of
 * area buttons, and a tab strip whose tabs each host a SpeedDialFragment. When its view is
 * created, handler message 3 first shows a cached, AES-encrypted reply from the data directory;
 * two seconds later load posts an XML request for the current city on a background thread. Every
 * result returns to the main thread through mHandler: message 1 parses the JSON into the static
 * lists (getjsonData) and rebuilds the views (setdata), message 2 encrypts and saves the reply,
 * and message 0 stops the spinner. The reply text sits in the shared field result, written by both
 * the loader thread and the cache reader. Choosing a city in the dialog clears the views and loads
 * again.
 */
package com.lemon.sz.swiptoloadlayout;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lemon.sz.SearchActivity;
import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.baidumap.FoodMapActivity;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.CategoryEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.recommend.RecommendListActivity;
import com.lemon.sz.recommend.SpeedDialFragment;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.CheckCityDialog;
import com.lemon.sz.view.MyViewPager;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食推荐
 */
public class NavJDFragment extends BaseFragment
		implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
	public static SwipeToLoadLayout swipeToLoadLayout;
	private ViewPager viewPager;//顶部viewpager
	public static List<Fragment> mFragmentList;
	public static List<String> mTitleList;//标题列表
	/**
	 * Static because the static setBannerData reads it; like the other static view fields, it
	 * points at the views of the instance that most recently ran initControls.
	 */
	private static MyViewPager mViewPager;
	public static List<BannerItem> mBannerList;//ViewPager实体类
	public static List<CategoryEntity> mCategoryEntityList;//分类实体类
	public static List<CategoryEntity> mCityList;//城市分类列表
	TabFragmentAdapter adapter;
	private TabLayout tab_FindFragment_title;
	private LinearLayout header;
	private LinearLayout mTitleLayout;
	private TextView tv_city;
	/**
	 * Set in initData; setBannerData and the area-button clicks use it to build views and start
	 * activities.
	 */
	static Context context;
	private static LinearLayout lilyt_praise;//区域列表
	/**
	 * Sent as DL2 in the request, passed to every tab fragment, and replaced by the city chosen in
	 * the dialog.
	 */
	public static String city = "深圳市";//获取默认城市区域
	/**
	 * Written by onPageSelected with the index of the page just selected.
	 */
	public static int preSelect = 0;
	/**
	 * True only while the app bar's vertical offset is 0, as set by onOffsetChanged.
	 */
	public static boolean isAppBarOpen = true;
	private AppBarLayout appBarLayout;
	private LinearLayout lilyt_search;
	static HorizontalScrollView hsv;
	ImageView iv_map;
	static TypedArray colors;
	ImageButton imgbtn_left, imgbtn_right;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nav_jd, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControls(view);
		initData();
		// Shows cached data at once, before any network reply arrives.
		mHandler.sendEmptyMessage(3);
		// The first network load waits 2000 ms; onActivityCreated has already started the spinner
		// by then.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}, 2000);
	}

	/**
	 * 自定义的Handler
	 */
	String key = "";
	/**
	 * Set to an error text when getjsonData fails to parse.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Shared reply text: the loader thread and the cache reader write it, and message 1 parses
	 * whatever it holds when that message is handled.
	 */
	String result = "";
	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment; that lets
	 * the loader thread hand its results to the UI.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0://刷新失败

					//更新完后调用该方法结束刷新

					swipeToLoadLayout.setRefreshing(false);
					break;

				case 1:// 解析并显示数据
					// A reply that arrives after the fragment has left its activity is not shown,
					// since setdata needs its child fragment manager.
					if (getActivity() == null) {
						break;
					}
					getjsonData(result);

					setdata();
					break;

				case 2:// 保存json
					// The bundle carries its own copy of the raw reply under "recommendlist", so a
					// later change to result does not affect what is saved.
					Bundle recommendbundle = msg.getData();
					String recommendlist = recommendbundle.getString("recommendlist");
					savaData(recommendlist);
					break;

				case 3:// 加载本地
					// Lines are joined without line breaks; savaData writes the cache with print
					// and adds no newline.
					StringBuffer sb = new StringBuffer();
					String filePath = Statics.SD_DIR_DATA + "recommendlist" + ".txt";
					File file = new File(filePath);
					if (file.exists()) {
						try {
							BufferedReader br = new BufferedReader(new FileReader(file));
							String line = "";
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							br.close();
							result = sb.toString();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// If the file is empty, result keeps its earlier value, and if decryption
						// throws, nothing is shown.
						if (result != null && !"".equals(result)) {
							try {
								result = MD5Util.decryptAES(result);
								// Goes back through this same handler, so parsing and display
								// follow the path a network reply takes.
								mHandler.sendEmptyMessage(1);// 初始化各种列表控件
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	private void initData() {
		context = getContext();
		city = "深圳市";
		// Empty lists rather than null, so setBannerData and setdata can run before any reply has
		// filled them.
		mCityList = new ArrayList<>();
		mTitleList = new ArrayList<>();
		mBannerList = new ArrayList<>();
		mCategoryEntityList = new ArrayList<>();
		// Unset until this instance's setdata builds the adapter over it, as clearData expects.
		mFragmentList = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Posted so the spinner starts once the layout is attached; it ends through message 0 or
		// setdata.
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Returns to the first tab before reloading.
		viewPager.setCurrentItem(0);
		load();
	}

	/**
	 * 保存json到本地
	 */
	protected void savaData(String recommendlist) {
		// 加密后保存json
		try {
			// If encryption throws, the unencrypted reply is written instead.
			recommendlist = MD5Util.encryptAES(recommendlist);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String filePath = Statics.SD_DIR_DATA + "recommendlist" + ".txt";
		File file = new File(filePath);
		// The directory tree is created before the stream is opened, since FileOutputStream cannot
		// create missing parent directories.
		if (!FileUtils.isFileExists(Statics.SD_DIR_DATA))
			FileUtils.createDirMul(Statics.SD_DIR_DATA);

		PrintStream out = null;
		try {
			// FileOutputStream truncates the file, so each save replaces the previous cache.
			out = new PrintStream(new FileOutputStream(file));
			out.print(recommendlist.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 设置数据
	 */
	private void setdata() {
		// Makes one SpeedDialFragment per FOODLABELLIST entry, with its index, the city and its
		// LIKENAME as "key".
		mFragmentList = new ArrayList<>();
		setBannerData();

		// 创建标题
		if (mTitleList != null && mTitleList.size() > 0)
			mTitleList.clear();
		for (int i = 0; i < mCategoryEntityList.size(); i++) {
			mTitleList.add(mCategoryEntityList.get(i).CLASSNAME);
			Fragment fragment = new SpeedDialFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("id", i);
			bundle.putString("city", city);
			bundle.putString("key", mCategoryEntityList.get(i).LIKENAME);// 专题
			fragment.setArguments(bundle);
			mFragmentList.add(fragment);
		}
		// 添加标签
		for (int i = 0; i < mTitleList.size(); i++) {
			tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(mTitleList.get(i)));
		}
		// getChildFragmentManager needs an attached fragment, which is why message 1 checks
		// getActivity first.
		adapter = new TabFragmentAdapter(getChildFragmentManager(), mTitleList, mFragmentList);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		tab_FindFragment_title.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。

		// With no categories the spinner is stopped here.
		if (mTitleList.size() == 0) {
			swipeToLoadLayout.setRefreshing(false);
		}
	}

	/**用于设置Banner参数**/
	public static void setBannerData() {
		int width = Constant.SCREEN_WIDTH;
		// Example: width 1080 gives 1080 * 330 / 750 = 475 px after integer division.
		int height = width * 330 / 750;// 图片宽高比例为750:330
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		mViewPager.setLayoutParams(params);
		mViewPager.setData("recommend", mBannerList);

		// 区域列表
		lilyt_praise.removeAllViews();
		// Area button i takes its text colour from entry i of color_array.
		colors = context.getResources().obtainTypedArray(R.array.color_array);
		for (int i = 0; i < mCityList.size(); i++) {
			int w;
			if (Tools.getScreenWidth(context) > 720) {
			}
			// Four square buttons share the width left after 100 dp and 80 px, which equals the 10
			// px left and right margins of four buttons; for example, 1080 px at density 3 gives
			// (1080 - (300 + 80)) / 4 = 175 px.
			w = (Tools.getScreenWidth(context) - (Tools.dp2px(context, 100) + 80)) / 4;
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w, w);
			TextView tv_count = new TextView(context);
			tv_count.setBackgroundResource(R.drawable.area);
			tv_count.setGravity(Gravity.CENTER);
			tv_count.setTextSize(12);
			tv_count.setTextColor(colors.getColor(i, 0));
			tv_count.setText(mCityList.get(i).CLASSNAME);
			tv_count.setPadding(2, 2, 2, 2);
			params2.setMargins(10, 0, 10, 0);
			tv_count.setLayoutParams(params2);
			lilyt_praise.addView(tv_count);

			// The click reads mCityList at click time, so index j refers to whichever list is
			// current then.
			final int j = i;
			tv_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("AREA", mCityList.get(j).LIKENAME);
					intent.putExtra("KEY", "");
					intent.putExtra("SHOPID", "");
					intent.setClass(context, RecommendListActivity.class);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 *	控件初始化
	 */
	private void initControls(View view) {
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);

		appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
		appBarLayout.addOnOffsetChangedListener(this);

		tab_FindFragment_title = (TabLayout) view.findViewById(R.id.recommend_tablayout);
		viewPager = (ViewPager) view.findViewById(R.id.recommend_viewpager);
		viewPager.setOnPageChangeListener(onPageChange);
		// Scrollable mode lets any number of category tabs fit.
		tab_FindFragment_title.setTabMode(TabLayout.MODE_SCROLLABLE);

		lilyt_praise = (LinearLayout) view.findViewById(R.id.lilyt_praiselist);
		lilyt_praise.setGravity(Gravity.CENTER);

		mViewPager = (MyViewPager) view.findViewById(R.id.viewpager);
		hsv = (HorizontalScrollView) view.findViewById(R.id.recommend_scrollview);

		lilyt_search = (LinearLayout) view.findViewById(R.id.recommend_search_lilyt);
		lilyt_search.setOnClickListener(this);
		tv_city = (TextView) view.findViewById(R.id.recommend_city);
		tv_city.setOnClickListener(this);
		iv_map = (ImageView) view.findViewById(R.id.recommend_food_map);
		iv_map.setOnClickListener(this);
		imgbtn_left = (ImageButton) view.findViewById(R.id.recommend_address_left);
		imgbtn_right = (ImageButton) view.findViewById(R.id.recommend_address_right);
		imgbtn_left.setOnClickListener(this);
		imgbtn_right.setOnClickListener(this);
	}

	/**
	 * Dispatches on the identity of the clicked view.
	 */
	public void onClick(View v) {
		if (v == lilyt_search) {
			Intent intent = new Intent();
			intent.setClass(getContext(), SearchActivity.class);
			startActivity(intent);
		} else if (v == iv_map) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "main");
			intent.putExtra("title", "美食地图");
			intent.setClass(getContext(), FoodMapActivity.class);
			startActivity(intent);
		} else if (v == tv_city) {
			CheckCityDialog checkCityDialog = new CheckCityDialog(getContext(), checkCityDialogOnClick, city);
			checkCityDialog.show();
		} else if (v == imgbtn_left) {
			// Scrolls the area row by one visible width (screen width minus 100 dp): the left
			// button scrolls toward the end of the row, the right button toward the start.
			int w = Tools.getScreenWidth(context) - Tools.dp2px(context, 100);
			hsv.smoothScrollBy(w, 0);
		} else if (v == imgbtn_right) {
			int w = Tools.getScreenWidth(context) - Tools.dp2px(context, 100);
			hsv.smoothScrollBy(-w, 0);
		}
	}

	private DialogOnClickInterface checkCityDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			// Clears the old city's views before reloading, then shows the spinner until the reply
			// arrives.
			city = result;
			tv_city.setText(city);
			clearData();
			load();
			swipeToLoadLayout.setRefreshing(true);
		}
	};

	/**
	 * AppBarLayout OffsetChanged Listener
	 **/
	@Override
	public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
		// An offset of 0 means the app bar is fully expanded, and only then is pull-to-refresh
		// enabled.
		if (verticalOffset == 0) {
			swipeToLoadLayout.setRefreshEnabled(true);
			isAppBarOpen = true;
		} else {
			swipeToLoadLayout.setRefreshEnabled(false);
			isAppBarOpen = false;
		}
	}

	/**OnPageChangeListener**/
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			preSelect = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**用于清除数据**/
	protected void clearData() {
		// Emptying the banner list and rerunning setBannerData leaves the banner pager with no
		// items.
		if (mBannerList != null) {
			mBannerList.clear();
			setBannerData();
		}
		lilyt_praise.removeAllViews();
		// mFragmentList is non-null only after setdata has built adapter (initData resets it to
		// null), so adapter is set whenever this branch runs.
		if (mFragmentList != null) {
			mFragmentList.clear();
			adapter.notifyDataSetChanged();
			viewPager.removeAllViews();
		}
	}

	/**
	 * 获取数据
	 */
	private void load() {
		System.out.println("NavJDFragment获取数据");
		// Network work runs off the main thread, and every outcome is sent back to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the logged-in account's USERID, otherwise the "uid" preference, otherwise
				// an empty string.
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null)
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				else
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");

				String type = "DsRaidersList";

				StringBuffer content = new StringBuffer();
				// Only DL2 (city), UID and K change between requests; K carries key, which this
				// class leaves empty.
				content.append("<DL0></DL0>");
				content.append("<DL1></DL1>");
				content.append("<DL2>" + city + "</DL2>");
				content.append("<DL3></DL3>");
				content.append("<DL4></DL4>");
				content.append("<ZT>1</ZT>");
				content.append("<LB>2</LB>");
				content.append("<UID>" + uid + "</UID>");
				content.append("<PID>0</PID>");
				content.append("<K>" + key + "</K>");
				content.append("<P1>1</P1>");
				content.append("<SY></SY>");
				content.append("<JJ></JJ>");
				content.append("<ZD></ZD>");
				content.append("<TYPE></TYPE>");
				content.append("<SHOPID></SHOPID>");
				content.append("<CHAINED></CHAINED>");
				// Writes the shared field from this thread; message 1 later reads it on the main
				// thread.
				result = WebServiceHelper.Xml(type, content.toString());

				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);

						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// Message 1 is queued before message 2 on the same handler, so display
						// happens before the save.
						if ("0".equals(RETURNVALUE)) {
							mHandler.sendEmptyMessage(1);// 初始化各种列表控件

							Message msg = mHandler.obtainMessage();
							msg.what = 2;// 保存json
							Bundle bundle = new Bundle();
							bundle.putCharSequence("recommendlist", result);
							msg.setData(bundle);
							msg.sendToTarget();
						} else {
							// The screen and the cache are left as they were; only the spinner
							// stops.
							mHandler.sendEmptyMessage(0);// 刷新失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);// 刷新失败
					}
				} else {
					mHandler.sendEmptyMessage(0);// 刷新失败
				}
			}
		}).start();
	}

	/**
	 * 获取json
	 */
	protected void getjsonData(String result) {
		// Each list is replaced with a new one only when RETURNVALUE is "0"; otherwise all lists
		// keep their earlier contents.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);

				Gson gson = new Gson();
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					mBannerList = new ArrayList<>();
					// JSONObject.get throws when BANNER is missing, so a reply without it clears
					// the banners, keeps the old city and category lists, and sends message 0;
					// setdata still runs afterwards.
					if (object.get("BANNER") != null && !"".equals(object.get("BANNER").toString())) {
						JSONArray array = object.getJSONArray("BANNER");
						BannerItem bannerInfo = new BannerItem();
						for (int i = 0; i < array.length(); i++) {
							// Gson maps each array element onto a BannerItem.
							bannerInfo = gson.fromJson(array.get(i).toString(), BannerItem.class);
							mBannerList.add(bannerInfo);
						}
					}
					// 城市列表
					mCityList = new ArrayList<>();
					mCityList.clear();
					// CITYLIST and FOODLABELLIST are optional; when one is absent, its list stays
					// empty.
					if (object.has("CITYLIST")) {
						JSONArray categoryArray = object.getJSONArray("CITYLIST");
						CategoryEntity mEntity = new CategoryEntity();
						for (int i = 0; i < categoryArray.length(); i++) {
							mEntity = gson.fromJson(categoryArray.get(i).toString(), CategoryEntity.class);
							mCityList.add(mEntity);
						}
					}
					// 分类列表
					mCategoryEntityList = new ArrayList<>();
					mCategoryEntityList.clear();
					if (object.has("FOODLABELLIST")) {
						JSONArray categoryArray = object.getJSONArray("FOODLABELLIST");
						CategoryEntity mEntity = new CategoryEntity();
						for (int i = 0; i < categoryArray.length(); i++) {
							mEntity = gson.fromJson(categoryArray.get(i).toString(), CategoryEntity.class);
							mCategoryEntityList.add(mEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Sets the error text and stops the spinner through message 0.
				RETURNMESSAGE = "数据异常，请重试";
				mHandler.sendEmptyMessage(0);
			}
		}
	}
}
