/*
 * Shows a paged list of brand coupons for the brand ID passed in the fragment arguments, and lets
 * the user claim a coupon. Requests run on plain threads through WebServiceHelper.Xml and report
 * back through mHandler. On the main thread, mHandler parses each reply, updates mRecommendList
 * and the CouponAdapter2 bound to it, and drives the loading overlay and NavJDFragment's shared
 * refresh layout. A claim starts when the adapter posts message 5; the handler resolves the user's
 * details, getCoupon sends the order, and message 2 or 10 reports the outcome.
 */
package com.lemon.sz.panicbuying;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.CouponAdapter2;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.CouponEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandCouponFregment extends BaseFragment {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<String> items;
	private final String SAVED_ITEMS = "saved_items";

	ImageView iv_loading;
	TextView tv_loadingtips;

	LinearLayout lilyt_loading;

	View view;

	private RecyclerView mRecyclerView;

	private AnimationDrawable animationDrawable;

	/** 更多数据的Adapter **/
	CouponAdapter2 mAdapter;

	/** 推荐的实体类 **/
	private List<CouponEntity> mRecommendList;

	String tag;
	String phone = "";
	String password = "";
	String ID = "";
	/**
	 * Sent as RAIDERSID in every list request; it is not reassigned in this class, so it stays
	 * empty.
	 */
	String LASTID = "";
	String result = "";
	String RETURNVALUE = "";
	String SERVICENAME = "";
	String _price = "";
	String SHOPID = "";
	String SERVICEID = "";
	/**
	 * Written on request threads and read by mHandler, which shows it for message 10.
	 */
	String RETURNMESSAGE = "";
	String PERSONCOUNT = "";
	/**
	 * Set by getCoupon's thread from a successful reply, then copied onto the claimed entry by
	 * message 2.
	 */
	String ORDERID = "";
	String USERID = "";
	String NAME = "";
	String SEX = "";
	String MOBILE = "";
	SwipeRefreshLayout swipeRefreshLayout;
	private boolean isFirst;
	/**
	 * Only 0 is ever assigned, so the id == 0 checks in the receiver and in setdata always pass.
	 */
	private int id = 0;
	/**
	 * Page value for the next request. It is 1 for a first load or refresh. After each accepted
	 * reply it becomes the number of loaded entries plus one.
	 */
	private int pageNo = 1;
	/**
	 * Index of the entry being claimed: set by message 5 and read by message 2.
	 */
	private int position = 0;
	boolean isLoading;

	/** 自定义的Handler **/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped, since
			// startAnima's getResources needs the activity.
			if (getActivity() == null) {
				return;
			}
			// Message codes: 0 means the list request ended without new data, 1 is a list reply, 2
			// means a claim succeeded, 5 is a claim requested by the adapter, and 10 means a claim
			// failed.
			switch (msg.what) {
			case 0:
				NavJDFragment.swipeToLoadLayout.setRefreshing(false);
				if (mRecommendList.size() >= 20) {
					mAdapter.notifyItemRemoved(mAdapter.getItemCount());
					mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
				}
				// Message 0 sent from getjsonData is queued, so it runs after setdata and the
				// pageNo update in case 1. An empty first page leaves pageNo at 1 and brings back,
				// as no-content, the overlay that setdata just hid. A later empty page only shows
				// the end-of-list toast.
				if (pageNo == 1) {
					startAnima("no_content");
				} else if (pageNo > 1) {
					if (mRecommendList.size() > 0) {
						RETURNMESSAGE = "已经到底啦";
						MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
					}
				}
				break;
			case 1:
				// msg.obj carries the response and arg1 the page it was requested for. A response
				// for a page other than the current one is stale and is dropped.
				if (msg.arg1 != pageNo) {
					break;
				}
				// Order matters: getjsonData clears the list only while pageNo is still 1, and
				// setdata loads the banner only for page 1. So pageNo must be updated after both.
				getjsonData((String) msg.obj);
				setdata();
				// Example: a first reply with 20 entries sets pageNo to 21, which the next
				// scroll-triggered request sends as P1.
				pageNo = mRecommendList.size() + 1;
				break;
			case 2:
				RETURNMESSAGE = "领取优惠券成功";
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				CouponEntity mEntity = new CouponEntity();
				// position was set by the message 5 that started this claim.
				mEntity = mRecommendList.get(position);
				mEntity.ORDERID = ORDERID;
				// An empty SALECOUNT is left as is; otherwise it is parsed and raised by one, e.g.
				// "7" becomes "8".
				if (!"".equals(mEntity.SALECOUNT)) {
					int count = Integer.parseInt(mEntity.SALECOUNT);
					count++;
					mEntity.SALECOUNT = count + "";
				}
				mRecommendList.set(position, mEntity);
				mAdapter.notifyDataSetChanged();
				break;
			case 5:
				// Sent by CouponAdapter2 with the item index in arg1 and the action name under
				// "tag" in the data bundle; only "getcoupon" is acted on.
				position = msg.arg1;
				tag = msg.getData().getString("tag");

				if ("getcoupon".equals(tag)) {
					SERVICENAME = mRecommendList.get(position).SERVICENAME;
					SERVICEID = mRecommendList.get(position).SERVICEID;
					SHOPID = mRecommendList.get(position).SHOPID;
					// User details come from preferences when available, else from the cached
					// account. Failing both, they come from the UserTable row for the stored uid,
					// which is then cached in GlobalInfo.
					SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
					if (mSharedPreferencesUtils != null) {
						USERID = mSharedPreferencesUtils.getString("uid", "");// 用户ID
						MOBILE = mSharedPreferencesUtils.getString("phone", "");// 用户手机号
						if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null
								&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)) {
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;// 用户性别
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;// 用户名字
							// A missing name, including the literal text "null", falls back to
							// GREETING.
							if (NAME == null || "".equals(NAME) || "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						} else {
							GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
							UserTable table = UserTable.getInstence(mContext);
							UserEntity mUserEntity = new UserEntity();
							mUserEntity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							mInfo.userEntity = mUserEntity;
							mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							GlobalInfo.getInstance().mAccountInfo = mInfo;
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
							if (NAME == null || "".equals(NAME) || "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						}
					} else {
						if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null
								&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)) {
							USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
							MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;// 用户性别
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;// 用户名字
							if (NAME == null || "".equals(NAME) || "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						} else {
							GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
							UserTable table = UserTable.getInstence(mContext);
							UserEntity mUserEntity = new UserEntity();
							mUserEntity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							mInfo.userEntity = mUserEntity;
							mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
							MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
							GlobalInfo.getInstance().mAccountInfo = mInfo;
							SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
							NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
							if (NAME == null || "".equals(NAME) || "null".equals(NAME)) {
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
							}
						}
					}
					// Without a user ID or a mobile number no claim request is sent.
					if ("".equals(USERID) || "".equals(MOBILE)) {
						MyToast.makeText(mContext, "无法获取您的个人信息，请重新登录", 2000).show();
					} else {
						getCoupon();
					}
				}
				break;
			case 10:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			default:
				break;
			}
		}
	};

	public BrandCouponFregment() {
	}

	private boolean isGetData = true;
	private boolean is_InternetAvailable = true;

	/**
	 * Runs before onCreateView, so the list exists and the receiver is registered before initView
	 * hands the list to the adapter. The arguments must carry "ID".
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ID = getArguments().getString("ID");
		initData();
	}

	public void initData() {
		pageNo = 1;
		mRecommendList = new ArrayList<CouponEntity>();
		registerBoradcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstaceState) {
		// The view is inflated once and reused; clearing its old parent's children lets it be
		// returned again. Every call still restarts loading from page 1.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_speeddial_layout, parent, false);
			initView();
		}
		isFirstLoad();
		ViewGroup vGroup = (ViewGroup) view.getParent();
		if (vGroup != null) {
			vGroup.removeAllViews();
		}
		return view;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		// 创建一个线性布局管理器
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		// 设置布局管理器
		mRecyclerView.setLayoutManager(layoutManager);
		// 创建Adapter，并指定数据集
		mAdapter = new CouponAdapter2(getActivity(), mRecommendList, mHandler);
		// 设置Adapter
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.scrollToPosition(0);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 在这里进行上拉加载更多的实现
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Fires when the last adapter position is visible. During a pull-to-refresh only
				// the 20-entry notification runs; otherwise one request is scheduled after 1000
				// ms.
				if (lastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
					boolean isRefreshing = NavJDFragment.swipeToLoadLayout.isRefreshing();
					if (isRefreshing) {
						if (mRecommendList.size() >= 20) {
							mAdapter.notifyItemRemoved(mAdapter.getItemCount());
							mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
						}
					} else {
						if (!isLoading) {
							isLoading = true;
							// isLoading blocks further scroll events only until the delayed task
							// starts the request thread, not until its reply arrives. getData
							// sends the pageNo current at that moment.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getData();
									isLoading = false;
								}
							}, 1000);
						}
					}
				}
			}
		});
		mAdapter.setOnItemClickListener(new CouponAdapter2.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// An entry with an ORDERID has already been claimed and opens its order; others
				// open the product page with request code 1.
				if (!"".equals(mRecommendList.get(position).ORDERID)) {
					intent("orderdetails", position);
				} else {
					intent("productdetails", position);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});
	}

	private void intent(String type, int position) {
		if ("orderdetails".equals(type)) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "coupon");
			intent.putExtra("ORDERID", mRecommendList.get(position).ORDERID);
			intent.setClass(mContext, CouponDetailsActivity.class);
			mContext.startActivity(intent);
		} else if ("productdetails".equals(type)) {
			String comefrom = "3";
			Intent intent = new Intent();
			intent.putExtra("comefrom", comefrom);
			intent.putExtra("CATEGORY", "1");
			intent.putExtra("SERVICENAME", mRecommendList.get(position).SERVICENAME);
			intent.putExtra("SERVICEID", mRecommendList.get(position).SERVICEID);
			intent.setClass(mContext, PanicBuyingDetailsActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void wigdetOnClick(View v) {
		if (v == lilyt_loading) {
			// A tap on the overlay retries from page 1 only when a connection is available.
			if (Tools.checkConnection(mContext))
				isFirstLoad();
		}
	}

	/**
	 * 是否第一次进入
	 */
	public void isFirstLoad() {
		// isFirst is set just before it is tested, so every call shows the loading animation and
		// calls load. isGetData is forced true so that an earlier unfinished request does not
		// block load.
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
	 * 启动FrameAnima
	 * 
	 * @param type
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
			// The running animation is stopped before its drawable is replaced; "no_content" shows
			// a still image instead of an animation.
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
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

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.recommend");
		// Registered on mContext from onAttach and unregistered from onDestroy.
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.broadcast.recommend")) {
				// Scrolls to the top and reloads from page 1 without clearing the list first; the
				// old entries stay until the page-1 reply clears them in getjsonData.
				if (id == 0) {
					mRecyclerView.scrollToPosition(0);
					if (mAdapter != null) {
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
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	/** 下拉刷新时从第一页重新加载 **/
	public void loadHeader() {
		pageNo = 1;
		isGetData = true;
		// The loading overlay appears only when nothing is listed yet; otherwise existing entries
		// stay visible during the reload.
		if (mRecommendList.size() == 0) {
			startAnima("getdata");
		}
		load();
	}

	/** Loader加载数据 **/
	private void load() {
		// isGetData is false while a request started here runs, so further load calls are ignored
		// until setdata sets it back. Without a connection, the no-internet overlay is shown and
		// nothing is sent.
		if (isGetData) {
			if (Tools.checkConnection(getContext())) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				is_InternetAvailable = true;
				getData();
			} else {
				is_InternetAvailable = false;
				startAnima("no_internet");
			}
		}
	}

	/** 获取数据后UI的变更 **/
	protected void setdata() {
		// Runs on the main thread after each accepted list reply, before pageNo moves on. So the
		// pageNo == 1 check still sees the requested page, and the banner is refreshed only for a
		// first page.
		isGetData = true;
		lilyt_loading.setEnabled(true);
		lilyt_loading.setVisibility(View.GONE);
		if (mRecommendList.size() >= 20) {
			mAdapter.notifyItemRemoved(mAdapter.getItemCount());
			mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
		}
		if(id==0&&pageNo==1){
			NavJDFragment.setBannerData();
		}
		NavJDFragment.swipeToLoadLayout.setRefreshing(false);
	}

	/** 获取品牌优惠券列表数据 **/
	private void getData() {
		// The page is captured before the thread starts and returned in arg1. mHandler can then
		// drop a reply once pageNo has moved on, e.g. a page-21 reply arriving after a refresh
		// reset pageNo to 1.
		final int requestPage = pageNo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				// uid comes from the cached account when present, else from preferences.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				String type = "GetTradeMarksInfo";
				content.append("<ID>" + ID + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<CATEGORY>" + 3 + "</CATEGORY>");
				content.append("<RAIDERSID>" + LASTID + "</RAIDERSID>");
				content.append("<P1>" + requestPage + "</P1>");

				String response = WebServiceHelper.Xml(type, content.toString());
				result = response;
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = (String) object.get("RETURNVALUE").toString();
						// The reply is only checked here; parsing happens on the main thread in
						// getjsonData. A non-zero RETURNVALUE, bad JSON or an empty reply all end
						// in message 0, which overwrites RETURNMESSAGE before any toast.
						if ("0".equals(RETURNVALUE)) {
							mHandler.obtainMessage(1, requestPage, 0, response).sendToTarget();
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

	/** 解析返回数据 **/
	protected void getjsonData(String result) {
		// Only a RETURNVALUE of "0" changes the list: page 1 replaces the entries and later pages
		// append to them. A missing or empty ITEMLIST, or an empty array, queues message 0.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				Gson gson = new Gson();
				String RETURNVALUE = (String) object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					if (pageNo == 1) {
						mRecommendList.clear();
					}
					if (!object.has("ITEMLIST") || "".equals(object.get("ITEMLIST").toString())) {
						mHandler.sendEmptyMessage(0);
					} else {
						JSONArray jsonArray2 = object.getJSONArray("ITEMLIST");
						if (jsonArray2.length() != 0) {
							CouponEntity mRecommendEntity = new CouponEntity();
							for (int i = 0; i < jsonArray2.length(); i++) {
								// Each array element is mapped to a new CouponEntity by Gson from
								// its JSON text.
								mRecommendEntity = gson.fromJson(jsonArray2.get(i).toString(), CouponEntity.class);
								mRecommendList.add(mRecommendEntity);
							}
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				RETURNMESSAGE = "数据异常，请重试";
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/** 领取优惠券的接口请求 **/
	private void getCoupon() {
		// Uses the USERID, MOBILE, NAME, SEX, SHOPID and SERVICEID fields that message 5 filled in
		// just before the call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "InsertOrders";
				StringBuffer content = new StringBuffer();
				// 用户名字为自由文本，需转义后再拼入XML
				String safeName = NAME == null ? null : TextUtils.htmlEncode(NAME);
				content.append("<ORDERID></ORDERID>");// 订单ID，新增时留空
				content.append("<MOBILE>" + MOBILE + "</MOBILE>");// 手机号码
				// A null NAME is appended as the text "null" by string concatenation.
				content.append("<NAME>" + safeName + "</NAME>");// 姓名
				content.append("<SEX>" + SEX + "</SEX>");// 性别
				content.append("<SOURCE>" + "Android" + "</SOURCE>");// 来源
				content.append("<USERID>" + USERID + "</USERID>");// 用户ID
				content.append("<SHOPID>" + SHOPID + "</SHOPID>");// 店铺ID
				content.append("<SERVICEID>" + SERVICEID + "</SERVICEID>");// 服务ID
				content.append("<NUM>" + 1 + "</NUM>");// 数量
				content.append("<CONSUME>" + "" + "</CONSUME>");// 价格
				content.append("<PERSONS>" + 1 + "</PERSONS>");// 人数
				content.append("<DEMANDS>" + "" + "</DEMANDS>");// 特殊要求
				content.append("<OperateType>" + "Insert" + "</OperateType>");// 操作类型
				content.append("<ORDERTYPE>" + "2" + "</ORDERTYPE>");// 订单类型

				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = (String) object.get("RETURNVALUE").toString();
						// On success the new ORDERID is kept for message 2. Otherwise message 10
						// shows the server's RETURNMESSAGE, or a fixed error text when the reply
						// is empty or not JSON.
						if ("0".equals(RETURNVALUE)) {
							ORDERID = (String) object.get("ORDERID").toString();
							mHandler.sendEmptyMessage(2);
						} else {
							RETURNMESSAGE = (String) object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "返回数据异常";
						mHandler.sendEmptyMessage(10);
					}
				} else {
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}
}
