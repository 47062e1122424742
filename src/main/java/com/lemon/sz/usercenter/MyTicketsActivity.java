/*
 * Shows the signed-in user's paged list of category-2 orders in a pull-to-refresh list. initWidget
 * builds the list and calls isFirstLoad. Header pulls, the order broadcast and scrolling to the
 * last row all reach load, which lets only one request run at a time. getData queries the web
 * service on a worker thread, keeps the raw reply in the shared field result, and signals
 * mHandler. Case 1 parses that reply into mOrderList and binds or refreshes the adapter. A
 * confirmed dialog runs putData for the row at position, and on success that row's STATUS becomes
 * "4".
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.MyTicetAdapter;
import com.lemon.sz.entity.OrderEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsActivity extends BaseActivity implements ILoadMoreInterface{

	private View v;
	
	ImageView iv_loading,iv_back;
	TextView tv_loadingtips,tv_title;
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	
	private static final String ARG_POSITION = "position";
	/**
	 * result is written by the getData worker thread and read later on the main thread by handler
	 * case 1 through getJsonData. RETURNMESSAGE carries the text that cases 2 and 3 show as a
	 * toast.
	 */
	String result="",RETURNMESSAGE="",tag="";
	MyTicetAdapter adapter;
	
	List<OrderEntity> mOrderList;
	TipsDialog3 tipsDialog;
	String ORDERID="";
	/**
	 * Index into mOrderList. Case 5 sets it from msg.arg1, and both the dialog confirm and case 2
	 * use it.
	 */
	private int position=0;
	
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	private int pageNo = 1; 
	/**
	 * isGetData works as a request gate: load sets it false, and handler cases 0 and 1 set it back
	 * to true. isHeaderRefresh tells getJsonData to clear the old rows before it adds the new
	 * page.
	 */
	private boolean isFirst = true,isGetData=true,isHeaderRefresh;//是否初次从网络加载数据
	
	@Override
	public void initData() {
		pageNo = 1;
		mOrderList=new ArrayList<OrderEntity>();
		isFirst=true;
		isHeaderRefresh=false;
		isGetData=true; 
		
		registerBoradcastReceiver();
	}
	
	@Override
	public void initWidget() {
		setContentView(R.layout.orderfregment);
		lilyt_loading=(LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading=(ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips=(TextView) findViewById(R.id.loading_page_tv);
		
		iv_back=(ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的柠檬券");
		
		mListView = (PullToRefreshListView) findViewById(R.id.orderfregment_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// The footer is added with null data and isSelectable false, so tapping it does nothing.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, mListView, Mode.PULL_FROM_START, this);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh that is already running counts as a pull from the top and reloads page
				// 1. Any other callback is treated as a request for the next page.
				if (refreshView.isRefreshing()) {  
		        	loadHeader();
		        }else{
		        	loadFooter();
		        }
			}
		});
	 
 
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
		
		isFirstLoad();
	}
	
	@Override
	public void widgetOnClick(View v) {
		Intent intent=new Intent();
		if(v==iv_back){

			Bundle b=new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			 // Returns result code 1 with tag "fresh" so the calling screen can tell it should
			 // reload.
			 setResult(1, intent);
			finish();
		}else if(v==lilyt_loading){//等待页面点击
			// The retry only runs when a connection exists. Setting isFirst again lets isFirstLoad
			// show the loading animation and fetch page 1.
			if (Tools.checkConnection(mContext)) {
				isFirst=true;
				isFirstLoad();
			}
		}
	}
	
 

	/** 接受  **/
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.broadcast.circle.order")) {
				loadHeader();
			}
		}
	};
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.circle.order");
		// 注册广播
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same mContext the receiver was registered with in initData.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	private void startAnima(String evt){
		if("getdata".equals(evt)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable=(AnimationDrawable) iv_loading.getBackground();	        
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_internet".equals(evt)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stops the drawable set by the "getdata" branch. isFirstLoad always runs that branch
			// before load.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable=(AnimationDrawable) iv_loading.getBackground();	        
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_content".equals(evt)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}


	/**
	 * pageNo is reset to 1 on every call, even when isFirst is already false and nothing is
	 * loaded.
	 */
	public void isFirstLoad(){
		pageNo = 1;
		if(isFirst){
			isFirst=false;
			startAnima("getdata");
			load();
		}
	}

	private void load() {  
		if(isGetData){
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				// The gate is cleared before the thread starts. Further pulls or scrolls then do
				// nothing until mHandler gets message 0 or 1.
				isGetData = false;
				// Stops retry taps on the loading page while a request is running.
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				startAnima("no_internet");
			}
		}	
	}

	@Override
	public void loadHeader() {
		// If a request is already running, returning here keeps pageNo and isHeaderRefresh from
		// changing while it is in progress.
		if (!isGetData) {
			return;
		}
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}
	
	@Override
	public void loadFooter() { 
		// Loads whatever pageNo handler case 1 last set, so successive calls append pages.
		load();
	}
	
	private void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// uid stays empty when no account is signed in, and the request is still sent.
				String uid="",type="DsOrdersList";
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				StringBuffer content=new StringBuffer();
				content.append("<USERID>"+uid+"</USERID>");
				content.append("<PAYSTATUS></PAYSTATUS>");
				content.append("<BEGINTIME></BEGINTIME>");
				content.append("<ENDTIME></ENDTIME>");
				content.append("<P1>"+pageNo+"</P1>");
				// P1 carries pageNo. The status and time filters are sent empty.
				content.append("<CATEGORY>2</CATEGORY>");
				 
				result=WebServiceHelper.Xml(type, content.toString());
				if(result!=null&&!"".equals(result)){
					try {
						JSONObject object=new JSONObject(result); 
						String RETURNVALUE=object.get("RETURNVALUE").toString();
						// Message 1 is sent only when RETURNVALUE is "0" and ITEMLIST is not
						// empty. A missing key throws JSONException, which falls into the catch
						// and sends 0, as does any other value or an empty reply.
						if("0".equals(RETURNVALUE)){
							Gson gson=new Gson();
							String list=object.get("ITEMLIST").toString();
							if(list!=null&&!"".equals(list)){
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
					RETURNMESSAGE="数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Runs on the main thread from case 1 and parses the same reply a second time. Each ITEMLIST
	 * element is turned into an OrderEntity by Gson and appended to mOrderList.
	 */
	protected void getJsonData(String result) {
		if(result!=null&&!"".equals(result)){
			try {
				JSONObject object=new JSONObject(result); 
				Gson gson=new Gson();
				String list=object.get("ITEMLIST").toString();
				if(list!=null&&!"".equals(list)){
					JSONArray jsonArray = object.getJSONArray("ITEMLIST");
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						// The old rows are cleared only when the new page has arrived, so they
						// stay on screen during a header refresh. Footer loads skip this step and
						// append.
						mOrderList.clear();
					}
					OrderEntity order;
					order=new OrderEntity();
					for (int i = 0; i < jsonArray.length(); i++) {
						order = gson.fromJson(jsonArray.get(i).toString(), OrderEntity.class);
						mOrderList.add(order);
					}  
				}else{
					mHandler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}else{
			RETURNMESSAGE="数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}
	}
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0: // load failed or no data
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// An empty first page with no rows shows the no-content page. Otherwise the
				// existing rows are kept and the footer is set to state 3.
				if (pageNo == 1 && mOrderList.size()==0) {
					startAnima("no_content");
				}
				else{
					mFooterView.setState(3);
				}
				break;
			case 1: // list loaded
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				
				getJsonData(result);
				
				// The adapter is created once over mOrderList. Later loads change that same list,
				// so notifyDataSetChanged is enough.
				if (pageNo == 1 &&adapter==null) { 
					adapter=new MyTicetAdapter(mContext, mOrderList);
						mListView.setAdapter(adapter);
				}
				else {  
					mListView.setVisibility(View.GONE); 
					adapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE); 
				}
				
				// The next page number is taken from the row count. For example, 8 loaded orders
				// give pageNo 9, and that value is sent as P1 on the next footer load.
				pageNo = mOrderList.size()+1;
				
				// For example, 8 rows give pageNo 9, which hides the footer. 20 rows give 21,
				// which keeps it.
				if(pageNo<10){
					mFooterView.hide();
				}
				
				break;
			case 2: 
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				OrderEntity order=new OrderEntity();
				// Takes the entry at position, sets STATUS to "4", and puts it back at the same
				// index so the adapter redraws that row.
				order=mOrderList.get(position);
				order.STATUS="4";
				mOrderList.remove(position);
				mOrderList.add(position, order);
				adapter.notifyDataSetChanged();
				break;
			case 3: 
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			case 5:
				// Stores the tag and row index from the message. The dialog confirm later reads
				// position to choose the order.
				tag=msg.getData().getString("tag");
				position=msg.arg1;
		 
				break;
	 
			}
		}
	};
 
	
	/**
	 * The dialog is always dismissed. Only "yes" reads the ORDERID at position and starts putData.
	 */
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String evt) {
			tipsDialog.dismiss();
			if("yes".equals(evt)){ 
				ORDERID=mOrderList.get(position).ORDERID;
				putData();
			}
		}
	};
	/**
	 * Sends UpdateOrders with the user ID, ORDERID and Type Android. RETURNVALUE "0" sets a fixed
	 * refund-success message and sends 2. Any other value sends 3 with the server's own
	 * RETURNMESSAGE. A JSON error or an empty reply sends 3 with a generic retry message.
	 */
	private void putData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid="",type="UpdateOrders";
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				StringBuffer content=new StringBuffer();
				content.append("<USERID>"+uid+"</USERID>");
				content.append("<ORDERID>"+ORDERID+"</ORDERID>");
				content.append("<Type>Android</Type>");
				 
				String result=WebServiceHelper.Xml(type, content.toString());
				if(result!=null&&!"".equals(result)){
					try {
						JSONObject object=new JSONObject(result); 
						String RETURNVALUE=object.get("RETURNVALUE").toString();
						if("0".equals(RETURNVALUE)){
							RETURNMESSAGE="退订成功，我们将会在3至7个工作日内给您退款";
							mHandler.sendEmptyMessage(2);
						}else{
							RETURNMESSAGE=object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE="数据异常，请重试";
						mHandler.sendEmptyMessage(3);
					}
				}else{
					RETURNMESSAGE="数据异常，请重试";
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
}
