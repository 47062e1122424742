/*
 * Shows a paged list of recommendation articles for the brand whose ID arrives in the fragment
 * arguments, fetched from a web service and shown in a RecyclerView. A load begins on first
 * display, on a tap of the loading page, on an "action.broadcast.recommend" broadcast, or when the
 * list is scrolled to its last item. getData runs the request on a worker thread and stores the
 * raw reply in the shared result field. It then messages mHandler, which on the main thread parses
 * the items, updates the list and loading page, and advances pageNo. The receiver is registered in
 * onAttach and unregistered in onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.RecommendAdapter2;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandArticlesFragment extends BaseFragment {
	/**
	 * Set when a scroll to the end schedules a fetch and cleared in mHandler on every reply, so
	 * only one scroll-triggered request waits at a time.
	 */
	boolean isLoading ;

	View view;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;

	private final String SAVED_ITEMS = "saved_items";

	private AnimationDrawable animationDrawable;

	private List<String> items;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView mRecyclerView;
    RecommendAdapter2 mAdapter;
    private List<RecommendEntity> mRecommendList;
	String phone = "";
	String password = "";

	String RETURNMESSAGE = "";
	/**
	 * Written by the worker thread in getData and read by mHandler when it handles message 1, so
	 * it always holds the latest reply.
	 */
	String result = "";
	String ID = "";
	String LASTID = "";
	private boolean isFirst;
	private int id = 0;
	/**
	 * Sent to the service as P1. It starts at 1 and after each successful reply becomes the list
	 * size plus one, so it counts items rather than pages.
	 */
	private int pageNo = 1;
	/**
	 * Gates load(): cleared when a request starts and set again in setdata, so a second header
	 * load is ignored until the first one succeeds.
	 */
	private boolean isGetData = true;

	private boolean is_InternetAvailable = true;
  @Override
  public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  // The brand ID is taken from the arguments before initData, because every request body built
	  // in getData includes it.
	  ID = getArguments().getString("ID");
	  initData();
  }
  
  public void initData(){
	  pageNo = 1;
	  mRecommendList = new ArrayList<RecommendEntity>();
	  registerBoradcastReceiver();
  }
  public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstaceState){
	  // The inflated view is kept in a field, so when the fragment's view is recreated the same
	  // widgets and adapter are reused instead of being built again.
	  if(view==null){
		  view = inflater.inflate(R.layout.fragment_speeddial_layout, parent,false);
		  initView();
	  }
	  isFirstLoad();
     // A reused view may still be attached to its old container, and it must be detached before it
     // is returned or adding it again would fail.
     ViewGroup vGroup = (ViewGroup) view.getParent();
       if(vGroup!=null){
       vGroup.removeAllViews();
       }
	  return view;
  }
  
  private void initView(){
	  
	  lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
	  lilyt_loading.setOnClickListener(this);
	  iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
	  tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
	  
	  mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
	  mRecyclerView.setHasFixedSize(true);
	  final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
	  mRecyclerView.setLayoutManager(layoutManager);
	  mAdapter = new RecommendAdapter2(getActivity(),mRecommendList);
	  mRecyclerView.setAdapter(mAdapter);
	  mRecyclerView.scrollToPosition(0);
	  
	  mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
		  
		  @Override
		  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			  super.onScrolled(recyclerView, dx, dy);
			  int lastVisibleItemPosition =  layoutManager.findLastVisibleItemPosition();
			  // True when the last visible row is the adapter's last row, for example position 19
			  // with 20 items.
			  if(lastVisibleItemPosition+1 == mAdapter.getItemCount()){
				  boolean isRefreshing = NavJDFragment.swipeToLoadLayout.isRefreshing();
				  // While the shared swipe layout is refreshing, a header reload is already
				  // running, so no further page is requested.
				  if (isRefreshing) {
					  if(mRecommendList.size()>=20){
						  mAdapter.notifyItemRemoved(mAdapter.getItemCount());
						  mAdapter.notifyItemRangeChanged(  mAdapter.getItemCount()-1,  mAdapter.getItemCount());
						  
					  }
					  return;
					  
				  }
				  if (!isLoading) {
					  isLoading = true;
					  // The one-second delay runs on the main-thread handler. isLoading is cleared
					  // when the reply arrives, so the same page is not asked for twice.
					  mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getData();
						}
					}, 1000);
				  }
			  }
		  }
				  
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		
				
				
			}
		});
		  
		  mAdapter.setOnItemClickListener(new RecommendAdapter2.OnItemClickListener() {
		            @Override
		            public void onItemClick(View view, int position) {
		            	Intent intent = new Intent();
		            	intent.putExtra("id", mRecommendList.get(position).ID);
		            	intent.setClass( mContext,RecommendDetailsActivity.class);
						mContext.startActivity(intent);
		            }

					@Override
					public void onItemLongClick(View view, int position) {
						
					}
		        });
  }
  

  public void onActivityCreated (Bundle savedInstanceState){
     super.onActivityCreated(savedInstanceState);
  }
  
  public void onSaveInstanceState (Bundle outState){
     super.onSaveInstanceState(outState);
  }
  

  /**
   * A tap on the loading page only retries when a connection is present. The page is disabled
   * while a load is in flight.
   */
  public void wigdetOnClick(View v){
	  
	  if (v == lilyt_loading) {
		if (Tools.checkConnection(mContext)) {
			isFirstLoad();
		}
		return;
	  }
  }
  

  /**
   * Always resets paging to the first page with isGetData set, then shows the loading animation
   * and calls load().
   */
  public void isFirstLoad(){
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
	 * Three states are handled: "getdata" and "no_internet" each play a looping frame animation,
	 * and "no_content" shows a static image. Any other type leaves the page unchanged.
	 */
	private void startAnima(String type) {

		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources()
					.getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable)iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources()
					.getString(R.string.loading_no_internet));
			// The previous animation is stopped before its ImageView background is replaced.
			if(animationDrawable!=null){
				if(animationDrawable.isRunning()){
					animationDrawable.stop();
				}
			}
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable)iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources()
					.getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.recommend");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
    }
	

	/**
	 * Reloads from the first page. The loading animation is shown only when the list is empty, so
	 * existing items stay visible during a pull-to-refresh.
	 */
	public void loadHeader(){
		pageNo = 1;
		isGetData = true;
		 if(mRecommendList.size()==0){
			 startAnima("getdata");
		 }
    	    load();
    	
    }
	
	/**
	 * Without a connection it shows the no-internet page and returns with isGetData still true, so
	 * a later call can retry. Otherwise it blocks further header loads and starts the request.
	 */
	private void load(){
		if (isGetData) {
			if (!Tools.checkConnection(getContext())) {
				is_InternetAvailable = false;
				startAnima("no_internet");
				return;
			}
			isGetData = false;
			lilyt_loading.setEnabled(false);
			is_InternetAvailable = true;
			getData();
		}
	}
	
	/**
	 * Called after a successful reply. It re-enables and hides the loading page and ends the swipe
	 * refresh.
	 */
	protected void setdata() {
		isGetData = true;
		lilyt_loading.setEnabled(true);
		lilyt_loading.setVisibility(View.GONE);
		if(mRecommendList.size()>=20){
			mAdapter.notifyItemRemoved(mAdapter.getItemCount());
			mAdapter.notifyItemRangeChanged(  mAdapter.getItemCount()-1,  mAdapter.getItemCount());
		}
		// Banner data is refreshed only for the first page of the list whose id is 0.
		if(id == 0&&pageNo == 1){
			NavJDFragment.setBannerData();
		}
		
		NavJDFragment.swipeToLoadLayout.setRefreshing(false);
  }

	
	/**
	 * The network call runs off the main thread. Every outcome ends in exactly one handler
	 * message: 1 when RETURNVALUE is "0", and 0 for any other value, a JSON error or an empty
	 * reply, each with a matching RETURNMESSAGE.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
		        StringBuffer content = new StringBuffer();
				String type = "GetTradeMarksInfo";
				// The request body is a string of XML elements. LASTID and pageNo tell the service
				// where the next batch starts.
				content.append("<ID>" + ID + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<CATEGORY>2</CATEGORY>");
				content.append("<RAIDERSID>" + LASTID + "</RAIDERSID>");
				content.append("<P1>"+pageNo+"</P1>");
				
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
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
	 * Runs on the main thread from case 1. The list is the same object the adapter holds, so items
	 * added here appear in the adapter.
	 */
	protected void getjsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				Gson gson = new Gson();
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					// A first-page reply replaces the list instead of appending to it, which is
					// how a refresh drops old items.
					if (pageNo == 1) {
						mRecommendList.clear();
					}
					
					// A missing or empty ITEMLIST queues message 0. Because that message is
					// handled after the current one, setdata still runs first.
					if (!object.has("ITEMLIST")
							|| "".equals(object.get("ITEMLIST").toString())) {
						mHandler.sendEmptyMessage(0);
						return;
					}

					JSONArray jsonArray2 = object.getJSONArray("ITEMLIST");
					if (jsonArray2.length() == 0) {
						mHandler.sendEmptyMessage(0);
						return;
					}
					RecommendEntity mRecommendEntity = new RecommendEntity();
					for (int i = 0; i < jsonArray2.length(); i++) {
						
						mRecommendEntity = gson.fromJson(jsonArray2.get(i)
								.toString(), RecommendEntity.class);
						mRecommendList.add(mRecommendEntity);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				RETURNMESSAGE = "数据异常，请重试";
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Created on the main thread, so UI work from the worker's replies runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			// A reply that arrives after the fragment has left its activity is dropped, since
			// startAnima's getResources needs the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case 0:
			
				NavJDFragment.swipeToLoadLayout.setRefreshing(false);
				if(mRecommendList.size()>=20){
					mAdapter.notifyItemRemoved(mAdapter.getItemCount());
					mAdapter.notifyItemRangeChanged(  mAdapter.getItemCount()-1,  mAdapter.getItemCount());
				}
				// With an empty first page, case 1 leaves pageNo at 0 + 1 = 1, so the follow-up
				// message 0 lands here and shows the no-content page.
				if(pageNo == 1){
					startAnima("no_content");
				}else{
					// On later pages a toast says the end has been reached, but only if some items
					// are already shown.
					if (mRecommendList.size() > 0) {
						RETURNMESSAGE = "已经到底啦";
						MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
					
					}
				}
				
				break;
			case 1:

				getjsonData(result);
				setdata();
				// Example: 20 items after the first reply give pageNo 21, and 35 after the next
				// give 36.
				pageNo = mRecommendList.size()+1;
				break;
			default:
				break;
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the list whose id is 0 reacts. It jumps to the top, redraws, and reloads from
			// page 1 through loadHeader.
			if (action.equals("action.broadcast.recommend") && id == 0) {
				mRecyclerView.scrollToPosition(0);
			    if(mAdapter != null){
			    	mAdapter.notifyDataSetChanged();
			    }
			    loadHeader();
			}
		}
	};
}
