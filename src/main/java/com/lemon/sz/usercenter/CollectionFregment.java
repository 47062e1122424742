/*
 * Shows the signed-in user's favourites as a pull-to-refresh list, fetched a page at a time from
 * the DsFavoriteList web-service call. onCreateView builds the view once and wires pull, last-item
 * and click listeners to loadHeader, loadFooter and a detail screen. load lets a request start
 * only when isGetData is true, and only if the device is online. getData then queries and parses
 * on a worker thread and posts the result to mHandler. The handler restores isGetData, merges rows
 * into mRecommendList, updates the adapter, and sets pageNo, the footer state and the loading
 * overlay.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.ScrollTabHolderFragment;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFregment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, ILoadMoreInterface {

	/**
	 * Key under which newInstance stores the tab index; onCreate reads it back into mPosition.
	 */
	private static final String ARG_POSITION = "position";

	private int mPosition;

	private PullToRefreshListView mListView;

	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;

	private View v;
	private AnimationDrawable animationDrawable;

	private List<RecommendEntity> mRecommendList;
	RecommendAdapter adapter;
	/**
	 * Set by loadHeader so that the next successful reply replaces the list instead of appending
	 * to it; the handler clears it after use.
	 */
	private boolean isHeaderRefresh;

	String RETURNMESSAGE = "";
	/**
	 * Sent as P1 in the request. It is reset to 1 by isFirstLoad and loadHeader, and after each
	 * successful reply the handler sets it to the list size plus one.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad show the overlay and fetch only once, until a tap on the loading overlay
	 * sets it back to true.
	 */
	private boolean isFirst = true;
	private int pageid;
	/**
	 * True while no request started here is outstanding. load clears it, and both handler cases
	 * set it again, so last-item and pull callbacks cannot stack requests.
	 */
	private boolean isGetData = true;
	private XListViewFooter mFooterView;

	public static Fragment newInstance(int position) {
		CollectionFregment f = new CollectionFregment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects creation through newInstance; without arguments getArguments returns null and
		// this line throws.
		mPosition = getArguments().getInt(ARG_POSITION);

		pageNo = 1;
		mRecommendList = new ArrayList<RecommendEntity>();
		isFirst = true;
		isHeaderRefresh = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in v, so the list, footer, adapter and listeners are built
		// once per fragment instance even when the view is requested again.
		if (v == null) {
			v = inflater.inflate(R.layout.collenctionfregment, null);

			lilyt_loading = (LinearLayout) v
					.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);

			mListView = (PullToRefreshListView) v
					.findViewById(R.id.collenctionfregment_list);
			mListView.setOnScrollListener(this);

			View placeHolderView = inflater.inflate(
					R.layout.view_header_placeholder, null, false);
			mListView.getRefreshableView().addHeaderView(placeHolderView, null,
					false);

			mFooterView = new XListViewFooter(mContext);
			// The footer starts in state 2. load sets state 2 again before each request, and the
			// handler switches it to state 3.
			mFooterView.setState(2);
			mListView.getRefreshableView().addFooterView(mFooterView, null,
					false);
			PullToRefreshUtil.initPullToRefresh(mContext, mListView,
					PullToRefreshBase.Mode.PULL_FROM_START, this);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(
						final PullToRefreshBase<ListView> refreshView) {
					// While a pull from the start is in progress the list reloads from page 1; any
					// other refresh callback fetches the next page.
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
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent();
					// Subtracts one to step over the placeholder header row, so a click at
					// position 1 opens mRecommendList.get(0).
					intent.putExtra("id",
							mRecommendList.get(position - 1).ID);
					intent.setClass(getActivity(),RecommendDetailsActivity.class);
					startActivity(intent);
				}
			});
			// Only a fragment created for tab position 2 starts its first load when its view is
			// built.
			if (mPosition == 2) {
				isFirstLoad();
			}

		}

		// A reused view may still be attached to an earlier container, and Android lets a view
		// have only one parent. It is detached here before being returned.
		ViewGroup vGroup = (ViewGroup) v.getParent();
		if (vGroup != null) {
			vGroup.removeAllViews();
		}

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Passes scroll events on with this tab's position so that the holder can tell which tab
		// scrolled.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Switches the loading overlay between three states; any other type string leaves it
	 * unchanged. getdata and no_internet start a looping frame animation, while no_content only
	 * sets a static image.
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
			// A tab whose first load never ran has no animation to stop yet.
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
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

	/**
	 * pageNo is reset on every call, but the overlay is shown and a fetch started only while
	 * isFirst is still true.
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
		

		// While a request is outstanding this does nothing, not even the footer reset.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				// Disables the overlay so that tapping it cannot start another first load during
				// the request.
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				// isGetData stays true when offline, so a later pull, scroll or tap can retry.
				startAnima("no_internet");

			}
		}
	
	}

	@Override
	public void loadHeader() {
		// A pull refresh does not start while an earlier request is still in flight; the handler
		// closes the refresh indicator when that request completes.
		if (!isGetData) {
			return;
		}
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}

	@Override
	public void loadFooter() {
		// Fetches page pageNo without setting isHeaderRefresh, so a successful reply is appended
		// to the existing rows.
		load();
	}

	private void getData() {

		// Runs the blocking web-service call off the UI thread; every outcome is reported back
		// through mHandler.
		new Thread(new Runnable() {
			public void run() {

				String uid = "";
				String type = "DsFavoriteList";

				if (GlobalInfo.getInstance().mAccountInfo != null) {
					// With no signed-in account the request is sent with an empty USERID.
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}

				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<CATEGORY>0</CATEGORY>");
				// The request body is USERID, CATEGORY fixed at 0, and P1 carrying the current
				// pageNo.
				content.append("<P1>"+ pageNo+ "</P1>");
				String result = WebServiceHelper.Xml(type,
						content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						// JSONObject.get throws JSONException when ITEMLIST is absent; the catch
						// below turns that into message 0.
						String list = object.get("ITEMLIST").toString();
						if (list != null && !"".equals(list)) {
							JSONArray jsonArray = object
									.getJSONArray("ITEMLIST");

							List<RecommendEntity> items = new ArrayList<RecommendEntity>();
							RecommendEntity mMyCommentsEntity = new RecommendEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								mMyCommentsEntity = gson.fromJson(
										jsonArray.get(i).toString(),
										RecommendEntity.class);
								items.add(mMyCommentsEntity);
							}
							// The items are parsed here; the handler adds them to the adapter's
							// list on the UI thread.
							mHandler.obtainMessage(1, items).sendToTarget();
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
	 * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
	 * Message 0 means failure or nothing to show; message 1 carries the parsed list in obj.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped, since
			// startAnima's getResources needs the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// An empty first page shows the no_content overlay. On a later page, failure puts
				// the footer in state 3 instead.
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
				// A header refresh empties the list before adding, so page 1 replaces the old rows
				// instead of duplicating them.
				if (isHeaderRefresh) {
					isHeaderRefresh = false;
					mRecommendList.clear();
				}
				mRecommendList.addAll((List<RecommendEntity>) msg.obj);

				// The adapter is created on the first successful page and wraps mRecommendList
				// itself, so later replies only need notifyDataSetChanged.
				if (pageNo == 1 && adapter == null) {
					adapter = new RecommendAdapter(
							getActivity(), mRecommendList);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// For example, with 8 rows pageNo becomes 9, which is below 10, so the footer goes
				// to state 3; with 25 rows pageNo becomes 26 and the footer stays in state 2.
				pageNo = (mRecommendList.size() + 1);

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
	public void wigdetOnClick(View v) {
		// Retries only when online: resetting isFirst lets isFirstLoad show the overlay again and
		// fetch page 1.
		if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}
}
