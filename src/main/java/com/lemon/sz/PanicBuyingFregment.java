/*
 * Displays a paged pull-to-refresh list of panic-buying entries, with a loading overlay that shows
 * progress, no-network or no-content states. load() starts a request only while isGetData is true
 * and clears that flag until mHandler answers. getData() calls the web service on a new thread and
 * passes the raw reply to mHandler as message 1, or message 0 on failure. On message 1 the main
 * thread parses and appends entries, recomputes per-row seconds in times, and creates or refreshes
 * the adapter. pageNo, isHeaderRefresh and the entity list are shared between these callbacks, and
 * the worker thread reads pageNo.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.PanicBuyingAdapter;
import com.lemon.sz.entity.PanicBuyingEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购
 * 
 */
public class PanicBuyingFregment extends BaseFragment implements
		ILoadMoreInterface {
	/**
	 * Seconds per row, index-aligned with mPanicBuyingList and rebuilt on every message 1.
	 */
	private ArrayList<Long> times = new ArrayList<Long>();

	PullToRefreshListView list;
	PanicBuyingAdapter adapter;
	List<PanicBuyingEntity> mPanicBuyingList;
	private XListViewFooter mFooterView;
	private int pageNo = 1;
	private boolean isFirst = true;
	/**
	 * Gate for load(): it is set false before each request and set back to true by both Handler
	 * cases.
	 */
	private boolean isGetData = true;
	private boolean isHeaderRefresh;

	LinearLayout lilyt_loading;
	TextView tv_loadingtips;
	ImageView iv_loading;
	private AnimationDrawable animationDrawable;

	String RETURNMESSAGE = "";
	private TextView mTitleTextView;

	/**
	 * Each attach resets paging and flags and drops the adapter, so the first message 1 afterwards
	 * builds a new adapter over the fresh empty list.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// 初始化参数
		isGetData = true;
		isFirst = true;
		isHeaderRefresh = false;
		pageNo = 1;

		mPanicBuyingList = new ArrayList<PanicBuyingEntity>();
		adapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.panicbuying, container, false);

		lilyt_loading = (LinearLayout) v.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);

		mTitleTextView = (TextView) v.findViewById(R.id.tab_title_tv);
		mTitleTextView.setText(getResources().getString(
				R.string.main_tab_panic_buying));

		list = (PullToRefreshListView) v.findViewById(R.id.panicbuying_list);

		mFooterView = new XListViewFooter(mContext);
		// Footer state 2 is set before each load and state 3 when mHandler expects no further
		// page; the footer is added as a non-selectable item.
		mFooterView.setState(2);
		list.getRefreshableView().addFooterView(mFooterView, null, false);

		PullToRefreshUtil.initPullToRefresh(mContext, list,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the view reports it is refreshing, the list restarts at page 1 through
				// loadHeader; otherwise loadFooter continues from the current pageNo.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});

		// 底部加载
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
		isFirstLoad();
		return v;
	}

	/**
	 * 加载提示内容
	 * 
	 * @param type
	 */
	private void startAnima(String type) {
		// Each type makes the overlay visible. Only "getdata" and "no_internet" run a looping
		// frame animation, while "no_content" shows a still drawable and leaves animationDrawable
		// as it was.
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips
					.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// This stops the drawable stored by an earlier "getdata" call. onCreateView always
			// runs isFirstLoad, and so "getdata", before any "no_internet" call can happen.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && data != null && data.getExtras() != null) {
			String tag = data.getExtras().getString("tag");
			if ("fresh".equals(tag)) {

			}
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// A failure on page 1 shows the empty state only when nothing is listed yet; on
				// later pages it only sets the footer to state 3.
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

				// getJsonData parses the body the worker thread attached to the message, and appends
				// entities. It can post message 0 itself, for example when ITEMLIST is empty.
				getJsonData((String) msg.obj);
				// times is cleared and refilled in place, so the list object handed to the adapter
				// at creation is the one that receives the new values.
				if (times == null) {
					times = new ArrayList<Long>();
				} else {
					times.clear();
				}
				for (int index = 0; index < mPanicBuyingList.size(); index++) {
					// Only entries whose TEXT is "1" get a value: the seconds from DATETIME to
					// DATEBEGIN. E.g. a begin 2 minutes after DATETIME gives 120, and an earlier
					// begin gives a negative value. Unparsable dates and all other entries get 0.
					if ("1".equals(mPanicBuyingList.get(index).TEXT)) {
						SimpleDateFormat outputFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							Date c_date = outputFormat
									.parse(mPanicBuyingList
											.get(index).DATEBEGIN
											.toString());
							Date saved_date = outputFormat
									.parse(mPanicBuyingList.get(index).DATETIME
											.toString());
							long diffInMs = (c_date.getTime() - saved_date
									.getTime());
							long diffInSec = TimeUnit.MILLISECONDS
									.toSeconds(diffInMs);
							// Indexes run from 0 upward on an emptied list, so add(index, ...)
							// appends and keeps times aligned with the entity list.
							times.add(index, diffInSec);
						} catch (ParseException e) {
							e.printStackTrace();
							times.add(index, 0l);
						}
					} else {
						times.add(index, 0l);
					}
				}
				if (pageNo == 1) {

					// adapter is null after onAttach, so the first successful page builds it;
					// later page-1 replies and all later pages only notify it.
					if (adapter == null) {

						adapter = new PanicBuyingAdapter(getActivity(),
								mPanicBuyingList, times);
						list.setAdapter(adapter);

					} else {

						adapter.notifyDataSetChanged();

					}
				} else {
					adapter.notifyDataSetChanged();
				}

				// pageNo becomes the entity count plus one, and the next request sends it as P1:
				// e.g. 7 entries give 8, which is below 10, so the footer is set to state 3. If
				// getJsonData queued message 0 for an empty ITEMLIST after a header refresh,
				// pageNo is 1 here and the list is empty, so that message then shows the
				// no-content overlay.
				pageNo = mPanicBuyingList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void wigdetOnClick(View v) {
		// Tapping the overlay retries from page 1 when connected. load() disables the overlay
		// while a request is pending, and both Handler cases enable it again.
		if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			} else {
				startAnima("no_internet");
			}
		}
	}

	/**
	 * 进入页面首次加载数据
	 */
	public void isFirstLoad() {
		// isFirst is set just before it is tested, so the body always runs: it resets to page 1,
		// reopens the isGetData gate and starts the progress animation before loading.
		isFirst = true;
		isGetData = true;
		pageNo = 1;

		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	/**
	 * 加载数据
	 */
	private void load() {
		// When offline, isGetData stays true and the overlay shows the no-network state, so a
		// later tap or pull can try again.
		if (isGetData) {
			mFooterView.setState(2);
			// 判断网络状态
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
		// Page 1 together with isHeaderRefresh makes getJsonData clear the list before appending
		// the reply.
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}

	String result = "";

	/**
	 * 加载抢购数据
	 */
	private void getData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// <P1></P1> 页索引
				String type = "DsSpecialSearchUserList";

				StringBuffer content = new StringBuffer();
				content.append("<DL1></DL1>");
				content.append("<DL2></DL2>");
				content.append("<DL3></DL3>");
				content.append("<DL4></DL4>");
				content.append("<K></K>");
				// P1 carries pageNo, which mHandler sets to the entity count plus one after each
				// successful reply.
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<CATEGORY>" + 1 + "</CATEGORY>");
				// Kept per request and handed to the Handler with message 1.
				final String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// The reply is checked here and checked again by getJsonData on the main
						// thread, where it is parsed.
						if ("0".equals(RETURNVALUE)) {
							mHandler.obtainMessage(1, result).sendToTarget();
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
	 * 加载数据结果解析
	 * 
	 * @param result
	 */
	protected void getJsonData(String result) {

		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					// Clearing happens only inside the success branch, so a header refresh that
					// fails keeps the current entries.
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						mPanicBuyingList.clear();
					}
					// A missing ITEMLIST key throws JSONException and reaches the catch. An empty
					// value adds nothing and queues message 0, which runs after the current
					// message 1 finishes.
					String list = object.get("ITEMLIST").toString();
					if (list != null && !"".equals(list)) {
						PanicBuyingEntity mPanicBuyingEntity = new PanicBuyingEntity();
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							mPanicBuyingEntity = gson.fromJson(jsonArray.get(i)
									.toString(), PanicBuyingEntity.class);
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

}
