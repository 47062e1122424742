/*
 * Shows a paged, pull-to-refresh list of messages for one category and opens a matching screen
 * when a message is tapped. onAttach resets paging state, onCreateView builds the list once and
 * starts the first load, and each load runs getData on a worker thread. That thread calls the
 * DsMessageAllList web service and reports to mHandler with message 0 (nothing usable) or 1 (items
 * arrived). On message 1 the main thread parses the stored response with getJsonData, appends
 * entities to mMessengerEntityList and refreshes the adapter. isGetData keeps requests from
 * overlapping, and putData fetches data for a RedPacketsDialog (message 3) or an error toast
 * (message 4).
 */
package com.lemon.sz.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.MessengerAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.QuestionDetailsActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.MessengerEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.panicbuying.OrderDeatilsActivity;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RedPacketsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadHeader and loadFooter come from ILoadMoreInterface; the refresh and last-item listeners
 * below call them directly.
 */
public class MessengerFregment extends BaseFragment implements
		ILoadMoreInterface {
	
	View view;
	ImageView iv_back;
	TextView tv_title;
	/**
	 * result is written by the getData worker thread and read on the main thread in message 1;
	 * RETURNMESSAGE is likewise set on worker threads and shown by message 4.
	 */
	String result="",RETURNMESSAGE="";
	/**
	 * putData replaces CATEGORY with the response value before the dialog reads it; the item click
	 * handler uses its own local CATEGORY instead.
	 */
	String CATEGORY="3",MESSAGEREPLYCOUNT="",MESSAGEPRAISECOUNT="",MESSAGESYSTEMCOUNT="",MESSAGETYPE="";
	/**
	 * Filled by putData from its response and passed to RedPacketsDialog in message 3; id first
	 * holds the tapped entity's PID.
	 */
	String status="",POINTS="",id="",GREETING="",title="",CONTENT="",url="";
	
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	private boolean isHeaderRefresh ;
	private List<MessengerEntity> mMessengerEntityList;
	
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	ImageView iv_loading;
	TextView tv_loadingtips;
	
	private int pageid = 0;
	/**
	 * Sent as the CATEGORY element of every list request.
	 */
	private int category_id = 0;
	/**
	 * After each successful page this holds the loaded row count plus one and is sent as P1; 1
	 * means start from the top.
	 */
	private int pageNo = 1;
	
	/**
	 * Lets isFirstLoad start a load only once, until the retry click sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * True while no list request is in flight; load sets it false before getData, and handler
	 * messages 0 and 1 set it back.
	 */
	private boolean isGetData = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initData();
	}
	
	public void initData(){
		// Runs from onAttach, so each attach resets paging and empties the list; getArguments must
		// be non-null here or this throws.
		pageid = getArguments().getInt("pageid");
		category_id = mBundle.getInt("category_id");
		
		pageNo = 1;
		mMessengerEntityList = new ArrayList<MessengerEntity>();
		
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field, so listeners and the first load are set up only
		// on the first call and later calls reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.messengerfregment, container,
					false);
			
			lilyt_loading = (LinearLayout) view
					.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) view
					.findViewById(R.id.loading_page_tv);
			
			mListView = (PullToRefreshListView) view.findViewById(R.id.messenger_list);
			mFooterView = new XListViewFooter(mContext);
			// Footer is added as a non-selectable footer view, starting in state 2, the same state
			// load sets before each request.
			mFooterView.setState(2);
			mListView.getRefreshableView().addFooterView(mFooterView,null,false);
			PullToRefreshUtil.initPullToRefresh(mContext,
					mListView, PullToRefreshBase.Mode.PULL_FROM_START,this); 
			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// An active pull reloads from the top; any other refresh callback asks
							// for the next page.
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
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// list header takes position 0
					int pisotion =arg2;
					// Positions 0 and 1 both map to index 0, so a tap at position 0 opens the
					// first message.
					if(arg2>=1){
						pisotion =arg2-1;
					}
					// This local CATEGORY shadows the field, but id is the shared field, which
					// putData later sends as PID.
					String CATEGORY=mMessengerEntityList.get(pisotion).CATEGORY;
					id=mMessengerEntityList.get(pisotion).PID;
					Intent intent=new Intent();
					
					// Codes 1 and 3 both open CircleDetailsActivity and forward the code, 7 to 9
					// call putData, 10 does nothing, and 11 opens QuestionDetailsActivity for a
					// result with request code 1. Unmatched codes open nothing but still mark the
					// row read.
					if ("1".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						intent.putExtra("id",id);
						intent.putExtra("CATEGORY",CATEGORY);
						intent.setClass(mContext, CircleDetailsActivity.class);
						startActivity(intent);
					}else if("2".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						intent.putExtra("id",id);
						intent.setClass(mContext, RecommendDetailsActivity.class);
						startActivity(intent);
					}else if("3".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						intent.putExtra("id",id);
						intent.putExtra("CATEGORY",CATEGORY);
						intent.setClass(mContext, CircleDetailsActivity.class);
						startActivity(intent);
					}else if("4".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						intent.putExtra("id",id);
						intent.setClass(mContext, TopicActivity.class);
						mContext.startActivity(intent);
					}else if("5".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						// This screen takes the id as SERVICEID and the message TITLE as
						// SERVICENAME.
						intent.putExtra("SERVICEID",id);
						intent.putExtra("SERVICENAME",mMessengerEntityList.get(pisotion).TITLE);
						intent.setClass(mContext, PanicBuyingDetailsActivity.class);
						mContext.startActivity(intent);
					}else if("6".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						intent.putExtra("ORDERID",id);
						intent.setClass(mContext, OrderDeatilsActivity.class);
						mContext.startActivity(intent);
					}else if("7".equals(CATEGORY)){
						//红包
						putData();
					}else if("8".equals(CATEGORY)){
						//任务
						putData();
					}else if("9".equals(CATEGORY)){
						//财富
						putData();
					}else if("10".equals(CATEGORY)){
						//等级特权
					}else if("11".equals(CATEGORY)){
						intent.putExtra("comefrom","messenger");
						intent.putExtra("id",id);
						intent.setClass(mContext, QuestionDetailsActivity.class);
						startActivityForResult(intent, 1);
					}
					
					// The new entity is discarded at once; the tapped entity is marked read
					// locally, stored back and redrawn by notifyDataSetChanged.
					MessengerEntity entity=new MessengerEntity();
					entity=mMessengerEntityList.get(pisotion);
					entity.READ="1";
					mMessengerEntityList.set(pisotion, entity);
					adapter.notifyDataSetChanged();
				}
			});
			
			isFirstLoad();
		}

		// The cached view may still sit in the old container, and returning a view that has a
		// parent makes the framework throw when adding it; removeAllViews clears every child of
		// that parent, not only this view.
		ViewGroup vGroup = (ViewGroup) view.getParent();
		if (vGroup != null){ 
			vGroup.removeAllViews();
		}

		return view;
	}
	
	@Override
	public void wigdetOnClick(View v) {
		if (v == iv_back) {

		} else if (v == lilyt_loading) {
			// 如果网络不通，重试
			if (Tools.checkConnection(mContext)) {
				// Resetting isFirst lets isFirstLoad show the loading animation and call load
				// again.
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	// 显示动画
	private void startAnima(String type) {
		// getdata must run before no_internet, because no_internet stops the animationDrawable
		// assigned here; the isFirstLoad call in onCreateView runs it first.
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading
					.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading
					.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if("no_content".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			// no_content shows a static drawable and starts no animation.
			iv_loading
					.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	public void isFirstLoad() {
		// pageNo resets on every call, but a load starts only while isFirst is true.
		pageNo = 1;
		
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	// 加载数据
	private void load() {
		// Returns silently while a request is in flight, so repeated last-item callbacks never
		// start parallel requests.
		if(isGetData){
			mFooterView.setState(2);
			
			if (Tools.checkConnection(mContext)) {
				// 如果网络通，加载数据
				isGetData = false;
				// Disabling the loading panel blocks the retry click until the handler enables it
				// again.
				lilyt_loading.setEnabled(false);

				getData();
			} else {
				// Offline, isGetData stays true, so a later pull or scroll can try again.
				startAnima("no_internet");
			}
		}
	}
	
	@Override
	public void loadHeader() {
		if (!isGetData) {
			return;
		}
		// isHeaderRefresh tells getJsonData to clear the list before adding the new first page.
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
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
			switch (msg.what) {
			// Message 0 covers both failures and an empty ITEMLIST; the empty-state panel appears
			// only when the first page has no rows at all.
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);

				mListView.onRefreshComplete();
				if (pageNo == 1 && mMessengerEntityList.size()==0) {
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
				
				// Parsing runs here on the main thread, so the adapter's list is only changed on
				// that thread.
				getJsonData(result);
				
				// The first successful load creates and attaches the adapter; later loads reuse
				// it.
				if(pageNo == 1 && adapter == null){
					adapter = new MessengerAdapter(mContext, mMessengerEntityList);
					mListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// Example: 15 rows loaded gives pageNo 16, which the next request sends as P1.
				pageNo = mMessengerEntityList.size() + 1;
				
				// Fewer than 9 rows in total (pageNo below 10) puts the footer in state 3, as
				// message 0 does.
				if (pageNo<10) {
					mFooterView.setState(3);
				}
				break;
			case 3:
			// Reads the fields putData filled just before it posted this message.
			RedPacketsDialog redpacketsdialog=new RedPacketsDialog(mContext,status,GREETING,CONTENT,url,id,CATEGORY,POINTS);
			redpacketsdialog.show();
				
             break;
             
			case 4:
				// Shows RETURNMESSAGE for 2000 ms.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
			break;
			}
		}
	};
	/**
	 * Null until the first successful load in message 1 creates it.
	 */
	MessengerAdapter adapter;
	private void getData() {
		final String type = "DsMessageAllList";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				// Shared preferences are used whenever the helper exists, even if they hold no
				// uid; account info is read only when the helper is null.
				SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo
						.getInstance().getSharePreferenceUtil();
				if (mSharedPreferencesUtils != null) {
					uid = mSharedPreferencesUtils.getString("uid", "");
				} else {
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
					}
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<READ></READ>");
				content.append("<CATEGORY>" + category_id + "</CATEGORY>");
				content.append("<P1>" + pageNo + "</P1>");
				// Blocking call on this worker thread; the response goes into the shared result
				// field for message 1 to parse.
				result = WebServiceHelper.Xml(
						type, content.toString());
				if(result!=null && !"".equals(result)){
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// The response is parsed here only to choose the message; getJsonData
						// parses it again on the main thread.
						if ("0".equals(RETURNVALUE)) {
							String list = object.get("ITEMLIST").toString();
							// A missing ITEMLIST makes get throw JSONException, which sends
							// message 0.
							if (list != null && !"".equals(list)) {
								mHandler.sendEmptyMessage(1);
							}else{
								mHandler.sendEmptyMessage(0);
							}
						} else {
							RETURNMESSAGE = "获取数据失败!";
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
		})

		.start();
	}
	
	protected void getJsonData(String result) {
		if(result!=null && !"".equals(result)){
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE")
						.toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					String list = object.get("ITEMLIST").toString();
					if (list != null && !"".equals(list)) {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						// The list is cleared only when new items arrived, so a refresh that
						// returns an empty ITEMLIST leaves the old rows in place.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mMessengerEntityList.clear();
						}
						MessengerEntity mMessengerEntity = new MessengerEntity();
						// Each array element is turned back into a JSON string and mapped to a
						// MessengerEntity by Gson, keeping server order.
						for (int i = 0; i < jsonArray.length(); ++i) {
							mMessengerEntity = gson.fromJson(jsonArray.get(i)
									.toString(), MessengerEntity.class);
							mMessengerEntityList.add(mMessengerEntity);
						}
					}
				} else {
					RETURNMESSAGE = "获取数据失败!";
					mHandler.sendEmptyMessage(0);
				}
			}catch(JSONException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}else{
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private void putData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Unlike getData, account info is checked first and shared preferences are the
				// fallback.
				String uid="";
				if(GlobalInfo.getInstance().mAccountInfo != null){
					uid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
				String type="GetRedpacketsRecordInfo";
				StringBuffer content = new StringBuffer();
				// id is the PID the item click stored just before calling this method.
				content.append("<PID>"+id+"</PID>");
				content.append("<USERID>"+uid+"</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if(result==null || "".equals(result)){
					RETURNMESSAGE="数据异常";
					mHandler.sendEmptyMessage(4);
				}else{
					try {
						JSONObject object=new JSONObject(result);
						String RETURNVALUE=object.get("RETURNVALUE").toString();
						// On success every dialog field, including id and CATEGORY, is overwritten
						// before message 3 is posted; otherwise the server's RETURNMESSAGE is
						// toasted through message 4.
						if("0".equals(RETURNVALUE)){
							status=object.getString("TYPE");
							POINTS=object.getString("POINTS");
							id=object.getString("ID");
							url=object.getString("URL");
							GREETING=object.getString("GREETING");
							CATEGORY=object.getString("CATEGORY");
							CONTENT=object.getString("CONTENT");
							mHandler.sendEmptyMessage(3);
						}else{
							RETURNMESSAGE=object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						// A missing key in the response lands here and shows a fixed error toast
						// through message 4.
						e.printStackTrace();
						RETURNMESSAGE="数据异常";
						mHandler.sendEmptyMessage(4);
					}
				}
			}
		}).start();
	}
}
