/*
 * Shows a paged, pull-to-refresh list of recommendation entries: either the user's favorites
 * (comefrom "mycollect") or a category list keyed by LIKENAME. load() uses isGetData to allow only
 * one request at a time. getData builds an XML body on a worker thread, calls
 * WebServiceHelper.Xml, and parses RETURNVALUE and the LIST or ITEMLIST array with Gson. It then
 * posts message 1 with the entries or message 0 on any failure or empty result. mHandler appends
 * the rows, creates or refreshes the adapter, re-enables loading and updates the footer or the
 * loading page. Tapping a row opens RecommendDetailsActivity with that entry's ID.
 */
package com.lemon.sz;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某分类下的推荐
 */
public class CategoryRecommendActivity extends BaseActivity implements ILoadMoreInterface{
	String RETURNMESSAGE="";
	
	String comefrom="";
	String title="";
	/**
	 * Sent as the <K> element of the category request.
	 */
	String kEY="";
	
	private static final String ARG_POSITION = "position";
	private int mPosition;
	private View v;
	/**
	 * Sent as P1 in the request; it is reset to 1 on the first load and on pull-down, and
	 * recomputed from the list size after each successful load.
	 */
	private int pageNo=1;
	private PullToRefreshListView mListView;
	private List<RecommendEntity> mRecommendList;
	RecommendAdapter adapter;
	private int pageid;
	/**
	 * Makes isFirstLoad fetch only once, until a click on the loading page sets it back to true.
	 */
	private boolean isFirst=true;
	private AnimationDrawable animationDrawable;//帧动画
	/**
	 * False while a request is in flight; both handler cases set it back to true.
	 */
	private boolean isGetData=true;//是否可以加载数据的标识
	private XListViewFooter mFooterView;//加载更多的布局
	/**
	 * Tells handler case 1 to clear the old rows before appending the refreshed page.
	 */
	private boolean isHeaderRefresh;
	
	ImageView iv_back;//返回
	TextView tv_title;
	LinearLayout lilyt_loading;//加载第一页时的动画页面
	ImageView iv_loading;
	TextView tv_loadingtips;
	
	@Override
	public void initData() {
		comefrom=getIntent().getStringExtra("comefrom");
		// Key and title are read only for the category, banner and push sources; for any other
		// source they stay empty, and a null comefrom matches none of these.
		if(!"mycollect".equals(comefrom)&&("category".equals(comefrom)||"banner".equals(comefrom)||"push".equals(comefrom))){
			kEY=getIntent().getStringExtra("LIKENAME");
			title=getIntent().getStringExtra("title");
		}
		pageNo=1;
		mRecommendList=new ArrayList<RecommendEntity>();
		isFirst=true;
		isHeaderRefresh=false;
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.categoryrecommend);
		
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips=(TextView) findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		if("mycollect".equals(comefrom)){
			tv_title.setText("我的收藏");
		}else{
			tv_title.setText(title);
		}
		
