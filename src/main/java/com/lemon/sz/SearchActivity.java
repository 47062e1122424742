/*
 * Shows a search screen that loads keyword categories for the current city from a web service,
 * lists the categories, and shows the chosen category's keywords in a grid. initData must run
 * before initWidget, because initWidget calls getData, which reads CITY and fills mTagEntityList
 * on a worker thread. The worker reports back only through mHandler: message 1 builds the adapters
 * and message 0 shows RETURNMESSAGE as a toast. Tapping a keyword or the search bar, or receiving
 * message 5, opens a SearchCategoryFramelyt dialog, and its reference is kept so the back key
 * closes it before leaving the screen.
 */
package com.lemon.sz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.adapter.SearchCategoryAdapter;
import com.lemon.sz.adapter.SearchCategoryGVAdapter;
import com.lemon.sz.entity.SearchEntity;
import com.lemon.sz.entity.TagEntity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.SearchCategoryFramelyt;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements SearchCategoryFramelyt.SearchCategoryListener {
	/**
	 * Filled by the worker thread in getData and read on the main thread only after message 1
	 * arrives, so the adapters see the finished list; entry i backs row i of the category list.
	 */
	public List<TagEntity> mTagEntityList;

	private SearchCategoryFramelyt searchCategoryFramelyt;
	TextView tv_title;
	EditText et_search;
	ListView list;
	ImageView iv_back;
	LinearLayout lilyt_search, lilyt_keys;
	FrameLayout framelyt_root;
	GridView gv;
	SearchCategoryAdapter adapter;
	SearchCategoryGVAdapter adapter2;
	String RETURNMESSAGE = "";
	String CATEGORY = "0";
	String KEYS = "";
	String tag = "";
	String CITY = "";
	SearchEntity searchEntity;
	List<String> keylist;
	float y;
	private String[][] childrenData = new String[10][10];
	private String[] groupData = new String[10];
	/**
	 * current_position is the category row last tapped, and grid taps index that entry's KEYSLIST,
	 * so it must stay in step with the keywords the grid currently shows.
	 */
	int current_position = 0, position = 0;
	private List<String> base = Arrays
			.asList("海鲜", "火锅", "西餐", "家乡菜", "小龙虾", "夜宵", "甜品", "早茶", "下午茶");

	@Override
	public void initData() {
		CITY = NavJDFragment.city;
		mTagEntityList = new ArrayList<TagEntity>();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.search);

		framelyt_root = (FrameLayout) findViewById(R.id.rootView);
		iv_back = (ImageView) findViewById(R.id.search_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.search));
		lilyt_search = (LinearLayout) findViewById(R.id.search_lilyt_search);
		lilyt_search.setOnClickListener(this);

		list = (ListView) findViewById(R.id.search_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_position = position;
				SearchCategoryAdapter.checkView(position);
				adapter.notifyDataSetChanged();
				// A new grid adapter is built from the tapped category's keywords instead of the
				// old adapter being updated.
				adapter2 = new SearchCategoryGVAdapter(mContext,
						mTagEntityList.get(position).KEYSLIST);
				gv.setAdapter(adapter2);
			}
		});

		gv = (GridView) findViewById(R.id.search_gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Before any row is tapped current_position is 0, which matches the grid setData
				// fills from the first category.
				intent(mTagEntityList.get(current_position).KEYSLIST.get(position));
			}
		});

		// getData is started only after list and gv are found, because the setData call it
		// triggers uses both.
		getData();

	};

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == lilyt_search) {
			intent("");
		}

	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * is the only place the worker's results reach the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE,
						2000L).show();
				break;
			case 1:
				setData();
				break;

			case 5: {
				// Message 5 must carry a bundle string under "tag"; it is kept in the tag field
				// and used as the search key.
				tag = msg.getData().getString("tag");
				intent(tag);
				break;
			}
			default:
				break;
			}

		}
	};

	@Override
	public void onSearchCategoryClicked(String content, boolean isConfirm) {
		// The dialog reports it is finished, whether confirmed or not, so the next back press
		// falls through to the default behaviour.
		searchCategoryFramelyt = null;
	}

	@Override
	public void onBackPressed() {
		if (searchCategoryFramelyt != null) {
			searchCategoryFramelyt.onBackPressed(this);
			searchCategoryFramelyt = null;
		} else {
			super.onBackPressed();
		}
	}

	private void setData() {
		adapter = new SearchCategoryAdapter(mContext, mTagEntityList);
		list.setAdapter(adapter);
		// With an empty category list the grid is left without an adapter and stays blank.
		if (!mTagEntityList.isEmpty()) {
			adapter2 = new SearchCategoryGVAdapter(mContext,
					mTagEntityList.get(0).KEYSLIST);
			gv.setAdapter(adapter2);
		}
	}

	LinearLayout.LayoutParams mLayoutParams = null;

	private LinearLayout createRowLayoutForPropertyValues() {
		// The row layout params are created on first use and shared by every row added to
		// lilyt_keys.
		if (mLayoutParams == null) {
			mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		LinearLayout oneRowLayout = new LinearLayout(mContext);
		oneRowLayout.setLayoutParams(mLayoutParams);
		oneRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		lilyt_keys.addView(oneRowLayout, mLayoutParams);
		return oneRowLayout;
	}

	private View getSkuCheckView(final int index) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(mContext.getResources().getColor(
				com.photoselector.R.color.tvcolor_contnet));
		tv.setTextSize(14);
		tv.setBackgroundResource(R.drawable.bg_search_key);
		tv.setGravity(Gravity.CENTER);
		tv.setText(keylist.get(index));
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent(keylist.get(index));
			}
		});
		return tv;
	}

	protected void intent(String key) {
		// The instance built here is replaced by the one showDlg returns, and only that one is
		// tracked for back handling.
		searchCategoryFramelyt = new SearchCategoryFramelyt(mContext);
		searchCategoryFramelyt = SearchCategoryFramelyt.showDlg("search", key,
				this, this);
	}

	private void getData() {
		new Thread(new Runnable() {
			public void run() {
				String type = "GetTradingArea";
				StringBuffer content = new StringBuffer();
				// htmlEncode escapes markup characters so the city value cannot break the
				// surrounding XML element.
				content.append("<CITY>" + TextUtils.htmlEncode(String.valueOf(CITY)) + "</CITY>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					Gson gson = new Gson();
					// get throws JSONException when RETURNVALUE or ITEMLIST is absent, which lands
					// in the catch and shows the error toast.
					String RETURNVALUE = object.get("RETURNVALUE").toString();
					if ("0".equals(RETURNVALUE)) {
						// 获得list
						if (null != object.get("ITEMLIST")
								&& !"".equals(object.get("ITEMLIST")
										.toString())) {

							JSONArray jsonArray = object
									.getJSONArray("ITEMLIST");
							TagEntity mEntity = new TagEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object2 = new JSONObject(jsonArray
										.get(i).toString());
								System.out.println("KEYSLIST="
										+ object2.get("KEYSLIST").toString());
								// Items with an empty KEYSLIST are skipped: if ITEMLIST has 3
								// items and the second has an empty KEYSLIST, the list gets 2
								// entries, so rows 0 and 1 show items one and three.
								if (null != object2.get("KEYSLIST")
										&& !"".equals(object2.get("KEYSLIST")
												.toString())) {
									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), TagEntity.class);
									mTagEntityList.add(mEntity);
								}

							}

						}
						// Message 1 is sent for any RETURNVALUE of "0", even when no items were
						// added, so setData may show an empty list.
						mHandler.sendEmptyMessage(1);
					} else {
						RETURNMESSAGE = "数据异常";
						mHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

}
