/*
 * Shows a pull-to-refresh list of recommendation entries filtered by the AREA, KEY and SHOPID
 * intent extras, fetched page by page from a web service. initData reads the extras, and
 * initWidget wires up the list and calls isFirstLoad, which starts the loading animation and calls
 * load(). load() checks isGetData and connectivity, then getData runs the request on a background
 * thread. The worker parses the JSON reply into RecommendEntity objects and posts them to mHandler
 * as message 1, or posts message 0 on any failure. On the UI thread, the handler merges the items,
 * updates the adapter and footer, and re-enables loading.
 */
package com.lemon.sz.recommend;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListActivity extends BaseActivity implements
		ILoadMoreInterface {

	/**
	 * Set by the worker thread when the service returns a null or empty reply.
	 */
	String RETURNMESSAGE = "";
	String comefrom = "";
	String title = "";
	String KEY = "";
	String AREA = "";
	String SHOPID = "";
	TextView  tv_title;
	ImageView iv_back;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	/**
	 * Selects the adapter when message 1 arrives: 0 shows mRecommendList through RecommendAdapter,
	 * and any other value builds a new CircleAdapter.
	 */
	private int pageid;
	private PullToRefreshListView mListView;
	private View v;
	private XListViewFooter mFooterView;
	/**
	 * Sent as P1 in each request. It is reset to 1 on a first load or header refresh, and after
	 * each success it becomes the list size plus one.
	 */
	private int pageNo = 1;
	private List<RecommendEntity> mRecommendList;
	private List<CircleEntity> mCircleList;
	RecommendAdapter adapter;
	CircleAdapter adapter2;
	List<HashMap<String,List<TagInfoModel>>> tagInfosList;
	List<HashMap<String,List<CommentsEntity>>> mCommentsList;
	List<HashMap<String,List<PraiseEntity>>> mPraiseList;

	/**
	 * isFirst lets isFirstLoad fire only once until the retry click sets it again. isHeaderRefresh
	 * makes message 1 clear the list before appending. isGetData is false while a request is in
	 * flight, so load() skips overlapping requests.
	 */
	private boolean isFirst = true;
	private boolean isHeaderRefresh;
	private boolean isGetData = true;

	/**
	 * Created on the main thread as a field initializer, so messages posted by the worker thread
	 * run on the UI thread. Case 0 reports failure and case 1 delivers parsed items.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// A failed first page with nothing in the list shows the no-content panel; a
				// failed later page only changes the footer state.
				if (pageNo == 1) {
					if (mRecommendList.size() == 0) {
						startAnima("no_content");
					}
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:// 数据加载完成

				// The instanceof check means a message 1 without a list still resets the loading
				// flags and refreshes the adapter.
				if (msg.obj instanceof List) {
					@SuppressWarnings("unchecked")
					List<RecommendEntity> newItems = (List<RecommendEntity>) msg.obj;
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						mRecommendList.clear();
					}
					mRecommendList.addAll(newItems);
				}
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();

				if(pageid == 0 ){
					// The adapter is created once, for the first page. Later pages and header
					// refreshes reuse it and only notify it, because the list object itself is
					// kept.
					if (pageNo == 1 && adapter == null) {
						adapter = new RecommendAdapter(mContext,mRecommendList);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}else{
					adapter2 = new CircleAdapter(mContext,"mycollect",mCircleList,tagInfosList,mCommentsList,mPraiseList,mHandler);
					mListView.setAdapter(adapter2);
				}

				// For example, 20 loaded items give pageNo 21 and the footer stays; 5 items give
				// 6, which is below 20, so the footer is hidden.
				pageNo =  mRecommendList.size() + 1;
				
				if (pageNo < 20) {
					mFooterView.hide();
				}

				break;
			}
		}
	};

	@Override
	public void initData() {
		// A missing extra yields null, and the title logic then takes the KEY branch, because only
		// an empty KEY selects AREA.
		AREA =  getIntent().getStringExtra("AREA");
		KEY =  getIntent().getStringExtra("KEY");
		SHOPID =  getIntent().getStringExtra("SHOPID");
		System.out.println("KEY="+KEY+" SHOPID="+SHOPID);
		// Must run before initWidget, which reads KEY and AREA for the title and triggers the
		// first load that appends to mRecommendList.
		pageNo = 1;
		mRecommendList = new ArrayList<RecommendEntity>();
		isFirst = true;
		isHeaderRefresh = false;

	}

	@Override
	public void initWidget() {
		setContentView(R.layout.recommendlist);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(!"".equals(KEY)){
			tv_title.setText(KEY);
		}else{
			tv_title.setText(AREA);
		}
		
		
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		mListView = (PullToRefreshListView) findViewById(R.id.recommend_list);
		mFooterView = new XListViewFooter(mContext);
		// State 2 is the footer's loading state, and load() sets it again before each request.
		mFooterView.setState(2);
		// Passing false makes the footer row non-selectable.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);

		PullToRefreshUtil.initPullToRefresh(mContext, mListView,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh in progress is a pull from the top; any other callback is
						// treated as a request for the next page.
						if (refreshView.isRefreshing()) {
							loadHeader();
						} else {
							loadFooter();
						}
					}
				});

		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row asks for the next page; load() ignores this while
						// a request is pending.
						loadFooter();
					}
				});

		mListView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				Intent intent = new Intent();
				// The one-row offset skips the header the pull-to-refresh list places before the
				// data, so position 1 maps to index 0.
				intent.putExtra("id", mRecommendList.get(position-1).ID);
				intent.setClass(mContext, RecommendDetailsActivity.class);
				startActivity(intent);
			}
		});

		isFirstLoad();

	}

	@Override
	public void widgetOnClick(View v) {

		Intent intent = new Intent();

		if (v == iv_back) {
			RecommendListActivity.this.finish();
		} else if (v == lilyt_loading) {

			// Retry runs only when online. Setting both flags makes isFirstLoad run again and
			// makes the result replace the list. The panel is disabled while a request runs, so
			// clicks then do nothing.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isHeaderRefresh = true;
				isFirstLoad();
			}

		}

	}

	/**
	 * 开始动画加载
	 */
	@SuppressWarnings("deprecation")
	private void startAnima(String type) {
		// type chooses between the looping loading animation, the looping no-internet animation
		// and a static no-content image.
		if ("getdata".equals(type)) {// 获取数据加载动画
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading
					.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

		} else if ("no_internet".equals(type)) {// 无网络动画
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Assumes the getdata branch has already assigned animationDrawable, which isFirstLoad
			// guarantees before load() can reach this case.
			animationDrawable.stop();
			iv_loading
					.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

		} else if ("no_content".equals(type)) {// 无内容提示
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}

	}

	/**
	 * 第一次加载数据
	 */
	public void isFirstLoad() {
		// pageNo resets even when isFirst is false; the request itself is skipped in that case.
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	/**
	 * 加载中转
	 */
	private void load() {
		// Skips the call entirely while a request is pending. When offline, it shows the
		// no-internet panel and leaves isGetData true, so a later call can retry.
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
		// Paging is reset only when no request is pending; otherwise the pending request
		// completes the refresh.
		if (isGetData) {
			pageNo = 1;
			isHeaderRefresh = true;
		}
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}

	/**
	 * Each call starts a new thread. The thread reads pageNo, KEY, AREA and SHOPID when it runs,
	 * not when it is started.
	 */
	private void getData() {
		new Thread(new Runnable() {

			public void run() {

				String type = "DsRaidersList";
				StringBuffer content = new StringBuffer();
				// The tags are always sent in this order. Only DL2 (the current city), DL3, K, P1
				// and SHOPID carry values; the rest are fixed or empty.
				content.append("<DL0></DL0>");
				content.append("<DL1></DL1>");
				content.append("<DL2>" + NavJDFragment.city + "</DL2>");
				content.append("<DL3>"
								+ AREA
								+ "</DL3>");
				content.append("<DL4></DL4>");
				content.append("<ZT>1</ZT>");
				content.append("<LB>2</LB>");
				content.append("<UID></UID>");
				content.append("<PID>" + 0 + "</PID>");
				content.append("<K>" + KEY + "</K>");
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<SY></SY>");
				content.append("<JJ></JJ>");
				content.append("<ZD></ZD>");
				content.append("<TYPE></TYPE>");
				content.append("<SHOPID>" + SHOPID + "</SHOPID>");
				content.append("<CHAINED></CHAINED>");

				String result = WebServiceHelper.Xml(type, content.toString());

				// A null or empty reply takes the failure path, message 0.
				if (null == result || "".equals(result)) {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);//数据初始化异常
				} else {
					JSONObject object;
					String RETURNVALUE;
					try {
						object = new JSONObject(result);
						RETURNVALUE = object.get("RETURNVALUE").toString();
						// Only RETURNVALUE "0" is parsed. Any other value, and a missing key (get
						// throws JSONException), ends in message 0.
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							String LIST = object.get("LIST").toString();
							// An empty LIST is treated as failure. If LIST is not an array,
							// getJSONArray throws a JSONException, which is handled below.
							if (LIST == null || "".equals(LIST)) {
								mHandler.sendEmptyMessage(0);//数据初始化异常
							} else {
								JSONArray jsonArray = object.getJSONArray("LIST");
								// Items are collected here and handed to the UI thread, which
								// updates the list.
								List<RecommendEntity> newItems = new ArrayList<RecommendEntity>();
								RecommendEntity mMyCommentsEntity = new RecommendEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each element is turned back into a JSON string so that Gson
									// can map it onto RecommendEntity.
									mMyCommentsEntity = gson.fromJson(jsonArray
											.get(i).toString(), RecommendEntity.class);
									newItems.add(mMyCommentsEntity);
								}
								// An empty array still posts message 1 with an empty list, which
								// clears the list on a header refresh.
								mHandler.obtainMessage(1, newItems).sendToTarget();
							}

						} else {
							mHandler.sendEmptyMessage(0);//数据初始化异常
						}

					} catch (JSONException e) {
						// Covers malformed JSON and missing keys. The handler is always notified,
						// so isGetData is reset and loading can resume.
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);//数据初始化异常
					}
				}

			}
		}).start();
	}
	
}
