/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets the user pay for an order,
 * open its details or cancel it. The list is fetched one page at a time from the "DsOrdersList"
 * web service on a worker thread. Order cancellations go to "UpdateOrders" the same way. Worker
 * threads report to mHandler with message codes 0 (no data or error), 1 (list reply ready), 2
 * (cancel succeeded) and 3 (cancel failed). Message 5 carries an action tag and a row index from
 * the list. The raw list reply passes through the shared field result: the worker writes it, and
 * handler case 1 parses it on the handler's thread. isGetData lets only one list request run at a
 * time.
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
import android.support.v4.app.Fragment;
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
import com.lemon.sz.view.ScrollTabHolderFragment;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives list scroll events to forward them to the tab holder, and implements ILoadMoreInterface
 * so pull-down and end-of-list both feed into load().
 */
public class OrderFregment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, ILoadMoreInterface{ 
	
	private static final String ARG_POSITION = "position";
	private PullToRefreshListView mListView; 
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private View v;
	private AnimationDrawable animationDrawable;
	OrderAdapter adapter;
	List<OrderEntity> mOrderList;
	/**
	 * Tab index read from the arguments; only index 3 starts loading as soon as the view is built.
	 */
	private int mPosition;
	/**
	 * result is written by the getData thread and read by handler case 1; RETURNMESSAGE is the
	 * text shown in toasts; tag is the action of the last message 5; ORDERID is the order being
	 * cancelled.
	 */
	String result = "", RETURNMESSAGE = "", tag = "" , ORDERID = "";
	/**
	 * Row index from the last message 5, reused by the cancel dialog and by handler case 2.
	 */
	private int position = 0;
	
	private XListViewFooter mFooterView;
	private boolean isHeaderRefresh;
	private int pageNo = 1; //页数
	private boolean isFirst = true; //是否是第一次加载
	/**
	 * False while a list request is in flight; only handler cases 0 and 1 set it back to true.
	 */
	private boolean isGetData = true; //防止多次重复加载
	
