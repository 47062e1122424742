/*
 * Shows a paged list of topics under a grid of hot topics, both fetched from one web-service call.
 * initWidget builds the list with its header grid and footer, then starts the first load. Pulls,
 * reaching the last row and taps on the retry page all go through load, which uses isGetData so
 * only one request runs at a time. getData queries on a background thread, parses the JSON into
 * two lists and hands them to mHandler, which fills the shared mHotTopicList and mTopicList,
 * creates or refreshes the adapters and advances pageNo; initData must have created those lists
 * before any result arrives.
 */
package com.lemon.sz.circle;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.TopicAdapter;
import com.lemon.sz.adapter.TopicGridViewAdapter;
import com.lemon.sz.entity.TopicEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MyGridView;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadHeader and loadFooter are the ILoadMoreInterface callbacks; this instance is also handed to
 * PullToRefreshUtil.
 */
public class TopicListActivity extends BaseActivity implements
		ILoadMoreInterface {

	ImageView iv_back, iv_right;
	TextView tv_title, tv_right;

	LinearLayout lilyt_head_gv, lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	PullToRefreshListView list;

	private AnimationDrawable animationDrawable; // 动画 gif 图片类
	private boolean isFirst = true; // 创建时第一次加载时，为true
	private boolean isGetData = true; // 是否可以加载数据，为避免下拉刷新和上拉加载同时调用，导致重复加载网络数据
	private XListViewFooter mFooterView; // 自定义的底部显示上拉加载的控件
	private int pageNo = 1; // 请求的起始位置，下拉刷新时为1，加载成功后为已加载的总条数加1
	private boolean isHeaderRefresh; // 是否是下拉

	List<TopicEntity> mHotTopicList, mTopicList;
	View head;
	MyGridView gv_head;
	TopicGridViewAdapter adapter2;
	TopicAdapter adapter;

	boolean[] loadRecode = new boolean[2]; // 0号位记录首次载入
	int category_id = 5;

	@Override
	public void initData() {
		pageNo = 1;
		isFirst = true;
		isHeaderRefresh = false;
		mTopicList = new ArrayList<TopicEntity>();
		mHotTopicList = new ArrayList<TopicEntity>();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.topiclist);

		// 正在加载页面的布局
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		// The loading page doubles as a retry button; load disables it while a request runs and
		// mHandler re-enables it.
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		// 标题栏
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.topic));

		// 初始化列表控件
		list = (PullToRefreshListView) findViewById(R.id.topiclist_list);
		// 添加头布局
		head = LayoutInflater.from(mContext).inflate(
				R.layout.topiclist_head, null, false);
		lilyt_head_gv = (LinearLayout) head
				.findViewById(R.id.topiclist_head_lilyt);
		gv_head = (MyGridView) head.findViewById(R.id.topiclist_head_gv);
		list.getRefreshableView().addHeaderView(head, null, false);
		// 添加页脚
		mFooterView = new XListViewFooter(mContext);
		// The footer starts in state 2; mHandler moves it to state 3 when a later page fails or
		// the rows held total fewer than ten.
		mFooterView.setState(2);
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		// 设置下拉刷新样式
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		// 下拉刷新事件
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh in progress is treated as a pull from the top and restarts at page 1;
				// otherwise the next page is requested.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end asks for the next page; load ignores this while another request
				// is running.
				loadFooter();
			}
		});
		isFirstLoad();
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == lilyt_loading) {
			// Retries only when connected; isFirst is reset so isFirstLoad runs again from page 1
			// with the loading animation.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * 开始动画 启动加载数据的GIF,提示文字，更换数据的GIF，提示文字，没有内容的图片, 点击重试的GIF,提示文字
	 * 
	 * @param action
	 *            设置图片及动画 getdata、no_internet、no_content
	 */
	private void startAnima(String action) {
		// The no_internet branch stops the drawable started by an earlier getdata call, so getdata
		// must have run first; isFirstLoad does this on the first load.
		if ("getdata".equals(action)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			// 加载正在加载数据的GIF动画
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(action)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// 加载点击重试的GIF动画
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(action)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			// 显示为空显示的图片
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/** 是否是首次加载,若是，则加载数据 */
	public void isFirstLoad() {
		if (isFirst) {
			isFirst = false;
			pageNo = 1;
			// Records false, since isFirst was cleared just above.
			loadRecode[0] = isFirst;
			startAnima("getdata");
			load();
		}
	}

	private void load() {
		// isGetData is the request lock: cleared here before the thread starts and set back only
		// in mHandler, so header, footer and retry calls made meanwhile do nothing.
		if (isGetData) {
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				// Offline: shows the retry page and ends any pull animation; the lock stays free
				// so a later call can try again.
				startAnima("no_internet");
				list.onRefreshComplete();
			}
		}
	}

	@Override
	public void loadHeader() {
		if (!isGetData) {
			return;
		}
		// Page 1 with isHeaderRefresh set makes postResult clear both lists before adding the
		// fresh rows.
		pageNo = 1;
		isHeaderRefresh = true;
		// A header refresh only starts when no other request is running.
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}

	/** 获取数据 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user id comes from the logged-in account, else the stored uid, else an empty
				// string.
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo
							.getInstance()
							.getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "DsCirCleList";
				StringBuffer content = new StringBuffer();
				content.append("<DL0></DL0>");
				content.append("<DL1></DL1>");
				content.append("<DL2></DL2>");
				content.append("<DL3></DL3>");
				content.append("<DL4></DL4>");
				content.append("<STATUS>1</STATUS>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PID>0</PID>");
				content.append("<KEYS></KEYS>");
				// P1 carries pageNo, which after a success is the number of rows held plus one.
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<LONGITUDE>" + Constant.Longitude + "</LONGITUDE>");
				content.append("<LATiTUDE>" + Constant.Latitude + "</LATiTUDE>");
				content.append("<CATEGORY>" + category_id + "</CATEGORY>");

				// A null or empty response is handled like a failure, via message 0.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						
						// Only RETURNVALUE 0 counts as success; any other value sends message 0.
						if ("0".equals(RETURNVALUE)) {// 返回成功
							// Rows are collected here and applied to the lists on the UI thread.
							final List<TopicEntity> hot = new ArrayList<TopicEntity>();
							// JSONObject.get throws JSONException for a missing key, so a response
							// without HOTLIST or ITEMLIST lands in the catch and reports failure.
							final List<TopicEntity> items = new ArrayList<TopicEntity>();
							// 加载热门圈子
							if (object.get("HOTLIST") != null
									&& !"".equals(object.get("HOTLIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("HOTLIST");
								TopicEntity mTopicEntity = new TopicEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mTopicEntity = gson.fromJson(jsonArray
											.get(i).toString(),
											TopicEntity.class);
									hot.add(mTopicEntity);
								}
							}
							// 加载圈子列表
							if (object.get("ITEMLIST") != null
									&& !"".equals(object.get("ITEMLIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST");
								TopicEntity mTopicEntity = new TopicEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mTopicEntity = gson.fromJson(jsonArray
											.get(i).toString(),
											TopicEntity.class);
									items.add(mTopicEntity);
								}
							} else {
								// An empty ITEMLIST still delivers the hot rows but with message
								// 0, so on page 1 the empty page shows only if the hot list is
								// empty too.
								postResult(hot, items, 0);
								return;
							}
							postResult(hot, items, 1);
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
	 * Runs on mHandler's thread, so the lists and adapters are only touched there; handleMessage
	 * is called directly in the same runnable, so the views update right after the lists change.
	 */
	private void postResult(final List<TopicEntity> hot,
			final List<TopicEntity> items, final int what) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// If the refresh request failed through message 0 this flag stays set, so the next
				// successful result still clears the lists first.
				if (isHeaderRefresh) {// 是下拉刷新，需要先清空
					isHeaderRefresh = false;
					mTopicList.clear();
					mHotTopicList.clear();
				}
				mHotTopicList.addAll(hot);
				mTopicList.addAll(items);
				mHandler.handleMessage(mHandler.obtainMessage(what));
			}
		});
	}

	String RETURNMESSAGE = "";
	String comefrom = "";
	;
	String tag = "";
	String id = "";
	String CATEGORY = "0";
	String OperateType = "";
	String title = null;
	String imageurl = null;
	String weburl = null;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 获取数据失败或者是没有数据
				// Both cases free the lock and re-enable retry before deciding what to show.
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				//断言该Handler是出自上拉加载，还是下拉刷新
				if (pageNo == 1) {// 首页，若没有内容，显示空页面
					// The empty page is shown only when both lists are empty.
					if (mHotTopicList.size() == 0 && mTopicList.size() == 0) {
						startAnima("no_content");
					} else {
						lilyt_loading.setVisibility(View.GONE);
					}
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:// 获取数据成功
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				// Adapters are built once on page 1 and wrap the same list objects, so later
				// results only need notifyDataSetChanged.
				if (pageNo == 1 && adapter2 == null) {
					// 热门话题
					adapter2 = new TopicGridViewAdapter(mContext, mHotTopicList);
					gv_head.setAdapter(adapter2);
				} else {
					adapter2.notifyDataSetChanged();
				}
				if (mHotTopicList.size() == 0) {
					lilyt_head_gv.setVisibility(View.GONE);
				} else {
					lilyt_head_gv.setVisibility(View.VISIBLE);
				}
				// 帖子列表
				if (pageNo == 1 && adapter == null) {
					adapter = new TopicAdapter(mContext, mTopicList);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Counts hot rows as well as topics. Example: 2 hot and 5 topics give pageNo 8,
				// below 10, so the footer goes to state 3; 3 hot and 6 topics give 10 and leave it
				// unchanged.
				pageNo = mHotTopicList.size() + mTopicList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			}
		}
	};
}
