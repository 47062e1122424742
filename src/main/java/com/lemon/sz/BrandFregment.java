/*
 * Shows a paged, pull-to-refresh list of brands from the DsTradeMarksList web service, with a
 * banner pager added as list header when banners arrive. load starts getData on a worker thread
 * only if no request is running (isGetData) and the network is up. The thread stores the reply in
 * result and posts message 1 to mHandler when RETURNVALUE is "0", otherwise message 0. Message 1
 * parses result through getJsonData into mPanicBuyingList and mBannerList and updates the adapter;
 * message 0 ends the request. Message 5 opens the details of the row in arg1.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.BrandAdapter;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.BrasndEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.panicbuying.BrandDetailsActivity2;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MyViewPager;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandFregment extends BaseFragment implements ILoadMoreInterface {

	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	PullToRefreshListView list;
	BrandAdapter adapter;

	private TextView mTitleTextView;
	private MyViewPager mViewPager;
	private XListViewFooter mFooterView; // 底部移动显示

	private int position;
	/** 时间数组 */
	private ArrayList<Long> times = new ArrayList<Long>();

	/**
	 * Sent as P1. After each successful reply it becomes the row count plus one, so 10 rows give
	 * 11: it counts rows rather than pages.
	 */
	private int pageNo = 1;
	/**
	 * isGetData is false while a request runs and is the only guard against overlapping loads.
	 * isAddHeaderView keeps the banner pager from being added twice.
	 */
	private boolean isFirst = true, // 第一次调用数据
			isGetData = true, // 可更新数据
			isAddHeaderView = false; // 添加头部
	/**
	 * When true, the next successful parse clears both lists first, so the reply replaces what is
	 * shown instead of being appended.
	 */
	private boolean isHeaderRefresh;
	List<BrasndEntity> mPanicBuyingList;
	List<BannerItem> mBannerList;
	String RETURNMESSAGE = "";
	String result = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isGetData = true;
		isFirst = true;
		isHeaderRefresh = false;
		pageNo = 1;
		mPanicBuyingList = new ArrayList<BrasndEntity>();
		mBannerList = new ArrayList<BannerItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.brand, container, false);
		lilyt_loading = (LinearLayout) v
				.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);
		list = (PullToRefreshListView) v.findViewById(R.id.brand_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// The footer is added before any adapter is set, and as a non-selectable row, so it cannot
		// be clicked like a brand.
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START, this);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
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
		mViewPager = new MyViewPager(mContext);
		int mWidth = Constant.SCREEN_WIDTH;
		// Keeps the pager at a 750:330 width-to-height ratio. For example, a 1080 px width gives
		// 1080 * 330 / 750 = 475 px with integer division.
		int mHeight = (mWidth * 330) / 750;
		AbsListView.LayoutParams mParam = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mHeight);
		mViewPager.setLayoutParams(mParam);

		isFirstLoad();
		return v;
	}

	/**
	 * Switches the overlay between a looping loading animation, a looping offline animation and a
	 * still no-content image; any other status string changes nothing.
	 */
	private void startAnima(String sattus) {
		if ("getdata".equals(sattus)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

		} else if ("no_internet".equals(sattus)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(sattus)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (data != null && data.getExtras()!= null) {
				String tag = data.getExtras().getString("tag");
				if ("fresh".equals(tag)) {
				}
			}
		}
	}

	@Override
	public void wigdetOnClick(View view) {
		// Only the overlay reacts here. It is disabled while a request runs, so a retry can only
		// start after the previous reply.
		if (view == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			} else {
				startAnima("no_internet");
			}
		}
	}

	/**
	 * Resets paging, so a retry from the loading page always starts again at page 1, and its reply
	 * replaces the rows shown.
	 */
	public void isFirstLoad() {
		isFirst = true;
		isGetData = true;
		isHeaderRefresh = true;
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
				// Cleared before the thread starts so that further calls return at once; both
				// handler messages set it back.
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
		// While a request is in flight the pull waits for its reply, which ends the refresh.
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
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped, since
			// getResources and getActivity need the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Failure or empty reply: on page 1 with no rows the no-content page is shown, and on
			// later pages the footer is set to state 3.
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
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
				// This may queue message 0 when both lists end up empty. That message runs after
				// this one, when pageNo is already 1, so it shows the no-content page over the
				// list.
				getJsonData(result);
				// The adapter is built on the first page-1 reply and later replies only notify it.
				// This relies on mPanicBuyingList being cleared and refilled in place, never
				// reassigned after onAttach.
				if (pageNo == 1 && adapter == null) {
					adapter = new BrandAdapter(getActivity(), mPanicBuyingList, mHandler);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (pageNo == 1) {
					// The pager becomes a header only once, but gets fresh banner data on every
					// page-1 reply that has banners.
					if (mBannerList.size() > 0) {
						if (!isAddHeaderView) {
							isAddHeaderView = true;
							list.getRefreshableView().addHeaderView(mViewPager,
									null, false);
						}
						mViewPager.setData("brand", mBannerList);
					}
				}
				pageNo = mPanicBuyingList.size() + 1;
				// Hides the footer when fewer than nine rows are loaded: 8 rows give pageNo 9 and
				// hide it, while 9 rows give 10 and set state 3.
				if (pageNo < 10) {
					mFooterView.hide();
				} else {
					mFooterView.setState(3);
				}
				break;
			case 5:
				position = msg.arg1;
				intent(position);
				break;
			default:
				break;
			}
		}
	};

	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A logged-in account supplies the user id; otherwise the saved uid preference is
				// used, which is empty if none was saved.
				String uid = null;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = ""+GlobalInfo.getInstance().mAccountInfo.USERID;
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "DsTradeMarksList";
				StringBuffer content = new StringBuffer();
				content.append("<BRAND></BRAND>");
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<USERID>" + uid + "</USERID>");
				// The reply goes into the shared result field, which the handler parses again in
				// getJsonData; here only RETURNVALUE is checked to pick the message.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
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
	 * Runs on the handler's thread while it handles message 1, so the lists are only changed
	 * there. Any parse failure or a RETURNVALUE other than "0" posts message 0.
	 */
	protected void getJsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					String str, str1;
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						mPanicBuyingList.clear();
						mBannerList.clear();
					}
					JSONArray jsonArray;
					// org.json's get throws JSONException for a missing key instead of returning
					// null, so a reply without BANNER or ITEMLIST goes to the catch and posts
					// message 0.
					if (object.get("BANNER") != null) {
						str = object.get("BANNER").toString();
						if (str != null && !"".equals(str)) {
							BannerItem bannerInfo;
							jsonArray = object.getJSONArray("BANNER");
							bannerInfo = new BannerItem();
							for (int i = 0; i < jsonArray.length(); i++) {
								bannerInfo = gson.fromJson(jsonArray.get(i)
										.toString(), BannerItem.class);
								mBannerList.add(bannerInfo);
							}
						}
					}
					str1 = object.get("ITEMLIST").toString();
					if (str1 != null && !"".equals(str1)) {
						BrasndEntity mPanicBuyingEntity;
						jsonArray = object.getJSONArray("ITEMLIST");
						mPanicBuyingEntity = new BrasndEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							mPanicBuyingEntity = gson.fromJson(jsonArray.get(i)
									.toString(), BrasndEntity.class);
							mPanicBuyingList.add(mPanicBuyingEntity);
						}
					}
					if (mPanicBuyingList.size() == 0 && mBannerList.size() == 0) {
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
	 * Opens BrandDetailsActivity2 for the row with request code 1, passing its ID and BRAND as the
	 * ID and SERVICENAME extras. position must be a valid index in mPanicBuyingList.
	 */
	private void intent(int position){
		Intent intent=new Intent();
		intent.putExtra("ID", mPanicBuyingList.get(position).ID);
		intent.putExtra("SERVICENAME", mPanicBuyingList.get(position).BRAND);
		
		intent.setClass(mContext, BrandDetailsActivity2.class);
		startActivityForResult(intent,1);
	}
}
