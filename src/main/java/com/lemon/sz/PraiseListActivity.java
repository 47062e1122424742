/*
 * Shows a paged list of users who praised an item, fetched from a web service using the item id
 * and source passed in the launching intent. initData and initWidget set up state and views, then
 * isFirstLoad shows the loading overlay and calls load, which runs getData on a background thread.
 * The thread posts message 1 on success or 0 on failure to mHandler. On the main thread, mHandler
 * parses the stored reply into mPraiseList and updates the adapter, footer and overlay. The
 * isGetData flag is shared by these steps so that only one request runs at a time; pulling down
 * reloads page one, and reaching the list's end loads the next page.
 */
package com.lemon.sz;

import android.graphics.drawable.AnimationDrawable;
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
import com.lemon.sz.adapter.PraiseAdapter;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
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

public class PraiseListActivity extends BaseActivity implements ILoadMoreInterface{
	TextView tv_title;
	ImageView iv_back;
	/**
	 * Set from intent extras in initData: comefrom picks the service method in getData, and PID is
	 * sent as the request's PID element.
	 */
	String comefrom="";
	/**
	 * Raw reply written by the worker thread and read later on the main thread by the handler
	 * through getJsonData.
	 */
	String result="";
	String RETURNMESSAGE="";
	String TYPE="";
	String PID="";
	private PullToRefreshListView mListView;
	PraiseAdapter adapter;
	List<PraiseEntity>mPraiseList;
	/**
	 * Sent as P1 in each request; reset to 1 for first and header loads, and after each successful
	 * reply set to the list size plus one.
	 */
	private int pageNo=1;
	/**
	 * isFirst lets isFirstLoad start a load only once until a retry tap sets it again; isGetData
	 * is false while a request is in flight; isHeaderRefresh tells getJsonData to clear the list
	 * before appending the fresh page.
	 */
	private boolean isFirst=true;
	private boolean isGetData=true;
	private boolean isHeaderRefresh;
	ImageView iv_loading;
	TextView tv_loadingtips;
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	private XListViewFooter mFooterView;
	@Override
	public void initData() {
		mPraiseList=new ArrayList<PraiseEntity>();
		getIntent().getExtras();
		comefrom=getIntent().getStringExtra("comefrom");
		PID=getIntent().getStringExtra("PID");
		pageNo=1;
		isFirst=true;
		isHeaderRefresh=false;
		
	}

	
	
