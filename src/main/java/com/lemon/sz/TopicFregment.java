/*
 * Shows a pull-to-refresh list of topics, with a grid of hot topics as its list header, filled
 * page by page from a web service. Loads start from isFirstLoad, a pull-down (loadHeader) or
 * reaching the last row (loadFooter). All three go through load, which allows one request at a
 * time by clearing isGetData. getData builds an XML request on a worker thread, parses the JSON
 * reply into TopicEntity objects and hands them to publish, which merges them into the shared
 * lists on the main thread and then sends message 0 or 1 to mHandler. The handler re-enables
 * loading, ends the refresh indicator and updates the adapters, loading page and footer.
 */
package com.lemon.sz;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.TopicAdapter;
import com.lemon.sz.adapter.TopicGridViewAdapter;
import com.lemon.sz.entity.TopicEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MyGridView;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFregment extends BaseFragment implements ILoadMoreInterface{
	
	TopicAdapter adapter;
	TopicGridViewAdapter adapter2;
	
	/** 根布局 */
	View v;
	
	/** 加载页-父布局 */
	LinearLayout lilyt_loading;
	
	/** 动画背景 */
	ImageView iv_loading;
	
	/** 加载提示语 */
	TextView tv_loadingtips;
	
	/** 加载-动画 */
	private AnimationDrawable animationDrawable;
		
	/** 标题栏-父布局 */
	LinearLayout lilyt_title_bar;
	
	/** 列表 */
	PullToRefreshListView list;
	
	/** 热门topic */
	MyGridView gv_head;
	View head;
	LinearLayout lilyt_head_gv;
	
	/** 页数控制 */
	private int pageNo = 1;
	private int prePageNo = 1;
	
	/** 列表底部控制器 */
	private XListViewFooter mFooterView;
	
	/** 是否是第一次加载 */
	private boolean isFirst = true;
	
	/** 下拉刷新 */
	private boolean isHeaderRefresh;

	private boolean isAddHeadVie;

	/** 是否允许加载请求 */
	private boolean isGetData = true;
	
    boolean[] loadRecode = new boolean[2];
    
    /** 页面ID */
    int pageid = 0;
    
    int category_id = 5;
    
    /**
     * Both lists are created in onAttach and filled only in publish on the main thread. The
     * adapters are constructed with these same instances, and the code only clears and refills
     * them.
     */
    List<TopicEntity> mTopicList;
    List<TopicEntity> mHotTopicList;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		pageid = getArguments().getInt("pageid");
		category_id = mBundle.getInt("category_id");
		
		pageNo = 1;
		isFirst = true;
		isHeaderRefresh = false;
		mTopicList = new ArrayList<TopicEntity>();
		mHotTopicList = new ArrayList<TopicEntity>();
	}
	
	int position = 0;
	
	String RETURNMESSAGE = "";
	String comefrom = "";
	String tag = "";
	String id = "";
	String CATEGORY = "0";
	String OperateType = "";
	String title = null;
	String imageurl = null;
	String weburl = null;
	
	/**
	 * Message 0 ends a failed or item-less load and message 1 ends a load that returned items.
	 * Both set isGetData back to true; the only other places that do so are loadHeader and
	 * isFirstLoad.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// On the first page with no hot topics, the loading page switches to the
				// no-content image. On later pages only the footer changes, to state 3.
				if(pageNo==1){
					if(mHotTopicList.size()==0)
					startAnima("no_content");
				}else{
					mFooterView.setState(3);
				}
				break;

			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				if(mHotTopicList.size()==0){
					lilyt_head_gv.setVisibility(View.GONE);
				}else{
					lilyt_head_gv.setVisibility(View.VISIBLE);
				}
				// Adapters are created once, on the first page. Later results only notify them,
				// since publish has already appended to the same lists.
				if (pageNo == 1 && adapter2 == null) {
					adapter2 = new TopicGridViewAdapter(mContext, mHotTopicList);
					gv_head.setAdapter(adapter2);
				} else {
					adapter2.notifyDataSetChanged();
				}
				if (pageNo == 1 && adapter == null) {
					adapter = new TopicAdapter(mContext, mTopicList);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// pageNo becomes the total row count plus one, and getData sends it as P1 on the
				// next request. Example: 4 hot topics and 3 items give pageNo 8, which is under
				// 10, so the footer is set to state 3.
				pageNo = mHotTopicList.size()+mTopicList.size()+1;
				if(pageNo<10){
					mFooterView.setState(3);
				}
				break;
				
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated and wired only once and then reused when the fragment's view
		// is recreated, so the listeners and the first load are set up a single time.
		if (v == null) {
			v = inflater.inflate(R.layout.topiclist, container, false);
			
			lilyt_loading = (LinearLayout) v.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);
			lilyt_title_bar = (LinearLayout) v.findViewById(R.id.title_bar_lilyt);
			lilyt_title_bar.setVisibility(View.GONE);
			
			list = (PullToRefreshListView) v.findViewById(R.id.topiclist_list);
			head = LayoutInflater.from(mContext).inflate(R.layout.topiclist_head, null, false);
			lilyt_head_gv = (LinearLayout) head.findViewById(R.id.topiclist_head_lilyt);
			gv_head = (MyGridView) head.findViewById(R.id.topiclist_head_gv);
			// The grid is added as a non-selectable header of the inner ListView, so it scrolls
			// together with the topic rows.
			list.getRefreshableView().addHeaderView(head, null, false);
			mFooterView = new XListViewFooter(mContext);
			mFooterView.setState(2);
			list.getRefreshableView().addFooterView(mFooterView,null, false);
			
			PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START, this);
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// isRefreshing separates a pull-down refresh from any other refresh callback,
					// which is handled as a footer load.
					if(refreshView.isRefreshing()){
						loadHeader();
					}else{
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
			
			isFirstLoad();
		}
		// A View can have only one parent, so a cached root still attached from an earlier
		// creation is detached before it is returned. removeAllViews clears every child of that
		// old parent, not just v.
		ViewGroup vGroup = (ViewGroup) v.getParent();
		if (vGroup != null){
			vGroup.removeAllViews();
		}
		return v;
	}
	
	@Override
	public void wigdetOnClick(View v) {
		if (v == lilyt_loading) {
			//重新加载
			if(Tools.checkConnection(mContext)){
				isFirst = true;
				isFirstLoad();
			}
		} 
	}
	
	/** 获取动画 */
	@SuppressWarnings("deprecation")
	private void startAnima(String type) {
		// getdata starts the looping loading animation. no_internet stops the animation set by an
		// earlier getdata call before swapping in its own. no_content shows a static image instead
		// of an animation.
		if("getdata".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);  
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_internet".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_content".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	public void isFirstLoad(){
		isGetData = true;
		isFirst = true;
		pageNo = 1;
		// With no rows yet, the loading page is shown and a request starts directly. With rows
		// already present, the list is put into its refreshing state after 300 ms instead, and the
		// current rows stay visible.
		if(mTopicList.size()==0){
			if (isFirst) {
				isFirst = false;
				startAnima("getdata");
				load();
			}
		}else{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					list.setRefreshing(true);
				}
			}, 300);
			
		}
	}
	
	private void load() {
		// isGetData works as a single-request gate: it is cleared just before the worker thread
		// starts. Without a connection, the refresh indicator is ended through a posted runnable.
		// The no-internet page appears only when no topics are shown yet.
		if (isGetData) {
			mFooterView.setState(2);
			if(Tools.checkConnection(mContext)){
				isGetData = false;
				getData();
			}else{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						list.onRefreshComplete();
					}
				});
				if(mTopicList.size()==0){
					startAnima("no_internet");
				}
			}
		}
	}
	
	@Override
	public void loadHeader() {
		mFooterView.setState(2);
		// Resetting pageNo asks for the first page, and isHeaderRefresh makes publish clear both
		// lists before adding the reply. Forcing isGetData lets a pull-down start even while
		// another request is pending.
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}
	
	@Override
	public void loadFooter() {
		// Uses the pageNo left by the last successful reply. The isGetData gate in load keeps this
		// from firing again while a request is running.
		load();
	}
	
	/** Applies parsed results on the main thread, where the adapters read the lists. */
	private void publish(final List<TopicEntity> hotList, final List<TopicEntity> itemList, final int what) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is cleared only here. After a failed pull-down it stays set, so the
				// next successful reply of any kind replaces the lists.
				if(isHeaderRefresh){
					isHeaderRefresh = false;
					mTopicList.clear();
					mHotTopicList.clear();
				}
				mHotTopicList.addAll(hotList);
				mTopicList.addAll(itemList);
				if(adapter != null) adapter.notifyDataSetChanged();
				if(adapter2 != null) adapter2.notifyDataSetChanged();
				mHandler.sendEmptyMessage(what);
			}
		});
	}
	
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type;
				String result;
				StringBuffer content;
				String USERID = "";
				// Uses the logged-in account's USERID when present. Otherwise it uses the stored
				// uid, which falls back to an empty string.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				type = "DsCirCleList";
				content = new StringBuffer();
				content.append("<DL0></DL0>");
				content.append("<DL1></DL1>");
				content.append("<DL2></DL2>");
				content.append("<DL3></DL3>");
				content.append("<DL4></DL4>");
				content.append("<STATUS>1</STATUS>");
				content.append("<USERID>"+USERID+"</USERID>");
				content.append("<PID>0</PID>");
				content.append("<KEYS></KEYS>");
				// pageNo is read here, on the worker thread, when the request is built. CATEGORY
				// is sent as the constant 5, not as category_id.
				content.append("<P1>"+pageNo+"</P1>");
				content.append("<LONGITUDE>0</LONGITUDE>");
				content.append("<LATiTUDE>0</LATiTUDE>");
				content.append("<CATEGORY>5</CATEGORY>");
				
				// This is a blocking web-service call, which is why getData runs on its own
				// thread.
				result = WebServiceHelper.Xml(type, content.toString());
				
				// A null or empty reply, a RETURNVALUE other than "0", or a JSON error each send
				// message 0 directly and leave both lists unchanged.
				if (result != null && !("").equals(result)) {
					try {
						JSONObject object=new JSONObject(result);
			    	    Gson gson = new Gson();
			    	    String RETURNVALUE = object.get("RETURNVALUE").toString();
			    	    if("0".equals(RETURNVALUE)){
			    	    	
			    	    	// Results are collected into local lists here and applied on the main
			    	    	// thread only after a successful reply, so a failed pull-down keeps the
			    	    	// old rows on screen.
			    	    	final List<TopicEntity> hotList = new ArrayList<TopicEntity>();
			    	    	final List<TopicEntity> itemList = new ArrayList<TopicEntity>();
			    	    	
			    	    	JSONArray jsonArray;
			    	    	int i;
			    	    	
			    	    	// org.json's get throws JSONException for a missing key. A reply
			    	    	// without HOTLIST or ITEMLIST therefore ends in the catch and sends
			    	    	// message 0, while a key whose value is an empty string is skipped
			    	    	// instead.
			    	    	if(object.get("HOTLIST") != null && !("").equals(object.get("HOTLIST").toString())){
			    	    		jsonArray = object.getJSONArray("HOTLIST");
			    	    		TopicEntity mTopicEntity = new TopicEntity();
			    	    		for(i=0; i < jsonArray.length(); i++){
			    	    			// Each array element is turned back into a JSON string and
			    	    			// mapped by Gson into a TopicEntity. The instance created
			    	    			// before the loop is replaced on the first pass.
			    	    			mTopicEntity = gson.fromJson(jsonArray.get(i).toString(), TopicEntity.class);
			    	    			hotList.add(mTopicEntity);
			    	    		}
			    	    	}
			    	    	
			    	    	
			    	    	if(object.get("ITEMLIST") != null && !("").equals(object.get("ITEMLIST").toString())){
			    	    		jsonArray = object.getJSONArray("ITEMLIST");
			    	    		TopicEntity mTopicEntity = new TopicEntity();
			    	    		for(i=0; i < jsonArray.length(); i++){
			    	    			mTopicEntity = gson.fromJson(jsonArray.get(i).toString(), TopicEntity.class);
			    	    			itemList.add(mTopicEntity);
			    	    		}
			    	    		// Message 1 is sent only when ITEMLIST is present and non-empty. A
			    	    		// reply carrying only HOTLIST falls through to message 0, so the
			    	    		// hot topics it added may not be shown until a later refresh.
			    	    		publish(hotList, itemList, 1);
			    	    		return;
			    	    	}
			    	    	publish(hotList, itemList, 0);
			    	    	
			    	    }else{
			    	    	mHandler.sendEmptyMessage(0);
			    	    	return;
			    	    }
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
}
