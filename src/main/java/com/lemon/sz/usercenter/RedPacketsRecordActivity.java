/*
 * Lists the current user's red packets for the chosen tab, "get" or "send". Pages are fetched from
 * the web service on a background thread and appended on the main thread through mHandler. setTab
 * resets the list, the adapter and the paging, then requests the first page, and the scroll
 * listener asks for more when the last row shows. isGetData lets only one request run at a time,
 * and hasMore stops paging once a page comes back empty or a request fails.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.RedPacketsRecordAdapter;
import com.lemon.sz.entity.RedPacketsEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包记录：当前用户收到的（"get"）和发出的（"send"）红包，分两页签，滑到底时加载下一页；
 * 点一条打开该红包的详情。
 */
public class RedPacketsRecordActivity extends BaseActivity {

	ImageView iv_back;
	TextView tv_title, tv_get, tv_send, tv_empty;
	ListView list;
	RedPacketsRecordAdapter adapter;
	List<RedPacketsEntity> mRedPacketsList;

	/** 当前页签，"get" 或 "send"；既随请求发出，也是适配器的显示方式。 */
	String type = "get";
	/**
	 * Sent as P1. After each page it becomes the number of records held plus one, so 20 loaded
	 * records give 21.
	 */
	int pageNo = 1;
	/** 没有请求在进行中；请求期间不换页签、不再加载。 */
	boolean isGetData = true;
	/** 上一次取到了记录，滑到底时才取下一页。 */
	boolean hasMore = true;
	/**
	 * Written by the worker thread just before it sends message 0, then shown by the handler on
	 * the main thread.
	 */
	String RETURNMESSAGE = "";

	@Override
	public void initData() {
		mRedPacketsList = new ArrayList<RedPacketsEntity>();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.redpackets_records);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("红包记录");
		tv_get = (TextView) findViewById(R.id.redpacketsrecords_get);
		tv_get.setOnClickListener(this);
		tv_send = (TextView) findViewById(R.id.redpacketsrecords_send);
		tv_send.setOnClickListener(this);
		tv_empty = (TextView) findViewById(R.id.redpacketsrecords_empty);

		list = (ListView) findViewById(R.id.redpacketsrecords_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index straight into mRedPacketsList because the adapter is built over
				// that same list.
				RedPacketsEntity entity = mRedPacketsList.get(position);
				Intent intent = new Intent();
				intent.putExtra("TYPE", type);
				intent.putExtra("PID", entity.ID);
				intent.putExtra("EXPLAIN", entity.EXPLAIN);
				intent.putExtra("ALLNUM", entity.ALLNUM);
				intent.putExtra("NUM", entity.NUM);
				intent.putExtra("POINTS", entity.POINTS);
				intent.putExtra("INTEGRAL", entity.INTEGRAL);
				intent.putExtra("USERID", entity.USERID);
				intent.putExtra("PICTURE", entity.PICTURE);
				intent.putExtra("GREETING", entity.GREETING);
				intent.setClass(mContext, RedPacketsDetailsActivity.class);
				startActivity(intent);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// This fires on every scroll callback while the last row is visible. getData's
				// isGetData check turns the repeated calls into no-ops while a request is running.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& hasMore) {
					getData();
				}
			}
		});
		setTab("get");
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_get && isGetData && !"get".equals(type)) {
			setTab("get");
		} else if (v == tv_send && isGetData && !"send".equals(type)) {
			setTab("send");
		}
	}

	/** 换到页签 tab：清空列表，按它的显示方式重建适配器，从第一页取起。 */
	private void setTab(String tab) {
		type = tab;
		int orange = getResources().getColor(R.color.tvcolor_orange);
		int normal = getResources().getColor(R.color.tvcolor_contnet);
		tv_get.setTextColor("get".equals(type) ? orange : normal);
		tv_send.setTextColor("send".equals(type) ? orange : normal);
		// Clearing the shared list and then building a new adapter over it makes the old tab's
		// rows vanish at once, and row clicks then index the new tab's records.
		mRedPacketsList.clear();
		adapter = new RedPacketsRecordAdapter(mContext, type, mRedPacketsList, mHandler);
		list.setAdapter(adapter);
		pageNo = 1;
		hasMore = true;
		getData();
	}

	private void getData() {
		// Only one request runs at a time. The flag is cleared here on the main thread and set
		// again only in the handler.
		if (!isGetData) {
			return;
		}
		// With no connection nothing is sent and isGetData stays true, so the next scroll or tab
		// tap can try again.
		if (!Tools.checkConnection(mContext)) {
			MyToast.makeText(mContext, "请检查网络连接", 2000).show();
			return;
		}
		isGetData = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user ID comes from the logged-in account when there is one, otherwise from
				// the stored "uid" preference, and it is empty if neither exists.
				String UserId = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					UserId = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					UserId = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String webType = "GetRedpacketsRecordInfo";
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + UserId + "</USERID>");
				// type is read on the worker thread. Tabs cannot switch while a request runs, so
				// it matches the tab on screen.
				content.append("<CATEGORY>" + type + "</CATEGORY>");
				// P1 跟兄弟页一样取已有条数加一
				content.append("<P1>" + pageNo + "</P1>");
				String result = WebServiceHelper.Xml(webType, content.toString());
				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// RETURNVALUE "0" means success. A success without ITEMLIST yields an empty
					// page, and an empty page ends paging.
					if ("0".equals(object.get("RETURNVALUE").toString())) {
						List<RedPacketsEntity> items = new ArrayList<RedPacketsEntity>();
						if (object.has("ITEMLIST")) {
							Gson gson = new Gson();
							JSONArray jsonArray = object.getJSONArray("ITEMLIST");
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each array element is turned back into JSON text, and Gson maps
								// it onto RedPacketsEntity's fields by name.
								items.add(gson.fromJson(jsonArray.get(i).toString(), RedPacketsEntity.class));
							}
						}
						mHandler.obtainMessage(1, items).sendToTarget();
					} else {
						// On a non-zero code the server's own RETURNMESSAGE is shown. If
						// RETURNVALUE or RETURNMESSAGE is missing, get throws JSONException and
						// the generic message is used instead.
						RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
						mHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/** 0：请求失败，提示 RETURNMESSAGE；1：obj 是取到的一页记录。 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A failure stops paging until the tab is set again, so scrolling to the bottom
				// does not retry.
				isGetData = true;
				hasMore = false;
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				// The empty view is attached only after the first answer, so the empty text does
				// not show while the first page is loading.
				list.setEmptyView(tv_empty);
				break;
			case 1:
				isGetData = true;
				List<RedPacketsEntity> items = (List<RedPacketsEntity>) msg.obj;
				mRedPacketsList.addAll(items);
				adapter.notifyDataSetChanged();
				pageNo = mRedPacketsList.size() + 1;
				// An empty page means there are no more records. For example, 20 records followed
				// by an empty page leave pageNo at 21 and stop further requests.
				hasMore = !items.isEmpty();
				list.setEmptyView(tv_empty);
				break;
			}
		}
	};
}
