package com.lemon.sz.showpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.TagAdapter;
import com.lemon.sz.entity.TagEntity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.SearchCategoryFramelyt;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给图片选一个心情标签：列出当前城市的标签分组（与搜索页同一份关键词），点一个即选中；
 * 也可在搜索框里找或直接输入文字。选中的文字以 "tag" 返回。
 */
public class TagActivity extends BaseActivity implements SearchCategoryFramelyt.SearchCategoryListener {

	/** 标签分组：分组名 CLASSNAME 与其标签 KEYSLIST。SearchCategoryFramelyt 在这里找含输入文字的标签。 */
	public static List<TagEntity> mTagEntityList = new ArrayList<TagEntity>();

	ImageView iv_back;
	TextView tv_title, tv_search;
	ListView list;
	private SearchCategoryFramelyt searchCategoryFramelyt;
	/**
	 * Written by the fetch thread just before message 0 is sent, and read by the handler to show
	 * it.
	 */
	String RETURNMESSAGE = "";

	@Override
	public void initData() {
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.tag);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加标签");
		tv_search = (TextView) findViewById(R.id.tag_search);
		tv_search.setOnClickListener(this);
		list = (ListView) findViewById(R.id.tag_list);
		// The cached groups show at once; the fetch replaces them when it answers.
		setData();
		getData();
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_search) {
			searchCategoryFramelyt = SearchCategoryFramelyt.showDlg("search_tag", "", this, this);
		}
	}

	@Override
	public void onSearchCategoryClicked(String content, boolean isConfirm) {
		searchCategoryFramelyt = null;
		if (isConfirm) {
			returnTag(this, content);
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

	/** Closes the picking screen a (this one or AddressActivity), handing the text back as "tag". */
	static void returnTag(Activity a, String tag) {
		Intent intent = new Intent();
		intent.putExtra("tag", tag);
		// Both picking screens answer with ActivityAddTags.TAG_RESULTCODE and the extra "tag".
		a.setResult(ActivityAddTags.TAG_RESULTCODE, intent);
		a.finish();
	}

	/** 每个分组一行：分组名，下面是它的标签。 */
	private void setData() {
		// An empty shared list gives an adapter with no rows.
		String[] groupData = new String[mTagEntityList.size()];
		String[][] childrenData = new String[mTagEntityList.size()][];
		for (int i = 0; i < mTagEntityList.size(); i++) {
			groupData[i] = mTagEntityList.get(i).CLASSNAME;
			// Every group needs a KEYSLIST; the fetch drops groups whose KEYSLIST is "".
			childrenData[i] = mTagEntityList.get(i).KEYSLIST.toArray(new String[0]);
		}
		list.setAdapter(new TagAdapter(mContext, mHandler, "tag", groupData, childrenData));
	}

	/** 0：失败提示；1：obj 是新取到的分组；5：TagAdapter 里点了标签 "tag"。 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Shown for 2000 milliseconds.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 1:
				// Replaces the shared list, so the search box also searches the new groups.
				mTagEntityList = (List<TagEntity>) msg.obj;
				setData();
				break;
			case 5:
				returnTag(TagActivity.this, msg.getData().getString("tag"));
				break;
			}
		}
	};

	/** 与搜索页相同的请求：当前城市的关键词分组，去掉没有关键词的分组。 */
	private void getData() {
		new Thread(new Runnable() {
			public void run() {
				String type = "GetTradingArea";
				StringBuffer content = new StringBuffer();
				// htmlEncode escapes the markup characters, so the city name cannot break the XML
				// body.
				content.append("<CITY>" + TextUtils.htmlEncode(String.valueOf(NavJDFragment.city)) + "</CITY>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// No answer at all is reported like a failed one.
				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// "0" is success; any other value is shown as a failure.
					if ("0".equals(object.get("RETURNVALUE").toString())) {
						List<TagEntity> groups = new ArrayList<TagEntity>();
						// A missing or empty ITEMLIST still counts as success and sends an empty
						// list, which clears the groups.
						if (object.has("ITEMLIST") && !"".equals(object.get("ITEMLIST").toString())) {
							Gson gson = new Gson();
							JSONArray jsonArray = object.getJSONArray("ITEMLIST");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject group = jsonArray.getJSONObject(i);
								if (!"".equals(group.get("KEYSLIST").toString())) {
									groups.add(gson.fromJson(group.toString(), TagEntity.class));
								}
							}
						}
						// Sent to the main-thread handler, since the list view may only be changed
						// there.
						mHandler.obtainMessage(1, groups).sendToTarget();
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
