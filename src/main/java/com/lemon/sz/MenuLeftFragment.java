/*
 * Shows a pull-to-refresh list of categories fetched from a web service. onCreateView inflates the
 * view once and starts load(). load() runs the request on a new thread, parses the JSON reply with
 * Gson and posts the result to mHandler. mHandler is bound to the looper of the thread that
 * constructed the fragment, and it alone touches the list view: message 4 installs a new adapter,
 * and message 0 only ends the refresh indicator.
 */
package com.lemon.sz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.CategoryAdapter;
import com.lemon.sz.entity.CategoryEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧菜单
 * 
 */
public class MenuLeftFragment extends BaseFragment implements
		ILoadMoreInterface {

	PullToRefreshListView list;
	CategoryAdapter adapter;
	List<CategoryEntity> mCategoryEntityList;

	private View mView;
	private boolean isFirst = true;
	private boolean isHeaderRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// intData runs before the isFirst check and sets isFirst back to true, so every call of
		// onCreateView replaces mCategoryEntityList with an empty list and starts a new load, even
		// when mView is reused.
		intData();
		if (mView == null) {
			initView(inflater, container);
		}
		if (isFirst) {
			isFirst = false;
			load();
		}
		return mView;
	}

	/**
	 * 初始化数据
	 */
	private void intData() {
		mCategoryEntityList = new ArrayList<CategoryEntity>();
		isFirst = true;
		isHeaderRefresh = false;
	}

	/**
	 * 初始化View的布局
	 * 
	 * @param inflater
	 * @param container
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.layout_menu, container, false);

		list = (PullToRefreshListView) mView
				.findViewById(R.id.layout_menu_list);
		// 初始化list事件
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
	}

	@Override
	public void loadHeader() {
		// The worker thread of the next reply reads this flag and then starts from an empty copy
		// instead of the current entries.
		isHeaderRefresh = true;
		load();
	}

	@Override
	public void loadFooter() {
		// The request carries no page value, so this sends the same request as a header refresh;
		// only the clearing step is skipped, and a successful reply is appended to the current
		// entries.
		load();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				list.onRefreshComplete();

				break;
			case 4:
				list.onRefreshComplete();
				// msg.obj is the copy built by load(), and it becomes the base for the next load:
				// e.g. 5 current entries plus 3 returned gives 8 here, while a header refresh
				// would give 3.
				mCategoryEntityList = (List<CategoryEntity>) msg.obj;
				adapter = new CategoryAdapter(mContext, mCategoryEntityList);
				list.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 加载数据
	 */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Always requests category 1. Entities are appended to a copy on the worker thread,
				// and the list and adapter are replaced only after message 4.
				String type = "GetKeysList";
				StringBuffer content = new StringBuffer();
				content.append("<CATEGORY>1</CATEGORY>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {

					try {
						JSONObject object = new JSONObject(result);

						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();

						if ("0".equals(RETURNVALUE)) {

							List<CategoryEntity> items = new ArrayList<CategoryEntity>(
									mCategoryEntityList);
							if (isHeaderRefresh) {
								isHeaderRefresh = false;
								items.clear();
							}

							// A missing ITEMLIST key makes get throw JSONException, which reaches
							// the catch and message 0. An empty value skips parsing and still
							// posts message 4 with the copy unchanged, which is empty after a
							// header refresh.
							if (object.get("ITEMLIST") != null
									&& !"".equals(object.get("ITEMLIST")
											.toString())) {

								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST");

								CategoryEntity mEntity = new CategoryEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), CategoryEntity.class);
									items.add(mEntity);
								}
							}
							mHandler.obtainMessage(4, items).sendToTarget();
						} else {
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

	@Override
	public void wigdetOnClick(View v) {

	}

}
