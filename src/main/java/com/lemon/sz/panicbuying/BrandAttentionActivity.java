/*
 * Shows a paged, pull-to-refresh list of user entries for the ID passed in the intent, and lets
 * each row follow, unfollow or open a profile. Each load runs on a new thread that stores the raw
 * response in the shared result field and signals mHandler. The handler parses that response on
 * the main thread and drives the adapter, the footer and the loading page. The isGetData flag
 * allows one list request at a time, and pageNo tracks how many rows are held. Row events reach
 * the handler as message 5 and store list_positon and tag; putData's outcome is then applied to
 * that same row through message 2.
 */
package com.lemon.sz.panicbuying;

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
import com.lemon.sz.usercenter.PersonalInfoActivity;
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
 * 品牌旗舰店 --关注
 */
public class BrandAttentionActivity extends BaseActivity implements ILoadMoreInterface {
	
	ImageView iv_back;
	TextView tv_title;
	/**
	 * result holds the raw response written by the getData thread and read by handler case 1.
	 * USERIDGZ is the user that putData follows or unfollows. tag holds the action of the last row
	 * event from case 5.
	 */
	String ID = "", KEY = "", result = "", RETURNMESSAGE = "", comefrom = "", TYPE = "", USERID = "", USERIDGZ = "", tag = ""; // 我关注的USERID
	private XListViewFooter mFooterView;
	private PullToRefreshListView mListView;
	AttentionAdapter adapter;
	TipsDialog3 tipsDialog;
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	private List<AttentionEntity> mAttentionEntityList;
	/**
	 * Index into mAttentionEntityList of the row last acted on. Case 5 sets it, and case 2, the
	 * dialog callback and onActivityResult reuse it.
	 */
	private int list_positon = 0;
	// 控件
	ImageView iv_loading;
	TextView tv_loadingtips;

	// 加载更多
	private boolean isHeaderRefresh;
	/**
	 * After each successful load this becomes the list size plus one and is sent as P1, so it
	 * tracks how many items are held rather than counting pages.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad start a load only once, until a click on the loading page resets it.
	 */
	private boolean isFirst = true;
	/**
	 * True while no request is running. load clears it and handler cases 0 and 1 set it again, so
	 * a pull or scroll during a request is ignored.
	 */
	private boolean isGetData = true;

