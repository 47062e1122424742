/*
 * Lists entries for the current user in a pull-to-refresh list, fetched page by page from a web
 * service. onCreateView resets state through initData and calls isFirstLoad, which shows the
 * loading page and calls load. Pulling the list and reaching the last row also reach load, through
 * loadHeader and loadFooter. load starts getData on a worker thread only while isGetData is true.
 * getData posts to mHandler either what 1 with the parsed items or what 0 for any failure. The
 * handler runs on the main thread, merges the items into mRecommendList, updates the adapter and
 * footer, and sets isGetData back to true.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.util.GlobalInfo;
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

public class MyCollectRecommendFregment extends BaseFragment implements ILoadMoreInterface {
	private static final String ARG_POSITION = "position";
	ImageView iv_back;
	TextView tv_title;
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	private View v;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	RecommendAdapter adapter;
	private List<RecommendEntity> mRecommendList;
	private List<CircleEntity> mCircleList;
	CircleAdapter adapter2;
	String RETURNMESSAGE = "";
	String comefrom = "";
	String title = "";
	String kEY = "";
	/**
	 * Value sent as P1 in each request. initData, isFirstLoad and loadHeader reset it to 1, and
	 * after a successful response the handler sets it to one more than the number of items held.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad start a load only once. isFirstLoad clears it, and initData or a tap on the
	 * loading page sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * Set by loadHeader and cleared only by the handler's success branch, which also empties the
	 * list. After a failed response it stays set until a later success.
	 */
	private boolean isHeaderRefresh;
	/**
	 * Allows one request in flight at a time: load clears it before starting getData, and both
	 * handler branches set it back. initData does not reset it.
	 */
	private boolean isGetData = true;
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	/**
	 * Read from the arguments under "pageid". Values 0 and 1 pick the request type in getData, and
	 * 0 picks the adapter in the handler.
	 */
	private int pageid;

	private int mPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initData();
		// The inflated view is kept in the view field, so a later onCreateView reuses the widgets
		// and listeners set up here and only resets state through initData.
		if (view == null) {
			view = inflater.inflate(R.layout.collenctionfregment, container, false);
			lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);

			mListView = (PullToRefreshListView) view.findViewById(R.id.collenctionfregment_list);
			mFooterView = new XListViewFooter(mContext);

			// The footer is put in state 2 here and again by load, and in state 3 by the handler
			// once it stops expecting more items.
			mFooterView.setState(2);
			mListView.getRefreshableView().addFooterView(mFooterView, null, false);

			PullToRefreshUtil.initPullToRefresh(mContext, mListView, Mode.PULL_FROM_START, this);
			mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// One listener serves both directions: while the header is refreshing it
					// reloads from the first page, otherwise it asks for the next page.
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
					loadFooter();
				}
			});
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent();
					// The click position is shifted down by one to index mRecommendList, which
					// assumes one row above the data rows.
					intent.putExtra("id", mRecommendList.get(position - 1).ID);
					intent.setClass(mContext, RecommendDetailsActivity.class);
					startActivity(intent);

				}
			});
		}
		isFirstLoad();
		return view;
	}

	public void initData() {
		// The fragment must have arguments set; a missing "pageid" key reads as 0.
		pageid = this.getArguments().getInt("pageid");
		pageNo = 1;
		// A new list replaces the old one and adapter is set to null. The next first-page response
		// therefore builds a fresh adapter over this list instead of notifying one bound to the
		// discarded list.
		mRecommendList = new ArrayList<RecommendEntity>();
		adapter = null;
		isFirst = true;
		isHeaderRefresh = false;
	}

	@Override
	public void wigdetOnClick(View v) {
		Intent intent = new Intent();
		// Only taps on the loading page act. With a connection they force a fresh first-page load;
		// offline they do nothing.
		if (v != iv_back && v == lilyt_loading) {

			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}

		}

	}

	/**
	 * Switches the loading page between three looks: a looping animation for "getdata", a looping
	 * no-connection animation for "no_internet", and a still empty-state image for "no_content".
	 * The "no_internet" branch stops the current animation first, so animationDrawable must
	 * already have been set by an earlier "getdata" call.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * pageNo is reset even when isFirst is already false; in that case nothing is loaded.
	 */
	public void isFirstLoad() {
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	private void load() {

		// A call made while a request is in flight is dropped, not queued. Offline, the gate stays
		// open and the no-connection page is shown, so a tap can retry.
		if (isGetData) {
			mFooterView.setState(2);

			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				// Disabling the loading page blocks retry taps until the handler enables it again.
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				startAnima("no_internet");
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// what 0 covers an error, an empty ITEMLIST string and a non-zero RETURNVALUE alike.
			// On the first page with an empty list it shows the empty state; on later pages it
			// only moves the footer to state 3.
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
				// A header refresh replaces the list instead of appending to it.
				if (isHeaderRefresh) {
					isHeaderRefresh = false;
					mRecommendList.clear();
				}
				mRecommendList.addAll((List<RecommendEntity>) msg.obj);
				if (pageid == 0) {
					// For pageid 0 the adapter is created once over mRecommendList. Later
					// responses only notify it, because it holds the same list object.
					if (pageNo == 1 && adapter == null) {
						adapter = new RecommendAdapter(mContext, mRecommendList);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any other pageid builds a new CircleAdapter on every response, from the
					// circle, tag, comment and praise lists rather than from mRecommendList.
					adapter2 = new CircleAdapter(mContext, "mycollect", mCircleList, tagInfosList, mCommentsList,
							mPraiseList, mHandler);
					mListView.setAdapter(adapter2);

				}
				// pageNo becomes the item count plus one. For example, 4 items give pageNo 5,
				// which is below 10, so the footer goes to state 3. 25 items give 26, and the
				// footer stays in the state 2 set by load.
				pageNo = mRecommendList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void loadHeader() {
		// A pull refresh does not start while an earlier request is still marked in flight; the
		// handler closes the refresh indicator when that request completes.
		if (!isGetData) {
			return;
		}
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();

	}

	private void getData() {
		// The request runs off the main thread. The items are parsed here and added to the list by
		// the handler, so the adapter sees the new items only after the message arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request body is a run of XML elements: USERID and P1 for both types, plus
				// CATEGORY 0 for pageid 0. Any other pageid sends an empty type and an empty body.
				StringBuffer content = new StringBuffer();
				String type = "";
				if (pageid == 0) {
					type = "DsFavoriteList";

					String uid = "";
					// The user id comes from the in-memory account when there is one, otherwise
					// from the "uid" preference, with an empty string as the default.
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
					}

					content.append("<USERID>" + uid + "</USERID>");
					content.append("<CATEGORY>0</CATEGORY>");
					// pageNo is read on this worker thread, with whatever value it holds when run
					// executes.
					content.append("<P1>" + pageNo + "</P1>");
				} else if (pageid == 1) {
					type = "DsCircleFavorite";
					String uid = "";
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
					}

					content.append("<USERID>" + uid + "</USERID>");
					content.append("<P1>" + pageNo + "</P1>");
				}
				String result = WebServiceHelper.Xml(type, content.toString());
				// A null or empty reply posts what 0. Inside the try, a missing key, a non-array
				// ITEMLIST or bad JSON throws and also ends as what 0.
				if (result != null && !"".equals(result)) {

					try {
						JSONObject obj = new JSONObject(result);
						String RETURNVALUE = obj.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {

							Gson mGson = new Gson();

							String itemlist = obj.get("ITEMLIST").toString();
							// The ITEMLIST text is only checked for emptiness. getJSONArray then
							// throws if it is not an array, and the catch turns that into what 0.
							if (itemlist != null && !"".equals(itemlist)) {
								JSONArray array = obj.getJSONArray("ITEMLIST");

								List<RecommendEntity> items = new ArrayList<RecommendEntity>();
								RecommendEntity mMyCommentsEntity = new RecommendEntity();
								for (int i = 0; i < array.length(); i++) {
									mMyCommentsEntity = mGson.fromJson(array.get(i).toString(), RecommendEntity.class);
									items.add(mMyCommentsEntity);
								}

								// An empty array still posts what 1 with no items. That hides the
								// loading page and leaves the list empty instead of showing the
								// empty state.
								mHandler.obtainMessage(1, items).sendToTarget();
							} else {
								mHandler.sendEmptyMessage(0);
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
		}).start();
	}

	/**
	 * Root view reused across onCreateView calls; it is null until the first inflate.
	 */
	View view;
}
