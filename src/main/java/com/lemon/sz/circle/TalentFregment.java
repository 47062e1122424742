/*
 * Shows a paged list of talent entries fetched from a web service, with pull-to-refresh, load-more
 * on scroll and a per-row follow action. Attaching reads the arguments and registers a login
 * receiver; the first view creation wires the list and starts loading. getData runs on a worker
 * thread and posts message 1 with the raw response, or message 0 on failure; mHandler parses it
 * into mEntityList and updates the adapter. A row action posts message 5, which calls putData;
 * putData answers with message 2 or 10. The isGetData flag, pageNo and RETURNMESSAGE are shared
 * between the worker threads and the handler.
 */
package com.lemon.sz.circle;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.TalentAdapter;
import com.lemon.sz.entity.TalentEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalentFregment extends BaseFragment implements ILoadMoreInterface{
	/**
	 * Built on the first successful page and given mHandler, so its rows can post message 5 back
	 * to this fragment.
	 */
	TalentAdapter adapter;
	private AnimationDrawable animationDrawable;
	ImageView iv_back;
	ImageView iv_loading;
	LinearLayout lilyt_loading;
	TextView tv_loadingtips;
	TextView tv_title;
	View view;
	String result = "";
	/**
	 * Written by worker threads just before they post a message; cases 2, 4 and 10 show it as a
	 * toast.
	 */
	String RETURNMESSAGE = "";
	String CATEGORY = "3";
	String MESSAGEREPLYCOUNT = "";
	String MESSAGEPRAISECOUNT = "";
	String MESSAGESYSTEMCOUNT = "";
	String MESSAGETYPE = "";
	
	/**
	 * tag, id and OperateType are set by handler case 5, then read by the putData worker and by
	 * case 2.
	 */
	String tag="";
	String id="";
	String OperateType="";
	private int pageid = 0;
	private int category_id = 0;
	/**
	 * Sent as P1; reset to 1 by a header reload, and after each received page set to the number of
	 * rows held plus one.
	 */
	private int pageNo = 1;
	/**
	 * Row index saved by case 5 so that case 2 updates the same row when the follow request
	 * returns.
	 */
	private int position;
	/**
	 * Lets isFirstLoad start loading only once, until a tap on the loading panel re-arms it.
	 */
	private boolean isFirst = true;
	/**
	 * Tells getJsonData to clear the old rows before appending, so a header reload replaces the
	 * list instead of extending it.
	 */
	private boolean isHeaderRefresh;
	/**
	 * Gate for one request at a time: load clears it before starting a thread, and handler cases 0
	 * and 1 set it back.
	 */
	private boolean isGetData = true;
	private List<TalentEntity> mEntityList;
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	/**
	 * initData runs here, so the receiver is registered once per attach and unregistered in
	 * onDetach, keeping the two calls paired.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initData();
	}
	
	@Override
	public void onDetach() {
		mContext.unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}
	
	
	
	public void initData(){
		
		// category_id is sent as CATEGORY in every list request.
		pageid = getArguments().getInt("pageid");
		category_id = mBundle.getInt("category_id");
		
		pageNo = 1;
		// A fresh list on each attach, so entries from an earlier attach are not carried over.
		mEntityList = new ArrayList<TalentEntity>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		
		registerBoradcastReceiver();
	}
	
	/**
	 * The inflated view is cached: wiring and the first load happen only while view is null, and
	 * later calls reuse it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.messengerfregment, container, false);
			
			lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
			mListView = (PullToRefreshListView) view.findViewById(R.id.messenger_list);
			mFooterView = new XListViewFooter(mContext);
			// Same footer state load sets before each request; handler cases 0 and 1 switch it to
			// 3.
			mFooterView.setState(2);
			mListView.getRefreshableView().addFooterView(mFooterView, null, false);
			PullToRefreshUtil.initPullToRefresh(mContext, mListView, PullToRefreshBase.Mode.PULL_FROM_START, this);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull from the start arrives while refreshing and reloads page 1; any other
					// refresh callback asks for the next page.
					if (refreshView.isRefreshing()) {
						loadHeader();
					} else {
						loadFooter();
					}
				}
			});
			
			// Reaching the last row requests more data; load drops the call while isGetData is
			// false, so fast scrolling starts no second request.
			mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					loadFooter();
				}
			});
			
			//点击其中一条Item
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
				
				}
			});
			isFirstLoad();
		}
		
		// A reused view may still sit in its old parent, and a view cannot be added to two
		// parents, so it is detached first.
		ViewGroup vGroup = (ViewGroup)view.getParent();
		  if(vGroup!=null){
		   vGroup.removeAllViews();
		}

		return view;
	}
	
	@Override
	public void wigdetOnClick(View v) {
		// The loading panel doubles as a retry button, active only when a connection is present;
		// load disables it during a request.
		if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}
	
	/**
	 * The "no_internet" branch stops the current animationDrawable, so it relies on "getdata"
	 * having run first, as isFirstLoad does before load.
	 */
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
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			// A static drawable, so no animation is started for the empty state.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.login");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.broadcast.login")) {
				// Putting the list into its refreshing state after a login lets the header path
				// reload page 1 with the new user.
				mListView.setRefreshing(true);
			}
		}
	};
	
	//判断是否第一次加载数据
	public void isFirstLoad() {
		// pageNo is reset on every call, even when isFirst is already false and nothing is loaded.
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");//开始动画
			load();
		}
	}
	
	private void load() {
		// While a request is in flight the call returns without doing anything.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				// With no connection isGetData stays true, so a later pull or retry can try again.
				startAnima("no_internet");
			}
		}	
	}
	
	@Override
	public void loadHeader() {
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();	
	}
	
	//获得数据
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user id comes from preferences when they exist, otherwise from account info;
				// with neither it stays empty.
				String uid = "";
				String type = "DsTalentList";
				
				SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
				if (mSharedPreferencesUtils != null) {
					uid = mSharedPreferencesUtils.getString("uid", "");
				}else if (GlobalInfo.getInstance().mAccountInfo!=null) {
					uid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				
				// For example, category_id 0 and pageNo 1 give
				// "<USERID>…</USERID><CATEGORY>0</CATEGORY><P1>1</P1>".
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<CATEGORY>"+category_id+"</CATEGORY>");
				content.append("<P1>"+pageNo+"</P1>");
				
				// The raw response is kept in a local on the worker thread and sent with message 1.
				// It is parsed later on the main thread by getJsonData in handler case 1, so
				// mEntityList is only changed on the UI thread.
				final String result = WebServiceHelper.Xml(type, content.toString());
				
				// A response leads to message 1 only if it is non-empty, its RETURNVALUE is "0"
				// and its ITEMLIST is non-empty; anything else, including a missing key, which
				// throws JSONException, posts message 0.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							String list = object.get("ITEMLIST").toString();
							if (list != null && !"".equals(list)) {
								// Message 1 carries this request's raw response as its payload.
								mHandler.obtainMessage(1, result).sendToTarget();
							} else {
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
					
					
				} else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
			
		}).start();
	}
	
	/**
	 * Runs on the UI thread from case 1 and parses the response again, turning each ITEMLIST
	 * element into a TalentEntity with Gson.
	 */
	protected void getJsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				
				
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					String list = object.get("ITEMLIST").toString();
					if (list != null && !"".equals(list)) {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						// The list is cleared only once items are known to be present, so a header
						// reload that fails keeps the rows already shown.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mEntityList.clear();
						}
						TalentEntity mMessengerEntity = new TalentEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							mMessengerEntity = gson.fromJson(jsonArray.get(i).toString(), TalentEntity.class);
							mEntityList.add(mMessengerEntity);
						}
					}
				} else {
					RETURNMESSAGE = "获取数据失败!";
					// This message is handled after case 1 has finished, so the list is updated
					// before case 0 runs.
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
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// End of a failed or empty request: with page 1 and no rows the empty panel shows;
			// otherwise the footer is marked done.
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				if (pageNo == 1 && mEntityList.size()==0) {
					startAnima("no_content");//没有内容
				} else {
					mFooterView.setState(3);//加载完成
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				// The loading panel is hidden before parsing, since data arrived.
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				getJsonData((String) msg.obj);
				// The adapter wraps mEntityList itself, so later pages only need
				// notifyDataSetChanged.
				if (pageNo == 1 && adapter == null) {
					adapter = new TalentAdapter(mContext, mEntityList,mHandler);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();

				}
				// Example: 8 rows give pageNo 9, below 10, so the footer is marked done; 20 rows
				// give 21, and the footer stays ready for more.
				pageNo = mEntityList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);//加载完成
				}
				break;
			// Reply to a successful follow request: the saved row gets GUANZHU "1" when the tag
			// was attention, and the list is redrawn.
			case 2:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				TalentEntity mCircleEntity = new TalentEntity();
				mCircleEntity = mEntityList.get(position);
				if ("attention".equals(tag)) {
					mCircleEntity.GUANZHU="1";
				}
				mEntityList.remove(position);
				mEntityList.add(position, mCircleEntity);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 5:
				// arg1 carries the row index and the data bundle carries "tag" and "type"; a user
				// who is not logged in is sent to LoginActivity instead.
				if (Tools.isLogined()) {
					position=msg.arg1;
	             	tag=msg.getData().getString("tag");
	             	OperateType=msg.getData().getString("type");
	             	// The follow target is the USERID of the tapped row.
	             	id=mEntityList.get(msg.arg1).USERID;
					if ("attention".equals(tag)) {
						putData();
					}
				}else
				{
					Intent intnet=new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}
				break;
			case 10:
				 MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Looks up the user id in the opposite order from getData: account info first, then
	 * preferences. Only the attention tag builds an InsertGuanzhu request; success posts message 2
	 * with the text chosen by OperateType, and other outcomes post message 10.
	 */
	private void putData() {
		new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = "";
                String type = "";
                
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                	 uid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
                }else {
                     uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                }
                StringBuffer content = new StringBuffer();
                if ("attention".equals(tag)) {
					type = "InsertGuanzhu";
					// ID is always 0, and OperateType is passed through as given, with "Insert"
					// meaning follow.
					content.append(("<ID>0</ID>"));
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<USERIDGZ>" + id + "</USERIDGZ>");
					content.append("<OperateType>" + OperateType + "</OperateType>");
				}
                
                String result = WebServiceHelper.Xml(type,content.toString());
               
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            String RETURNVALUE = object.get("RETURNVALUE").toString();
                            if ("0".equals(RETURNVALUE)) {
                                if ("attention".equals(tag)) {
                                    if ("Insert".equals(OperateType)) {
                                        RETURNMESSAGE = "已关注";
                                    }else
                                    {
                                        RETURNMESSAGE = "已取消关注";
                                    }
                                    mHandler.sendEmptyMessage(2);
                                }
                               
                            } else {
                                RETURNMESSAGE = "操作失败!";
                                mHandler.sendEmptyMessage(10);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RETURNMESSAGE = "数据异常，请重试";
                        mHandler.sendEmptyMessage(10);
                    }
                } else {
                    RETURNMESSAGE = "数据异常，请重试";
                    mHandler.sendEmptyMessage(10);
                }
            }
        }).start();
    }
}
