/*
 * Shows the comments for one item, named by the intent's "id" and "comefrom" extras, and lets a
 * logged-in user post comments, reply to comments or replies, and delete them. Reading runs on a
 * worker thread in getData, which calls WebServiceHelper.Xml, stores the reply in the result field
 * and sends mHandler message 1 when it has data or 0 otherwise. The handler, on the main thread,
 * parses that reply into mCommentsList and drives the adapter, the loading page and the footer.
 * Writes go through putData, whose request is chosen by the shared fields tag, comment_tag and
 * OperateType. Those fields are set beforehand by the send button, the editor action, the delete
 * dialog or message 5, and a success returns as message 2, which edits the list in place. The
 * isGetData switch keeps at most one list request running.
 */
package com.lemon.sz;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.CommentAdapter;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.KeyboardListenRelativeLayout;
import com.lemon.sz.view.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadHeader and loadFooter are the ILoadMoreInterface callbacks, and this instance is handed to
 * PullToRefreshUtil as that listener.
 */
public class CommentsActivity extends BaseActivity implements
		ILoadMoreInterface {

	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private AnimationDrawable animationDrawable;

	ImageView iv_back;

	TextView tv_title;

	LinearLayout lilyt_input;
	ImageView iv_send;
	EditText et_comment;
	KeyboardListenRelativeLayout relativeLayout;

	/**
	 * Only "recommend" and "circle" pick server methods in getData and putData; any other value
	 * leaves the method name empty.
	 */
	String comefrom = "";

	String id = "";
	String detailLink = "";
	/**
	 * Written by the getData thread and read on the main thread by handler case 1; the message is
	 * sent only after the write.
	 */
	String result = "";
	String RETURNMESSAGE = "";
	String comment_count = "";
	String comment_content = "";
	String tag = "";
	/**
	 * Chooses the write putData sends: write_comment, reply_first, reply_other, del_comment or
	 * del_reply; set back to write_comment after each successful write.
	 */
	String comment_tag = "write_comment";
	String OperateType = "";
	String replyuserid = "";
	String replyid = "";
	/**
	 * ID of the comment or reply a confirmed delete sends, taken from the list in message 5.
	 */
	String comment_id = "";
	int position = 0;
	/**
	 * Index into mCommentsList set by message 5; case 2 uses it to remove a comment or reach its
	 * REPLYLIST.
	 */
	int comment_position = 0;
	int reply_position = 0;
	/**
	 * Sent as P1; reset to 1 on first load and refresh, then set by case 1 to the list size plus
	 * one.
	 */
	int pageNo = 1;

	PullToRefreshListView list;
	CommentAdapter adapter;

	/**
	 * Lets isFirstLoad run once; only the loading-page retry sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * Set by a pull-down so the next parse with data clears the old list before adding.
	 */
	private boolean isHeaderRefresh;
	List<CommentsEntity> mCommentsList;
	/**
	 * Entity built from the last successful comment or reply response on the putData thread, then
	 * inserted by case 2.
	 */
	CommentsEntity comments;
	private boolean isGetData = true;// 请求开关

	// 上拉时，显示“正在加载更多”
	private XListViewFooter mFooterView;

	TipsDialog tipsDialog;

	@Override
	public void initData() {
		// A missing extra gives null, which matches neither "recommend" nor "circle", so the
		// server method name stays empty.
		comefrom = getIntent().getStringExtra("comefrom");
		id = getIntent().getStringExtra("id");

		pageNo = 1;
		isFirst = true;
		isHeaderRefresh = false;
		mCommentsList = new ArrayList<CommentsEntity>();
		tag = "comment";
		comment_tag = "write_comment";
		OperateType = "Insert";
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.comments);

		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);

		// The loading page is clickable so a tap there can retry through widgetOnClick.
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);// 图片初始化
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);// 提示文字初始化

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.comment));

		lilyt_input = (LinearLayout) findViewById(R.id.comments_relyt_input);
		iv_send = (ImageView) findViewById(R.id.comments_send);
		iv_send.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.comments_input_et);
		et_comment
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the GO action posts; returning false lets the default editor
						// handling run as well. Login is not checked here; the touch listener
						// below opens login when the field is tapped without a session.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							comment_content = et_comment.getText().toString()
									.trim();
							if (!"".equals(comment_content)) {
								tag = "comment";
								putData();
								InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(
										et_comment.getWindowToken(), 0);
							} else {
								MyToast.makeText(mContext, "请输入评论内容！", 2000)
										.show();
							}
						}

						return false;
					}
				});
		et_comment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!Tools.isLogined()) {
						Intent intnet = new Intent();
						intnet.setClass(CommentsActivity.this.mContext,
								LoginActivity.class);
						CommentsActivity.this.mContext.startActivity(intnet);
					}
				}
				// Returning false keeps normal touch handling, so the field still takes focus.
				return false;
			}
		});

		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.comments_keyboardRelativeLayout);
		relativeLayout
				.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						// State -2 turns the next write back into a plain insert with the default
						// hint.
						case -2:
							tag = "comment";
							OperateType = "Insert";
							et_comment.setHint("说点什么...");
							break;
						default:
							break;
						}
					}
				});

		// 滚动列表
		list = (PullToRefreshListView) findViewById(R.id.comments_commentlist);
		// 上拉，显示“正在加载更多”
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// The footer is added with null data and as not selectable, so tapping it gives no item
		// click.
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		// 初始化PullToRefresh
		PullToRefreshUtil.initPullToRefresh(mContext, list, Mode.PULL_FROM_START, this);
		list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A running refresh means the header was pulled, so it reloads from page 1.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});
		// 设置滑动到最后一个item事件
		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});

		// Runs last so every view exists, and so the "getdata" animation is set before any
		// "no_internet" call stops it.
		isFirstLoad();
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == iv_send) {
			// Without login the send button opens the login screen instead of posting.
			if (Tools.isLogined()) {
				comment_content = et_comment.getText().toString().trim();
				if (!"".equals(comment_content)) {
					tag = "comment";
					putData();
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				} else {
					MyToast.makeText(mContext, "请输入评论内容！", 2000).show();
				}
			} else {
				Intent intnet = new Intent();
				intnet.setClass(CommentsActivity.this.mContext,
						LoginActivity.class);
				CommentsActivity.this.mContext.startActivity(intnet);
			}
		} else if (v == lilyt_loading) {
			// Retry only when connected; isFirst is raised so isFirstLoad does not skip.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event always goes on to super so taps still reach
		// their views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Comparisons are strict, so a touch exactly on an edge counts as outside. With the
			// field at left 0 and width 300, x 150 keeps the keyboard and x 300 hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Closing the keyboard this way also turns the next write back into a plain insert.
			OperateType = "Insert";
			et_comment.setHint("说点什么...");
		}
	}

	/*
	 * 加载动画
	 */
	private void startAnima(String type) {
		// Types other than these three leave the loading page unchanged.
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start(); // 开始播放
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// stop() uses the drawable set by an earlier "getdata" call.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start(); // 开始播放
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			// A still drawable is shown here, with no animation started.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/*
	 * 加载提示
	 */
	public void isFirstLoad() {
		// pageNo is reset even when isFirst is false and nothing loads.
		pageNo = 1;
		if (isFirst) {
			isFirst = false; // 标示本次有可能执行了加载操作，如果没执行，下回进来还是调用这个方法
			startAnima("getdata");
			load();
		}
	}

	private void load() {
		if (isGetData) {
			// Without a connection the switch is opened again at once, so a later tap on the
			// loading page can retry.
			isGetData = false; // 关闭开关，请求完成或失败再开启
			mFooterView.setState(2);

			if (Tools.checkConnection(mContext)) { // 连网状态下，开始获取数据
				// getData always reports back through mHandler, whose cases 0 and 1 reopen the
				// switch.
				getData();
			} else {
				isGetData = true;
				startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		// A refresh starts again at page 1. While a footer load is still pending the pull-down
		// only ends, so that two requests never share the result field.
		if (!isGetData) {
			list.onRefreshComplete();
			return;
		}
		// A refresh restarts at page 1; isHeaderRefresh makes the next parse clear the old list
		// first.
		pageNo = 1;
		isHeaderRefresh = true;
		load();
	}

	@Override
	public void loadFooter() {
		// Uses the pageNo left by the last case 1, so each call asks for the next page.
		load();
	}

	/*
	 * 获取评论信息
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid;
				String type = "";
				// The user id comes from the account in memory, else from the stored "uid", else
				// an empty string.
				if (null != GlobalInfo.getInstance().mAccountInfo) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				if ("recommend".equals(comefrom)) {
					type = "DsMagazineReply";
				} else if ("circle".equals(comefrom)) {
					type = "DsRaidersReply";
				}
				StringBuffer content = new StringBuffer();
				content.append("<ID>" + id + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<Type>Android</Type>");
				content.append("<CATEGORY></CATEGORY>");
				// P1 carries the page number that loadHeader, isFirstLoad or case 1 set.
				content.append("<P1>" + pageNo + "</P1>");
				// Blocking network call on this worker thread; the reply is kept in the field for
				// case 1.
				result = WebServiceHelper.Xml(type, content.toString());

				if (result == null || "".equals(result)) {
					mHandler.sendEmptyMessage(0);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							Gson gson = new Gson();

							// An empty COMMENTS means no data; a missing key throws JSONException.
							// Each path shown sends exactly one message, 0 or 1.
							if (!"".equals(object.get("COMMENTS").toString())) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	/*
	 * 处理json
	 */
	protected void getJsonData(String result) {
		// Runs on the main thread from case 1 and parses the same reply getData already checked.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				if (object != null) {
					Gson gson = new Gson();

					if (!"".equals(object.get("COMMENTS").toString())) {
						JSONArray jsonArray = object.getJSONArray("COMMENTS");

						// The clear happens only once COMMENTS holds data, so a refresh with
						// nothing returned keeps the old list.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mCommentsList.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							CommentsEntity comments = new CommentsEntity();
							comments = gson.fromJson(jsonArray.get(i)
									.toString(), CommentsEntity.class);

							// REPLY is read from the raw JSON, and REPLYLIST is rebuilt from it
							// whatever Gson filled in.
							JSONObject replyObject = new JSONObject(jsonArray
									.get(i).toString());

							comments.REPLYLIST = new ArrayList<CommentsEntity>();
							if (replyObject.get("REPLY") == null
									|| "".equals(replyObject.get("REPLY")
											.toString())) {
								if (comments.REPLYLIST != null) {
									comments.REPLYLIST.clear();
								}
							} else {
								JSONArray replyArray = replyObject
										.getJSONArray("REPLY");
								CommentsEntity replyEntity = new CommentsEntity();
								// Each fromJson call returns a new entity, so reusing the variable
								// still adds distinct objects.
								for (int j = 0; j < replyArray.length(); j++) {
									replyEntity = gson.fromJson(replyArray
											.get(j).toString(),
											CommentsEntity.class);
									comments.REPLYLIST.add(replyEntity);
								}
							}

							mCommentsList.add(comments);
						}
					} else {
						// Sending 0 here runs case 0 later, which on page 1 shows the empty page
						// only if the list is empty.
						mHandler.sendEmptyMessage(0);
					}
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

	
	/*
	 * 发表评论/回复/点赞/收藏/删除
	 */
	private void putData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid;
				String type = "";
				if (null != GlobalInfo.getInstance().mAccountInfo) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				String Comefrom = "1";
				String Userid;
				// The user id is left-padded with zeros to ten characters; uid "123" becomes
				// "0000000123", longer ids stay as they are.
				if (uid.length() < 10) {
					int length = 10 - uid.length();
					Userid = uid;
					for (int i = 0; i < length; i++) {
						Userid = "0" + Userid;
					}
				}else{
					Userid = uid;
				}
				Long tsLong = System.currentTimeMillis() / 1000;
		        String Time = tsLong.toString();
				// TIMESTAMP is the padded id, then the current epoch seconds, then "1".
				String TIMESTAMP = Userid+Time+Comefrom;
				
				StringBuffer content = new StringBuffer();
				// A body is built only for tag "comment"; other tags send an empty body.
				if ("comment".equals(tag)) {
					if ("recommend".equals(comefrom)) {
						type = "InsertMagazineReply";
					} else if ("circle".equals(comefrom)) {
						type = "InsertRaidersReply";
					}

					// New comments and replies carry ID 0 and a TIMESTAMP; deletes carry the
					// target ID and no TIMESTAMP.
					if ("write_comment".equals(comment_tag)) {
						content.append("<ID>0</ID>");
						content.append("<REPLYUSERID>0</REPLYUSERID>");
						content.append("<REPLYID>0</REPLYID>");
						content.append("<TIMESTAMP>" + TIMESTAMP + "</TIMESTAMP>");
					} else if ("del_comment".equals(comment_tag)) {
						content.append("<ID>" + comment_id + "</ID>");
						content.append("<REPLYUSERID>0</REPLYUSERID>");
						content.append("<REPLYID>0</REPLYID>");
					} else if ("del_reply".equals(comment_tag)) {
						content.append("<ID>" + comment_id + "</ID>");
						content.append("<REPLYUSERID>0</REPLYUSERID>");
						content.append("<REPLYID>0</REPLYID>");
					} else {
						// Reached for reply_first and reply_other, using replyuserid and replyid
						// set by message 5.
						content.append("<ID>0</ID>");
						content.append("<REPLYUSERID>" + replyuserid
								+ "</REPLYUSERID>");
						content.append("<REPLYID>" + replyid + "</REPLYID>");
						content.append("<TIMESTAMP>" + TIMESTAMP + "</TIMESTAMP>");
					}
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<RAIDERSID>" + id + "</RAIDERSID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
					// 用户输入需转义，避免破坏请求的XML结构
					content.append("<CONTENT>" + TextUtils.htmlEncode(comment_content) + "</CONTENT>");
				}

				
				// This local result shadows the field, so the list reply read by case 1 is not
				// overwritten.
				String result = WebServiceHelper.Xml(type, content.toString());

				// On an empty reply or a JSONException nothing is sent, so no toast shows and the
				// input keeps its text.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
							// The server returns RETURNVALUE "0" for success. Any other value sets
							// the failure message and shows it.
							if ("0".equals(RETURNVALUE)) {
								if ("comment".equals(tag)) {
									if ("write_comment".equals(comment_tag)) {
										RETURNMESSAGE = "评论成功！";
										Gson gson = new Gson();
										comments = new CommentsEntity();
										// The whole response object is mapped onto one entity,
										// which case 2 inserts as the new comment.
										comments = gson.fromJson(
												object.toString(),
												CommentsEntity.class);
									} else if ("del_comment"
											.equals(comment_tag)) {
										RETURNMESSAGE = "删除评论成功！";
									} else if ("del_reply".equals(comment_tag)) {
										RETURNMESSAGE = "删除回复成功！";
									} else {
										RETURNMESSAGE = "回复成功！";
										Gson gson = new Gson();
										comments = new CommentsEntity();
										comments = gson.fromJson(
												object.toString(),
												CommentsEntity.class);
									}
								} else if ("praise".equals(tag)) {
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE = "已点赞！";
									} else {
										RETURNMESSAGE = "已取消点赞！";
									}
								} else if ("collection".equals(tag)) {
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE = "已收藏！";
									} else {
										RETURNMESSAGE = "已取消收藏！";
									}
								}

								// RETURNMESSAGE and comments are written before this send, so case
								// 2 reads the values for this write.
								mHandler.sendEmptyMessage(2);
							} else {
								RETURNMESSAGE = "操作失败!";
								// The failure toast is posted so it runs on the main thread.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Built while the activity is constructed, so this no-argument Handler is bound to the main
	 * looper and each case runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(final Message m) {
			super.handleMessage(m);

			switch (m.what) {
			case 0:
				// Reached on no data, parse failure or network failure; the pull indicator is
				// ended in every case.
				isGetData = true; // 开启开关

				list.onRefreshComplete();
				
				// On page 1 the empty page shows only when nothing is listed; on later pages just
				// the footer state changes.
				if (1 == pageNo) {
					if (mCommentsList.size() == 0)
						startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}

				break;
			case 1:
				isGetData = true; // 开启开关

				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();

				getJsonData(result);

				// The adapter is made on the first page that has data; later pages refresh it.
				if (1 == pageNo && adapter == null) {
					adapter = new CommentAdapter(mContext, mCommentsList, mHandler);
					list.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				// The next request's P1 is the list size plus one. With 12 comments pageNo becomes
				// 13 and the footer hides; with 20 it becomes 21 and stays visible.
				pageNo = mCommentsList.size() + 1; // 下次加载数据页码
				if (pageNo < 20) // 本页返回数据不够20条时，说明没有更新数据了，隐藏footerView
					mFooterView.hide();

				break;
			// Runs after putData succeeds; which list change it makes depends on the same
			// comment_tag that built the request.
			case 2: // 发表评论/回复/点赞/收藏/删除
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				if ("comment".equals(tag)) {
					if ("write_comment".equals(comment_tag)) {
						// A new comment goes to the top of the list.
						mCommentsList.add(0,comments);
						// The first comment of an empty list: the list gets its adapter now, in
						// place of the empty page.
						if (adapter == null) {
							adapter = new CommentAdapter(mContext, mCommentsList, mHandler);
							list.setAdapter(adapter);
							lilyt_loading.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					} else if ("del_comment".equals(comment_tag)) {
						// comment_position is the index message 5 recorded before the delete
						// dialog.
						mCommentsList.remove(comment_position);
						if (mCommentsList.size() >= 1)
							adapter.notifyDataSetChanged();
						else
							adapter.notifyDataSetChanged();
					} else if ("del_reply".equals(comment_tag)) {
						mCommentsList.get(comment_position).REPLYLIST
								.remove(reply_position);
						adapter.notifyDataSetChanged();
					} else {
						// A new reply goes to the top of the replied comment's REPLYLIST.
						mCommentsList.get(comment_position).REPLYLIST.add(0,comments);
						adapter.notifyDataSetChanged();
					}
				} else if ("praise".equals(tag)) {

				} else if ("attention".equals(tag)) {
				}
				// Clears the input and makes the next send a plain comment again.
				et_comment.setText("");
				comment_tag = "write_comment";
				break;
			// Message 5 carries a tag in its data bundle, the comment index in arg1 and, for
			// replies, "reply_position" in the bundle.
			case 5:
				if (Tools.isLogined()) {

					// Deletes only open a dialog, so comment_tag is restored until the dialog
					// confirms; breaking here also skips opening the input.
					String lastTag = comment_tag;
					comment_tag = m.getData().getString("tag");
					comment_position = m.arg1;

					if ("del_comment".equals(comment_tag)) {
						comment_id = mCommentsList.get(m.arg1).ID;
						tipsDialog = new TipsDialog(mContext,
								mDialogOnClick, "del_comment");
						tipsDialog.show();
						comment_tag = lastTag;
						break;
					} else if ("del_reply".equals(comment_tag)) {
						reply_position = m.getData().getInt(
								"reply_position");
						comment_id = mCommentsList.get(m.arg1).REPLYLIST
								.get(reply_position).ID;
						tipsDialog = new TipsDialog(mContext,
								mDialogOnClick, "del_reply");
						tipsDialog.show();
						comment_tag = lastTag;
						break;
					} else if ("reply_first".equals(comment_tag)) {
						et_comment.setHint("回复"
								+ mCommentsList.get(m.arg1).GREETING);
						replyuserid = mCommentsList.get(m.arg1).USERID;
						replyid = mCommentsList.get(m.arg1).ID;
						OperateType = "Insert";
					} else if ("reply_other".equals(comment_tag)) {
						// This local shadows the field, so reply_position keeps its value from the
						// last delete.
						int reply_position = m.getData().getInt(
								"reply_position");
						et_comment.setHint("回复"
								+ mCommentsList.get(m.arg1).REPLYLIST
										.get(reply_position).GREETING);
						replyuserid = mCommentsList.get(m.arg1).REPLYLIST
								.get(reply_position).USERID;
						replyid = mCommentsList.get(m.arg1).REPLYLIST
								.get(reply_position).REPLYID;
						OperateType = "Insert";
					}

					// Shows the input, focuses it and opens the keyboard so the reply can be typed
					// and sent.
					lilyt_input.setVisibility(View.VISIBLE);
					et_comment.setFocusable(true);
					et_comment.setFocusableInTouchMode(true);
					et_comment.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_comment, 0);
				} else {
					Intent intnet = new Intent();
					intnet.setClass(CommentsActivity.this.mContext,
							LoginActivity.class);
					CommentsActivity.this.mContext.startActivity(intnet);
				}
				break;
			default:
				break;
			}
		};
	};
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("del_comment".equals(result)) {
				tag = "comment";
				comment_tag = "del_comment";
				// A delete sends OperateType Delete with the comment_id recorded by message 5.
				OperateType = "Delete";
				putData();
			} else if ("del_reply".equals(result)) {
				tag = "comment";
				comment_tag = "del_reply";
				OperateType = "Delete";
				putData();
			}
		}
	};

	@Override
	public void pre(View view) {
		// Leaves the screen, as the back image does.
		finish();
	}

}
