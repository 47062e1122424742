/*
 * Runs the points screen: a summary with today's tasks, fetched once at start, and a paged history
 * list loaded on demand. Each fetch calls WebServiceHelper.Xml on a new thread, parses the JSON
 * reply, and reports back to mHandler with a message code: 0 failure, 1 history page ready, 2
 * summary ready, 3 scroll to top. Worker threads never touch the adapter lists directly; they post
 * a runnable that swaps in the parsed items ahead of the message that refreshes the adapter. The
 * isGetData flag keeps scroll-triggered history loads from starting while one is pending, and
 * pageNo carries the next request position between loads.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.DailyTasksAdapter;
import com.lemon.sz.adapter.ScoresAdapter;
import com.lemon.sz.entity.DailyTasksEntity;
import com.lemon.sz.entity.ScoresEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.BottomScrollView;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分
 * 
 */
public class ScoresActivity extends BaseActivity implements ILoadMoreInterface {

	ImageView iv_back;// 返回按钮 image

	TextView tv_title;// 标题
	TextView tv_right;
	ImageView iv_loading;
	TextView tv_loadingtips;// 正在读取
	LinearLayout lilyt_loading;// 加载框

	BottomScrollView scroll;
	LinearLayout lilyt_task_today;// 今日任务
	TextView tv_task_today;// 今日任务
	TextView tv_historical_detail;// 历史明细
	TextView tv_total_scores;// 总共积分
	TextView tv_today_scores;// 今日积分
	TextView tv_yesterday_scores;// 昨日积分
	TextView tv_used_introduce;// 积分介绍
	TextView tv_class;
	TextView tv_scores;

	View mHeaderView;
	private XListViewFooter mFooterView;
	private ListView mListView;
	private ListView mListView2;

	/**
	 * Filled by getData2 on its worker thread and read by setData when message 2 arrives.
	 */
	String RETURNMESSAGE="",POINTS="",DAY="",YESTERDAY="",DESCRIPTION="";// 返回的值

	private List<ScoresEntity> mScoresEntityList;// 历史明细
	private List<DailyTasksEntity> mDailyTasksEntityList;// 今日任务列表
	/**
	 * Sent as P1 in the history request; after each successful page it becomes the count of held
	 * entries plus one.
	 */
	private int pageNo = 1;// 起始页
	private int pageid;

	/**
	 * Cleared by the first tap on the history tab, so later taps only switch views and do not
	 * reload.
	 */
	private boolean isFirst = true;
	ScoresAdapter adapter;
	DailyTasksAdapter adapter2;
	/**
	 * Set by loadHeader and consumed by the next successful history reply, which then clears the
	 * held entries before adding the new page.
	 */
	private boolean isHeaderRefresh;
	private AnimationDrawable animationDrawable;
	/**
	 * False while a history request is in flight; messages 0 and 1 set it back to true.
	 */
	private boolean isGetData = true;
	/**
	 * True while the history list is showing; the scroll-to-bottom listener loads more only then.
	 */
	private boolean isHistorical=false;// 是否是在历史查询界面
	/**
	 * Resets paging and flag state and creates the empty lists that both adapters are later bound
	 * to.
	 */
	@Override
	public void initData() {
		pageNo = 1;
		mScoresEntityList = new ArrayList<ScoresEntity>();
		mDailyTasksEntityList = new ArrayList<DailyTasksEntity>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		isHistorical=false;
	}

