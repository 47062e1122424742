/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets each row start payment,
 * open details or cancel the order. Fetches run on a worker thread that stores the raw reply in
 * result and posts a message code to mHandler, which parses the reply and updates the list on the
 * main thread. isGetData is cleared while a fetch is running, so overlapping refresh or load-more
 * requests are dropped until the handler sets it back. Row actions come from the adapter as
 * message 5. A cancel goes through a confirmation dialog, then putData, whose outcome arrives as
 * message 2 or 3.
 */
package com.lemon.sz.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.lemon.sz.adapter.OrderAdapter;
import com.lemon.sz.entity.OrderEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.panicbuying.OrderDeatilsActivity;
import com.lemon.sz.panicbuying.PaymentOrderActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.TipsDialog2;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements
		ILoadMoreInterface {

	private static final String ARG_POSITION = "position";
	private View v;
	ImageView iv_loading;
	TextView tv_loadingtips;
	LinearLayout lilyt_loading;
	TipsDialog2 tipsDialog2;
	TipsDialog3 tipsDialog;
	ImageView iv_back;
	TextView tv_title;
	/**
	 * Raw list reply written by the getData worker thread and read by the handler when message 1
	 * arrives.
	 */
	String result = "";
	/**
	 * Text shown by the result dialog (message 2) or toast (message 3); putData sets it before
	 * posting either code.
	 */
	String RETURNMESSAGE = "";
	String tag = "";
	String ORDERID = "";
	private PullToRefreshListView mListView;	
	private AnimationDrawable animationDrawable;
	private XListViewFooter mFooterView;
	/**
	 * Row index of the latest adapter action (message 5), reused by the cancel confirmation and by
	 * message 2.
	 */
	private int position = 0;
	
	private int pageNo = 1; // 目前的页面
	/**
	 * Lets isFirstLoad show the loading animation and fetch only once, until a retry tap sets it
	 * back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Set by loadHeader so getJsonData clears the old rows just before appending fresh ones,
	 * keeping them on screen until data arrives.
	 */
	private boolean isHeaderRefresh;
	/**
	 * True while no fetch is running; load clears it and both handler cases 0 and 1 restore it.
	 */
	private boolean isGetData = true;
	private int mPosition;
	List<OrderEntity> mOrderList;
	OrderAdapter adapter;

	@Override
	public void initData() {
		pageNo = 1;
		mOrderList=new ArrayList<OrderEntity>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		// The receiver registered here is unregistered in onDestroy.
		registerBoradcastReceiver();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.orderfregment);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的订单");
		mListView = (PullToRefreshListView) findViewById(R.id.orderfregment_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// Added with no data and as not selectable, so taps on the footer don't reach list item
		// handling.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, mListView,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull from the top is refreshing, so it reloads page one; any other
						// refresh callback loads more.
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
						loadFooter();
					}
				});
		// Starts the first fetch once the views exist, because startAnima and load use them.
		isFirstLoad();
	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if (v == iv_back) {
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			// Result code 1 with tag "fresh" tells the calling screen to reload.
			setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {
			// Retries only with a connection; the layout is disabled during a fetch, so this only
			// runs when idle.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * 结果处理
	 */
	Handler mHandler = new Handler() {
		// Runs on the main thread; codes 0 and 1 finish a list fetch, 2 and 3 finish a cancel, 5
		// is a row action from the adapter.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 没值，显示没值的图，同时不重新设置adpter
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// Only an empty first page shows the no-content image; otherwise the rows already
				// shown stay and the footer goes to state 3.
				if (pageNo == 1 && mOrderList.size() == 0) {
					startAnima("no_content");
				}else{
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// Parses result a second time here, since the worker only checked that ITEMLIST is
				// not empty.
				getJsonData(result);
				if (pageNo == 1 && adapter == null) {
					adapter = new OrderAdapter(mContext,mOrderList,mHandler);
					mListView.setAdapter(adapter);
				} else {
					// Hides and shows the list around the refresh of the adapter that already
					// exists.
					mListView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
				}
				// Example: 7 orders loaded gives pageNo 8, below 10, so the footer goes to state
				// 3; with 10 orders pageNo is 11 and the footer is left alone.
				pageNo=mOrderList.size()+1;
				if (pageNo < 10) { // 不满十个时不再加载更多
					mFooterView.setState(3);
				}
				break;
			case 2:	
				tipsDialog2 = new TipsDialog2(mContext, mDialogOnClick2,RETURNMESSAGE);
				tipsDialog2.show();
				OrderEntity mOrderEntity=new OrderEntity();
				// Marks the cancelled row with STATUS "4" and puts it back at the same index so
				// the adapter shows the new status.
				mOrderEntity=mOrderList.get(position);
				mOrderEntity.STATUS="4";
				mOrderList.remove(position);
				mOrderList.add(position, mOrderEntity);
				adapter.notifyDataSetChanged();
				break;
			
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 5:
				// The adapter sends the row index in arg1 and the action name in the "tag" extra.
				tag = msg.getData().getString("tag");
				position = msg.arg1;
				int count = 0;
				double price = 0;
				if (mOrderList.get(position).NUM != null&& !"".equals(mOrderList.get(position).NUM)) {
					count = Integer.parseInt(mOrderList.get(position).NUM);
				}
				if (mOrderList.get(position).UNITPRICE != null&& !"".equals(mOrderList.get(position).UNITPRICE)) {
					price = Double.parseDouble(mOrderList.get(position).UNITPRICE);
				}				
				// Missing or empty NUM or UNITPRICE counts as 0; for example NUM "3" and UNITPRICE
				// "12.5" give 37.5.
				double total_price = price * count;
				if ("goto_payment".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("SERVICENAME",mOrderList.get(position).SERVICENAME);
					intent.putExtra("SERVICEID", mOrderList.get(position).SERVICEID);
					intent.putExtra("count", mOrderList.get(position).NUM);
					intent.putExtra("total_price", total_price);
					intent.putExtra("ORDERID", mOrderList.get(position).ORDERID);	
					intent.setClass(mContext, PaymentOrderActivity.class);
					mContext.startActivity(intent);
				} else if ("unsubscribe".equals(tag)) {
					// Only the confirmation dialog's callback, mDialogOnClick, goes on to send the
					// cancel request.
					tipsDialog = new TipsDialog3(mContext,true, mDialogOnClick,"警告", "您确定要退订此订单，一旦退订将无法恢复！", "考虑一下","确定退订");
					tipsDialog.show();	
				}else if ("convertView".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("ORDERID", mOrderList.get(position).ORDERID);	
					intent.setClass(mContext, OrderDeatilsActivity.class);
					mContext.startActivity(intent);
				}
			default:
				break;
			}
		}
	};
	private DialogOnClickInterface mDialogOnClick=new DialogOnClickInterface() {

				@Override
				public void onConfirmClick(String dialogtag) {				
					tipsDialog.dismiss();
					// Only the "yes" tag sends the cancel; any other tag just closes the dialog.
					if("yes".equals(dialogtag)){
						ORDERID=mOrderList.get(position).ORDERID;
						putData();
					}
					
				}
	};

		/**
		 * 退订结果提示框的关闭
		 */
	private DialogOnClickInterface mDialogOnClick2=new DialogOnClickInterface() {
				@Override
				public void onConfirmClick(String dialogtag) {
					tipsDialog2.dismiss();
					
				}
			};

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Another screen can send this action to make the list reload from page one.
			if (intent.getAction().equals("action.broadcast.circle.order")) {
				loadHeader();
			}

		}
	};
	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.circle.order");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	/**
	 * getdata 获取数据时候 no_internet 没网络 no_content 没值
	 * 
	 * @param type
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
			// Relies on animationDrawable having been set by the getdata branch, which isFirstLoad
			// always runs before any load.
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

	public void isFirstLoad() {
		pageNo = 1;
		// Resets pageNo even when the fetch is skipped.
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
		// Does nothing while a fetch is running; without a connection it shows the no-internet
		// page and leaves isGetData true so a retry can work.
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

	/**
	 * 下拉刷新
	 */
	@Override
	public void loadHeader() {
		// Ignored while a fetch is running, so a broadcast or pull during a load does not reset
		// pageNo.
		if (!isGetData) {
			return;
		}
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void loadFooter() {
		// Has no guard of its own; load's isGetData check drops calls made while a fetch is
		// running.
		load();
	}
	private void getData() {
		
		new Thread(new Runnable() {
			String uid = "";
			String type = "DsOrdersList";		
			@Override
			public void run() {
				// With no account info the request is sent with an empty USERID.
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid =GlobalInfo.getInstance().mAccountInfo.USERID+"";
					
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PAYSTATUS></PAYSTATUS>");
				content.append("<BEGINTIME></BEGINTIME>");
				content.append("<ENDTIME></ENDTIME>");			
				// P1 carries pageNo, which is 1 for a refresh and the list size plus one after a
				// successful load.
				content.append("<P1>" + pageNo + "</P1>");
				
				result = WebServiceHelper.Xml(type, content.toString());
				// An empty reply, a RETURNVALUE other than "0", an empty ITEMLIST or a missing key
				// (a JSONException) all post code 0.
				if (result != null&& !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							String list = object.get("ITEMLIST").toString();
							if (list != null && !"".equals(list)) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}	
			}
		}).start();
	}

	protected void getJsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				Gson gson = new Gson();
				String list = object.get("ITEMLIST").toString();
				if (list != null && !"".equals(list)) {
					JSONArray jsonArray = object.getJSONArray("ITEMLIST");
					// The flag is cleared only when ITEMLIST has content, so an empty refresh
					// keeps it set for the next load.
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						mOrderList.clear();
					}
					OrderEntity mMyCommentsEntity = new OrderEntity();
					for (int i = 0; i < jsonArray.length(); i++) {

						// 转换为javabean
						mMyCommentsEntity = gson.fromJson(jsonArray.get(i)
								.toString(), OrderEntity.class);
						mOrderList.add(mMyCommentsEntity);
					}

				} else {
					// Posts code 0 while message 1 is still being handled; the list update in case
					// 1 still runs afterwards.
					mHandler.sendEmptyMessage(0);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		} else {
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}

	}

	
	/**
	 * Cancels the order held in ORDERID, which mDialogOnClick sets just before calling this, on a
	 * worker thread.
	 */
	private void putData() {
		new Thread(new Runnable() {
			String uid = "";
			String type = "UpdateOrders";
			@Override
			public void run() {
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid =GlobalInfo.getInstance().mAccountInfo.USERID+"";					
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<ORDERID>" + ORDERID + "</ORDERID>");
				content.append("<Type>Android</Type>");  
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null&& !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// Success posts code 2 so the row is marked cancelled; any other value
						// shows the server's RETURNMESSAGE in a toast instead.
						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE="您的退款申请已经提交，款项将于3-7个工作日退回原支付账户，请注意查收。";
							mHandler.sendEmptyMessage(2);
						} else {
							RETURNMESSAGE=object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A parse failure or an empty reply shows the same generic retry message
						// through code 3, so the list is left unchanged.
						RETURNMESSAGE="数据异常，请重试";
						mHandler.sendEmptyMessage(3);
					}
				} else {
					RETURNMESSAGE="数据异常，请重试";
					mHandler.sendEmptyMessage(3);
				}	
			}
		}).start();
	}


}
