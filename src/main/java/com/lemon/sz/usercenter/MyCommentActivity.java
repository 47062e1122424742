/*
 * Lists the current user's comments in a pull-to-refresh list and opens the commented item when a
 * row is tapped. initWidget builds the screen and calls isFirstLoad. Pulling the list and reaching
 * the last row go through loadHeader and loadFooter to load, which starts getData on a worker
 * thread only while isGetData is true. getData posts to mHandler either what 1 with the parsed
 * items, with arg1 set to 1 when the list should be replaced, or what 0 for any failure. The
 * handler applies the result on the main thread and sets the gate back to true. Back returns
 * result code 1 with a "fresh" tag.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.MyCommentAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.entity.MyCommentsEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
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

public class MyCommentActivity extends BaseActivity implements ILoadMoreInterface {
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
	MyCommentAdapter adapter;

	/**
	 * Static, so the class holds one list. initData replaces it with a new empty list, and the
	 * item click and the handler read whichever list is current.
	 */
	public static List<MyCommentsEntity> mMyCommentsList;

	UserEntity entity;

	String RETURNMESSAGE = "";
	/**
	 * P1 value for the next request. initData, isFirstLoad and loadHeader reset it to 1, and after
	 * a success the handler sets it to the item count plus one.
	 */
	private int pageNo = 1;
	private boolean isFirst = true;
	/**
	 * Set by loadHeader and read on the worker thread in getData. getData clears it and passes the
	 * decision to the handler as msg.arg1, but only when ITEMLIST is non-empty.
	 */
	private boolean isHeaderRefresh;
	/**
	 * Allows one request in flight at a time: load clears it before getData, and both handler
	 * branches set it back.
	 */
	private boolean isGetData = true;

	private int mPosition;

	@Override
	public void initData() {
		pageNo = 1;
		mMyCommentsList = new ArrayList<MyCommentsEntity>();
		isFirst = true;
		isHeaderRefresh = false;
		// Reset here so each new screen starts with the gate open.
		isGetData = true;
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.commentfregment);

		lilyt_loading = (LinearLayout) this.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) this.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) this.findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) this.findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("我的评论");

		mListView = (PullToRefreshListView) this.findViewById(R.id.commentfregment_list);
		mFooterView = new XListViewFooter(mContext);

		// The footer starts in state 2, load sets it again before each request, and the handler
		// moves it to state 3.
		mFooterView.setState(2);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);

		PullToRefreshUtil.initPullToRefresh(mContext, mListView, Mode.PULL_FROM_START, this);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While the header is refreshing this reloads from page one; any other refresh
				// asks for the next page.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int pisotion = arg2;
				// Positions from 1 up are shifted down by one to skip the row above the data, so a
				// tap at position 3 reads index 2. Position 0 is used as index 0.
				if (arg2 >= 1) {
					pisotion = arg2 - 1;
				}
				String CATEGORY = mMyCommentsList.get(pisotion).CATEGORY;
				String id = mMyCommentsList.get(pisotion).RAIDERSID;
				Intent intent = new Intent();
				intent.putExtra("comefrom", "mycomment");

				// CATEGORY picks the target screen: "2" opens the recommendation detail, and "3"
				// and "4" open the circle detail. Any other value opens nothing.
				if ("2".equals(CATEGORY)) {
					intent.putExtra("id", id);
					intent.setClass(mContext, RecommendDetailsActivity.class);
				} else if ("3".equals(CATEGORY)) {
					intent.putExtra("id", id);
					intent.putExtra("CATEGORY", CATEGORY);
					intent.setClass(mContext, CircleDetailsActivity.class);
				} else if ("4".equals(CATEGORY)) {
					intent.putExtra("id", id);
					intent.putExtra("CATEGORY", CATEGORY);
					intent.setClass(mContext, CircleDetailsActivity.class);
				} else {
					return;
				}

				startActivity(intent);

			}
		});
		isFirstLoad();
	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		// Back passes result code 1 with the tag "fresh" to the caller before finishing.
		if (v == iv_back) {
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {

			// A tap on the loading page retries only when a connection is present.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}

		}
	}

	/**
	 * Same three looks as the loading page elsewhere. The "no_internet" branch calls stop on
	 * animationDrawable, so an earlier "getdata" call must have set it.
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
	 * Always resets pageNo to 1, but only the first call after isFirst is set shows the loading
	 * page and loads.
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

		// Calls made while a request is in flight are dropped. Offline, the gate stays open and
		// the no-connection page offers a tap to retry.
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

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// The empty state appears only when the first page has an empty list. Every other
				// case moves the footer to state 3, including a failed header refresh that leaves
				// the old items.
				if (pageNo == 1 && mMyCommentsList.size() == 0) {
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
				// arg1 is 1 only when getData consumed a pending header refresh, so the old items
				// are dropped before the new page is added.
				if (msg.arg1 == 1) {
					mMyCommentsList.clear();
				}
				mMyCommentsList.addAll((List<MyCommentsEntity>) msg.obj);
				// The adapter is built once over the static list, and later responses only notify
				// it.
				if (pageNo == 1 && adapter == null) {
					adapter = new MyCommentAdapter(mContext, mMyCommentsList);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// With 7 comments pageNo becomes 8, which is under 10, so the footer shows state
				// 3. With 20 it becomes 21, and the footer stays in state 2.
				pageNo = mMyCommentsList.size() + 1;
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
		if (!isGetData) {
			return;
		}
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();

	}

	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Without account info uid stays empty and is sent as an empty USERID element.
				String uid = "";
				String type = "DsRaidersReplyByComment";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				StringBuffer content = new StringBuffer();

				content.append("<USERID>" + uid + "</USERID>");
				content.append("<P1>" + pageNo + "</P1>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// No RETURNVALUE is checked here, so any reply with a non-empty ITEMLIST array is
				// treated as items. A null or empty reply, a missing key, a non-array ITEMLIST or
				// bad JSON all post what 0.
				if (result != null && !"".equals(result)) {

					try {
						JSONObject obj = new JSONObject(result);
						Gson mGson = new Gson();

						String itemlist = obj.get("ITEMLIST").toString();
						if (itemlist != null && !"".equals(itemlist)) {
							JSONArray array = obj.getJSONArray("ITEMLIST");

							int clearOld = 0;
							// The header flag is consumed on this path only. A failed refresh
							// therefore leaves it set, and the next successful load replaces the
							// list.
							if (isHeaderRefresh) {
								isHeaderRefresh = false;
								clearOld = 1;
							}

							List<MyCommentsEntity> items = new ArrayList<MyCommentsEntity>();
							MyCommentsEntity mMyCommentsEntity = new MyCommentsEntity();
							for (int i = 0; i < array.length(); i++) {
								mMyCommentsEntity = mGson.fromJson(array.get(i).toString(), MyCommentsEntity.class);
								items.add(mMyCommentsEntity);
							}

							// arg1 carries clearOld. An empty array still posts what 1, which
							// hides the loading page with no rows shown.
							mHandler.obtainMessage(1, clearOld, 0, items).sendToTarget();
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

}
