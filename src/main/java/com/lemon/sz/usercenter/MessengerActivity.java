/*
 * Shows the user's messages: a strip of three tabs backed by a ViewPager of MessengerFregment
 * pages, plus a pull-to-refresh list of messages fetched from the "DsMessageList" web service.
 * Network calls run on plain background threads that write shared fields (result, RETURNMESSAGE
 * and the red-packet fields), then post a code from 0 to 4 to mHandler, which updates views on the
 * main thread. Tapping a message opens a detail screen chosen by the message's CATEGORY, or
 * fetches red-packet details and shows a RedPacketsDialog. initWidget must bind the list, footer
 * and loading panel before any load runs, because the handler and load() use them.
 */
package com.lemon.sz.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.MessengerAdapter;
import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.QuestionDetailsActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.MessengerEntity;
import com.lemon.sz.entity.ReommendCategoryEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.panicbuying.OrderDeatilsActivity;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RedPacketsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessengerActivity extends FragmentActivity implements ILoadMoreInterface, View.OnClickListener {

	ImageView iv_back, iv_loading;
	TextView tv_title, tv_loadingtips;
	/**
	 * Raw JSON response from the last list request, written by the getData thread before it posts
	 * message 1 and parsed on the main thread in handler case 1.
	 */
	String result = "";
	/**
	 * Text shown by handler case 4; worker threads set it before posting.
	 */
	String RETURNMESSAGE = "";
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	Context mContext;
	MessengerAdapter adapter;
	private AnimationDrawable animationDrawable;
	LinearLayout lilyt_loading;

	private LinearLayout mTitleLayout;
	private HorizontalScrollView mScrollView;
	private ImageView mCursorImageView;
	private ViewPager mViewPager;

	private List<String> mTitleList;
	private List<Fragment> mFragmentList;
	private List<ReommendCategoryEntity> category_list;
	private TextView[] mTextViews;
	/**
	 * Width in pixels of the tab cursor, computed in addcategory and used by currentItem to place
	 * it.
	 */
	private int bmpW;
	private int width;
	private TabFragmentAdapter fragmentadapter;

	String CATEGORY = "";
	String MESSAGEREPLYCOUNT = "";
	String MESSAGEPRAISECOUNT = "";
	String MESSAGESYSTEMCOUNT = "";
	/**
	 * In the more-than-six-tabs mode, the cursor's pixel x position taken from the selected tab.
	 */
	private float x;
	private int pageid;
	private boolean isHeaderRefresh;
	private int titleWidth;
	/**
	 * Sent to the service as P1; after each successful load it becomes the item count plus one, so
	 * after 20 items the next request asks from 21.
	 */
	private int pageNo = 1;
	private boolean isFirst = true;
	/**
	 * Guard against overlapping list requests: load() clears it before starting a thread, and
	 * handler cases 0 and 1 set it back.
	 */
	private boolean isGetData = true;

	private List<MessengerEntity> mMessengerEntityList;

	/**
	 * Cursor position of the previous animation, kept so the next TranslateAnimation starts from
	 * it; an index in the six-or-fewer mode, pixels otherwise.
	 */
	private float preX = 0;
	private int preSelect = 0;
	/**
	 * Horizontal margin in pixels on each side of the cursor within its tab; initData sets 50 and
	 * addcategory lowers it to 30 on screens 720 px wide or less.
	 */
	private int offset = 0;

	/**
	 * Tab selected at start, derived from the CATEGORY extra in initData.
	 */
	private int page_positon = 0;
	String MESSAGETYPE = "";
	String status = "";
	String POINTS = "";
	String id = "";
	String GREETING = "";
	String title = "";
	String CONTENT = "";
	String url = "";
	/**
	 * Index in mMessengerEntityList of the last tapped message; handler case 2 uses it to mark
	 * that row read.
	 */
	private int pisotion = 0;

	/**
	 * Created by a field initializer on the main thread with the no-argument constructor, so
	 * messages from worker threads are handled on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Request finished with no items or with an error: the guard is released, the panel
			// can be tapped again, and the empty-content picture appears only when the first page
			// is empty. Otherwise the footer goes to state 3.
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				if (pageNo == 1 && mMessengerEntityList.size() == 0) {
					startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}
				break;

			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// getJsonData runs here on the main thread, so the list is only changed on the
				// thread the adapter reads from.
				getJsonData(result);
				if (pageNo == 1 && adapter == null) {
					adapter = new MessengerAdapter(getApplicationContext(), mMessengerEntityList);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Example: if the list now holds 7 entries, pageNo becomes 8, which is below 10,
				// so the footer is set to state 3.
				pageNo = mMessengerEntityList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			case 2:
				// After returning from a detail screen, the tapped entry gets READ "1"; removing
				// it and adding it back at the same index keeps the list order.
				MessengerEntity redpacketsentity = new MessengerEntity();
				redpacketsentity = mMessengerEntityList.get(pisotion);
				redpacketsentity.READ = "1";
				mMessengerEntityList.remove(pisotion);
				mMessengerEntityList.add(pisotion, redpacketsentity);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Shows the red-packet details that the putData thread stored in fields before
				// posting this code.
				RedPacketsDialog redpacketsdialog = new RedPacketsDialog(mContext, status, GREETING, CONTENT, url, id, CATEGORY, POINTS);
				redpacketsdialog.show();
				break;
			case 4:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			}
		}
	};

	/**
	 * Builds the tab strip and pager from the categories that initData sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects a window feature request once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messenger);
		initData();
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		mScrollView = (HorizontalScrollView) findViewById(R.id.home_title_scrollview);
		mTitleLayout = (LinearLayout) findViewById(R.id.home_title_layout);
		mCursorImageView = (ImageView) findViewById(R.id.home_cursor);
		mViewPager = (ViewPager) findViewById(R.id.circlechild_viewpager);
		mViewPager.setOnPageChangeListener(onPageChange);
		mViewPager.setCurrentItem(0);
		// initData always fills three categories, so addcategory runs on every creation.
		if (category_list != null) {
			if (category_list.size() > 0) {
				addcategory();
			}
		}

	}

	/**
	 * Reads the unread counts and starting category from the launching intent and resets paging
	 * state. It also builds the three fixed categories with ids 1, 2 and 3 that the tabs and
	 * fragments use.
	 */
	public void initData() {
		CATEGORY = getIntent().getStringExtra("CATEGORY");
		MESSAGEREPLYCOUNT = getIntent().getStringExtra("MESSAGEREPLYCOUNT");
		MESSAGEPRAISECOUNT = getIntent().getStringExtra("MESSAGEPRAISECOUNT");
		MESSAGESYSTEMCOUNT = getIntent().getStringExtra("MESSAGESYSTEMCOUNT");
		// "1", "2" and "3" select pages 0, 1 and 2; a null or any other value leaves page_positon
		// at its default of 0.
		if ("1".equals(CATEGORY)) {
			page_positon = 0;
		} else if ("2".equals(CATEGORY)) {
			page_positon = 1;
		} else if ("3".equals(CATEGORY)) {
			page_positon = 2;
		}

		pageNo = 1;
		mMessengerEntityList = new ArrayList<MessengerEntity>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		mContext = getApplicationContext();
		mTitleList = new ArrayList<String>();
		mFragmentList = new ArrayList<Fragment>();
		offset = 50;
		category_list = new ArrayList<ReommendCategoryEntity>();
		String[] title = {"评论", "点赞", "系统"};
		int id[] = {1, 2, 3};
		for (int i = 0; i < title.length; i++) {
			ReommendCategoryEntity entity = new ReommendCategoryEntity();
			entity.categoryName = title[i];
			entity.id = id[i];
			category_list.add(entity);
		}
	}

	/**
	 * Binds the list screen: loading panel, title, a pull-to-refresh list with a footer view,
	 * refresh and last-item listeners, and item taps. It ends by starting the first load.
	 */
	public void initWidget() {
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.messenger));

		mListView = (PullToRefreshListView) findViewById(R.id.messenger_list);

		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// Added as a non-selectable footer, so it never produces item clicks.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);

		PullToRefreshUtil.initPullToRefresh(mContext, mListView, PullToRefreshBase.Mode.PULL_FROM_START, this);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only pull-from-start mode is set, so an active refresh here means a header pull;
				// the other branch continues paging.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Treats row 0 as the list's header row: a tap at position 3 maps to entry 2,
				// while position 0 stays 0.
				pisotion = position;
				if (position >= 1) {
					pisotion = position - 1;
				}
				String CATEGORY = mMessengerEntityList.get(pisotion).CATEGORY;
				String id = mMessengerEntityList.get(pisotion).PID;
				// putData() sends this field as the PID
				MessengerActivity.this.id = id;
				Intent intent = new Intent();
				// Each branch that opens a screen uses request code 1, so returning from any of
				// them reaches onActivityResult and marks the entry read.
				if ("1".equals(CATEGORY)) {
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("id", id);
					intent.putExtra("CATEGORY", CATEGORY);
					intent.setClass(mContext, CircleDetailsActivity.class);
					startActivityForResult(intent, 1);

				} else if ("2".equals(CATEGORY)) {// 推荐
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("id", id);
					intent.setClass(mContext, RecommendDetailsActivity.class);
					startActivityForResult(intent, 1);

				} else if ("3".equals(CATEGORY)) {
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("id", id);
					intent.putExtra("CATEGORY", CATEGORY);
					intent.setClass(mContext, CircleDetailsActivity.class);
					startActivityForResult(intent, 1);
				} else if ("4".equals(CATEGORY)) {// 专题
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("id", id);
					intent.setClass(mContext, TopicActivity.class);
					startActivityForResult(intent, 1);
				} else if ("5".equals(CATEGORY)) {// 抢购
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("SERVICEID", id);
					intent.putExtra("SERVICENAME", mMessengerEntityList.get(pisotion).TITLE);
					intent.setClass(mContext, PanicBuyingDetailsActivity.class);
					startActivityForResult(intent, 1);
				} else if ("6".equals(CATEGORY)) {// 订单
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("ORDERID", id);
					intent.setClass(mContext, OrderDeatilsActivity.class);
					startActivityForResult(intent, 1);
				} else if ("7".equals(CATEGORY)) {// 红包
					// Red-packet categories 7, 8 and 9 open no screen; putData fetches the details
					// and handler case 3 shows the dialog.
					putData();
				} else if ("8".equals(CATEGORY)) {// 红包
					putData();
				} else if ("9".equals(CATEGORY)) {// 红包
					putData();
				} else if ("10".equals(CATEGORY)) {
					// nothing to open for this category
				} else if ("11".equals(CATEGORY)) {// 问答
					intent.putExtra("comefrom", "messenger");
					intent.putExtra("id", id);
					intent.setClass(mContext, QuestionDetailsActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		isFirstLoad();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks the entry read for request code 1 whatever the result code is.
		if (requestCode == 1) {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Creates one MessengerFregment per category, passing its index and category id. It adds a tab
	 * TextView for each, using the index as its view id so onClick can map a tap to a page. It
	 * then sizes the cursor and attaches the pager adapter.
	 */
	private void addcategory() {
		mTextViews = new TextView[category_list.size()];
		for (int i = 0; i < category_list.size(); i++) {
			ReommendCategoryEntity entity = category_list.get(i);
			MessengerFregment childFragment = new MessengerFregment();
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", i);
			bundle.putInt("category_id", entity.id);
			childFragment.setArguments(bundle);
			mFragmentList.add(childFragment);
			mTitleList.add(entity.categoryName);
			TextView tv = new TextView(mContext);
			tv.setText(entity.categoryName);
			tv.setTextSize(18);
			if (i == 0) {
				tv.setTextSize(18);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.white));
				// A badge is shown only when the count is present and is not "", "0" or the text
				// "null".
				if (MESSAGEREPLYCOUNT != null && !"".equals(MESSAGEREPLYCOUNT) && !"0".equals(MESSAGEREPLYCOUNT) && !"null".equals(MESSAGEREPLYCOUNT)) {
					Drawable paise = getResources().getDrawable(R.drawable.circle_deep_orange);
					paise.setBounds(0, 0, paise.getMinimumWidth(), paise.getMinimumHeight());
					tv.setCompoundDrawables(null, null, paise, null);
				} else {
					tv.setCompoundDrawables(null, null, null, null);
				}
			} else {
				if (1 == i) {// 点赞
					if (MESSAGEPRAISECOUNT != null && !"".equals(MESSAGEPRAISECOUNT) && !"0".equals(MESSAGEPRAISECOUNT) && !"null".equals(MESSAGEPRAISECOUNT)) {
						Drawable paise = getResources().getDrawable(R.drawable.circle_deep_orange);
						paise.setBounds(0, 0, paise.getMinimumWidth(), paise.getMinimumHeight());
						tv.setCompoundDrawables(null, null, paise, null);
					} else {
						tv.setCompoundDrawables(null, null, null, null);
					}
				} else if (2 == i) {
					if (MESSAGESYSTEMCOUNT != null && !"".equals(MESSAGESYSTEMCOUNT) && !"0".equals(MESSAGESYSTEMCOUNT) && !"null".equals(MESSAGESYSTEMCOUNT)) {
						Drawable paise = getResources().getDrawable(R.drawable.circle_deep_orange);
						paise.setBounds(0, 0, paise.getMinimumWidth(), paise.getMinimumHeight());
						tv.setCompoundDrawables(null, null, paise, null);
					} else {
						tv.setCompoundDrawables(null, null, null, null);
					}
				}
				tv.setTextSize(14);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.alpha_white_70));
			}
			tv.setPadding(15, 15, 15, 15);
			tv.setId(i);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);
			// With six or fewer tabs, a wide screen of 1080 px gives each of 3 tabs (1080 - 600) /
			// 3 = 160 px; a 720 px screen gives (720 - 300) / 3 = 140 px.
			if (category_list.size() <= 6) {
				if (Constant.SCREEN_WIDTH > 720) {
					tv.setWidth((Constant.SCREEN_WIDTH - 600) / category_list.size());
				} else {
					tv.setWidth((Constant.SCREEN_WIDTH - 300) / category_list.size());
				}
			} else {
				tv.setWidth(Constant.SCREEN_WIDTH / category_list.size());
			}
			mTextViews[i] = tv;
			mTitleLayout.addView(tv);
		}
		// With 3 tabs on a 1080 px screen the cursor is 160 - 2 × 50 = 60 px wide; on 720 px it is
		// 140 - 2 × 30 = 80 px.
		if (mFragmentList.size() > 0) {
			if (mFragmentList.size() > 6) {
				bmpW = (Constant.SCREEN_WIDTH - 600) / mFragmentList.size(); // 获取图片宽度
			} else {
				if (Constant.SCREEN_WIDTH > 720) {
					bmpW = (Constant.SCREEN_WIDTH - 600) / mFragmentList.size() - offset * 2;
				} else {
					offset = 30;
					bmpW = (Constant.SCREEN_WIDTH - 300) / mFragmentList.size() - offset * 2;
				}
			}
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(bmpW, getResources().getDimensionPixelSize(R.dimen.dp_1));
			mCursorImageView.setLayoutParams(ll);
			// Moves the cursor under the starting tab before the pager is shown on that page.
			currentItem(page_positon);
			fragmentadapter = new TabFragmentAdapter(getSupportFragmentManager(), mTitleList, mFragmentList);
			mViewPager.setAdapter(fragmentadapter);
			mViewPager.setCurrentItem(page_positon);
		}
	}

	/**
	 * Highlights the tab at index by moving the cursor, restyling every tab to 14 and 70% white,
	 * then making the chosen one 18 and white. It also clears that tab's badge.
	 */
	@SuppressLint("NewApi")
	private void setSelectColor(int index) {
		if (mFragmentList.size() > 6) {
			x = mTextViews[index].getX();
			titleWidth = mTextViews[index].getWidth();
			if (titleWidth > bmpW) {
				x = x + (float) ((titleWidth - bmpW) / 2);
			}
			currentItem(x);
		} else {
			currentItem(index);
		}
		for (int i = 0; i < mTextViews.length; i++) {
			mTextViews[i].setTextSize(14);
			mTextViews[i].setTextColor(getResources().getColor(com.photoselector.R.color.alpha_white_70));
		}
		mTextViews[index].setTextSize(18);
		mTextViews[index].setTextColor(getResources().getColor(com.photoselector.R.color.white));
		mTextViews[index].setCompoundDrawables(null, null, null, null);
		// Tab 0's badge is cleared on every selection as well, whatever the index.
		mTextViews[0].setCompoundDrawables(null, null, null, null);

	}

	/**
	 * Animates the cursor from its previous position to x over 300 ms.
	 */
	private void currentItem(float x) {
		Animation animation = null;
		if (mFragmentList.size() > 6) {
			animation = new TranslateAnimation(preX, x, 0, 0);
		} else {
			// Target is (bmpW + 2 × offset) × index + offset: with bmpW 60 and offset 50, tab 1
			// gives 160 + 50 = 210, which centres the 60 px cursor in the tab spanning 160 to 320.
			animation = new TranslateAnimation(bmpW * preX + offset, (bmpW + offset * 2) * x + offset, 0, 0);
		}
		// Keeps the cursor drawn at the end position after the animation, since only the animation
		// moves it.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorImageView.startAnimation(animation);
		preX = x;
	}

	@Override
	public void onClick(View v) {
		// Returns result code 1 with tag "fresh" to the caller, the same as the hardware back key.
		if (v == iv_back) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {
			// Retry only when connected; setting isFirst lets isFirstLoad start again. The panel
			// is disabled while a request runs, so it gets no clicks then.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		} else if (v instanceof TextView) {
			mViewPager.setCurrentItem(v.getId());
			setSelectColor(v.getId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = true;
		// Only the first back press, with no repeat, finishes the screen and returns true; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	/**
	 * Shows the loading panel in one of three states: a looping loading animation, a looping
	 * no-network animation, or a still no-content picture.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {// 加载数据
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {// 没有网络
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Relies on animationDrawable having been set by an earlier "getdata" call.
			animationDrawable.stop(); // 先停止
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {// 没有数据
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * Always resets pageNo to 1 but loads only while isFirst is set, so repeated calls do not
	 * refetch.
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
	 * Does nothing while a request is in flight. Offline, it shows the no-network panel and leaves
	 * the guard set, so a later pull or retry can try again.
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

	/**
	 * Pull-down refresh: restarts at page 1 and forces the guard open so the request runs even if
	 * one is pending. The next successful parse replaces the list.
	 */
	@Override
	public void loadHeader() {
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}

	/**
	 * Fetches one page on a new thread. A non-empty ITEMLIST with RETURNVALUE "0" posts code 1; an
	 * empty list, a failure code, a missing key or an unparsable body posts code 0.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prefers the uid stored in shared preferences and falls back to the account's
				// USERID only when no preferences object exists.
				String uid = "";
				String type = "DsMessageList";
				SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
				if (mSharedPreferencesUtils != null) {
					uid = mSharedPreferencesUtils.getString("uid", "");
				} else {
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					}
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<READ></READ>");
				content.append("<P1>" + pageNo + "</P1>");
				// result is assigned before either message is posted, so handler case 1 reads the
				// response for this request.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							String list = object.get("ITEMLIST").toString();
							if (list != null && !"".equals(list)) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						} else {
							RETURNMESSAGE = "获取数据失败!";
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
	 * Parses the response into MessengerEntity objects with Gson and appends them. Failure paths
	 * post code 0 from within the handler.
	 */
	protected void getJsonData(String result) {
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					String list = object.get("ITEMLIST").toString();
					if (list != null && !"".equals(list)) {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						// The old list is cleared only once new items are in hand, so a failed
						// refresh keeps the current rows.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mMessengerEntityList.clear();
						}
						MessengerEntity mMessengerEntity;
						mMessengerEntity = new MessengerEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							mMessengerEntity = gson.fromJson(jsonArray.get(i).toString(), MessengerEntity.class);
							mMessengerEntityList.add(mMessengerEntity);
						}
					}
				} else {
					RETURNMESSAGE = "获取数据失败!";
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

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
		// Keeps the tab strip in step with swipes. It highlights the page's tab and scrolls the
		// strip by that tab's width: forward only from page 4 on, backward on any move left.
		@Override
		public void onPageSelected(int position) {
			setSelectColor(position);
			width = mTextViews[position].getWidth();
			if (position > preSelect) {
				if (position >= 4)
					mScrollView.scrollBy(width, 0);
			} else if (position < preSelect) {
				mScrollView.scrollBy(-width, 0);
			}
			preSelect = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 获取红包详情数据
	 * */
	private void putData() {
		// Requests red-packet details for the tapped entry's id on a new thread. It posts code 3
		// with the dialog fields on success, and code 4 with a message otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String uid = "";
				// Unlike getData, the account's USERID is tried first and shared preferences
				// second.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String type = "GetRedpacketsRecordInfo";
				StringBuffer content = new StringBuffer();
				content.append("<PID>" + id + "</PID>");
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							status = object.getString("TYPE");
							POINTS = object.getString("POINTS");
							// Overwrites id and CATEGORY with the values from the response, which
							// the dialog then receives.
							id = object.getString("ID");
							url = object.getString("URL");
							GREETING = object.getString("GREETING");
							CATEGORY = object.getString("CATEGORY");
							CONTENT = object.getString("CONTENT");
							mHandler.sendEmptyMessage(3);
						} else {
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常";
						mHandler.sendEmptyMessage(4);
					}
				} else {
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();

	}
}
