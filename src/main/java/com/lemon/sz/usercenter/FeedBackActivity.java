/*
 * Shows the user's feedback messages and replies, fetched page by page from a web service, and
 * lets the user send new feedback from a text box. Fetching (getData) and sending (putData) each
 * run on a new background thread: they build an XML body, call WebServiceHelper.Xml, parse the
 * JSON reply and post a message code to mHandler. mHandler then updates the list, the adapter and
 * the loading overlay on the main thread. The entity list, pageNo, isHeaderRefresh, CONTENT and
 * RETURNMESSAGE are fields shared by the click handlers, the worker threads and mHandler.
 */
package com.lemon.sz.usercenter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.FeedbackAdapter;
import com.lemon.sz.entity.FeedBackEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.KeyboardListenRelativeLayout;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements
		ILoadMoreInterface {

	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	ImageView iv_back;
	private AnimationDrawable animationDrawable;
	/**
	 * Sent as P1. isFirstLoad and loadHeader reset it to 1, and each successful fetch sets it to
	 * the list size plus one, so with 10 items loaded the next request sends P1 11.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad fetch only once; tapping the loading overlay sets it back to true so a
	 * retry can pass the guard.
	 */
	private boolean isFirst = true;
	TextView tv_title;
	PullToRefreshListView list;  //列表
	FeedbackAdapter adapter;
	List<FeedBackEntity> mFeedBackEntityList;
	EditText et_content;
	ImageView iv_send;
	KeyboardListenRelativeLayout relativeLayout;
	/**
	 * Set by loadHeader and cleared by the worker thread, which empties the list only after the
	 * server reports success, so a failed pull keeps the old items.
	 */
	private boolean isHeaderRefresh;
	private int pageid;
	int category_id = 0;
	int position = 0;

	@Override
	public void initData() {
		// INIT DATA
		mFeedBackEntityList = new ArrayList<FeedBackEntity>();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.feedback);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.feedback));
		et_content = (EditText) findViewById(R.id.feedback_et);
		et_content
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Go action sends. Returning false leaves the event unconsumed,
						// so the editor's default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							CONTENT = et_content.getText().toString().trim();
							if (!"".equals(CONTENT)) {
								//********隐藏键盘*********
								InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(
										et_content.getWindowToken(), 0);
								putData(); // 发送反馈
							} else {
								MyToast.makeText(mContext, "请输入反馈内容", 2000L).show();
							}
						} // end if
						return false;
					}
				});

		iv_send = (ImageView) findViewById(R.id.feedback_send);
		iv_send.setOnClickListener(this);
		list = (PullToRefreshListView) findViewById(R.id.feedback_list); 
		// Only pulling from the top is enabled, and this activity is passed as the listener
		// argument.
		PullToRefreshUtil.initPullToRefresh(mContext, this.list,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		// Starts the first fetch during setup; mFeedBackEntityList must already exist, because the
		// worker thread appends to it.
		isFirstLoad();
	}

	/*
	 * 判断点击的方法*
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when v is an EditText and the touch lies strictly outside its window
		// rectangle. For a view at left 0, top 1000, 720 wide and 100 tall, a touch at y 500 gives
		// true and one at y 1050 gives false; a point exactly on the border also gives true.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果不是EditText则忽略
		return false;
	}

	/*
	 * 隐藏键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token does nothing; otherwise the keyboard is hidden with HIDE_NOT_ALWAYS and the
		// hint text is restored.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
			et_content.setHint("输入反馈信息...");
		}
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			// back
			this.finish();
		} else if (v == iv_send) {
			// send msg
			CONTENT = et_content.getText().toString().trim();
			if (!"".equals(CONTENT)) {
				//***********隐藏键盘**********
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				putData(); // 发送反馈
			} else {
				MyToast.makeText(mContext, "请输入反馈内容", 2000L).show();
			}

		} else if (v == lilyt_loading) {
			// loading
			if (Tools.checkConnection(mContext)) {
				// A retry from the overlay runs only when a connection exists; resetting isFirst
				// lets isFirstLoad pass its guard.
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * CONTENT is set on the main thread when sending, then read by the putData thread for the
	 * request and by mHandler case 2 to build the local entry.
	 */
	String RETURNMESSAGE="";
	 String CONTENT ="";
	 String REPLAY="";
	 String OperateType="";
		
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity, the main thread. Codes are 0 for an error, 1 for a loaded list, 2 for a sent
	 * message and 3 for a failed send.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 出错
				// Re-enables the overlay that load disabled and stops the pull-to-refresh spinner.
				lilyt_loading.setEnabled(true); 
				list.onRefreshComplete();
				lilyt_loading.setVisibility(View.GONE);
				break;
			case 1: // 拉取数据成功
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				// The first successful load creates the adapter over the shared list; later loads
				// only notify it, since it holds the same list object.
				if (pageNo == 1 && adapter == null) {
					adapter = new FeedbackAdapter(
							mContext, mFeedBackEntityList);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// 定位到顶部
				list.getRefreshableView().setSelection(0);
				// With 10 items now in the list, pageNo becomes 11.
				pageNo = mFeedBackEntityList.size() + 1;
				break;
			case 2: // 发送反馈成功

				MyToast.makeText(mContext,  //弹出 提交成功 
						RETURNMESSAGE, 2000L).show();
				et_content.setText("");// 清空editview
				// 本地生成FeedBackEntity
				FeedBackEntity mBackEntity=new FeedBackEntity();
				mBackEntity.READSTATUS="0";
				mBackEntity.REPLAY="";
				mBackEntity.CONTENT=CONTENT;
				mBackEntity.CREATETIME=Tools.getDateYYYYMMDDHHMMSS();
				// COUNT is the list size plus one, so with 4 items it is "5". The entry is
				// appended locally and the list scrolls to its last position, so the new message
				// shows without a refetch.
				mBackEntity.COUNT=(mFeedBackEntityList.size()+1)+"";
				mFeedBackEntityList.add(mBackEntity);
				if (adapter == null) {
					adapter = new FeedbackAdapter(
							mContext, mFeedBackEntityList);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				list.getRefreshableView().setSelection(adapter.getCount()-1);
				break;
			case 3:  //提交失败
				MyToast.makeText(mContext,
						RETURNMESSAGE, 2000L).show();
				break;

			default:
				break;
			}
		}
	};

	// 动画
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources()
					.getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Stopping here relies on animationDrawable already being set by the "getdata" branch,
			// which isFirstLoad always runs during setup before any load.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			// Shows a still image and does not restart any animation.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	public void isFirstLoad() {
		// pageNo is reset even when the guard skips the fetch.
		pageNo = 1;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	private void load() {
		if (Tools.checkConnection(mContext)) {
			// The overlay is disabled while fetching so a tap cannot start a second request;
			// without a connection no thread starts and the overlay shows the offline state.
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	@Override
	public void loadHeader() {
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}

	@Override
	public void loadFooter() {
		// Leaves pageNo unchanged, so the request sends the value set by the last successful
		// fetch.
		load();
	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() { // 获取数据接口
				String uid = "";
				// uid stays empty when no account is logged in. pageNo is read when the thread
				// runs, not when it was started.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				String path = "DsOpinionList";
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>"); // ID 用户ID
				content.append("<P1>" + pageNo + "</P1>"); // P1 页码
				String result = WebServiceHelper.Xml(path, content.toString());

				if (result != null && !"".equals(result)) { // 获取数据成功
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();

						// JSONObject.get throws JSONException for an absent key, so a missing
						// RETURNVALUE or ITEMLIST ends in the catch and posts 0. Only "0" counts
						// as success.
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						if ("0".equals(RETURNVALUE)) { // 0： 成功
							if (isHeaderRefresh) {
								isHeaderRefresh = false;
								mFeedBackEntityList.clear();
							}

							// An empty ITEMLIST string means no new items but still succeeds; a
							// present value that is not a JSON array makes getJSONArray throw,
							// giving message 0.
							if (object.get("ITEMLIST") != null
									&& !"".equals(object.get("ITEMLIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("ITEMLIST");
								FeedBackEntity mFeedBackEntity = new FeedBackEntity();
								for (int i = 0; i < jsonArray.length(); i++) { //获取数据
									// Each element is turned back into JSON text and Gson maps it
									// onto FeedBackEntity fields by name.
									mFeedBackEntity = gson.fromJson(jsonArray.get(i).toString(),
									FeedBackEntity.class);
									mFeedBackEntityList.add(mFeedBackEntity);
								}
								// Reverses the whole list in place, including items from earlier
								// pages.
								Collections.reverse(mFeedBackEntityList); //时间反序
							}

							mHandler.sendEmptyMessage(1);
						} else {
							// 获取出错
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// 获取出错
						mHandler.sendEmptyMessage(0);
					}
				} else {
					// 获取出错
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		// The & is replaced first, so the & inside the &lt; and &gt; made later is not escaped
		// again: "x&y>z" becomes "x&amp;y&gt;z".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// 发送反馈
	private void putData() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				String path = "InsertOpinion";
				StringBuffer content = new StringBuffer();
				content.append("<ID></ID>"); // ID 
				content.append("<USERID>" + uid + "</USERID>"); // uid 用户ID
				// The typed text is escaped because it is written straight into the XML body. For
				// example, "a<b" is sent as "a&lt;b".
				content.append("<CONTENT>" + escapeXml(CONTENT) + "</CONTENT>"); // CONTENT 反馈内容
				content.append("<REPLAY>" + REPLAY + "</REPLAY>"); //  回复内容
				content.append("<OperateType>" + "Insert" + "</OperateType>");
				content.append("<Type>" + "Android" + "</Type>"); // Type
				
				// 发送反馈接口
				String result = WebServiceHelper.Xml(path, content.toString());
				// RETURNVALUE "0" posts 2. Any other value posts 0, which hides the overlay
				// without a toast. Unparseable or empty replies post 3, which shows a toast.
				if (result != null && !"".equals(result)) { // 获取数据成功
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						if ("0".equals(RETURNVALUE)) { // 0： 成功
							RETURNMESSAGE="发送成功";
							mHandler.sendEmptyMessage(2);
						} else {
							// 获取出错
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// 获取出错
						mHandler.sendEmptyMessage(3);
					}
				} else {
					// 获取出错
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
}
