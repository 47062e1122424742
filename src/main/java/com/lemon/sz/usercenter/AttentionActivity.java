/*
 * Shows a paged list of users from a web service, titled as followed users when TYPE is "0" and
 * with the foodie title otherwise, and lets the user follow or unfollow rows. initData reads the
 * intent extras, then initWidget wires pull-to-refresh and calls isFirstLoad. That goes through
 * load to getData, whose background thread stores the raw reply in result and posts what 1 or 0 to
 * mHandler. On the main thread, mHandler parses result with getJsonData and fills the adapter.
 * mHandler is also given to the adapter: case 5 reads a row index and an action tag, which lead to
 * the profile screen or to putData, whose outcome arrives as what 2 or 0. Fields such as
 * RETURNMESSAGE, OperateType, USERIDGZ and list_positon carry state between the threads and the
 * handler steps.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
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
import com.lemon.sz.BaseApplication;
import com.lemon.sz.adapter.AttentionAdapter;
import com.lemon.sz.entity.AttentionEntity;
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

/**
 * 关注、粉丝 列表
 *
 */
public class AttentionActivity extends BaseActivity implements ILoadMoreInterface{
	
	/**
	 * result is written by the getData thread and read in handler case 1; RETURNMESSAGE is the
	 * text toasted in cases 2 and 3.
	 */
	String result="",RETURNMESSAGE="";
	/**
	 * USERIDGZ and OperateType ("Insert" or "Delete") are set just before putData reads them on
	 * its thread; tag remembers the last row action from case 5.
	 */
	String comefrom="",TYPE = "",USERID="",USERIDGZ="",tag="",OperateType="";
	ImageView iv_back, iv_loading;
	TextView tv_title,tv_loadingtips;
	
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	
	AttentionAdapter adapter;
	private List<AttentionEntity> mAttentionEntityList;
	/**
	 * isGetData is true while no list request is in flight; load starts one only then, and handler
	 * cases 0 and 1 set it back. isHeaderRefresh makes the next parsed page replace the list
	 * instead of appending to it. isFirst lets isFirstLoad fetch only once until the loading page
	 * is tapped.
	 */
	private boolean isHeaderRefresh,isFirst = true,isGetData = true;
	/**
	 * list_positon is the row index from the last case-5 message and is reused by case 2, the
	 * dialog and onActivityResult.
	 */
	private int list_positon = 0,pageNo = 1;
	TipsDialog3 tipsDialog;

	@Override
	public void initData() {
		// A missing extra gives null; getData replaces USERID only when it equals "".
		comefrom = getIntent().getStringExtra("comefrom");
		TYPE = getIntent().getStringExtra("type");
		USERID = getIntent().getStringExtra("USERID");
		pageNo = 1;
		mAttentionEntityList = new ArrayList<AttentionEntity>();
		isFirst = true;
		isHeaderRefresh = false; 
		isGetData = true;
		
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.attention);
		
		BaseApplication.addActivity(this);
		
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if("0".equals(TYPE)){
			tv_title.setText(mContext.getResources().getString(R.string.attention));
		}else{
			tv_title.setText(mContext.getResources().getString(R.string.foodie));
		}
		
