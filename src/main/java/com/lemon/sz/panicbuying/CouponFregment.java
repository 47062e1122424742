/*
 * Shows a paged, pull-to-refresh list of coupons with an optional banner header, and lets a
 * logged-in user claim a coupon or open its order or product details. Each load runs on a
 * background thread that calls the web service, stores the reply in shared fields such as result,
 * ORDERID and RETURNMESSAGE, and then posts a code to mHandler, which updates the list and views
 * on the main thread. The isGetData flag lets only one list request run at a time: load clears it,
 * and handler cases 0 and 1 set it again. Login and coupon broadcasts, and a "fresh" result from
 * the product screen, start a pull-to-refresh, which reloads from the first page.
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
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.CouponAdapter;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.CouponEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.SharedPreferencesUtil;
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

/**
 * Passed to PullToRefreshUtil as the ILoadMoreInterface, so loadHeader and loadFooter are the
 * refresh and load-more entry points; wigdetOnClick handles taps on the loading page, which
 * onCreateView registers with this fragment as listener.
 */
public class CouponFregment extends BaseFragment implements ILoadMoreInterface {

	PullToRefreshListView list;
	private boolean isFirst = true;
	/**
	 * Gate for load: true means no list request is in flight. It is cleared just before getData
	 * starts and set again when the handler gets code 0 or 1.
	 */
	private boolean isGetData = true;
	/**
	 * Value sent as P1. After a successful load it becomes the list size plus one, so it counts
	 * rows rather than pages: 10 loaded items make it 11.
	 */
	private int pageNo = 1;
	LinearLayout lilyt_loading;
	CouponAdapter adapter;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;
	private XListViewFooter mFooterView;
	private TextView mTitleTextView;
	/**
	 * Set only by loadHeader; getJsonData checks it to clear both lists before adding the new
	 * reply, then resets it.
	 */
	private boolean isHeaderRefresh;
	List<CouponEntity> mList;
	List<BannerItem> mBannerList;
	private MyViewPager mViewPager;
	/**
	 * Keeps the banner pager from being added as a list header more than once.
	 */
	private boolean isAddHeaderView = false;
	/**
	 * Raw reply written by the getData thread and read by handler case 1.
	 */
	String result = "";
	String RETURNVALUE = "";
	String SERVICENAME = "";
	String _price = "";
	String SHOPID = "";
	String SERVICEID = "";
	String RETURNMESSAGE = "";
	String PERSONCOUNT = "";
	String ORDERID = "";

	String USERID = "";
	String NAME = "";
	String SEX = "";
	String MOBILE = "";
	/**
	 * Row of the last item click, kept so case 2 can update that coupon after the claim thread
	 * finishes.
	 */
	private int position;

