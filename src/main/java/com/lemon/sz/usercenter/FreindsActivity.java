/*
 * Shows the current user's related users in up to three groups in a pinned-header expandable list,
 * so that users can be picked for a red packet. Picks are kept in the shared static lists of
 * SendRedPacketsActivity, and the title's right button shows how many are picked. initData builds
 * parallel group-title and request-type lists. initWidget starts getData, which calls the web
 * service on a worker thread and posts the parsing back to mHandler on the UI thread. Message 1
 * then builds or refreshes the adapter, and the adapter sends message 5 for load-more, single-pick
 * and group pick-all events.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.FrindsExpandableAdapter;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.PinnedHeaderExpandableListView;
import com.lemon.sz.view.SearchUserFramelyt;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreindsActivity extends BaseActivity implements
		SearchUserFramelyt.SearchCategoryListener{
	
	private ImageView iv_back;
	private TextView tv_title;
	/**
	 * Static so that the static changeCount can relabel it without an activity instance.
	 */
	private static TextView tv_right;
	ImageView iv_loading;
	LinearLayout lilyt_search;
	LinearLayout lilyt_loading;
	TextView tv_loadingtips;

	/**
	 * Parallel to TYPElist: index i holds a group's title and TYPElist index i holds the type sent
	 * when paging that group. Groups missing from the first reply are removed from both lists,
	 * which keeps the indices equal to those of frenidsInfosList.
	 */
	List<String> titlelist = new ArrayList<String>();
	List<String> TYPElist = new ArrayList<String>();
	private PinnedHeaderExpandableListView explistview;
	FrindsExpandableAdapter adapter;
	/**
	 * One map per shown group, each with the single key "frenidsInfos" pointing at that group's
	 * entity list. Later pages append into the same list objects, so the maps are created only
	 * once.
	 */
	public List<HashMap<String, List<AttentionEntity>>> frenidsInfosList;
	private List<AttentionEntity> mAttentionEntityList1;
	private List<AttentionEntity> mAttentionEntityList2;
	private List<AttentionEntity> mAttentionEntityList3;
	private String[] groupData;
	/**
	 * Each group's total as parsed from the COUNT of its first entity, or 0 when the group is
	 * empty.
	 */
	public static int[] groupDataSize;
	private AnimationDrawable animationDrawable;
	/**
	 * -1 means no group is open; otherwise it is the index of the one open group.
	 */
	private int expandFlag = -1;// 控制列表的展开
	/**
	 * 1 marks the first load, which builds the groups and adapter; any other value means the reply
	 * appends to existing groups.
	 */
	private int pageNo = 1;
	/**
	 * The first load sends "0"; load-more sends the tapped group's entry from TYPElist.
	 */
	private String TYPE = "0";
	SearchUserFramelyt searchUserFramelyt;

	@Override
	public void initData() {
		frenidsInfosList = new ArrayList<HashMap<String, List<AttentionEntity>>>();
		mAttentionEntityList1 = new ArrayList<AttentionEntity>();//关注
		mAttentionEntityList2 = new ArrayList<AttentionEntity>();//吃货
		mAttentionEntityList3 = new ArrayList<AttentionEntity>();//相互关注
		// Fixes the group order as types "3", "1", "2", which is the same order in which getData
		// parses ITEMLIST3, ITEMLIST1 and ITEMLIST2.
		for(int i = 0; i < 3; i++){
			if(i == 0){
				 titlelist.add("相互关注");
				 TYPElist.add("3");
			}else if(i == 1){
				 titlelist.add("关注");
				 TYPElist.add("1");
			}else if(i == 2){
				 titlelist.add("吃货");
				 TYPElist.add("2");
			}
		}
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.friends);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("确定");
		tv_title.setText(getResources().getString(R.string.lemonfood_red_packets));
		lilyt_search = (LinearLayout) findViewById(R.id.friends_lilyt_search);
		lilyt_search.setOnClickListener(this);
		explistview = (PinnedHeaderExpandableListView) findViewById(R.id.friends_explistview);
		explistview.setOnGroupClickListener(new GroupClickListener());
		// Without a connection only the no-internet page is shown; tapping the loading layout
		// retries through widgetOnClick.
		if (Tools.checkConnection(mContext)) {
			TYPE = "0";
			pageNo = 1;
			startAnima("getdata");
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Keeps at most one group open. For example, with group 0 open, tapping 2 collapses 0,
			// expands 2 and sets the flag to 2; tapping 2 again collapses it and resets the flag
			// to -1.
			if (expandFlag == -1) {
				explistview.expandGroup(groupPosition);
				explistview.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			} else if (expandFlag == groupPosition) {
				explistview.collapseGroup(expandFlag);
				expandFlag = -1;
			} else {
				explistview.collapseGroup(expandFlag);
				explistview.expandGroup(groupPosition);
				explistview.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			}
			// Returning true consumes the click, so the list's own toggle does not also run and
			// expandFlag stays in step.
			return true;
		}
	}
	
	/**
	 * Labels the button from the shared pick count; for example, 3 picked gives "已选(3人)", and 0
	 * restores "确定".
	 */
	public static void changeCount() {
		if (SendRedPacketsActivity.checkUserList.size() > 0) {
			tv_right.setText("已选(" + SendRedPacketsActivity.checkUserList.size()
					+ "人)");
		} else {
			tv_right.setText("确定");
		}
	}

	/**
	 * Switches the overlay between loading, no-internet and no-content states. The first two run a
	 * looping frame animation; no-content sets a still drawable.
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
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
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

	@Override
	public void widgetOnClick(View v) {
		// Back and confirm both return result code 1; the caller tells them apart only by the
		// "tag" extra.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if(v == iv_back){
			b.putString("tag", "unfinish");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		}else if(v == tv_right){
			b.putString("tag", "finish");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		}else if(v == lilyt_search){
			// Opens the search dialog only when none is tracked; the reference is cleared again by
			// onSearchCategoryClicked or onBackPressed.
			if(searchUserFramelyt==null){
				searchUserFramelyt = new SearchUserFramelyt(mContext);
				searchUserFramelyt = SearchUserFramelyt.showDlg("search", "",
						FreindsActivity.this, FreindsActivity.this);
			}
		}else if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				TYPE = "0";
				pageNo = 1;
				startAnima("getdata");
				getData();
			}
		}
	}

	/**
	 * Only forgets the dialog so that a later tap on the search bar can open a new one; the
	 * content is ignored.
	 */
	@Override
	public void onSearchCategoryClicked(String content, boolean isConfirm) {
		searchUserFramelyt = null;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search dialog and only leaves the activity when none is open.
		if(searchUserFramelyt!=null){
			searchUserFramelyt.onBackPressed(this);
			searchUserFramelyt=null;
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Positions and tag of the last adapter event handled in message 5.
	 */
	private int groupPosition = 0;
	private int childPosition = 0;
	private String tag = "";
	
	/**
	 * Created during field setup on the UI thread, so the handler runs there. Message 1 means data
	 * arrived, 0 means failure or nothing returned, and 5 means an adapter event.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 设置adapter
				lilyt_loading.setVisibility(View.GONE);
				// Later pages only notify, because getData appended to lists that the adapter
				// already holds.
				if(pageNo == 1){
					groupData = new String[titlelist.size()];
					groupDataSize = new int[titlelist.size()];
					for (int i = 0; i < titlelist.size(); i++) {
						groupData[i] = titlelist.get(i);
						int count = 0;
						if(frenidsInfosList.get(i).get("frenidsInfos")!=null){
							if(frenidsInfosList.get(i).get("frenidsInfos").size() > 0){
								count = Integer.parseInt(frenidsInfosList.get(i).get("frenidsInfos").get(0).COUNT);
								}
						}
						groupDataSize[i] = count;
					}
					explistview.setHeaderView(getLayoutInflater().inflate(
							R.layout.frends_group_head, explistview, false));
					adapter = new FrindsExpandableAdapter(frenidsInfosList, groupData,
							getApplicationContext(), mHandler,explistview);
					explistview.setAdapter(adapter);
					explistview.expandGroup(0);
					explistview.setVisibility(View.VISIBLE);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			case 0:
				// An empty first load shows the no-content page; on later pages the toast text is
				// replaced with "没有更多数据".
				if(pageNo == 1){
					startAnima("no_content");
				}else{
					RETURNMESSAGE = "没有更多数据";
					adapter.notifyDataSetChanged();
				}
				MyToast.makeText(mContext, RETURNMESSAGE,2000L).show();
				lilyt_loading.setVisibility(View.GONE);
				break;
			case 5:// 红包解锁用户选择
				groupPosition = msg.arg1;
				childPosition = msg.arg2;
				tag = msg.getData().getString("tag");
				System.out.println("tag="+tag);
				// For load-more the next P1 is the group's current size plus one; for example, a
				// group holding 10 entries asks with P1 = 11 and that group's type.
				if("more".equals(tag)){
					TYPE = TYPElist.get(groupPosition);
					System.out.println("TYPE="+TYPE);
					pageNo = frenidsInfosList.get(groupPosition).get("frenidsInfos").size()+1;
					getData();
				}else if("check_child".equals(tag)){
					// Toggles this child's USERID in the shared pick list.
					if(SendRedPacketsActivity.checkUserList.contains(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(childPosition).USERID)){
						SendRedPacketsActivity.checkUserList.remove(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(childPosition).USERID);
					}else{
						SendRedPacketsActivity.checkUserList.add(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(childPosition).USERID);
					}
					System.out.println("SendRedPacketsActivity.checkUserList.size()="+SendRedPacketsActivity.checkUserList.size());
				}else if("check_all".equals(tag)){
					// isCheckList holds a pick-all flag per group. Turning it off removes every
					// loaded user of the group; turning it on adds those not yet present, so no
					// USERID is added twice.
					if (SendRedPacketsActivity.isCheckList.get(groupPosition)) {
						SendRedPacketsActivity.isCheckList.set(groupPosition,
								false);
						int size = frenidsInfosList.get(groupPosition).get("frenidsInfos").size();
						for (int i = 0; i < size; i++) {
							if (SendRedPacketsActivity.checkUserList.contains(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(i).USERID)) {
								SendRedPacketsActivity.checkUserList.remove(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(i).USERID);
							}
						}
					}else {
						SendRedPacketsActivity.isCheckList.set(groupPosition,
								true);
						int size = frenidsInfosList.get(groupPosition).get("frenidsInfos").size();
							for (int i = 0; i < size; i++) {
							if (!SendRedPacketsActivity.checkUserList.contains(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(i).USERID)) {
								SendRedPacketsActivity.checkUserList.add(frenidsInfosList.get(groupPosition).get("frenidsInfos").get(i).USERID);
							}
						}
					}
				}
				// Every adapter event, including load-more, refreshes the checkboxes and the count
				// label.
				adapter.notifyDataSetChanged();
				changeCount();
				break;
			}
		};
	};
	/**
	 * The reply handling writes this before sending message 0, and handleMessage reads it to show
	 * the toast.
	 */
	private String RETURNMESSAGE = "";

	/**
	 * Builds a request body from TYPE, USERID and P1 (pageNo). The user id comes from the
	 * in-memory account when there is one, otherwise from the stored "uid" preference, defaulting
	 * to "".
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String type = "DsGuanZhuList ";
				StringBuffer content = new StringBuffer();
				content.append("<TYPE>" + TYPE + "</TYPE>"); 
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<P1>" + pageNo + "</P1>");
				final String result = WebServiceHelper.Xml(type, content.toString());
				// Parsing is posted to the UI thread, so the lists the adapter reads are only
				// changed on that thread.
				mHandler.post(new Runnable() {
				@Override
				public void run() {
				if (null != result && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// Only RETURNVALUE "0" is parsed as data; any other value shows
						// RETURNMESSAGE through message 0.
						if ("0".equals(RETURNVALUE)) {
							// If a list is absent on the first page, its title and type are
							// removed. For example, with no ITEMLIST3, titlelist becomes [关注, 吃货]
							// and frenidsInfosList gets list 1 then list 2, so the indices still
							// match.
							if (object.has("ITEMLIST3")) {// 相互关注
								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST3");
								AttentionEntity mEntity = new AttentionEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), AttentionEntity.class);
									mAttentionEntityList3.add(mEntity);
								}
								HashMap<String, List<AttentionEntity>> map = new HashMap<String, List<AttentionEntity>>();
								map.put("frenidsInfos", mAttentionEntityList3);
								// On later pages the entities are already in the list that the
								// existing map points to, so no map is added.
								if (pageNo == 1) frenidsInfosList.add(map);
							}else if (pageNo == 1) {
								titlelist.remove("相互关注");
								TYPElist.remove("3");
							}
							if (object.has("ITEMLIST1")) {// 关注
								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST1");
								AttentionEntity mEntity = new AttentionEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), AttentionEntity.class);
									mAttentionEntityList1.add(mEntity);
								}
								HashMap<String, List<AttentionEntity>> map = new HashMap<String, List<AttentionEntity>>();
								map.put("frenidsInfos", mAttentionEntityList1);
								if (pageNo == 1) frenidsInfosList.add(map);
							}else if (pageNo == 1) {
								titlelist.remove("关注");
								TYPElist.remove("1");
							}
							if (object.has("ITEMLIST2")) {// 吃货
								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST2");
								AttentionEntity mEntity = new AttentionEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(jsonArray.get(i)
											.toString(), AttentionEntity.class);
									mAttentionEntityList2.add(mEntity);
								}
								HashMap<String, List<AttentionEntity>> map = new HashMap<String, List<AttentionEntity>>();
								map.put("frenidsInfos", mAttentionEntityList2);
								if (pageNo == 1) frenidsInfosList.add(map);
							} else if (pageNo == 1) {
								titlelist.remove("吃货");
								TYPElist.remove("2");
							}
							// Put at the front of the queue so the adapter is built or refreshed
							// before any message already waiting.
							mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(1));
						}else{
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {// 有数据但是数据异常
						e.printStackTrace();
						RETURNMESSAGE = "数据异常";
						mHandler.sendEmptyMessage(0);
					}
				} else {// 网络获取失败
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(0);
				}
				}
				});
			}
		}).start();
	}
}