		mListView = (PullToRefreshListView) findViewById(R.id.categoryrecommend_list);
		mFooterView=new XListViewFooter(mContext);
		// The footer is added with isSelectable false, so taps on it do not reach the item
		// listener.
		mFooterView.setState(2);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext,mListView, PullToRefreshBase.Mode.PULL_FROM_START,this);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Decides between a pull-down refresh and loading more rows by whether the view
				// reports it is refreshing.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {//上拉刷新
					loadFooter();
				}
			}
		});
		// 滑到底部后自动加载，判断列表是否到了最底部
		mListView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
    		  public void onItemClick(AdapterView<?> arg0, View arg1,  
    		   int position, long arg3) {     
    			 Intent intent=new Intent();
    			 // The position counts one row before the first entry, so subtracting one maps the
    			 // tap onto mRecommendList.
    			 intent.putExtra("id", mRecommendList.get(position-1).ID);
    			 intent.setClass(mContext, RecommendDetailsActivity.class);
    			 CategoryRecommendActivity.this.startActivity(intent);
    		  }    
    		 });
	
		isFirstLoad();
	}
	
	@Override
	public void widgetOnClick(View v) {
		Intent intent=new Intent();
		if(v==iv_back){//返回
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			CategoryRecommendActivity.this.finish();
		}else if(v==lilyt_loading){//重新加载
			if (Tools.checkConnection(mContext)) {
				isFirst=true;
				isFirstLoad();
			}
		}
	}

	/**切换网络请求时页面的显示动画*/
	private void startAnima(String type) {
		// "getdata" starts a looping loading animation; "no_internet" stops that drawable and
		// loops a different one; "no_content" shows a static image instead.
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
	
	/**判断是否第一次加载*/
	public void isFirstLoad(){
		// pageNo is reset to 1 even when isFirst is already false and nothing is fetched.
		pageNo=1;
		if(isFirst){
			isFirst=false;
			startAnima("getdata");
			load();
		}
	}
	
	private void load() {
		// Does nothing while a request is in flight. When offline, it shows the no-internet page
		// and leaves isGetData true, so a later call can retry.
		if(isGetData){
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)){
				isGetData=false;
				// The loading page is disabled during the request, so tapping it cannot start a
				// second fetch.
				lilyt_loading.setEnabled(false);
				getData();
			}else
				startAnima("no_internet");
		}
	}
	
	/**
	 * 下拉刷新
	 * */
	@Override
	public void loadHeader() {
		// Refresh goes back to page 1 once no request is in flight; that request's reply ends the
		// refresh otherwise. The old rows are only cleared once new data arrives.
		if(!isGetData){
			return;
		}
		pageNo=1;
		isHeaderRefresh=true;
		load();
	}

	/** 上拉刷新 */
	@Override
	public void loadFooter() {
		// Called both for pull-up and by the last-visible-item listener; it fetches using the
		// current pageNo.
		load();
	}

	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer content=new StringBuffer();
				String TYPE="";
				// Favorites are requested by USERID: taken from the logged-in account, or else
				// from the stored "uid" preference, which defaults to an empty string.
				if("mycollect".equals(comefrom)){
					TYPE="DsFavoriteList";
					String uid="";
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
 					} else {
 						uid=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
					}
					content.append("<USERID>"+uid+"</USERID>");
					content.append("<CATEGORY>0</CATEGORY>");
					content.append("<P1>"+pageNo+"</P1>");
				}else{
					// The category request sends the key as K and the page as P1; every other
					// element is either empty or fixed.
					TYPE="DsRaidersList";
					content.append("<DL0></DL0>");
					content.append("<DL1></DL1>");
					content.append("<DL2></DL2>");
					content.append("<DL3></DL3>");
					content.append("<DL4></DL4>");
					content.append("<ZT>1</ZT>");
					content.append("<LB>2</LB>");
					content.append("<UID></UID>");
					content.append("<PID>0</PID>");
					content.append("<K>"+kEY+"</K>");
					content.append("<P1>"+pageNo+"</P1>");
					content.append("<SY></SY>");
					content.append("<JJ></JJ>");
					content.append("<ZD></ZD>");
					content.append("<TYPE></TYPE>");
				}
				
				String result=WebServiceHelper.Xml(TYPE, content.toString());
				// A null or empty reply sets RETURNMESSAGE and posts message 0.
				if(result!=null&&!"".equals(result)){
					try {
						JSONObject object=new JSONObject(result);
						String RETURNVALUE=object.get("RETURNVALUE").toString();
						// A RETURNVALUE of "0" means success; favorites arrive under ITEMLIST, and
						// every other source under LIST.
						if("0".equals(RETURNVALUE)){//成功
							Gson gson=new Gson();
							String obj="LIST";
							if("mycollect".equals(comefrom)){
								obj="ITEMLIST";
							}
							
							// If the key is missing, get throws a JSONException, which is caught
							// below and turned into message 0.
							String list=object.get(obj).toString();
							if(list!=null&&!"".equals(list)){
								JSONArray jsonArray=object.getJSONArray(obj);
								List<RecommendEntity> items=new ArrayList<RecommendEntity>();
								
								RecommendEntity mMyCommentsEntity=new RecommendEntity();
								for(int i=0;i<jsonArray.length();i++){
									mMyCommentsEntity=gson.fromJson(jsonArray.get(i).toString(), RecommendEntity.class);
									items.add(mMyCommentsEntity);
								}
								// An empty array is treated like a failure and posts message 0.
								if(items.size()>0){
									mHandler.obtainMessage(1, items).sendToTarget();
								}else{
									mHandler.sendEmptyMessage(0);
								}
							}else{
								mHandler.sendEmptyMessage(0);
							}
						}else{//失败
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}else{//数据异常
					RETURNMESSAGE="数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
			
		}).start();
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Re-enables loading and ends the refresh. On page 1 the no-content page appears only
			// if no rows are held; on later pages the footer is set to state 3. Rows already shown
			// stay in place.
			case 0:
				isGetData=true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				if(pageNo==1){//第一次加载
					if(mRecommendList.size()==0){//无内容
						startAnima("no_content");
					}
				}else{
					mFooterView.setState(3);
				}
				break;
			// On a pull-down refresh, the old rows are cleared only now that replacement data has
			// arrived.
			case 1:
				if(isHeaderRefresh){
					isHeaderRefresh=false;
					mRecommendList.clear();
				}
				mRecommendList.addAll((List<RecommendEntity>)msg.obj);
				isGetData=true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// The adapter is created only once, on the first page; after that the shared list
				// is updated in place and the adapter is notified.
				if(pageNo==1&&adapter==null){//首次进入
					adapter=new RecommendAdapter(mContext,mRecommendList);
					mListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// The next P1 is the row count plus one. Example: 8 rows give pageNo 9, which is
				// below 10, so the footer goes to state 3; 20 rows give pageNo 21 for the next
				// request.
				pageNo=mRecommendList.size()+1;
				if(pageNo<10){
					mFooterView.setState(3);
				}
				break;
			}
		}
	};
}