	@Override
	public void initWidget() {
		setContentView(R.layout.praiselist);
		lilyt_loading=(LinearLayout)findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading=(ImageView)findViewById(R.id.loading_page_gif);
		tv_loadingtips=(TextView)findViewById(R.id.loading_page_tv);
		iv_back=(ImageView)findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.praise_user));
		mListView=(PullToRefreshListView)findViewById(R.id.praiselist_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		
		PullToRefreshUtil.initPullToRefresh(mContext, mListView, PullToRefreshBase.Mode.PULL_FROM_START,this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The library's refreshing flag separates a pull-down refresh, which reloads page
				// one, from any other refresh callback, which loads more.
				if (refreshView.isRefreshing()) {
					loadHeader();
				}else {
					loadFooter();
				}
			}
		});

		// Reaching the last row asks for the next page; load drops the call if a request is
		// already running.
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
			isFirstLoad();

		
	}

	@Override
	public void widgetOnClick(View v) {
		if(v==iv_back){
			finish();
		}else if(v==lilyt_loading){
			// The overlay retries only when a connection exists, and isFirst must be reset or
			// isFirstLoad would skip the load.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * Switches the overlay between a looping loading animation, a looping no-connection animation
	 * and a static no-content image, chosen by type.
	 */
	private void startAnima(String type){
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
			animationDrawable =(AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_content".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	public void isFirstLoad(){
		pageNo=1;
		if (isFirst) {
			isFirst=false;
			startAnima("getdata");
			load();
		}
	}
	
	private void load(){
		// Clearing isGetData before the request stops header pulls, footer loads and retries from
		// starting a second one; the handler and the no-connection branch set it back to true.
		if (isGetData) {
			isGetData=false;
			if(Tools.checkConnection(mContext)){
				lilyt_loading.setEnabled(false);
				getData();
			}else{
				isGetData=true;
				startAnima("no_internet");
			}
		}
	}
	@Override
	public void loadHeader() {
		// While an earlier request is still running, its reply ends the refresh.
		if(!isGetData){
			return;
		}
		// Page one is requested and the footer is returned to state 2, the state it had at setup.
		mFooterView.setState(2);
		pageNo=1;
		isHeaderRefresh=true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}
	
	
	

	private void getData(){
		// The network call runs off the main thread; the reply is left in the result field and
		// only a message id goes to mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String type="";
				if("recommend".equals(comefrom)){
					type="DsMagazinePraiseList";
				}else if("circle".equals(comefrom)){
					type="DsRaidersPraiseList";
				}
				StringBuffer content = new StringBuffer();
				content.append("<PID>" + PID+"</PID>");
				// For example, after 12 items have loaded pageNo is 13, so the next request
				// carries P1 13.
				content.append("<P1>" + pageNo + "</P1>");
				result=WebServiceHelper.Xml(type, content.toString());
				if(result!=null&&!"".equals(result)){
					try {
						JSONObject object=new JSONObject(result);
						String RETURNVALUE=object.get("RETURNVALUE").toString();
						// Only a RETURNVALUE of "0" counts as success; the reply is parsed again
						// in getJsonData on the main thread.
						if("0".equals(RETURNVALUE)){
							mHandler.sendEmptyMessage(1);
						}else{
							RETURNMESSAGE="获取数据失败!";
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
	 * Created as a field, so it is bound to the thread that builds the activity, and handleMessage
	 * runs there, where views may be touched.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// When page one fails, the no-content image shows only if nothing was loaded
				// before; a failed later page sets the footer to state 3 and keeps the list.
				if (pageNo == 1) {
					if (mPraiseList.size() == 0) {
						startAnima("no_content");
					}
				}else {
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData=true;
				lilyt_loading.setEnabled(true);

				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				getJsonData(result);
				if (pageNo == 1) {
					// The adapter is created on the first successful page with mPraiseList; later
					// replies append to that same list and only call notifyDataSetChanged.
					if (adapter==null) {
						adapter=new PraiseAdapter(getApplicationContext(), mPraiseList);
						mListView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					adapter.notifyDataSetChanged();
				}
				pageNo=mPraiseList.size()+1;
				// With fewer than 19 items in total, pageNo stays below 20 and the footer hides;
				// for example, 5 items give pageNo 6.
				if (pageNo<20) {
					mFooterView.hide();
				}
				
				break;
			}
		
		}
	};

	protected void getJsonData(String result) {
		if(result!=null&&!"".equals(result)){
			try {
				JSONObject object=new JSONObject(result);
				String RETURNVALUE=object.get("RETURNVALUE").toString();
				if("0".equals(RETURNVALUE)){
					Gson gson=new Gson();
					String list=object.get("ITEMLIST").toString();
					if(list!=null&&!"".equals(list)){
						JSONArray jsonArray=object.getJSONArray("ITEMLIST");
						// The list is cleared only once a header refresh's new item array is in
						// hand, so a failed refresh keeps the old rows.
						if(isHeaderRefresh){
							isHeaderRefresh=false;
							mPraiseList.clear();
						}
						PraiseEntity mPraiseEntity=new PraiseEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element is converted through its JSON text into a new
							// PraiseEntity and appended in reply order.
							mPraiseEntity=gson.fromJson(jsonArray.get(i).toString(), PraiseEntity.class);
							mPraiseList.add(mPraiseEntity);
						}
					}
				}else{
					RETURNMESSAGE="获取数据失败!";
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

}
