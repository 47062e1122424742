package com.lemon.sz.showpicture;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.AddressAdapter;
import com.lemon.sz.database.AddressTable;
import com.lemon.sz.util.Constant;
import com.lemon.sz.view.SearchCategoryFramelyt;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发布地点：列出当前位置附近的美食地点（百度检索）和之前选过的地点（AddressTable），
 * 也可在搜索框里找。选中的地点成为当前位置（Constant），其地址以 "tag" 返回；
 * 选中的检索结果记入 AddressTable。
 */
public class AddressActivity extends BaseActivity implements SearchCategoryFramelyt.SearchCategoryListener {

	/**
	 * Views are bound in initWidget; the back and search views go to widgetOnClick through this
	 * activity as listener.
	 */
	ImageView iv_back;
	TextView tv_title, tv_search;
	ListView list;
	AddressAdapter adapter;
	/** 附近地点在前，之前选过的地点在后。 */
	List<PoiInfo> poiInfoList;
	/** 列表开头的附近地点条数。 */
	int nearbyCount = 0;
	PoiSearch mPoiSearch;
	private SearchCategoryFramelyt searchCategoryFramelyt;

	@Override
	public void initData() {
		poiInfoList = new ArrayList<PoiInfo>();
		// Stored places fill the list first; nearby results are later put in front of them, so an
		// empty table gives a list that starts empty.
		poiInfoList.addAll(new AddressTable(mContext).searchAll());
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.address);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("所在位置");
		tv_search = (TextView) findViewById(R.id.address_search);
		tv_search.setOnClickListener(this);
		list = (ListView) findViewById(R.id.address_places);
		adapter = new AddressAdapter(mContext, poiInfoList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo poi = poiInfoList.get(position);
				// A place without a location leaves the current position as it was; only the
				// address is returned.
				if (poi.location != null) {
					Constant.Longitude = poi.location.longitude;
					Constant.Latitude = poi.location.latitude;
				}
				// Only nearby results are stored, so picking a stored place does not insert it
				// again. With 5 nearby and 3 stored, positions 0 to 4 are stored on pick and 5 to
				// 7 are not.
				if (position < nearbyCount) {
					new AddressTable(mContext).insert(poi);
				}
				TagActivity.returnTag(AddressActivity.this, poi.address);
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		// The search centres on the current position held in Constant at the moment the screen is
		// built.
		nearbySearchOption.location(new LatLng(Constant.Latitude, Constant.Longitude));
		nearbySearchOption.keyword("美食");
		nearbySearchOption.radius(1000);// 检索半径，单位是米
		// One page of at most 50 results is asked for; later pages are never fetched.
		nearbySearchOption.pageCapacity(50);
		nearbySearchOption.pageNum(0);
		mPoiSearch.searchNearby(nearbySearchOption);
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_search) {
			// The reference is kept so that back can close the open search box.
			searchCategoryFramelyt = SearchCategoryFramelyt.showDlg("search_address", "", this, this);
		}
	}

	@Override
	public void onSearchCategoryClicked(String content, boolean isConfirm) {
		// 搜索框选中地点时已设好当前位置并记入 AddressTable
		searchCategoryFramelyt = null;
		if (isConfirm) {
			TagActivity.returnTag(this, content);
		}
	}

	@Override
	public void onBackPressed() {
		// 返回键先关闭打开着的搜索框
		if (searchCategoryFramelyt != null) {
			searchCategoryFramelyt.onBackPressed(this);
			searchCategoryFramelyt = null;
		} else {
			super.onBackPressed();
		}
	}

	/** 1：obj 是附近的地点，放到列表开头。 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				List<PoiInfo> nearby = (List<PoiInfo>) msg.obj;
				// Inserting at index 0 keeps the stored places after the nearby ones, which is
				// what nearbyCount relies on to split the list.
				poiInfoList.addAll(0, nearby);
				nearbyCount = nearby.size();
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** 检索失败时只列之前选过的地点。 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The result is handed to the main-thread handler because the list and its adapter
				// may only be changed there. Any error leaves the list holding stored places only.
				mHandler.obtainMessage(1, result.getAllPoi()).sendToTarget();
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};
}
