/*
 * Shows a paged list of recommendation entries for one city and keyword in a RecyclerView, with an
 * overlay for the loading, offline and empty states. onAttach reads the arguments and registers a
 * broadcast receiver, onCreateView starts the first load, load checks the connection, and getData
 * runs the web-service call on a worker thread. The worker stores the raw reply in a field and
 * posts message 1 or 0 to mHandler. Case 1 parses the reply into the list shared with the adapter,
 * and case 0 ends the load in an empty or end-of-list state. Scrolling to the last item and the
 * recommend broadcast start further loads, and the isGetData and isLoading flags keep requests
 * from overlapping.
 */
package com.lemon.sz.recommend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.RecyclerViewAdapter;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.RecycleViewDivider;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedDialFragment extends BaseFragment {

	private RecyclerView mRecyclerView;
	RecyclerViewAdapter mAdapter;

	/**
	 * Holds the current overlay animation so the no-internet state can stop it before swapping the
	 * image.
	 */
	private AnimationDrawable animationDrawable;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Arguments must be set before attach, or getArguments returns null here; id 0 marks the
		// fragment that answers the recommend broadcast and syncs the banner, and key is sent as K
		// in every request.
		id = getArguments().getInt("id");
		city = getArguments().getString("city");
		key = getArguments().getString("key");
		// initData registers the receiver here; it pairs with the unregister in onDestroy.
		initData();

	}

	public void initData() {
		pageNo = 1;
		mRecommendList = new ArrayList<RecommendEntity>();
		registerBoradcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstaceState) {

		// The inflated view is cached in a field, so a recreated view hierarchy reuses it and
		// initView runs only once.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_speeddial_layout, parent,
					false);

			initView();

		}
		// Runs on every view creation, so each return to this fragment reloads from page 1.
		isFirstLoad();

		// A cached view may still be attached to its previous parent, and a view that has a parent
		// cannot be added elsewhere, so the old parent's children are removed first.
		ViewGroup vGroup = (ViewGroup) view.getParent();
		if (vGroup != null) {
			vGroup.removeAllViews();
		}
		return view;
	}

	/**
	 * SpeedDialFragment中控件初始化
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);

		// Adds a 7dp gap between rows, drawn in a colour from the photoselector resources.
		mRecyclerView.addItemDecoration(new RecycleViewDivider(getActivity(),
				LinearLayoutManager.VERTICAL, Tools.dp2px(mContext, 7),
				getResources().getColor(com.photoselector.R.color.bg_lightred)));

		// The adapter holds the same list instance that getjsonData fills, so new entries appear
		// after a notify call.
		mAdapter = new RecyclerViewAdapter(getActivity(), mRecommendList);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.scrollToPosition(0);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}


			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Pull-to-refresh on the parent layout is allowed only while the list is still and
				// the app bar is open; any scroll turns it off and stops a running refresh.
				if (dy == 0) {
					if (NavJDFragment.isAppBarOpen) {
						NavJDFragment.swipeToLoadLayout.setRefreshEnabled(true);
					}
				} else {
					NavJDFragment.swipeToLoadLayout.setRefreshEnabled(false);
					NavJDFragment.swipeToLoadLayout.setRefreshing(false);
				}
				// 获取最后一个可见的item position
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Reaching the last adapter item asks for the next page, unless a pull refresh is
				// already running.
				if (lastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
					boolean isRefreshing = NavJDFragment.swipeToLoadLayout.isRefreshing();
					if (isRefreshing) {
						if (mRecommendList.size() >= 20) {
							mAdapter.notifyItemRemoved(mAdapter.getItemCount());
							mAdapter.notifyItemRangeChanged(
									mAdapter.getItemCount() - 1,
									mAdapter.getItemCount());
						}
						return;
					}
					if (!isLoading) {
						isLoading = true;
						// After the one-second delay getData is called directly, without load's
						// connection check, and it uses the pageNo set by the previous handler
						// pass.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getData();
								// isLoading is cleared by the handler once the response has been
								// handled, so no second request starts while one is pending.
							}
						}, 1000);
					}
				}
			}
		});

		mAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent();
				// The position indexes mRecommendList directly, so adapter positions must match
				// list positions.
				intent.putExtra("id", mRecommendList.get(position).ID);
				intent.setClass(mContext, RecommendDetailsActivity.class);
				mContext.startActivity(intent);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// items is restored only when saved state exists; otherwise it keeps its current value.
		if (savedInstanceState != null) {
			this.items = savedInstanceState.getStringArrayList(SAVED_ITEMS);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.items != null) {
			// The list is copied into an ArrayList because Bundle.putStringArrayList accepts only
			// an ArrayList.
			outState.putStringArrayList(SAVED_ITEMS, new ArrayList<String>(
					this.items));
		}
	}



	@Override
	public void wigdetOnClick(View v) {
		if (v == lilyt_loading) {
			// A tap on the overlay retries only when a connection is present; otherwise the
			// no-internet overlay stays.
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			}
		}
	}

	/**
	 * Resets paging to page 1 and opens the isGetData gate before loading. isFirst is set just
	 * before the test, so the block runs on every call and this method also serves as the retry.
	 */
	public void isFirstLoad() {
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
	 * Switches the overlay between loading, no-internet and no-content; any other type string
	 * changes nothing. Both animated states loop until the background is replaced or the overlay
	 * is hidden.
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
			if (animationDrawable != null && animationDrawable.isRunning())
				animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();

			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			// This is a static image rather than an AnimationDrawable, so animationDrawable is not
			// reassigned here.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	// 注册通知指令
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.recommend");

		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.broadcast.recommend")) {
				// Only the fragment with id 0 reacts: it jumps to the top and reloads page 1
				// through loadHeader.
				if(id==0){
					mRecyclerView.scrollToPosition(0);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					loadHeader();
				}
			}
		}
	};



	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * The loading overlay is shown only when the list is empty, so existing entries stay visible
	 * during a refresh; the page 1 reply then replaces them in getjsonData.
	 */
	public void loadHeader() {
		pageNo = 1;
		isGetData = true;
		if(mRecommendList.size()==0){
			startAnima("getdata");
		}
		load();
	}

	private void load() {
		// isGetData acts as a gate: it is cleared when a request starts and set again when the
		// response is handled, so load does nothing while a request is pending.
		if (isGetData) {
			// Without a connection the gate stays open and the no-internet overlay appears;
			// tapping the overlay goes back through isFirstLoad.
			if (Tools.checkConnection(getContext())) {
				isGetData = false;
				// The overlay is disabled so a tap cannot start a second request while this one is
				// pending.
				lilyt_loading.setEnabled(false);
				is_InternetAvailable = true;
				getData();
			} else {
				is_InternetAvailable = false;
				startAnima("no_internet");
			}
		}
	}


	/**
	 * Handler case 1 calls this after parsing and before it advances pageNo, so pageNo still holds
	 * the value of the request just answered.
	 */
	protected void setdata() {
		System.out.println("mRecommendList.size()="+mRecommendList.size());
		isGetData = true;
		lilyt_loading.setEnabled(true);
		lilyt_loading.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		if (mRecommendList.size() >= 20) {
			mAdapter.notifyItemRemoved(mAdapter.getItemCount());
			mAdapter.notifyItemRangeChanged(
					mAdapter.getItemCount() - 1,
					mAdapter.getItemCount());
		}
		// The banner is refreshed only from the first page of the fragment with id 0.
		if (id == 0&&pageNo==1)// 加载好recommendlist后同步更新轮播图
			NavJDFragment.setBannerData();
		NavJDFragment.swipeToLoadLayout.setRefreshing(false);
	}


	private void getData() {
		System.out.println("SpeedDialFragment获取数据");
		// Runs the request off the UI thread. The reply goes into the shared result field, and
		// mHandler parses it again on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String UID;
				// UID comes from the signed-in account when there is one; otherwise it is read
				// from preferences under uid, defaulting to an empty string.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					UID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					UID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String DLID = "DsRaidersList";
				StringBuffer localStringBuffer1 = new StringBuffer();

				localStringBuffer1.append("<DL0></DL0>");
				localStringBuffer1.append("<DL1></DL1>");
				// The city comes from NavJDFragment's static field, not from this fragment's city
				// argument.
				localStringBuffer1.append("<DL2>" + NavJDFragment.city + "</DL2>");
				localStringBuffer1.append("<DL3></DL3>");
				localStringBuffer1.append("<DL4></DL4>");
				localStringBuffer1.append("<ZT>1</ZT>");
				localStringBuffer1.append("<LB>2</LB>");
				localStringBuffer1.append("<UID>" + UID + "</UID>");
				localStringBuffer1.append("<PID>0</PID>");
				localStringBuffer1.append("<K>" + key + "</K>");
				// P1 carries pageNo, which handler case 1 sets to the list size plus one; after
				// twenty entries the next request sends 21.
				localStringBuffer1.append("<P1>" + pageNo + "</P1>");
				localStringBuffer1.append("<SY></SY>");
				localStringBuffer1.append("<JJ></JJ>");
				localStringBuffer1.append("<ZD></ZD>");
				localStringBuffer1.append("<TYPE></TYPE>");
				localStringBuffer1.append("<SHOPID></SHOPID>");
				localStringBuffer1.append("<CHAINED></CHAINED>");
				result = WebServiceHelper.Xml(DLID, localStringBuffer1.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Gson gson = new Gson();
						String returnvalue = jsonObject.get("RETURNVALUE").toString();
						// Only a RETURNVALUE of 0 leads to message 1; any other value, a parse
						// failure or an empty reply leads to message 0.
						if ("0".equals(returnvalue)) {
							mHandler.sendEmptyMessage(1);
						} else {
							RETURNMESSAGE = "已经全部加载完毕";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "已经全部加载完毕";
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
	 * Runs on the UI thread from handler case 1, so it is the only place in the shown code where
	 * the list is changed.
	 */
	protected void getjsonData(String result) {
		if(result==null||"".equals(result)){
			return ;
		}
		try {
			JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				String returnvalue = jsonObject.get("RETURNVALUE").toString();
				if ("0".equals(returnvalue)) {
					// A page 1 reply replaces the list, and later pages append to it.
					if(pageNo==1){
						mRecommendList.clear();
					}
					// get throws JSONException when LIST is absent, which reaches the catch and
					// sends message 0, as an empty LIST does.
					if (jsonObject.get("LIST") != null
							&& !"".equals(jsonObject.get("LIST").toString())) {

						JSONArray LIST = jsonObject.getJSONArray("LIST");
						RecommendEntity mRecommendEntity = new RecommendEntity();

						for(int i=0;i<LIST.length();i++){
							mRecommendEntity = gson
									.fromJson(LIST.get(i).toString(),
											RecommendEntity.class);
							mRecommendList.add(mRecommendEntity);
						}
						if (id == 0 && pageNo == 1) {
							Message message = mHandler.obtainMessage();
							message.what = 2;
							Bundle bundle = new Bundle();
							bundle.putCharSequence("recommendlist", result);
							message.setData(bundle);
							message.sendToTarget();
						}
					}else{
						mHandler.sendEmptyMessage(0);
					}
				}
		} catch (JSONException e) {
			e.printStackTrace();
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created without a looper argument, so it is bound to the thread that constructs the
	 * fragment; messages posted from the worker thread are handled there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					getjsonData(result);
					setdata();
					isLoading = false;
					// pageNo becomes the next item number, not a page count: 20 entries give 21,
					// and an empty page 1 reply leaves the size at 0, which gives 1.
					pageNo=mRecommendList.size()+1;
					break;
				// Ends a load that brought no new data: it reopens both gates and stops any
				// refresh.
				case 0:
					isLoading = false;
					isGetData = true;
					lilyt_loading.setEnabled(true);
					NavJDFragment.swipeToLoadLayout.setRefreshing(false);
					if (mRecommendList.size() >= 20) {
						mAdapter.notifyItemRemoved(mAdapter.getItemCount());
						mAdapter.notifyItemRangeChanged(
								mAdapter.getItemCount() - 1,
								mAdapter.getItemCount());
					}
					// For an empty first page, getjsonData clears the list and sends 0, then case
					// 1 sets pageNo to 0 + 1 = 1, so this case shows no-content. With 25 entries
					// pageNo is 26 and the toast shows; exactly 20 entries show nothing.
					if(pageNo==1){
						startAnima("no_content");
					}else if(mRecommendList.size()>20){
						RETURNMESSAGE = "已经到底啦";
						MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
					}
					break;
				default:
					break;
			}

		}
	};



	private boolean isFirst;
	String phone = "";
	String password = "";
	

	String RETURNMESSAGE = "";
	
	/**
	 * Holds the raw reply, written by the worker thread in getData and read by handler case 1
	 * through getjsonData.
	 */
	String result = "";

	/**
	 * Set by the scroll trigger and cleared when the handler handles the reply; while it is set,
	 * scrolling starts no further loads.
	 */
	boolean isLoading;



	View view;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;

	SwipeRefreshLayout swipeRefreshLayout;

    private final String SAVED_ITEMS = "saved_items";

    private List<String> items;

	/**
	 * Created in initData and shared with the adapter.
	 */
	private List<RecommendEntity> mRecommendList;
	private int id = 0;
	String city = "";
	String key = "";

	private int pageNo = 1;
	private boolean isGetData = true;
	private boolean is_InternetAvailable = true;

	private List<Map<String, Object>> data = new ArrayList<>();

}