	/**
	 * Binds views and click targets, then starts the summary fetch at once; the history list is
	 * not fetched until its tab is tapped.
	 */
	@Override
	public void initWidget() {
		this.setContentView(R.layout.scores);
		lilyt_loading = (LinearLayout) this
				.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) this.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) this.findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) this.findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(
				R.string.scores_record));
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_right.setText(mContext.getResources().getString(R.string.rule));
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.GONE);

		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);

		scroll = (BottomScrollView) this.findViewById(R.id.scores_scroll);
		lilyt_task_today = (LinearLayout) this
				.findViewById(R.id.scores_task_today_lilyt);
		tv_task_today = (TextView) this.findViewById(R.id.scores_task_today);
		tv_task_today.setOnClickListener(this);
		tv_historical_detail = (TextView) this
				.findViewById(R.id.scores_historical_detail);
		tv_historical_detail.setOnClickListener(this);
		tv_total_scores = (TextView) this
				.findViewById(R.id.scores_total_scores);
		tv_today_scores = (TextView) this
				.findViewById(R.id.scores_today_scores);
		tv_yesterday_scores = (TextView) this
				.findViewById(R.id.scores_yesterday_scores);
		tv_used_introduce = (TextView) this
				.findViewById(R.id.scores_used_introduce);
		mListView = (ListView) this.findViewById(R.id.scores_task_today_list);
		mListView2 = (ListView) this.findViewById(R.id.scores_historical_list);
		// The footer goes on the history list only; its state is driven by load and by messages 0
		// and 1.
		mListView2.addFooterView(mFooterView);
		
		// Reaching the bottom of the outer scroll view triggers the next history page, but only
		// while the history tab is active.
		scroll.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {
			@Override
			public void onScrollBottomListener(boolean isBottom) {					
				if (isBottom&&isHistorical) {
					loadFooter();
				}
			}
		});
		load2();
	}

	/**
	 * Copies the four strings parsed by getData2 into their views; it must run after message 2 so
	 * those values are set.
	 */
	protected void setData() { // 赋予界面各个值
		tv_total_scores.setText(POINTS);
		tv_today_scores.setText(DAY);
		tv_yesterday_scores.setText(YESTERDAY);
		// Turns the server's <br> markers into line breaks for the TextView.
		tv_used_introduce.setText(DESCRIPTION.replaceAll("<br>", "\n"));
	}

	/**
	 * The two tab views toggle each other's background and visibility; the first visit to history
	 * starts its first page load.
	 */
	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_task_today) {
			tv_task_today.setBackgroundColor(mContext.getResources().getColor(
					com.photoselector.R.color.tag_bg));
			tv_historical_detail.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.white));
			lilyt_task_today.setVisibility(View.VISIBLE);
			mListView2.setVisibility(View.GONE);
			isHistorical=false;
		} else if (v == tv_historical_detail) {
			tv_historical_detail.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.tag_bg));
			tv_task_today.setBackgroundColor(mContext.getResources().getColor(
					com.photoselector.R.color.white));
			lilyt_task_today.setVisibility(View.GONE);
			mListView2.setVisibility(View.VISIBLE);
			isHistorical=true;
			isFirstLoad();
		} else if (v == tv_right) {// 规则点击跳转
			Intent intent = new Intent();
			intent.putExtra("comefrom", "rule");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		}else if (v == lilyt_loading) {
			load2();
		}
	}

	/**
	 * Shows the loading panel in one of three modes: getdata and no_internet loop a frame
	 * animation, while no_content shows a still drawable.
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
			// The previous animation is stopped before its drawable is replaced by the no-internet
			// one.
			if (animationDrawable != null) {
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

	/**
	 * 首次加载
	 */
	private void load2() {
		// Without a connection no thread starts and the panel shows the no-internet animation
		// instead.
		if (Tools.checkConnection(mContext)) {
			startAnima("getdata");
			getData2();
		} else {
			startAnima("no_internet");
		}
	}

	/**
	 * The first tap on the history tab sets pageNo to 1. The first load happens only once,
	 * because isFirst stays false afterwards.
	 */
	public void isFirstLoad() {
		if (isFirst) {
			pageNo = 1;
			isFirst = false;
			load();
		}
	}

	/**
	 * 加载历史明细
	 */
	private void load() {
		// Skips the request while another is pending; with a connection the flag is cleared before
		// the thread starts so a second bottom-scroll event is ignored.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				getData();
			} else {
				startAnima("no_internet");
			}
		}
	}

	/**
	 * Forces a fresh first page even if a request is pending, because isGetData is set true before
	 * load.
	 */
	@Override
	public void loadHeader() {// 顶部刷新
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {// 底部加载更多
		load();
	}

	/**
	 * Created during activity construction, so its messages and posted runnables run on the main
	 * thread in the order they were queued.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				// A failure before any history entry is held shows the no-content panel; otherwise
				// only the footer state changes.
				if (pageNo == 1 && mScoresEntityList.size() == 0) {
					startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1: // 历史明细加载完成
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				// The adapter is built once, on the first page; later pages and header refreshes
				// just notify it, since it wraps the same list.
				if (pageNo == 1 && adapter == null) {
					adapter = new ScoresAdapter(getApplicationContext(),
							mScoresEntityList);
					mListView2.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// For example, a first page of 8 entries gives pageNo 9, which is below 10 and
				// sets footer state 3; a first page of 10 gives 11, leaving the footer as load set
				// it.
				pageNo = mScoresEntityList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			// Summary ready: fills the header values, then binds or refreshes the task list.
			case 2:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				setData();
				if (adapter2 == null) {
					adapter2 = new DailyTasksAdapter(
							getApplicationContext(), mDailyTasksEntityList);
					mListView.setAdapter(adapter2);
					// Queued rather than done inline, so the scroll to top runs on a later turn of
					// the message loop, after the task list has been bound.
					mHandler.sendEmptyMessage(3);
				} else {
					adapter2.notifyDataSetChanged();
				}
				break;
			case 3:			
				scroll.fullScroll(ScrollView.FOCUS_UP);				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fetches one history page for the current user on a new thread and ends by sending message 0
	 * or 1.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "DsCashFlowList";
				String uid;
				// The logged-in account's id is preferred; otherwise the saved uid preference is
				// used, defaulting to an empty string.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<BEGINTIME></BEGINTIME>");
				content.append("<ENDTIME></ENDTIME>");
				// BEGINTIME and ENDTIME are sent empty; pageNo is read here when the thread runs.
				content.append("<P1>" + pageNo + "</P1>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// Only a RETURNVALUE of 0 counts as success; any other value, an empty
						// reply, or a JSON error such as a missing key sends message 0.
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							String list = object.get("ITEMLIST").toString();
							if (list != null && !"".equals(list)) {
								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST");
								// A header refresh empties the old entries on the UI thread.
								// This happens just before the new page is appended, and only when
								// ITEMLIST is non-empty.
								final boolean clearOld = isHeaderRefresh;
								if (isHeaderRefresh) {
									isHeaderRefresh = false;
								}
								final List<ScoresEntity> pageList = new ArrayList<ScoresEntity>();
								ScoresEntity mScoresEntity = new ScoresEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mScoresEntity = gson.fromJson(jsonArray
											.get(i).toString(),
											ScoresEntity.class);
									pageList.add(mScoresEntity);
								}
								// Posted before message 1 on the same handler, so the list already
								// holds the new page when the adapter is notified.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (clearOld) {
											mScoresEntityList.clear();
										}
										mScoresEntityList.addAll(pageList);
									}
								});
							}
							// Sent even when ITEMLIST is an empty string, in which case no entries
							// are added but the page counter is recomputed.
							mHandler.sendEmptyMessage(1);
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
	 * Fetches the totals, description and task list on a new thread and ends by sending message 2
	 * or 0.
	 */
	private void getData2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GetMyIntegral";
				String uid;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// The four summary strings are stored before message 2 is sent, which is
						// when setData reads them.
						if ("0".equals(RETURNVALUE)) {
							POINTS = object.get("POINTS").toString();
							YESTERDAY = object.get("YESTERDAY").toString();
							DAY = object.get("DAY").toString();
							DESCRIPTION = object.get("DESCRIPTION").toString();
							Gson gson = new Gson();
							String list = object.get("GROWLIST").toString();
							if (list != null && !"".equals(list)) {
								JSONArray jsonArray = object
										.getJSONArray("GROWLIST");
								final List<DailyTasksEntity> taskList = new ArrayList<DailyTasksEntity>();
								DailyTasksEntity mDailyTasksEntity = new DailyTasksEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mDailyTasksEntity = gson.fromJson(jsonArray
											.get(i).toString(),
											DailyTasksEntity.class);
									// Tasks replace the existing list on the UI thread, and
									// message 2 reuses the adapter once it exists.
									taskList.add(mDailyTasksEntity);
								}
								// Replaces rather than appends, so a retry through the loading
								// panel does not duplicate tasks.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mDailyTasksEntityList.clear();
										mDailyTasksEntityList.addAll(taskList);
									}
								});
							}
							// Sent whether or not GROWLIST held items, so the summary values are
							// shown in both cases.
							mHandler.sendEmptyMessage(2);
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
}