	@Override
	public void initData() {
		// ID is sent as PID in the list request. KEY becomes the title, so this must run before
		// initWidget reads it.
		ID = getIntent().getStringExtra("CHAINED");
		KEY = getIntent().getStringExtra("KEY");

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
		// The loading page also works as a retry button; load disables it while a request runs.
		lilyt_loading.setOnClickListener(this);

		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(KEY);

		mListView = (PullToRefreshListView) findViewById(R.id.attention_list);
		// 增加上拉加载更多
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// Passing false makes the footer unselectable in the ListView; its look is changed through
		// setState and hide instead.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, mListView, PullToRefreshBase.Mode.PULL_FROM_START, this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top reports isRefreshing, which reloads from the first entry.
				// Any other refresh callback is treated as load more.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
		// Starts the first request only after the views exist, because startAnima and load both
		// use the widgets found above.
		isFirstLoad();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the profile screen opened from case 5. A remove tag coming back
		// from it drops the row at list_positon when TYPE is "0".
		if (requestCode == 1) {
			if (data != null) {
				Bundle b = data.getExtras();
				String tag = b.getString("tag");
				if ("fresh".equals(tag)) {

				} else if ("remove".equals(tag)) {
					if ("0".equals(TYPE)) {
						mAttentionEntityList.remove(list_positon);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			Intent intent = new Intent();

			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);

			// Result code 1 with tag fresh is returned to whichever screen opened this one.
			this.setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {
			// The retry only runs with a connection; otherwise the no-internet page stays. isFirst
			// is reset because isFirstLoad ignores repeat calls.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}
	
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			// 启动动画
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stops the drawable started by the getdata branch. initWidget's isFirstLoad runs that
			// branch before any load, so animationDrawable is already set here.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	
	public void isFirstLoad() {
		// pageNo is reset even when isFirst is false and nothing is loaded.
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}
	
	private void load() {
		// Skipped entirely while a request is in flight. Without a connection isGetData stays
		// true, so a later attempt can proceed. The no-internet page appears only when no rows are
		// listed yet.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else { // 网络异常
				mListView.onRefreshComplete();
				if (mAttentionEntityList.size() == 0) {
					startAnima("no_internet");
				}
			}
		}
	}

	@Override
	public void loadHeader() {
		// isHeaderRefresh makes getJsonData clear the list before adding new items. isGetData is
		// forced true so a pull can start even if the flag was left cleared.
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}
	
	private void getData() {
		Thread getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "DsTradeMarksFollowList";
				StringBuffer content = new StringBuffer();
				content.append("<PID>" + ID + "</PID>");
				content.append("<P1>" + pageNo + "</P1>");
				// The response is kept in the shared result field because handler case 1 parses it
				// again on the main thread. This thread only checks it to choose between message 1
				// and message 0.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result == null || "".equals(result)) // 异常
				{
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							// A missing ITEMLIST key makes get throw JSONException, which also
							// ends in message 0.
							String list = object.get("ITEMLIST").toString(); 
							if (list == null || "".equals(list)) { // 列表没有数据
								// An empty list sends 0 without setting RETURNMESSAGE. Case 0
								// shows the no-content page only when pageNo is 1 and no rows are
								// held.
								mHandler.sendEmptyMessage(0);
							} else { // 列表有数据
								mHandler.sendEmptyMessage(1);
							}
						} else { 
							RETURNMESSAGE = "获取数据失败!";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		getThread.start();
	}
	
	protected void getJsonData(String result) {
		if (result == null || "".equals(result)) // 异常
		{
			RETURNMESSAGE = "数据异常，请重试";
			mHandler.sendEmptyMessage(0);
		} else {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					String list = object.get("ITEMLIST").toString();
					if (list == null || "".equals(list)) { // jsonarray 为空

					} else {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						// A pull refresh replaces the list, but only once new items arrive, so an
						// empty or failed refresh keeps the old rows.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mAttentionEntityList.clear();
						}
						AttentionEntity mAttentionEntity = new AttentionEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element is turned back into a JSON string, mapped onto
							// AttentionEntity by Gson, and appended in server order.
							mAttentionEntity = gson.fromJson(jsonArray.get(i).toString(), AttentionEntity.class);
							mAttentionEntityList.add(mAttentionEntity);
						}
					}
				} else { // 返回不为0 ，失败
					RETURNMESSAGE = "获取数据失败!";
					// This runs from handler case 1, so these failures queue a case 0 that runs
					// after case 1 has already updated the adapter.
					mHandler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
	String OperateType = ""; // Insert 添加 Delete 删除

	private void putData() {
		Thread regThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The logged-in account's USERID is preferred. Otherwise the uid saved in shared
				// preferences is used, or empty if there is none.
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				String type = "InsertGuanzhu";
				content.append("<ID>" + 0 + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<USERIDGZ>" + USERIDGZ + "</USERIDGZ>"); // 被关注者
				content.append("<OperateType>" + OperateType + "</OperateType>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// An empty response or a JSON error sends no message, so the row keeps its old
				// state and the user sees nothing.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE").toString();
							if ("0".equals(RETURNVALUE)) {
								// 操作成功
								if ("Insert".equals(OperateType)) {
									RETURNMESSAGE = "已关注";
								} else {
									RETURNMESSAGE = "已取消关注";
								}

								// Case 2 updates the row chosen by list_positon and tag. Both must
								// still hold the values set by the case 5 that started this call.
								mHandler.sendEmptyMessage(2);
							} else {
								RETURNMESSAGE = "操作失败";
								// A failed operation takes case 0, the same path as a failed list
								// load. That path resets the loading flags and may show the
								// no-content page or change the footer.
								mHandler.sendEmptyMessage(0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		regThread.start();
	}
	
	// 处理各种状态的Handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases 0 to 3 come from the worker threads. Case 5 carries a row event, with the row
			// position in arg1 and the action as a tag string in the data bundle.
			switch (msg.what) {
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// A failure on the first page shows the empty page only if no rows are held. A
				// failure on a later load only switches the footer state.
				if (pageNo == 1) {
					if (mAttentionEntityList.size() == 0) {
						startAnima("no_content");
					}
				} else { // 加载更多失败
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// Parsing happens here on the main thread, so the list only changes where the
				// adapter reads it.
				getJsonData(result);
				if (pageNo == 1 && adapter == null) {
					// Inside the Handler, this refers to mHandler itself, so the adapter receives
					// the handler rather than the activity.
					adapter = new AttentionAdapter(getApplicationContext(), mAttentionEntityList, this, TYPE, comefrom);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Example: a first load of 15 rows gives pageNo 16, which is below 20, so the
				// footer is hidden. A load that reaches 20 rows gives 21, and the footer stays for
				// load more.
				pageNo = mAttentionEntityList.size() + 1;
				if (pageNo < 20) {
					mFooterView.hide();
				}
				break;
			case 2:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				if ("add_attention".equals(tag)) {
					AttentionEntity mAttentionEntity = new AttentionEntity();
					// The object fetched here is the one put back, so the remove and add keep its
					// position while only DOUBLE changes.
					mAttentionEntity = mAttentionEntityList.get(list_positon);
					mAttentionEntity.DOUBLE = "1";
					mAttentionEntityList.remove(list_positon);
					mAttentionEntityList.add(list_positon, mAttentionEntity);
				} else if ("remove_attention".equals(tag)) {
					// With TYPE "0" an unfollowed user is dropped from the list. Otherwise the row
					// stays, with DOUBLE set to "0".
					if ("0".equals(TYPE)) {
						mAttentionEntityList.remove(list_positon);
					} else {
						AttentionEntity mAttentionEntity = new AttentionEntity();
						mAttentionEntity = mAttentionEntityList.get(list_positon);
						mAttentionEntity.DOUBLE = "0";
						mAttentionEntityList.remove(list_positon);
						mAttentionEntityList.add(list_positon, mAttentionEntity);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 5:
				// list_positon and tag are saved before acting, so case 2, the dialog callback and
				// onActivityResult can find the same row later.
				list_positon = msg.arg1;
				tag = msg.getData().getString("tag");
				if ("convertView".equals(tag)) {
					// 点头像之后 跳转到用户详情
					Intent intent = new Intent();
					intent.putExtra("USERID", mAttentionEntityList.get(list_positon).USERID);
					intent.setClass(mContext, PersonalInfoActivity.class);
					// Request code 1 routes the returned answer to onActivityResult.
					startActivityForResult(intent, 1);
				} else if ("add_attention".equals(tag)) {
					OperateType = "Insert";
					USERIDGZ = mAttentionEntityList.get(list_positon).USERID;
					putData();
				} else if ("remove_attention".equals(tag)) {
					// 取消关注弹出框
					tipsDialog = new TipsDialog3(mContext, true, mDialogOnClick, "温馨提示",
							"你确定要取消对Ta的关注", "取消", "确定");
					// Unfollowing waits for confirmation in mDialogOnClick; no request is sent
					// until then.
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
			// Only a yes result sends the Delete; any other answer just closes the dialog.
			if ("yes".equals(result)) {
				/*
				 * 取消关注
				 */
				OperateType = "Delete";
				USERIDGZ = mAttentionEntityList.get(list_positon).USERID;
				putData();
			}
		}
	};
}
