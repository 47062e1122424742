/*
 * Shows the medals of either the signed-in user or another user, fetched from a web service in the
 * background and shown in a pull-to-refresh list. initData reads the intent extras, and initWidget
 * builds the views and starts the first load through isFirstLoad. load checks connectivity before
 * getData starts a worker thread. The thread posts results to mHandler, which updates the list,
 * the count label and the loading overlay on the main thread. A comefrom extra of "0" selects the
 * user's own medals and wording; any other value, null included, uses the passed USERID and name.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.MedalAdapter;
import com.lemon.sz.entity.MedalEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @ClassName: MedalActivity
 *   @description 我的勋章 页面
 */
public class MedalActivity extends BaseActivity implements
		ILoadMoreInterface {

	private PullToRefreshListView mListView;
	private List<MedalEntity> mMedalList;
	MedalAdapter adapter;

	TextView tv_namme, tv_title, tv_count;
	LinearLayout lilyt_loading; // 显示进度条

	ImageView iv_loading, iv_back;
	private AnimationDrawable animationDrawable;

	TextView tv_loadingtips;
	/**
	 * isFirst lets isFirstLoad run only once until a tap on the overlay resets it; isHeaderRefresh
	 * is set by a pull-down and cleared by the worker thread when it decides whether existing
	 * items are replaced.
	 */
	private boolean isFirst = true, isHeaderRefresh, isGetData = true;
	/**
	 * MEDALCOUNT is written by the worker thread and read by the handler when it fills the count
	 * label.
	 */
	String comefrom = "",name="",MEDALCOUNT="",USERID="";

	@Override
	public void initData() {
		comefrom = this.getIntent().getStringExtra("comefrom");
		name = this.getIntent().getStringExtra("name");
		USERID = this.getIntent().getStringExtra("USERID");
		mMedalList = new ArrayList<MedalEntity>();
		
		isFirst = true;
		isHeaderRefresh = false;
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.medal);

		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		// A tap on the overlay retries the load; load disables the overlay during a request and
		// the handler enables it again when a result or failure arrives.
		lilyt_loading.setOnClickListener(this);

		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		if("0".equals(comefrom)){
			tv_title.setText("我的勋章");   
		}else{
			tv_title.setText(name+"的勋章");   
		}
		
		tv_namme = (TextView) findViewById(R.id.medal_name);
		tv_count  = (TextView) findViewById(R.id.medal_count);

		mListView = (PullToRefreshListView) findViewById(R.id.medal_list);
		PullToRefreshUtil.initPullToRefresh(mContext, mListView,
				PullToRefreshBase.Mode.PULL_FROM_START, this);

		isFirstLoad();
	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();

		if (v == iv_back) {
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			// The caller receives result code 1 with tag "fresh" when the user leaves through the
			// back image.
			setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {
			// With no connection the tap does nothing and the overlay stays as it is.
			if (!Tools.checkConnection(mContext)) {
			} else {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * @Description 拿数据
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// what 0 means failure or no list; what 1 carries a List<MedalEntity> in obj, with
			// arg1 set to 1 when the list must be replaced.
			switch (msg.what) {
			case 0:
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				startAnima("no_content");
				break;
			case 1:
				if (msg.arg1 == 1) {
					mMedalList.clear();
				}
				mMedalList.addAll((List<MedalEntity>) msg.obj);
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				tv_count.setText("×"+MEDALCOUNT);
				
				if("0".equals(comefrom)){
					tv_namme.setText("你已获得勋章");
				}else{
					tv_namme.setText("Ta已获得勋章");
				}
				
				// The adapter wraps mMedalList once, and later loads only notify it, because the
				// same list object is changed in place.
				if (adapter == null) {
					adapter = new MedalAdapter(mContext,
							mMedalList);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * @Description 加载图标
	 * @param type
	 * 类型 type="getdata" 正在加载中... type="no_internet" 再次尝试加载
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// This expects an earlier "getdata" call to have set animationDrawable.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	public void isFirstLoad() {
		// For example, initWidget calls this with isFirst true, so it sets isFirst to false and
		// loads; a second call does nothing.
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	/**
	 * 内容数据
	 */
	private void load() {
		if (Tools.checkConnection(mContext)) {
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			 startAnima("no_internet");
		}
	}

	@Override
	public void loadHeader() {
		isHeaderRefresh = true;
		load();
	}

	@Override
	public void loadFooter() {
		// The footer sends the same request without paging, so its result is appended unless a
		// header refresh flag is still pending.
		load();
	}
	
	/**
	 * 数据处理
	 * 
	 */
	private void getData() {
			new Thread(new Runnable() {
				public void run() {
					String type = "GetMedalInfo", uid;
					// For the user's own medals, the in-memory account is used first, then the uid
					// stored in shared preferences, which defaults to an empty string.
					if("0".equals(comefrom)){
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							 uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
						} else {
							uid=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
						}
					}else{
						uid=USERID;
					}
					
					StringBuffer content = new StringBuffer();
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<CATEGORY>1</CATEGORY>");
					String xml = WebServiceHelper.Xml(type, content.toString());
				
					// A null or empty response posts failure message 0.
					if (xml != null && !"".equals(xml)) {
							try {
								JSONObject object = new JSONObject(xml);
								Gson gson = new Gson();
								
								MEDALCOUNT = object.get("MEDALCOUNT").toString();//勋章数量
								// A missing key throws JSONException, which the catch turns into
								// message 0.
								String MEDALLIST = object.get("MEDALLIST").toString();
								
								// An empty array turns into "[]", which is not empty, so it still
								// posts message 1 with an empty list.
								if (MEDALLIST != null&& !"".equals(MEDALLIST)) {
									JSONArray jsonArray =object.getJSONArray("MEDALLIST");
									boolean clear = false;
									List<MedalEntity> newList = new ArrayList<MedalEntity>();
									if (isHeaderRefresh) {
										isHeaderRefresh = false;
										clear = true;
									}
									
									MedalEntity mMedalEntity = new MedalEntity();
									for (int i = 0; i < jsonArray.length(); i++) {
										mMedalEntity =gson.fromJson(jsonArray.get(i).toString(),MedalEntity.class);
										newList.add(mMedalEntity);
									}

									// Message fields: what 1, arg1 is the clear flag, obj is the
									// parsed list handed to the main thread.
									mHandler.obtainMessage(1, clear ? 1 : 0, 0, newList).sendToTarget();
									return;
								}else{
									mHandler.sendEmptyMessage(0);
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