	/**
	 * Keeps the tab index in the arguments Bundle, which onCreate reads back, so the fragment must
	 * be created here or getArguments() returns null.
	 */
	public static Fragment newInstance(int position) {
		OrderFregment fragment = new OrderFregment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    mPosition = getArguments().getInt(ARG_POSITION);
		    pageNo = 1;
		    mOrderList = new ArrayList<OrderEntity>();
		    isFirst = true;
		    isHeaderRefresh = false;
			isGetData = true;
			// Registered here and unregistered in onDestroy, so reload broadcasts are heard even
			// while the view is torn down and rebuilt.
			registerBoradcastReceiver();
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {   
	    // The root view is built once and cached; later calls return the same view after detaching
	    // it from its old parent (below), because a view may have only one parent.
	    if(v == null){
			v = inflater.inflate(R.layout.orderfregment, null); 
	        lilyt_loading = (LinearLayout)v.findViewById(R.id.loading_page_lilyt);
	        lilyt_loading.setOnClickListener(this);
	        iv_loading = (ImageView)v.findViewById(R.id.loading_page_gif);
	        tv_loadingtips = (TextView)v.findViewById(R.id.loading_page_tv);
	        mListView = (PullToRefreshListView)v.findViewById(R.id.orderfregment_list);
	        mListView.setOnScrollListener(this);
	        
	        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, null, false);
	        // The placeholder header is not selectable (third argument false) and sits above the
	        // first order row.
	        mListView.getRefreshableView().addHeaderView(placeHolderView, null, false);
	        mFooterView = new XListViewFooter(mContext);
			mFooterView.setState(2);
			mListView.getRefreshableView().addFooterView(mFooterView,null, false);
			PullToRefreshUtil.initPullToRefresh(mContext, mListView, PullToRefreshBase.Mode.PULL_FROM_START,this);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull from the top is reported while refreshing, which reloads page 1; any
					// other callback appends the next page.
					if(refreshView.isRefreshing()){
						loadHeader();
					}else{
						loadFooter();
					}
				}
			});
			
			// Reaching the last row asks for the next page; load() ignores this while a request is
			// still running.
			mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					loadFooter();
				}
			});
			// For other positions nothing is fetched here; isFirstLoad is public, and the retry
			// tap and the broadcast also start loads.
			if(mPosition == 3){
				isFirstLoad();
			}
	    }
	    ViewGroup vGroup = (ViewGroup) v.getParent();
	    if (vGroup != null){
	    	vGroup.removeAllViews();
	    }
	
		return v;
	}
	
	@Override
	public void wigdetOnClick(View v) {
		// A retry happens only when connected; resetting isFirst is what lets isFirstLoad run
		// again.
		if(v == lilyt_loading){ //重新加载该页
			if(Tools.checkConnection(mContext)){ //判断网络是否正常连接
				isFirst = true;
				isFirstLoad();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setOnScrollListener(this);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.circle.order");
		//注册广播  
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action reloads the first page.
			if (intent.getAction().equals("action.broadcast.circle.order")) {
				loadHeader();
			}
		}
	};
	
	
	@Override
	public void adjustScroll(int scrollHeight) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The tab index is passed along so the holder can tell which tab scrolled.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	//设置是否需要加载动画  和  动画样式
	private void startAnima(String type) {
		// "getdata" loops the loading animation, "no_internet" swaps to a looping offline
		// animation, and "no_content" shows a static image; any other type changes nothing.
		if("getdata".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_internet".equals(type)){//没网
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_content".equals(type)){//没有内容
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	/**
	 * 第一次加载
	 */
	public void isFirstLoad(){
		// The page is reset even when isFirst is already false, in which case nothing else
		// happens.
		pageNo = 1;
		if(isFirst){ //第一次加载
			isFirst = false;
			startAnima("getdata");
			load(); //获取数据
		}
	}
	
	/**
	 * 获取数据
	 */
	private void load(){
		// A call made while a request is running does nothing, so pulls, footer hits and
		// broadcasts cannot start a second request.
		if(isGetData){ 
			mFooterView.setState(2);
			if(Tools.checkConnection(mContext)){ //判断网络是否正常连接
				isGetData = false;
				// The retry panel stays disabled until the handler answers with case 0 or 1.
				lilyt_loading.setEnabled(false);
				getData(); 
			}else{
				// isGetData stays true here, so a later pull or a tap on the panel can try again.
				startAnima("no_internet");
			}
		}
	}
	
	@Override
	public void loadHeader() { //头部下拉
		// Waits for a load still in flight, whose reply ends the refresh; getJsonData then clears
		// the list before adding page 1.
		if (!isGetData) {
			return;
		}
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}

   

	@Override
	public void loadFooter() {
		 //底部继续加载
		load();
	}	
	
	
	/**
	 * 获取订单列表数据
	 */
	private void getData() {
		new Thread(new Runnable() {
			public void run() {
				// USERID stays empty when no account is signed in.
				String uid = "", type = "DsOrdersList";
				if (GlobalInfo.getInstance().mAccountInfo != null) {//如果当前是登录用户，则加载该字段
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				
				StringBuffer content = new StringBuffer();
				content.append("<USERID>"+uid+"</USERID>");
				content.append("<PAYSTATUS></PAYSTATUS>");
				content.append("<BEGINTIME></BEGINTIME>");
				content.append("<ENDTIME></ENDTIME>");
				// P1 sends pageNo as it is read on the worker thread at this moment.
				content.append("<P1>"+pageNo+"</P1>");
				
				// The reply goes into the shared field so handler case 1 can parse it on the
				// handler's thread.
				result = WebServiceHelper.Xml(type, content.toString());
								
				if(result != null && !"".equals(result)){
					try{
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// RETURNVALUE "0" with a non-empty ITEMLIST sends case 1; every other
						// outcome sends case 0. The items themselves are parsed later in
						// getJsonData.
						if("0".equals(RETURNVALUE)){ 
							new Gson();
							String list = object.get("ITEMLIST").toString();
							if(list!=null && !"".equals(list)){
								mHandler.sendEmptyMessage(1);
							}else{
								mHandler.sendEmptyMessage(0);
							}
						}else{ 
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}else{
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}				
			}
		}).start();
	}
	
	/**
	 * 解析数据
	 */
	protected void getJsonData(String result) {
		// Runs from handler case 1; a header refresh clears the old rows first so page 1 replaces
		// them, and otherwise rows are appended.
		if(result!=null && !"".equals(result)){
			try {
				JSONObject object = new JSONObject(result);
				Gson gson = new Gson();
				String list = object.get("ITEMLIST").toString();
				if(list!=null && !"".equals(list)){
					JSONArray jsonArray  = object.getJSONArray("ITEMLIST");
					if(isHeaderRefresh){
						isHeaderRefresh = false;
						mOrderList.clear(); 
					}
					
					OrderEntity mMyCommentsEntity = new OrderEntity();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Gson maps each array element to an OrderEntity by field name.
						mMyCommentsEntity = gson.fromJson(jsonArray.get(i).toString(),OrderEntity.class);
						mOrderList.add(mMyCommentsEntity);
					}
				}else{
					// This queues case 0 behind the case 1 handling that is already running.
					mHandler.sendEmptyMessage(0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}else{
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 提交退订申请-----UpdateOrders
	 */
	private void putData() {
		// Cancels the order in ORDERID: success sets the refund message and sends case 2, and a
		// server refusal sends case 3 with the server's RETURNMESSAGE.
		new Thread(new Runnable() {
			public void run() {
				String uid = "", type = "UpdateOrders";
				if (GlobalInfo.getInstance().mAccountInfo != null) {//如果当前是登录用户，则加载该字段
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				
				StringBuffer content = new StringBuffer();
				content.append("<USERID>"+uid+"</USERID>");
				content.append("<ORDERID>"+ORDERID+"</ORDERID>");
				content.append("<Type>Android</Type>");
				String result = WebServiceHelper.Xml(type, content.toString());
								
				if(result != null && !"".equals(result)){
					try{
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if("0".equals(RETURNVALUE)){ 
							RETURNMESSAGE = "退订成功，我们将会在3至7个工作日内给您退款";
							mHandler.sendEmptyMessage(2);
						}else{ 
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(3);
					}
				}else{
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(3);
				}				
			}
		}).start();
	}
	
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, and the UI work
	 * below runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:	
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// The empty-state image appears only when the first page brought no orders;
				// otherwise only the footer state changes.
				if(pageNo == 1 && mOrderList.size() == 0){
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
				getJsonData(result);
				// The first successful page creates and attaches the adapter; later replies only
				// refresh it.
				if(pageNo == 1 && adapter == null){
					adapter = new OrderAdapter(getActivity(), mOrderList,mHandler);
					mListView.setAdapter(adapter);
				}else{
					mListView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
				}
				// For example, 7 orders give pageNo 8, which is below 10, so the footer is set to
				// state 3; 12 orders give 13 and leave the footer as it is.
				pageNo = mOrderList.size()+1;
				if(pageNo < 10){//如果总记录少于10条，则设置假，不在加载
					mFooterView.setState(3);
				}
				break;
			case 2:
				MyToast.makeText(getActivity(), RETURNMESSAGE, 2000L).show();
				OrderEntity mOrderEntity = new OrderEntity();
				// The cancelled row keeps its index and gets STATUS "4", and the adapter then
				// redraws it.
				mOrderEntity = mOrderList.get(position);
				mOrderEntity.STATUS = "4";
				
				mOrderList.remove(position);
				mOrderList.add(position, mOrderEntity);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				MyToast.makeText(getActivity(), RETURNMESSAGE, 2000L).show();
				break;
			case 5:
				// The adapter is given mHandler; message 5 brings the action tag in its data and
				// the row index in arg1.
				tag = msg.getData().getString("tag");
				position= msg.arg1;
				
				int count = 0;
				double price = 0 ,total_price=0;
				// Empty NUM or UNITPRICE count as 0; for example, NUM "3" and UNITPRICE "12.5"
				// give a total_price of 37.5. Non-numeric text throws NumberFormatException.
				if(mOrderList.get(position).NUM!=null && !"".equals(mOrderList.get(position).NUM)){
					count = Integer.parseInt(mOrderList.get(position).NUM);
				}

				if(mOrderList.get(position).UNITPRICE!=null && !"".equals(mOrderList.get(position).UNITPRICE)){
					price = Double.parseDouble(mOrderList.get(position).UNITPRICE);
				}
				total_price = price*count;
				if("goto_payment".equals(tag)){
					Intent intent = new Intent();
					intent.putExtra("SERVICENAME", mOrderList.get(position).SERVICENAME);
					intent.putExtra("SERVICEID", mOrderList.get(position).SERVICEID);
					intent.putExtra("count", mOrderList.get(position).NUM);
					intent.putExtra("total_price", total_price);
					intent.putExtra("ORDERID", mOrderList.get(position).ORDERID);
					intent.setClass(mContext, PaymentOrderActivity.class);
					mContext.startActivity(intent);
				}else if("unsubscribe".equals(tag)){
					// The user's answer arrives in mDialogOnClick.
					tipsDialog = new TipsDialog3(mContext, true, mDialogOnClick, "警告", "您确定要退订此订单，一旦退订将无法恢复！",  "考虑一下", "确定退订");
					tipsDialog.show();
				}else if("convertView".equals(tag)){
					Intent intent = new Intent();
					intent.putExtra("ORDERID", mOrderList.get(position).ORDERID);
					intent.setClass(mContext, OrderDeatilsActivity.class);
					mContext.startActivity(intent);
				}
				break;
			default:
				break;
			}
		};
	};
	
	TipsDialog3 tipsDialog;
	/**
	 * Only a "yes" answer cancels; it takes the ORDERID of the row saved in position from the last
	 * message 5.
	 */
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if("yes".equals(result)){
				ORDERID = mOrderList.get(position).ORDERID;
				putData();
			}
		}
	};

}