	/**
	 * Codes: 0 failed or empty load, 1 list reply ready, 2 coupon claimed, 10 show RETURNMESSAGE,
	 * 5 item click from the adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// On a later page a failure only switches the footer to state 3; on the first page
				// the no-content screen appears only if nothing is shown yet.
				if (pageNo != 1) {
					mFooterView.setState(3);

				} else {
					if (mList.size() == 0) {
						startAnima("no_content");

					}
				}

				break;
			case 1:

				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				lilyt_loading.setVisibility(View.GONE);
				// Parses the reply on the main thread; getJsonData may itself post code 0 if the
				// reply has no banners and no items, and that message runs after this case.
				getJsonData(result);
				// The adapter is built once, on the first successful first-page load, and is given
				// mList; later loads fill that same list in place and only notify.
				if (pageNo == 1 && adapter == null) {
					adapter = new CouponAdapter(getActivity(), mList, mHandler,"coupon");
					list.setAdapter(adapter);

				} else
					adapter.notifyDataSetChanged();
				// Banners are applied only for a first-page reply; the pager becomes a
				// non-selectable list header the first time.
				if (pageNo == 1 && mBannerList.size() > 0) {
					if (!isAddHeaderView) {
						isAddHeaderView = true;
						list.getRefreshableView().addHeaderView(mViewPager, null, false);

					}
					mViewPager.setData("brand", mBannerList);
				}
				// Example: a first page of 8 items gives pageNo 9, which is under 10, so the
				// footer is set to state 3 and hidden; 10 items give 11 and the footer stays for
				// load-more.
				pageNo = mList.size() + 1;
				 if (pageNo  < 10) {
					mFooterView.setState(3);
					mFooterView.hide();

				}
				break;
			case 2:
				RETURNMESSAGE="领取优惠券成功";
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				CouponEntity mEntity = new CouponEntity();
				// Works on the entry held in mList; the new CouponEntity created above is replaced
				// at once.
				mEntity = mList.get(position);
				// Stores the new order id so a later "orderdetails" click can open this order.
				mEntity.ORDERID=ORDERID;
				// SALECOUNT is a numeric string: "15" becomes "16", and an empty value is left as
				// it is.
				if (!"".equals(mEntity.SALECOUNT)) {
					int count = Integer.parseInt(mEntity.SALECOUNT) + 1;
					mEntity.SALECOUNT = count + "";
				}
				mList.set(position, mEntity);
				adapter.notifyDataSetChanged();
				break;
			case 10:
			
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;

			case 5:
				// item click forwarded by the adapter, with the row in arg1
				position = msg.arg1;
				String tag = msg.getData().getString("tag");
				// The bundle tag picks the action: claim the coupon, open its order, or open the
				// product.
				if ("getcoupon".equals(tag)) {
					if (Tools.isLogined()) {
						
						
						// Copied into fields because the getCoupon thread reads them when it
						// builds the request.
						SERVICENAME=mList.get(position).SERVICENAME;
						SERVICEID=mList.get(position).SERVICEID;
						SHOPID=mList.get(position).SHOPID;
						
						
						GlobalInfo.AccountInfo mInfo;
						SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
						// With preferences available, uid and phone come from them and only sex
						// and name from the account info; otherwise all four come from the account
						// info, rebuilt from UserTable when absent.
						if (mSharedPreferencesUtils != null) {
					
							USERID = mSharedPreferencesUtils.getString("uid", "");
		
							MOBILE = mSharedPreferencesUtils.getString("phone", "");
						
							if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)) {
								SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
								// Falls back to GREETING when NAME is null, empty or the literal
								// text "null".
								if (NAME == null || "".equals(NAME)|| "null".equals(NAME)) {
 									NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
								}
							}else  {
								// rebuild the account info from the local user table
								mInfo = new GlobalInfo.AccountInfo();
								UserTable table = UserTable.getInstence(mContext);
								UserEntity entity = new UserEntity();
								entity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							
								mInfo.userEntity = entity;
								// The stored uid must parse as an integer here, or parseInt
								// throws.
								mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
								GlobalInfo.getInstance().mAccountInfo = mInfo;

								SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;									
								if (NAME == null || "".equals(NAME)|| "null".equals(NAME)) {
									NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
								}
							}
		
						} else {
							if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity)) {
								USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
								MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
								SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
								if (NAME == null || "".equals(NAME)|| "null".equals(NAME)) {
									NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
								}
							} else {
								mInfo = new GlobalInfo.AccountInfo();
								UserTable table = UserTable.getInstence(mContext);
								UserEntity entity = new UserEntity();
								entity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
							
								mInfo.userEntity = entity;								
								mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
								USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
								MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
								GlobalInfo.getInstance().mAccountInfo = mInfo;
								SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
								
								NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
								
								if (NAME == null || "".equals(NAME)|| "null".equals(NAME)) {
									NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
								}
							}
						}

						// Claims only with both a user id and a mobile number; otherwise asks the
						// user to log in again.
						if (!"".equals(USERID) && !"".equals(MOBILE)) {
							getCoupon();
							
						} else
							MyToast.makeText(mContext, "无法获取您的个人信息，请重新登录", 2000L).show();
						
					} else {

						// Not logged in: open LoginActivity; the login broadcast registered in
						// onAttach then refreshes this list.
						Intent intnet = new Intent();
						intnet.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intnet);
					}

				} else if ("orderdetails".equals(tag)) {
					if (Tools.isLogined()) {
						intent(position);
					} else {
						Intent intnet = new Intent();
						intnet.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intnet);
					}

				} else if ("productdetails".equals(tag)) {

					String comefrom = "3";
					Intent intent = new Intent();
					intent.putExtra("comefrom", comefrom);
					intent.putExtra("CATEGORY", "1");

					intent.putExtra("SERVICENAME", mList.get(position).SERVICENAME);
					intent.putExtra("SERVICEID", mList.get(position).SERVICEID);

					intent.setClass(mContext, PanicBuyingDetailsActivity.class);
					// Request code 0 is matched in onActivityResult, where a "fresh" tag starts a
					// refresh.
					startActivityForResult(intent, 0);
				}
				break;
			}
		}
	};

	private void intent(int position) {
		Intent intent = new Intent();
		intent.putExtra("comefrom", "coupon");
		// ORDERID comes from the item data, or from case 2 after a successful claim.
		intent.putExtra("ORDERID", mList.get(position).ORDERID);

		intent.setClass(mContext, CouponDetailsActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isGetData = true;
		isFirst = true;
		isHeaderRefresh = false;
		pageNo = 1;
		mList = new ArrayList<CouponEntity>();
		mBannerList = new ArrayList<BannerItem>();
		// Registered here and unregistered in onDetach, so the two calls must stay paired in these
		// callbacks.
		registerBoradcastReceiver();

	}

	@Override
	public void onDetach() {
		mContext.unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.brand, container, false);
		lilyt_loading = (LinearLayout) v.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);
		list = (PullToRefreshListView) v.findViewById(R.id.brand_list);

		mFooterView = new XListViewFooter(mContext);
		// Footer starts in state 2 while loading; the handler moves it to state 3 when there is
		// nothing more.
		mFooterView.setState(2);
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START, this);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull from the start reports isRefreshing, so it reloads from the first page;
				// other calls load more.
				if (refreshView.isRefreshing()) {
					loadHeader();

				} else
					loadFooter();

			}
		});

		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});

		mViewPager = new MyViewPager(mContext);

		// banner keeps a 750:330 aspect ratio
		int width = Constant.SCREEN_WIDTH;
		// Example: a 1080-pixel-wide screen gives 1080 * 330 / 750 = 475 after integer division.
		int height = width * 330 / 750;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		mViewPager.setLayoutParams(params);
		// Starts the first load as soon as the views exist.
		isFirstLoad();

		return v;
	}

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
			// Stops the drawable left by an earlier "getdata" call, so that call must have set
			// animationDrawable first.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			// A static image, so no animation is started for this state.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			if (data != null && data.getExtras() != null) {
				String tag = data.getExtras().getString("tag");
				if ("fresh".equals(tag)) {
					// Starts a pull-to-refresh, the same path the broadcasts use.
					list.setRefreshing(true);
				}
			}
		}

	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.login");
		myIntentFilter.addAction("action.broadcast.coupon");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	@Override
	public void wigdetOnClick(View v) {
		if (v == lilyt_loading) {
			// Tapping the loading page retries from the first page, or shows the no-internet page
			// while offline.
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			} else {
				startAnima("no_internet");
			}
		}
	}

	public void isFirstLoad() {
		// isFirst is set just before the check, so the body always runs: page 1, loading
		// animation, then load.
		isFirst = true;
		isGetData = true;
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	private void load() {

		// Does nothing while a request is in flight.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				// Offline: ends the refresh spinner and shows the no-internet page only when the
				// list is empty.
				list.onRefreshComplete();
				if (mList.size() == 0)
					startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		// Resets paging and the gate so a pull-to-refresh always fetches the first page, even
		// while another load is pending.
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
			public void run() {
				String uid;
				// Prefers the in-memory account id and falls back to the uid in preferences.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");

				String type = "DsServiceList";
				StringBuffer content = new StringBuffer();
				content.append("<SEARCH></SEARCH>");
				content.append("<CATEGORY>优惠</CATEGORY>");
				// P1 carries pageNo, which the handler sets to the number of loaded rows plus one.
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<USERID>" + uid + "</USERID>");
				// Kept in the shared field so handler case 1 can parse it again.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result == null || "".equals(result)) {
					RETURNMESSAGE="数据异常，请重试";
					mHandler.sendEmptyMessage(0);
					return;
				}
				String RETURNVALUE;
				try {
					JSONObject jsonObject = new JSONObject(result);
					RETURNVALUE = jsonObject.get("RETURNVALUE").toString();
					// Only "0" counts as success; any other value, a missing RETURNVALUE key or
					// bad JSON posts code 0.
					if ("0".equals(RETURNVALUE))
						mHandler.sendEmptyMessage(1);
					else
						mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	protected void getJsonData(String result) {
		if (result == null || "".equals(result)) {
			RETURNMESSAGE="数据异常，请重试";
			mHandler.sendEmptyMessage(0);
			return;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);

			String RETURNVALUE = jsonObject.get("RETURNVALUE").toString();

			if ("0".equals(RETURNVALUE)) {
				Gson gson = new Gson();
				JSONArray jsonArray;

				// Only a pull-to-refresh replaces the current rows; other loads append to them.
				if (isHeaderRefresh) {
					isHeaderRefresh = false;
					mList.clear();
					mBannerList.clear();

				}
				
				// jsonObject.get throws JSONException when BANNER is missing, which ends parsing
				// and posts code 0; an empty BANNER string just skips banners.
				if (jsonObject.get("BANNER") != null && !"".equals(jsonObject.get("BANNER").toString()) ) {
					jsonArray = jsonObject.getJSONArray("BANNER");
					BannerItem bannerInfo;
					bannerInfo = new BannerItem();
					for (int i = 0; i < jsonArray.length(); i++) {
						bannerInfo = gson.fromJson(jsonArray.get(i).toString(), BannerItem.class);
		
						mBannerList.add(bannerInfo);
					}

				}
				
			// ITEMLIST is read the same way: a missing key throws, an empty string adds no rows.
			String list = jsonObject.get("ITEMLIST").toString();
				if (list != null && !"".equals(list)) {
					CouponEntity mEntity = new CouponEntity();
					jsonArray = jsonObject.getJSONArray("ITEMLIST");
					for (int i = 0; i < jsonArray.length(); i++) {
						mEntity = gson.fromJson(jsonArray.get(i).toString(), CouponEntity.class);
						mList.add(mEntity);
					}

				}
				// Posts 0 when both lists are still empty, which on the first page shows the
				// no-content screen.
				if(mBannerList.size()==0&&mList.size()==0)
					mHandler.sendEmptyMessage(0);
	
			} else
				// 返回非0
				mHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(0);
		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String actionString = intent.getAction();
			// Both actions trigger the same refresh from the first page.
			if (actionString.equals("action.broadcast.login")) {
				list.setRefreshing(true);
			} else if (actionString.equals("action.broadcast.coupon")) {
				list.setRefreshing(true);
			}

		}
	};

	private void getCoupon() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Places a one-item order for the coupon; MOBILE, NAME, SEX, USERID, SHOPID and
				// SERVICEID were set by handler case 5 before this thread started.
				String type = "InsertOrders";
				StringBuffer content = new StringBuffer();
				content.append("<ORDERID></ORDERID>");
				content.append("<MOBILE>" + MOBILE + "</MOBILE>");

				content.append("<NAME>" + NAME + "</NAME>");
				content.append("<SEX>" + SEX + "</SEX>");
				content.append("<SOURCE>Android</SOURCE>");
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<SHOPID>" + SHOPID + "</SHOPID>");
				content.append("<SERVICEID>" + SERVICEID + "</SERVICEID>");
				content.append("<NUM>1</NUM>");
				content.append("<CONSUME></CONSUME>");
				content.append("<PERSONS>1</PERSONS>");
				content.append("<DEMANDS></DEMANDS>");
				content.append("<OperateType>Insert</OperateType>");
				content.append("<ORDERTYPE>2</ORDERTYPE>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result == null || "".equals(result)) {
					RETURNMESSAGE="返回数据异常";
					mHandler.sendEmptyMessage(10);
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String RETURNVALUE = jsonObject.get("RETURNVALUE").toString();

					if ("0".equals(RETURNVALUE)) {
						// Handed to case 2 through the shared field.
						ORDERID = jsonObject.get("ORDERID").toString();
						mHandler.sendEmptyMessage(2);
					} else {
						
						// Server message shown by case 10.
						RETURNMESSAGE = jsonObject.get("RETURNMESSAGE").toString();
						mHandler.sendEmptyMessage(10);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RETURNMESSAGE="返回数据异常";
					mHandler.sendEmptyMessage(10);
				}

			}
		}).start();
	}
}
