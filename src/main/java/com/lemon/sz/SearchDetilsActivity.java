/*
 * Runs a keyword search against the DsSearch web service and shows the results in four sections:
 * recommendations, circles, topics and users. A search starts at creation when the KEYS extra is
 * not empty, or when the editor action fires with non-empty text; both paths show a loading dialog
 * and call putData, which parses the reply on a worker thread into searchEntity. mHandler then
 * dismisses the dialog and either shows a toast (message 0) or binds a SearchAdapter (message 2).
 * The adapter is given mHandler and posts message 5 on taps, which opens a detail screen for the
 * tapped item or, for a "more" tap, a per-category search.
 */
package com.lemon.sz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.adapter.SearchAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.SearchCircleEntity;
import com.lemon.sz.entity.SearchEntity;
import com.lemon.sz.entity.SearchTopicEntity;
import com.lemon.sz.entity.SearchUserEntity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetilsActivity extends BaseActivity {
	/**
	 * Created lazily on the first search and reused; handler cases 0 and 2 dismiss it, relying on
	 * a search having shown it first.
	 */
	private LoadingDialog loadDialog;
	TextView tv_title;
	EditText et_search;
	ListView list;
	ImageView iv_back;
	LinearLayout lilyt_search;
	SearchAdapter adapter;
	String RETURNMESSAGE = "";
	/**
	 * Sent with every search; it starts as the intent extra and is overwritten when a "more" tap
	 * is handled.
	 */
	String CATEGORY = "0";
	String KEYS = "";
	String tag = "";
	SearchEntity searchEntity;
	List<String> keylist;
	int position = 0;

	@Override
	public void initData() {
		// getStringExtra returns null for an extra the launching intent did not set.
		CATEGORY = getIntent().getStringExtra("CATEGORY");
		KEYS = getIntent().getStringExtra("KEYS");
	}

	@Override
	public void initWidget() {

		setContentView(R.layout.searchdetails);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.search));
		list = (ListView) findViewById(R.id.searchdetails_list);

		et_search = (EditText) findViewById(R.id.searchdetails_et);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only action id 2 starts a search; returning false leaves the editor to do its
				// default handling as well.
				if (actionId == 2) {
					KEYS = et_search.getText().toString();
					if (!"".equals(KEYS)) {
						if (null == loadDialog) {
							loadDialog = new LoadingDialog(mContext);
							loadDialog.setMsg("正在搜索，请稍后...");
						}
						loadDialog.show();
						putData();
						// The keyboard is hidden after the search has been started.
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(et_search.getWindowToken(),
								0);
					} else {
						MyToast.makeText(mContext, "请输入搜索内容！", 2000L).show();
					}

				}
				return false;
			}
		});
		if (!"".equals(KEYS)) {
			et_search.setText(KEYS);
			// putData starts before the dialog exists here, but handler messages only run on the
			// main thread after initWidget returns, so loadDialog is set by the time case 0 or 2
			// dismisses it.
			putData();
			if (null == loadDialog) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("正在搜索，请稍后...");
			}
			loadDialog.show();
		}

	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE,
						2000L).show();
				loadDialog.dismiss();

				break;
			case 2: {
				loadDialog.dismiss();
				// A new adapter is bound for each reply and given mHandler so row taps come back
				// as message 5.
				adapter = new SearchAdapter(mContext, searchEntity, mHandler);
				list.setAdapter(adapter);
				break;
			}
			case 5: {
				// arg1 is the row position within the section named by tag; for example tag
				// "TOPICLIST" with arg1 2 opens TopicActivity for TOPICLIST.get(2).ID.
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				if ("RECOMMENDEDLIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "search");
					intent.putExtra("id", searchEntity.RECOMMENDEDLIST.get(
							position).ID);
					intent.setClass(mContext, RecommendDetailsActivity.class);
					startActivity(intent);
				} else if ("CIRCLELIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "search");
					// Circle details always receive CATEGORY "3", independent of this screen's
					// CATEGORY field.
					intent.putExtra("CATEGORY", "3");
					intent.putExtra("id",
							searchEntity.CIRCLELIST.get(position).ID);
					intent.setClass(mContext, CircleDetailsActivity.class);
					startActivity(intent);
				} else if ("TOPICLIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "search");
					intent.putExtra("id",
							searchEntity.TOPICLIST.get(position).ID);
					intent.setClass(mContext, TopicActivity.class);
					startActivity(intent);
				} else if ("USERLIST".equals(tag)) {
					Intent intent = new Intent();
					// The profile screen takes TYPE and USERID extras rather than the comefrom and
					// id pair used by the other screens.
					intent.putExtra("TYPE", "search");
					intent.putExtra("USERID",
							searchEntity.USERLIST.get(position).USERID);
					intent.setClass(mContext, PersonalInfoActivity.class);
					startActivity(intent);
				} else if ("search_more".equals(tag)) {
					// The section type maps to CATEGORY 1 to 4, and an unknown type keeps the
					// previous value. The field stays changed, so after "more" on CIRCLELIST a
					// later search from the edit box sends <CATEGORY>2</CATEGORY>.
					String type = msg.getData().getString("type");
					// The current edit-box text is used, which may differ from the keywords of the
					// results on screen.
					KEYS = et_search.getText().toString();
					if ("RECOMMENDEDLIST".equals(type)) {
						CATEGORY = "1";
					} else if ("CIRCLELIST".equals(type)) {
						CATEGORY = "2";
					} else if ("TOPICLIST".equals(type)) {
						CATEGORY = "3";
					} else if ("USERLIST".equals(type)) {
						CATEGORY = "4";
					}
					Intent intent = new Intent();
					intent.putExtra("CATEGORY", CATEGORY);
					intent.putExtra("KEYS", KEYS);
					intent.setClass(mContext, SearchCategoryActivity.class);
					startActivity(intent);
				}
				break;
			}
			default:
				break;
			}

		}
	};

	private void putData() {
		new Thread(new Runnable() {
			public void run() {
				String USERID = "";
				if (null != GlobalInfo.getInstance().mAccountInfo) {
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				String type = "DsSearch";
				StringBuffer content = new StringBuffer();
				// Each value is passed through htmlEncode so markup characters cannot break the
				// XML elements of the request.
				content.append("<CATEGORY>" + TextUtils.htmlEncode(String.valueOf(CATEGORY)) + "</CATEGORY>");
				content.append("<KEYS>" + TextUtils.htmlEncode(String.valueOf(KEYS)) + "</KEYS>");
				// Every request sends the fixed value 1 in P1.
				content.append("<P1>1</P1>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// A null or empty reply is reported as a network failure, while a non-empty reply
				// that fails to parse goes to the catch below.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// A fresh SearchEntity replaces the previous one that the adapter and case
						// 5 read; any section missing from the reply stays as a new SearchEntity
						// leaves it.
						searchEntity = new SearchEntity();
						if ("0".equals(RETURNVALUE)) {
							// 获得list
							if (null != object.opt("RECOMMENDEDLIST")
									&& !"".equals(object.get("RECOMMENDEDLIST")
											.toString())) {

								// opt returns null for a missing key, so an absent section is
								// skipped without an exception; a present value that is not an
								// array makes getJSONArray throw, which is caught below.
								JSONArray jsonArray = object
										.getJSONArray("RECOMMENDEDLIST");
								List<RecommendEntity> list = new ArrayList<RecommendEntity>();
								RecommendEntity mEntity = new RecommendEntity();
								for (int i = 0; i < jsonArray.length(); i++) {

									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), RecommendEntity.class);
									list.add(mEntity);
								}
								searchEntity.RECOMMENDEDLIST = new ArrayList<RecommendEntity>();
								searchEntity.RECOMMENDEDLIST.addAll(list);
							}
							if (null != object.opt("CIRCLELIST")
									&& !"".equals(object.get("CIRCLELIST")
											.toString())) {

								JSONArray jsonArray = object
										.getJSONArray("CIRCLELIST");

								List<SearchCircleEntity> mCircleList = new ArrayList<SearchCircleEntity>();
								SearchCircleEntity mCircleEntity = new SearchCircleEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mCircleEntity = gson.fromJson(jsonArray
											.get(i).toString(),
											SearchCircleEntity.class);
									mCircleList.add(mCircleEntity);
								}
								searchEntity.CIRCLELIST = new ArrayList<SearchCircleEntity>();
								searchEntity.CIRCLELIST.addAll(mCircleList);
							}
							if (null != object.opt("TOPICLIST")
									&& !"".equals(object.get("TOPICLIST")
											.toString())) {

								JSONArray jsonArray = object
										.getJSONArray("TOPICLIST");
								List<SearchTopicEntity> list = new ArrayList<SearchTopicEntity>();
								SearchTopicEntity mEntity = new SearchTopicEntity();
								for (int i = 0; i < jsonArray.length(); i++) {

									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), SearchTopicEntity.class);
									list.add(mEntity);
								}
								searchEntity.TOPICLIST = new ArrayList<SearchTopicEntity>();
								searchEntity.TOPICLIST.addAll(list);
							}
							if (null != object.opt("USERLIST")
									&& !"".equals(object.get("USERLIST")
											.toString())) {

								JSONArray jsonArray = object
										.getJSONArray("USERLIST");
								List<SearchUserEntity> list = new ArrayList<SearchUserEntity>();
								SearchUserEntity mEntity = new SearchUserEntity();
								for (int i = 0; i < jsonArray.length(); i++) {

									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), SearchUserEntity.class);
									list.add(mEntity);
								}
								searchEntity.USERLIST = new ArrayList<SearchUserEntity>();
								searchEntity.USERLIST.addAll(list);
							}

							// Message 2 is sent once all four sections are checked, even if none
							// were present.
							mHandler.sendEmptyMessage(2);

						} else {
							// A RETURNVALUE other than "0" is shown to the user the same way as an
							// empty result.
							RETURNMESSAGE = "没有搜索到相关内容";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						// A malformed reply is logged and reported like an empty result.
						e.printStackTrace();
						RETURNMESSAGE = "没有搜索到相关内容";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "网络连接失败，请稍后重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

}