		mListView = (PullToRefreshListView)findViewById(R.id.attention_list);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext,
				mListView,
				PullToRefreshBase.Mode.PULL_FROM_START,
				this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull that leaves the view refreshing reloads from page one; any other refresh
				// callback loads the next page.
				if(refreshView.isRefreshing()){
					loadHeader();
				}else{
					loadFooter();
				}
			}
		});
		
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// load ignores this while a request is pending, so repeated scroll events start at
				// most one request.
				loadFooter();
			}
		});
		
		isFirstLoad();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the profile screen opened from case 5; a "remove" reply drops the row
		// at list_positon, but only in the followed-users list.
		if (requestCode == 1&&data!=null) {
			String tag = data.getExtras().getString("tag");
			if("remove".equals(tag)){
				if("0".equals(TYPE)){
					mAttentionEntityList.remove(list_positon);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			// The caller receives result code 1 with tag "fresh".
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		}else if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				// Retrying from the loading page reloads page one, and isHeaderRefresh makes the
				// reply replace any rows already shown.
				isFirst = true;
				isHeaderRefresh = true;
				isFirstLoad();
			}
		}

	}
	
	/**
	 * Every type shows the loading page with its own text; getdata and no_internet loop a frame
	 * animation from the ImageView background, while no_content shows a static image.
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
			// The animation being stopped is the one set by the getdata call that isFirstLoad
			// makes before its first load.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
        } else if("no_content".equals(type)){
        	lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
        }
	}
	
	public void isFirstLoad() {
		// pageNo is reset on every call, but a fetch happens only when isFirst is set.
		pageNo = 1;
		if(isFirst){
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}
	
	private void load() {
		if(isGetData){
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				// Clearing the flag and disabling the loading page before the thread starts keeps
				// taps and scrolls from starting a second request until the handler re-enables
				// them.
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			}else{
				startAnima("no_internet");
			}
		}
	}
	
	@Override
	public void loadHeader() {
		// While a request is in flight its reply ends the refresh.
		if (isGetData) {
			pageNo = 1;
			isHeaderRefresh = true;
		}
		load();
	}
	
	@Override
	public void loadFooter() {
		load();
	}
	
	private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	// The operation name goes to WebServiceHelper.Xml together with the XML body built
            	// below.
            	String type = "DsGuanZhu";

				// An empty USERID falls back to the logged-in account id, and then to the stored
				// "uid" preference.
				if ("".equals(USERID)) {
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						USERID = GlobalInfo.getInstance().mAccountInfo.USERID
								+ "";
					} else {
						USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
								.getString("uid", "");
					}
				}

				StringBuffer content = new StringBuffer();
				// For user 12, TYPE 0 and page 1 the body is
				// <USERID>12</USERID><TYPE>0</TYPE><P1>1</P1>.
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<TYPE>" + TYPE + "</TYPE>");
				content.append("<P1>" + pageNo + "</P1>");
				
                // Only the checks run here; parsing into entities waits for the main thread in
                // case 1, which reads this field.
                result = WebServiceHelper.Xml(type, content.toString());
                if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// RETURNVALUE "0" with a non-empty ITEMLIST posts 1; an empty list,
						// another value, a missing key (JSONException) or an empty reply posts 0.
						if ("0".equals(RETURNVALUE)) {
							String list = object.get("ITEMLIST")
									.toString();
							if (null != list && !"".equals(list)) {
								mHandler.sendEmptyMessage(1);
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
     * Called from handler case 1 on the main thread, so the shared list is changed only there; it
     * parses each ITEMLIST element into an AttentionEntity with Gson and appends it.
     */
    protected void getJsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					String list = object.get("ITEMLIST").toString();
					if (null != list && !"".equals(list)) {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							// Clearing only after the new page has arrived keeps the old rows
							// visible during a refresh.
							mAttentionEntityList.clear();
						}
						AttentionEntity mAttentionEntity = new AttentionEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							mAttentionEntity = gson.fromJson(jsonArray.get(i)
									.toString(), AttentionEntity.class);
							mAttentionEntityList.add(mAttentionEntity);
						}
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

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Ends a failed or empty request. A first page with no rows shows the no-content page;
			// a later page sets footer state 3.
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				if (pageNo == 1) {
					if (mAttentionEntityList.size() == 0) {
						startAnima("no_content");
					}
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				
				getJsonData(result);
				
				// The first successful page creates the adapter over the shared list; later pages
				// only notify it of changes.
				if(pageNo==1&&adapter==null){
					adapter = new AttentionAdapter(getApplicationContext(),
							mAttentionEntityList,mHandler,TYPE,comefrom);
					mListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// The next request sends the loaded row count plus one as P1, so 20 rows give 21.
				// A count below 19 hides the footer: 12 rows give 13, which is below 20.
				pageNo = mAttentionEntityList.size() + 1;
				if(pageNo<20){
					mFooterView.hide();
				}
				break;
			case 2:
				// A follow sets DOUBLE to "1". An unfollow removes the row in the followed list
				// and sets DOUBLE to "0" in the other list. Remove-then-add at the same index
				// replaces the entry in place.
				MyToast.makeText(mContext, RETURNMESSAGE,
						2000L).show();
				if ("add_attention".equals(tag)) {
					AttentionEntity attentionEntity = new AttentionEntity();
					attentionEntity = mAttentionEntityList
							.get(list_positon);
					attentionEntity.DOUBLE = "1";
					mAttentionEntityList.remove(list_positon);
					mAttentionEntityList.add(list_positon,
							attentionEntity);
				} else if ("remove_attention".equals(tag)) {
					if("0".equals(TYPE)){
						mAttentionEntityList.remove(list_positon);
					}else{
						AttentionEntity attentionEntity = new AttentionEntity();
						attentionEntity = mAttentionEntityList
								.get(list_positon);
						attentionEntity.DOUBLE = "0";
						mAttentionEntityList.remove(list_positon);
						mAttentionEntityList.add(list_positon,
								attentionEntity);
					}
					
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE,
						2000L).show();
				break;
			case 5:
				// arg1 is the row index. "convertView" opens the profile with request code 1,
				// "add_attention" follows at once, and "remove_attention" asks for confirmation
				// first.
				list_positon = msg.arg1;
				tag = msg.getData().getString("tag");
				if ("convertView".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("USERID", mAttentionEntityList.get(list_positon).USERID);
					intent.setClass(mContext, PersonalInfoActivity.class);
					startActivityForResult(intent, 1);
					
				} else if ("add_attention".equals(tag)) {
					OperateType = "Insert";
					USERIDGZ = mAttentionEntityList.get(list_positon).USERID;
					putData();
				} else if ("remove_attention".equals(tag)) {
					tipsDialog = new TipsDialog3(mContext, true, mDialogOnClick,
							"温馨提示", "你确定要取消对Ta的关注", "取消", "确定");
					tipsDialog.show();
				}
				break;
			}
		}
	};
	
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			// Only "yes" sends the Delete, using the user of the row at list_positon.
			if ("yes".equals(result)) {
				OperateType = "Delete";
				USERIDGZ = mAttentionEntityList
						.get(list_positon).USERID;
				putData();
			}
		}
	};
	
	/**
	 * Sends the Insert or Delete for USERIDGZ on behalf of the logged-in uid. Success posts 2 with
	 * a matching message, a nonzero RETURNVALUE posts 0, and an empty reply or a JSON error posts
	 * nothing.
	 */
	private void putData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	String uid="";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID
							+ "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				
				StringBuffer content = new StringBuffer();
				String type = "InsertGuanzhu";
	  				
				// ID is sent as 0 in every request.
				content.append("<ID>0</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<USERIDGZ>" + USERIDGZ + "</USERIDGZ>");
				content.append("<OperateType>" + OperateType + "</OperateType>");
				
				String result = WebServiceHelper.Xml(type,content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
							if (("0").equals(RETURNVALUE)) {
								if ("Insert".equals(OperateType)) {
									RETURNMESSAGE = "已关注";
								} else {
									RETURNMESSAGE = "已取消关注";
								}
								mHandler.sendEmptyMessage(2);
							} else {
								RETURNMESSAGE = "操作失败";
								mHandler.sendEmptyMessage(0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
        }).start();
    }

}
