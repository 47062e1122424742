/*
 * Shows a pageable list of exchange items for the signed-in user, with the user's level and points
 * above it. initWidget builds the views and starts the first fetch. load runs getData on a worker
 * thread, which stores the raw response in the shared result field and signals mHandler with 0 for
 * failure or 1 for success. On the main thread, mHandler parses result into mPanicBuyingList
 * through getJsonData, binds or refreshes the adapter, and sets isGetData again so the next pull
 * or scroll can fetch. A header pull restarts from page 1 and replaces the rows, while reaching
 * the last row fetches more.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.ExchangeAdapter;
import com.lemon.sz.entity.PanicBuyingEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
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

public class ExchangeListActivity extends BaseActivity implements
		ILoadMoreInterface {

	ImageView iv_back;
	private TextView tv_title;
	TextView tv_level, tv_scores;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	PullToRefreshListView list;
	private XListViewFooter mFooterView;
	ExchangeAdapter adapter;
	/**
	 * Shared with the adapter, so refreshes change this same list instance rather than swapping in
	 * a new one.
	 */
	List<PanicBuyingEntity> mPanicBuyingList;
	/**
	 * Sent as P1 in each request. After a success it holds the item count plus one, not a page
	 * counter.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad fetch once. A retry tap on the loading page sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * True while no request is in flight. load does nothing while it is false, and both mHandler
	 * outcomes set it back to true.
	 */
	private boolean isGetData = true;
	/**
	 * Set by a header pull so that getJsonData clears the old rows before adding the new ones.
	 */
	private boolean isHeaderRefresh;
	String RETURNMESSAGE = "";
	/**
	 * Written by the worker thread in getData and read later by mHandler on the main thread.
	 */
	String result = "";

	@Override
	public void initData() {
		isGetData = true;
		isFirst = true;
		isHeaderRefresh = false;
		pageNo = 1;
		mPanicBuyingList = new ArrayList<PanicBuyingEntity>();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.exchangelist);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("柠檬铺");
		tv_level = (TextView) findViewById(R.id.exchangelist_level);
		tv_scores = (TextView) findViewById(R.id.exchangelist_scores);
		// Level and points are filled in only when account data is already loaded; otherwise the
		// layout's own text stays.
		if (GlobalInfo.getInstance().mAccountInfo != null
				&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
			tv_level.setText("Lv."+GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL);
			tv_scores
					.setText(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS);
		}
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		list = (PullToRefreshListView) findViewById(R.id.exchangelist_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// Added as a non-selectable footer so that taps on it are not reported as item clicks.
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull reports isRefreshing and reloads from page 1; any other refresh
				// callback is treated as a load-more.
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
				loadFooter();
			}
		});
		isFirstLoad();
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			this.finish();
		}
		else if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * Switches the overlay to one of three states chosen by type; any other string changes
	 * nothing. The no_internet branch stops the current animation before replacing it, so
	 * animationDrawable must already be set by an earlier getdata call.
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

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (data != null && data.getExtras() != null) {
				String tag = data.getExtras().getString("tag");
				boolean isFresh = "fresh".equals(tag) ? true : false;
			}
		}
	}

	/**
	 * pageNo is reset on every call, but a fetch happens only while isFirst is set, and the flag
	 * is cleared first.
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
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				// The loading page stays disabled during a request so a tap cannot start a second
				// one; mHandler enables it again.
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		// A pull-to-refresh does not start while another request is in flight; that request's
		// handler completes the refresh.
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

	/**
	 * Only RETURNVALUE is checked on the worker thread. The item list itself is parsed later on
	 * the main thread from the result field.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "DsSpecialSearchUserList";
				StringBuffer content = new StringBuffer();
				content.append("<DL1></DL1>");
				content.append("<DL2></DL2>");
				content.append("<DL3></DL3>");
				content.append("<DL4></DL4>");
				content.append("<K></K>");
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<CATEGORY>2</CATEGORY>");
				// A null or empty response goes to the failure path below with a retry message
				// set.
				result = WebServiceHelper.Xml(type, content.toString());
				if (null != result && !"".equals(result)) {
					try {
						JSONObject mObject = new JSONObject(result);
						String RETURNVALUE = mObject.get("RETURNVALUE")
								.toString();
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
	 * Appends one PanicBuyingEntity per ITEMLIST element, converted with Gson. Its error paths
	 * send message 0, so failure handling runs after the success case has already hidden the
	 * overlay.
	 */
	protected void getJsonData(String result) {
		if (null != result && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					// Rows are cleared only once a RETURNVALUE of 0 is confirmed, so a failed
					// refresh keeps the old rows.
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						mPanicBuyingList.clear();
					}
					// If ITEMLIST is missing, get throws JSONException, which the catch below
					// turns into message 0.
					String list = object.get("ITEMLIST").toString();
					if (list != null && !"".equals(list)) {
						PanicBuyingEntity mPanicBuyingEntity = new PanicBuyingEntity();
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							mPanicBuyingEntity = gson.fromJson(jsonArray
									.get(i).toString(),
									PanicBuyingEntity.class);
							mPanicBuyingList.add(mPanicBuyingEntity);
						}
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

	/**
	 * Created when the activity is constructed, so messages sent from the worker thread are
	 * handled on the main thread, where the views can be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// An empty first page shows the no-content overlay; a failure on a later page only
				// changes the footer state.
				if (pageNo == 1) {
					if (mPanicBuyingList.size() == 0) {
						startAnima("no_content");
					}
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				lilyt_loading.setVisibility(View.GONE);
				getJsonData(result);
				// The adapter is built once, on the first successful page-1 response, and is
				// reused after that.
				if (pageNo == 1 && adapter == null) {
					adapter = new ExchangeAdapter(mContext, mPanicBuyingList);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// For example, 12 rows give pageNo 13, which is below 20, so the footer is hidden;
				// 25 rows give 26 and the footer stays.
				pageNo = mPanicBuyingList.size() + 1;
				if (pageNo < 20) {
					mFooterView.hide();
				}
				break;
			}
		}
	};

}
