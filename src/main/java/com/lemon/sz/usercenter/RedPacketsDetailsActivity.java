/*
 * Shows one red packet's details: a header with the blessing, claim counts and avatar taken from
 * intent extras, and a pull-to-refresh list of claim records loaded page by page from a web
 * service. Network calls run on worker threads and report back through mHandler. On the main
 * thread the handler parses the stored response, updates the list and footer, and sets paging
 * state. isGetData lets only one record fetch start until handler case 0 or 1 clears it. Message 5
 * opens a note box for a chosen row, putData sends the note, and case 2 writes it into that row.
 * initData must run before initWidget, which starts the first load.
 */
package com.lemon.sz.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.RedPacketsRecordAdapter;
import com.lemon.sz.entity.RedPacketsEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketsDetailsActivity extends BaseActivity implements ILoadMoreInterface  {

    ImageView iv_back;
    private TextView tv_title;
    
    LinearLayout lilyt_get,lilyt_send;

    /**
     * 加载更多：布局
     */
    private XListViewFooter mFooterView;
    /**
     * Sent as P1 on each record request. It is reset to 1 for the first load and for pull-down,
     * and after each successful fetch it is set to the list size plus one.
     */
    private int pageNo = 1;
    /**
     * Row index chosen by handler message 5; case 2 writes the sent note back into this row.
     */
    private int position=0;//赋值专用
	
	ImageView iv_loading;
	private AnimationDrawable animationDrawable;
	TextView tv_loadingtips;
	LinearLayout lilyt_loading;
	
	RelativeLayout relyt_et;
	EditText et_explain;
	TextView tv_send;
	
	private boolean isFirst = true;
	/**
	 * Gate for record fetches: load clears it before starting getData, and handler cases 0 and 1
	 * set it again.
	 */
	private boolean isGetData = true;
	private boolean IsGetRedPackets = true;
	/**
	 * Holds two entries, both filled from isFirst in initData; isFirstLoad updates only index 0.
	 */
	List<Boolean> isFirstList;
	
	/**
	 * Keeps the no-content footer from being added to the list more than once.
	 */
	private boolean isAddFooter = false;
	/**
	 * Set by loadHeader so the next successful parse drops the old records before appending.
	 */
	private boolean isHeaderRefresh;
	
	PullToRefreshListView list;
	RedPacketsRecordAdapter adapter;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	
	/**
	 * Text for the case 10 toast; putData sets it on every failure path.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Written by the getData worker and read later on the main thread, where case 1 parses it
	 * again.
	 */
	String result = "";
	String type = "get";
	String ID,POINTS,EXPLAIN,CONTENT,NUM,INTEGRAL,ALLNUM,USERID,PID;
	
	TextView tv_blessing,tv_content;
	RoundImageView head;
	String headurl,nickname;
	
	List<RedPacketsEntity> mRedPacketsList;
	
	 //头部的情况描述布局
    View mHeaderView; 
    //没有记录时的底布局
    View mFooterView_nocontent;
    
    @Override
	public void initData() {
    	// PID is sent with every record request; NUM, ALLNUM and INTEGRAL are shown unchanged in
    	// the header count line.
    	type = getIntent().getStringExtra("TYPE");
    	PID = getIntent().getStringExtra("PID");
    	EXPLAIN = getIntent().getStringExtra("EXPLAIN");
    	ALLNUM = getIntent().getStringExtra("ALLNUM");
    	NUM = getIntent().getStringExtra("NUM");
    	POINTS = getIntent().getStringExtra("POINTS");
    	INTEGRAL = getIntent().getStringExtra("INTEGRAL");
    	USERID = getIntent().getStringExtra("USERID");
    	headurl = getIntent().getStringExtra("PICTURE");
    	nickname = getIntent().getStringExtra("GREETING");
    	
    	IsGetRedPackets = true;
    	isGetData = true;
		isFirst = true;
    	isFirstList = new ArrayList<Boolean>();
    	for (int i = 0; i < 2; i++)
			isFirstList.add(isFirst);
    	isHeaderRefresh = false;
    	pageNo = 1;
    	
    	mRedPacketsList = new ArrayList<RedPacketsEntity>();
    	imageLoader = ImageLoader.getInstance();
    	animateFirstListener = new AnimateFirstDisplayListener();
    	options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}

     @Override
     public void initWidget() {
    	// initData must have run: the adapter wraps mRedPacketsList, and isFirstLoad at the end
    	// writes into isFirstList.
    	setContentView(R.layout.redpackets_record);
    	
    	iv_back = (ImageView)findViewById(R.id.img_back);
    	iv_back.setOnClickListener(this);
    	
 		tv_title= (TextView) findViewById(R.id.tv_title);
 		tv_title.setText("红包详情");
 		
 		lilyt_loading = (LinearLayout)findViewById(R.id.loading_page_lilyt);
 		lilyt_loading.setOnClickListener(this);
 		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
 		
 		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
    	
    	relyt_et = (RelativeLayout)findViewById(R.id.redpackets_record_relyt_et);
    	tv_send = (TextView)findViewById(R.id.redpackets_record_send);
    	tv_send.setOnClickListener(this);
    	
    	et_explain = (EditText)findViewById(R.id.redpackets_record_et);
    	et_explain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME "Go" action sends, using the same empty check and
				// putData-then-hideSoftInput order as the send button. Returning false leaves the
				// action unconsumed.
				if(actionId==EditorInfo.IME_ACTION_GO){// 点击了键盘"转到"按钮
					CONTENT = et_explain.getText().toString();
					if(!"".equals(CONTENT)){
						putData();
						//隐藏键盘
						hideSoftInput();
					}else {
						MyToast.makeText(mContext, "请输入内容！", 2000).show();
					}
				}
				return false;
			}
		});
    	
    	list = (PullToRefreshListView) findViewById(R.id.redpackets_record_list);
    	mHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.redpackets_details_head, null, false);
    	
    	head = (RoundImageView)mHeaderView.findViewById(R.id.redpackets_details_head_head);
    	head.setOnClickListener(this);
    	tv_blessing = (TextView)mHeaderView.findViewById(R.id.redpackets_details_head_blessing);
    	tv_content = (TextView)mHeaderView.findViewById(R.id.redpackets_details_head_content);
    	
    	list.getRefreshableView().addHeaderView(mHeaderView, null, false);
    	
    	mFooterView_nocontent = LayoutInflater.from(mContext).inflate(
				R.layout.redpackets_record_foot, null, false);
    	
    	mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
    	// The footer starts in state 2, the same state load sets before each fetch; case 0
    	// switches it to 3 when a later page fails.
    	list.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				Mode.PULL_FROM_START, this);
		
		// mHandler is passed so the adapter can post to it; case 5 expects arg1 to be a row index.
		adapter = new RedPacketsRecordAdapter(mContext, "details", mRedPacketsList, mHandler);
		list.setAdapter(adapter);
		//刷新
		list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// A pull-down refreshes from page 1; any other refresh loads from the current
				// pageNo.
				if (refreshView.isRefreshing()) {// 下拉
					loadHeader();
				} else {// 上拉加载更多
					loadFooter();
				}
			}
		});

		// 滑到底部后自动加载
		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				//自动加载更多
				loadFooter();
			}
		});
		
		// 条目点击事件
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Navigates only when IsGetRedPackets is false, opening this activity again for a
				// result, with no extras.
				if(!IsGetRedPackets){//未获取红包时才跳转
					Intent intent = new Intent();
					intent.setClass(mContext, RedPacketsDetailsActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// Starts the first fetch once all views exist; isFirst is still true from initData.
		isFirstLoad();
     }
     
     public void setdata() {
 		tv_blessing.setText(EXPLAIN);
 		// With NUM "3", ALLNUM "10" and INTEGRAL "50" this reads 已领3/10个(共50枚柠檬币); a missing extra
 		// appears as "null".
 		tv_content.setText("已领"+NUM+"/"+ALLNUM+"个(共"+INTEGRAL+"枚柠檬币)");
 		imageLoader.displayImage(headurl, head, options,animateFirstListener);
 	 }
     
     /**
 	 * 隐藏键盘
 	 */
 	private void hideSoftInput(){
 		InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
 		im.hideSoftInputFromWindow(et_explain.getWindowToken(), 0);
 		// CONTENT is cleared here, right after putData starts; putData has already copied it for
 		// its worker. This is also why case 2 reads the box again.
 		CONTENT = "";
 		relyt_et.setVisibility(View.GONE);
 	}
     
    @Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if(v == head) {
			Intent intent = new Intent();
		    intent.putExtra("USERID",USERID);
			intent.setClass(mContext,PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else if(v == lilyt_loading){
			//点击加载视图
			//判断网络
			if(Tools.checkConnection(mContext)){
				isFirst = true;
				isFirstLoad();//加载数据				
			}
		} else if(v == tv_send) {
			CONTENT = et_explain.getText().toString();
			if(!"".equals(CONTENT)){
				putData();
				//隐藏键盘
				hideSoftInput();
			}else {
				MyToast.makeText(mContext, "请输入内容！", 2000).show();
			}
		}
	}
    
    /**
	 * 启动动画
	 * 
	 * @param type
	 *            状态
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);// 循环播放
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stops animationDrawable, so the "getdata" branch must have run first to set it;
			// isFirstLoad guarantees that on the first load.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);// 循环播放
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && data != null && data.getExtras() != null) {
			String tag = data.getExtras().getString("tag");
			if ("fresh".equals(tag)) {
			}
		}
	}
	
	/**
	 * 第一次加载数据
	 */
	public void isFirstLoad() {
		// pageNo is reset even when the load is skipped because isFirst is already false.
		pageNo = 1;
		if(isFirst) {
			isFirst = false;
			isFirstList.set(0, isFirst);
			startAnima("getdata");
			load();
		}
	}
	
	private void load() {
		//是否可以获取数据
		if(isGetData){
			mFooterView.setState(2);
			//判断网络
			if(Tools.checkConnection(mContext)){
				// Clearing the flag before the worker starts stops repeat triggers from the
				// last-item listener while the request runs. Without a connection the flag stays
				// set, so a later scroll retries.
				isGetData = false;
				lilyt_loading.setEnabled(false);
				//获取数据
				getData();
			}else{
				//若未联网弹出提示信息
				startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		pageNo = 1;
		isHeaderRefresh = true;
		// Forcing the gate open lets a pull-down start a new request even while another is still
		// pending.
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		// Reuses the current pageNo, which case 1 last derived from the list size.
		load();
	}
	
	private void getData() {
		// 开启子线程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String UserId = "";
		    	if (GlobalInfo.getInstance().mAccountInfo != null) {
		    		UserId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		    	} else {
		    		UserId = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
		    	}
		    	String type = "DsRedpacketsRecordList ";
		    	StringBuffer content = new StringBuffer();
		    	content.append("<P1>"+pageNo+"</P1>");
		    	content.append("<PID>"+PID+"</PID>");
		    	
		    	// The raw response is kept in the field so the handler can parse it on the main
		    	// thread; this worker only checks RETURNVALUE.
		    	result = WebServiceHelper.Xml(type,content.toString());

		    	if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// RETURNVALUE "0" means success; a missing RETURNVALUE key throws
						// JSONException and is handled as a failure.
						if ("0".equals(RETURNVALUE)) {
							//成功
							mHandler.sendEmptyMessage(1);
						} else {
							//失败
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
	 * Called from handler case 1, so the record list is changed only on the main thread.
	 */
	protected void getJsonData(String result) {

		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					// 成功
					Gson gson = new Gson();
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						// On pull-down, the old rows are dropped only after the new response has
						// parsed as success, so a failed refresh keeps them.
						mRedPacketsList.clear();
						adapter.notifyDataSetChanged();
					}
						RedPacketsEntity mRedPacketsEntity;
						if(object.has("ITEMLIST")) {
							mRedPacketsEntity = new RedPacketsEntity();
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
							// Gson maps each ITEMLIST element onto RedPacketsEntity and appends
							// it. An empty array adds nothing and still returns without sending a
							// message.
							for (int i = 0; i < jsonArray.length(); i++) {
								mRedPacketsEntity = gson.fromJson(jsonArray.get(i).toString(), RedPacketsEntity.class);
								mRedPacketsList.add(mRedPacketsEntity);
							}
							return;
						} else {
							// This message runs after case 1 has finished. With an empty list,
							// case 1 sets pageNo to 0+1 = 1, so case 0 then takes its first-page
							// branch.
							mHandler.sendEmptyMessage(0);
						}
				} else {
					// 失败
					mHandler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		} else {
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:// 服务器连接异常
				
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// A first-page failure still fills the header from the extras; a failure on a
				// later page only switches the footer to state 3.
				if(pageNo==1){//是第一页才设置数据，加载更多不需要
					setdata();
					if (mRedPacketsList.size() == 0) {// 没有数据
						startAnima("no_content");
					}
					try {
						if (!isAddFooter) {
							isAddFooter = true;
							mFooterView.hide();// 没有数据就隐藏
							list.getRefreshableView().addFooterView(mFooterView_nocontent, null, false);
						}
					} catch (Exception e) {
					}
				}else{
					mFooterView.setState(3);
				}
				lilyt_loading.setVisibility(View.GONE);
				break;
			case 1:// 处理网络数据
				
				isGetData = true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				lilyt_loading.setVisibility(View.GONE);
				// Parsing comes before setdata and the pageNo update, so both see the new rows.
				getJsonData(result);
				if(pageNo==1){//是第一页才设置数据，加载更多不需要
					setdata();
				}
				if (pageNo == 1 && adapter == null) {
					adapter = new RedPacketsRecordAdapter(mContext, "details", mRedPacketsList, mHandler);
					list.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
				// After 15 records pageNo is 16, which is below 20, so the footer hides. After 20
				// records it is 21, the footer stays, and the next load sends P1=21.
				pageNo = mRedPacketsList.size() + 1;
				if (pageNo < 20) {
					mFooterView.hide();
				}
				break;
			case 2://评论成功
				// Uses the row picked by case 5: the entity is changed in place and set back at
				// the same index, then the note box is hidden.
				RedPacketsEntity mRedPacketsEntity = mRedPacketsList.get(position);
				CONTENT = et_explain.getText().toString();
				mRedPacketsEntity.EXPLAIN = CONTENT;
				mRedPacketsList.set(position, mRedPacketsEntity);
				adapter.notifyDataSetChanged();
				relyt_et.setVisibility(View.GONE);
				break;
			case 5://评论按钮点击
				// arg1 must be a valid index into mRedPacketsList; the row's ID is what putData
				// later sends.
				position = msg.arg1;
				ID = mRedPacketsList.get(position).ID;
				relyt_et.setVisibility(View.VISIBLE);
				et_explain.setFocusable(true);
				et_explain.setFocusableInTouchMode(true);
				et_explain.requestFocus();
				// Forces the keyboard open 500 ms after focus is requested on the now-visible box.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
					}
				}, 500);
				break;
			case 10://失败时提示信息
				// Shows the message putData stored just before sending 10.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000)
						.show();
				break;
			}
		}
	};
	
	/**
	 * 转义XML特殊字符
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first so the & in entities made by later replacements is not escaped
		// twice; for example, a<b&c becomes a&lt;b&amp;c. Null is returned as is, and the
		// concatenation in putData then inserts the text "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	private void putData() {
		final String explain = CONTENT;
		// 开启子线程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String UserId = "";
				String type = "InsertRedpacketsrecord ";
		    	// UserId comes from the logged-in account when there is one, otherwise from the
		    	// stored uid, which defaults to an empty string.
		    	if (GlobalInfo.getInstance().mAccountInfo != null) {
		    		UserId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		    	} else {
		    		UserId = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
		    	}
		    	StringBuffer content = new StringBuffer();
		    	content.append("<ID>"+ID+"</ID>");
		    	content.append("<PID>"+""+"</PID>"); //领取红包ID(空)
		    	content.append("<USERID>"+UserId+"</USERID>");
		    	content.append("<POINTS>"+"0"+"</POINTS>"); // 积分
		    	// Only the user-typed note is escaped; ID and UserId are inserted unchanged.
		    	content.append("<EXPLAIN>"+escapeXml(explain)+"</EXPLAIN>"); // 备注
		    	content.append("<OperateType>"+"UpdateExplan"+"</OperateType>"); // 修改备注
		    	content.append("<Type>"+"android"+"</Type>"); // 操作系统名
		    	
		    	String result = WebServiceHelper.Xml(type,content.toString());

		    	if (result != null && !"".equals(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// On success the server's RETURNMESSAGE is stored and message 2 updates
						// the row. Every failure path, including bad JSON and an empty response,
						// sends 10 with 发送失败! instead.
						if ("0".equals(RETURNVALUE)) {
							// 成功
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
							//数据回调
							mHandler.sendEmptyMessage(2);
						} else {// 返回失败
							RETURNMESSAGE = "发送失败!";
							mHandler.sendEmptyMessage(10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "发送失败!";
						mHandler.sendEmptyMessage(10);
					}
					
				} else {
					RETURNMESSAGE = "发送失败!";
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}
}
