/*
 * Shows the user's collections as a tab strip of two fixed categories, each backed by its own
 * fragment in a ViewPager, with an underline cursor that slides to the selected tab. It also holds
 * a pull-to-refresh list path. load() starts getData() on a worker thread, which builds an XML
 * request chosen by the comefrom extra, calls WebServiceHelper.Xml, parses the JSON reply into
 * mRecommendList and posts message 0 (failure or empty) or 1 (success) to mHandler, which updates
 * views on the main thread. isGetData, pageNo and isHeaderRefresh are shared between that thread
 * and the UI callbacks. The list views exist only after initWidget() binds them, so that must run
 * before load().
 */
package com.lemon.sz.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.ReommendCategoryEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的收藏页面
 * */
public class MyCollectActivity extends FragmentActivity implements ILoadMoreInterface,
		View.OnClickListener {

	ImageView iv_back, iv_loading;
	/**
	 * Set to an error text when the service returns nothing.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Intent extra that picks the request type and title: "mycollect" or "category" lead to a
	 * request, and any other value leaves the request type empty.
	 */
	String comefrom = "";
	String title = "";
	/**
	 * Search key sent as the K element of the category request; only read from the intent when
	 * comefrom is category, banner or push.
	 */
	String kEY = "";
	private PullToRefreshListView mListView;
	RecommendAdapter adapter;
	TextView tv_title, tv_loadingtips;
	Context mContext;
	/**
	 * Page number sent as P1. A value of 1 means the first page or a refresh, and after a
	 * successful load the handler sets it from the list size.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad show the loading animation and load only once, until the retry click sets
	 * it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * True while no request is in flight. load() clears it before starting the worker, and both
	 * handler cases set it back.
	 */
	private boolean isGetData = true;

	private AnimationDrawable animationDrawable;
	private List<RecommendEntity> mRecommendList;
	LinearLayout lilyt_loading;

	private XListViewFooter mFooterView;
	/**
	 * Tells the worker thread to clear mRecommendList before adding results, so a pull-down
	 * replaces the list instead of appending to it.
	 */
	private boolean isHeaderRefresh;

	private View v;

	private LinearLayout mTitleLayout;
	private HorizontalScrollView mScrollView;

	private ImageView mCursorImageView;
	private ViewPager mViewPager;

	private TextView[] mTextViews;

	private List<Fragment> mFragmentList;

	private List<String> mTitleList;

	private TabFragmentAdapter fragmentadapter;

	/**
	 * Cursor width in pixels, computed in addcategory from the screen width and the tab count.
	 */
	private int bmpW;
	private int titleWidth;

	private float x;
	private static final String ARG_POSITION = "position";
	private int mPosition;

	private List<ReommendCategoryEntity> category_list;

	private int width;

	/**
	 * Where the previous cursor animation ended. It is a tab index when there are at most six
	 * tabs, and a pixel x when there are more.
	 */
	private float preX = 0;

	/**
	 * Last selected page, compared with the new one to pick the scroll direction of the title
	 * strip.
	 */
	private int preSelect = 0;

	/**
	 * Margin in pixels left on each side of the cursor inside a tab slot: 50, or 30 on screens 720
	 * px wide or narrower.
	 */
	private int offset = 0;
	private int page_positon = 0;

	private int pageid;
	private int pisotion = 0;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there even
	 * though getData posts from a worker thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure or empty result: re-enable loading and retry, then show the no-content page
			// only if the first page left the list empty.
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				if (pageNo == 1) {
					if (mRecommendList.size() == 0) {
						startAnima("no_content");
					}
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// The adapter is created once, on the first successful first page; later results
				// only notify it.
				if (pageNo == 1 && adapter == null) {
					adapter = new RecommendAdapter(mContext, mRecommendList);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// For example, 7 entries make pageNo 8, which is below 10, so the footer is set to
				// state 3.
				pageNo = mRecommendList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messenger);
		// Runs before the views are looked up so that category_list already holds its two entries
		// when checked below.
		initData();
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		mScrollView = (HorizontalScrollView) findViewById(R.id.home_title_scrollview);
		mTitleLayout = (LinearLayout) findViewById(R.id.home_title_layout);
		mCursorImageView = (ImageView) findViewById(R.id.home_cursor);
		mViewPager = (ViewPager) findViewById(R.id.circlechild_viewpager);
		mViewPager.setOnPageChangeListener(onPageChange);
		// 默认选中第一个
		mViewPager.setCurrentItem(0);
		if (category_list != null && category_list.size() > 0) {
			addcategory();
		}
	}

	public void initData() {

		// May be null if the extra is absent; every comparison puts the literal first, so a null
		// value only matches no branch.
		comefrom = getIntent().getStringExtra("comefrom");

		if (!"mycollect".equals(comefrom)) {
			if ("category".equals(comefrom)
					|| "banner".equals(comefrom)
					|| "push".equals(comefrom)) {
				kEY = getIntent().getStringExtra("LIKENAME");
				title = getIntent().getStringExtra("title");
			}
		}
		pageNo = 1;
		mRecommendList = new ArrayList<RecommendEntity>();

		isFirst = true;
		isHeaderRefresh = false;
		mContext = getApplicationContext();

		mTitleList = new ArrayList<String>();
		mFragmentList = new ArrayList<Fragment>();
		offset = 50;
		category_list = new ArrayList<ReommendCategoryEntity>();
		// Builds the two fixed tabs: index 0 has id 1, and index 1 has id 2.
		for (int i = 0; i < 2; i++) {
			ReommendCategoryEntity reommendCategoryEntity = new ReommendCategoryEntity();
			if (i == 0) {
				reommendCategoryEntity.categoryName = "推荐";
				reommendCategoryEntity.id = 1;
			} else if (i == 1) {
				reommendCategoryEntity.categoryName = "圈子";
				reommendCategoryEntity.id = 2;
			}
			category_list.add(reommendCategoryEntity);
		}
	}

	public void initWidget() {
		// Replaces the layout set in onCreate and binds the loading page, list and footer views
		// that load, startAnima and the handler use.
		setContentView(R.layout.collenctionfregment);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if ("mycollect".equals(comefrom)) {
			tv_title.setText("我的收藏");
		} else if ("category".equals(comefrom)) {
			tv_title.setText(title);
		}
		mListView = (PullToRefreshListView) findViewById(R.id.collenctionfregment_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// The footer is added as a non-selectable row and shows load-more states through setState.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, mListView,
				Mode.PULL_FROM_START, this);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 调用下拉刷新
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}

			}
		});
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 调用上拉刷新
				loadFooter();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				// The position includes the header row that the pull-to-refresh list puts first,
				// so position - 1 indexes mRecommendList.
				intent.putExtra("id", mRecommendList.get(position - 1).ID);
				intent.setClass(mContext,
						RecommendDetailsActivity.class);
				startActivity(intent);
			}
		});
		isFirstLoad();
	}

	/**
	 * Creates one fragment per category, passing its index and id in a Bundle, plus a title
	 * TextView whose view id is its index, so onClick can map a tab back to a page.
	 */
	private void addcategory() {
		mTextViews = new TextView[category_list.size()];
		for (int i = 0; i < category_list.size(); i++) {
			// 新建一个Fragment来展示ViewPager item的内容，并传递参数
			final ReommendCategoryEntity entity = category_list.get(i);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", i);
			bundle.putInt("category_id",entity.id);
			if (i == 0) {
				MyCollectRecommendFregment childFragment = new MyCollectRecommendFregment();
				childFragment.setArguments(bundle);
				mFragmentList.add(childFragment);
			} else if (i == 1) {
				MyCollectCircleFregment myCollectCircleFregment = new MyCollectCircleFregment();
				myCollectCircleFregment.setArguments(bundle);
				mFragmentList.add(myCollectCircleFregment);
			}
			mTitleList.add(entity.categoryName);
			TextView tv = new TextView(mContext);
			tv.setText(entity.categoryName);
			tv.setTextSize(16);
			if (i == 0) {
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.white));
			} else {
				tv.setTextSize(12);
				tv.setTextColor(getResources()
						.getColor(com.photoselector.R.color.alpha_white_70));
			}
			tv.setPadding(15, 15, 15, 15);
			tv.setId(i);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);
			// With at most six tabs on a 1080 px screen each title is (1080 - 600) / 2 = 240 px
			// wide; on 720 px or narrower screens each title is 120 px.
			if (category_list.size() <= 6) {
				if (Constant.SCREEN_WIDTH > 720) {
					tv.setWidth((Constant.SCREEN_WIDTH - 600)
							/ category_list.size() );
				} else {
					tv.setWidth(120);
				}
			} else {
				tv.setWidth(Constant.SCREEN_WIDTH / category_list.size());
			}
			mTextViews[i] = tv;
			mTitleLayout.addView(tv);
		}
		// Continuing the 1080 px example, the cursor is 240 - 2 * 50 = 140 px wide, centred in its
		// 240 px slot.
		if (mFragmentList.size() > 0) {
			if (mFragmentList.size() > 6) {
				bmpW = (Constant.SCREEN_WIDTH - 600)
						/ mFragmentList.size() ;
			} else {
				// On screens wider than 720 px the cursor follows the title width. Otherwise
				// offset drops to 30 and the cursor is 120 px wide.
				if (Constant.SCREEN_WIDTH > 720) {
					bmpW = (Constant.SCREEN_WIDTH - 600)
							/ mFragmentList.size() - offset * 2;
				} else {
					offset = 30;
					bmpW = 120;
				}
			}
			LayoutParams cursorparams = new LayoutParams(bmpW,
					getResources().getDimensionPixelSize(R.dimen.dp_1));
			mCursorImageView.setLayoutParams(cursorparams);

			// Places the cursor under the starting tab before the adapter is attached.
			currentItem(page_positon);

			fragmentadapter = new TabFragmentAdapter(getSupportFragmentManager(),
					mTitleList, mFragmentList);
			mViewPager.setAdapter(fragmentadapter);

			mViewPager.setCurrentItem(page_positon);
		}
	}

	/*
	 * 滑动监听事件
	 */
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			/** 选中变色 */
			setSelectColor(position);

			// Moving forward only scrolls the strip from the fifth tab on, while moving back
			// always scrolls one title width left.
			width = mTextViews[position].getWidth();
			if (position > preSelect) {
				if (position >= 4) {
					mScrollView.scrollBy(width, 0);
				}
			} else if (position < preSelect) {
				mScrollView.scrollBy(-width, 0);
			}
			preSelect = position;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/***
	 * 颜色设置
	 * */
	@SuppressLint("NewApi")
	private void setSelectColor(int index) {
		// With more than six tabs the cursor goes to the title's pixel x, centred when the title
		// is wider; a 200 px title with a 150 px cursor adds 25.
		if (mFragmentList.size() > 6) {
			x = mTextViews[index].getX();
			titleWidth = mTextViews[index].getWidth();
			if (titleWidth > bmpW) {
				x += (titleWidth - bmpW) / 2;
			}
			currentItem(x);
		} else {
			currentItem(index);
		}
		// All titles are reset to the small dimmed style first, so only the selected one stays
		// large and white.
		for (int i = 0; i < mTextViews.length; i++) {
			mTextViews[i].setTextSize(12);
			mTextViews[i].setTextColor(getResources().getColor(
					com.photoselector.R.color.alpha_white_70));
		}
		mTextViews[index].setTextSize(16);
		mTextViews[index].setTextColor(getResources()
				.getColor(com.photoselector.R.color.white));

		mTextViews[index].setCompoundDrawables(null, null, null, null);
		mTextViews[0].setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 游标位移
	 * 
	 * @param x
	 */
	private void currentItem(float x) {
		// Moves the cursor from preX to x. With at most six tabs, x is a tab index turned into
		// pixels: moving to tab 1 with bmpW 140 and offset 50 ends at 240 * 1 + 50 = 290.
		Animation animation;
		if (mFragmentList.size() > 6) {
			animation = new TranslateAnimation(preX, x, 0, 0);
		} else {
			animation = new TranslateAnimation(bmpW * preX + offset, (bmpW
					+ offset * 2)
					* x + offset, 0, 0);
		}

		// A TranslateAnimation does not move the view itself, so fill-after keeps the cursor drawn
		// at the end position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorImageView.startAnimation(animation);
		preX = x;
	}

	@Override
	public void onClick(View v) {
		// Back returns result code 1 with tag "fresh" to the caller before closing.
		if (v == iv_back) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {
			// The retry only runs when a connection exists; it sets isFirst so isFirstLoad starts
			// again.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		} else if (v instanceof TextView) {
			mViewPager.setCurrentItem(v.getId());
			setSelectColor(v.getId());
		}
	}

	/**
	 * Switches the loading page between three modes: "getdata" starts the looping loading
	 * animation, "no_internet" swaps in the no-network animation, and "no_content" shows a static
	 * image.
	 */
	private void startAnima(String type) {

		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif); // 动画
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false); // 设置是否只动画一次
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Stops the animation started by the "getdata" mode, so this branch expects that mode
			// to have run first.
			animationDrawable.stop();
			iv_loading
					.setBackgroundResource(R.anim.loading_no_internet_gif); // 动画
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false); // 设置是否只动画一次
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading
					.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * Always resets pageNo to 1, but only shows the loading page and starts a request while
	 * isFirst is set.
	 */
	public void isFirstLoad() {
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	/**
	 * Does nothing while a request is in flight. Without a connection it shows the no-internet
	 * page and leaves isGetData true, so a later call can retry.
	 */
	private void load() {
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		// 下拉刷新
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		// 上拉加载更多
		load();
	}

	/**
	 * Runs the network call off the main thread and reports back only through mHandler, because
	 * views may only be touched on the main thread.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "";
				StringBuffer content = new StringBuffer();
				if ("mycollect".equals(comefrom)) {

					type = "DsFavoriteList";

					String uid;
					// Uses the in-memory account when present; otherwise it falls back to the
					// stored uid, or an empty string.
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID
								+ "";
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil()
								.getString("uid", "");
					}
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<CATEGORY>0</CATEGORY>");
					content.append("<P1>" + pageNo + "</P1>");
				} else if ("category".equals(comefrom)) {

					type = "DsRaidersList";

					content.append("<DL0></DL0>");
					content.append("<DL1></DL1>");
					content.append("<DL2></DL2>");
					content.append("<DL3></DL3>");
					content.append("<DL4></DL4>");
					content.append("<ZT>1</ZT>");
					content.append("<LB>2</LB>");
					content.append("<UID></UID>");
					content.append("<PID>0</PID>");
					content.append("<K>" + kEY + "</K>");
					content.append("<P1>" + pageNo + "</P1>");
					content.append("<SY></SY>");
					content.append("<JJ></JJ>");
					content.append("<ZD></ZD>");
					content.append("<TYPE></TYPE>");
				}

				// A blocking call; a null or empty reply is treated as failure.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// A RETURNVALUE of "0" means success; any other value posts message 0.
					String RETURNVALUE = object.get("RETURNVALUE").toString();
					if ("0".equals(RETURNVALUE)) {

						Gson gson = new Gson();
						String obj = "";
						if ("mycollect".equals(comefrom)) {
							obj = "ITEMLIST";
						} else if ("category".equals(comefrom)) {
							obj = "LIST";
						}
						// The array key depends on the request: ITEMLIST for collections, LIST for
						// categories.
						String list = object.get(obj).toString();
						if (null == list || "".equals(list)) {
							mHandler.sendEmptyMessage(0);
							return;
						}

						JSONArray jsonArray = object.getJSONArray(obj);

						// Clearing happens on this thread just before the new items are added, so
						// the list the adapter shows changes off the main thread before message 1
						// is posted.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mRecommendList.clear();
						}
						RecommendEntity mMyCommentsEntity = new RecommendEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							mMyCommentsEntity = gson.fromJson(jsonArray.get(i)
									.toString(), RecommendEntity.class);
							mRecommendList.add(mMyCommentsEntity);
						}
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
}
