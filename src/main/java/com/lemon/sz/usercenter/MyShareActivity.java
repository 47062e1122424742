/*
 * Shows the signed-in user's own shared posts in a pull-to-refresh list and handles the actions
 * taken on each row: praise, follow, collect, share, report, delete and save image. Worker threads
 * call the web service and write shared fields (result, RETURNMESSAGE, imageurl). They then post a
 * numbered message to mHandler, which updates the lists and adapters on the UI thread. Rows live
 * in mCircleList and in lists read by index alongside it, and every action finds its row through
 * the shared position field. As a result, the message from the adapter (case 5) must come before
 * the dialog callbacks and network replies that act on that row. The list is shown with one of two
 * adapters over the same mCircleList, selected by isMore.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.UserCenterFregment;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.ShareAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.Complaints;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.TagInfoEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-我的分享
 */
public class MyShareActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener,
		ILoadMoreInterface {

	ImageView iv_back;
	TextView tv_title;
	ImageView iv_loading;
	TextView tv_loadingtips;
	LinearLayout lilyt_loading;
	/**
	 * Used only while isMore is false; adapter2 is the ShareAdapter used while isMore is true.
	 * Both wrap mCircleList itself, so edits to that list appear after notifyDataSetChanged on
	 * whichever adapter is active.
	 */
	CircleAdapter adapter;
	// ------基类变量
	private final static String ARG_POSITION = "position";
	private int mPosition;

	private PullToRefreshListView list;
	private XListViewFooter mFooterView;
	/**
	 * Set by loadHeader and read by getJsonData, which clears the lists before appending when it
	 * is true, so a pull-down replaces the rows instead of appending a duplicate first page.
	 */
	private boolean isHeaderRefresh;

	private int pageid;

	/**
	 * Holds one entity per row. tagInfosList, mCommentsList and mPraiseList are read by the same
	 * index in CircleAdapter, so removals go to all of them at the same position.
	 */
	public List<CircleEntity> mCircleList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	private List<HashMap<String, List<TagInfoModel>>> tagInfosList;

	/**
	 * Gates isFirstLoad so the loading animation and first request run once; the retry tap on the
	 * loading layer sets it back to true.
	 */
	private boolean isFirst = true;

	private LoadingDialog loadDialog;

	// ------网络请求变量
	Boolean isMore = true;

	/**
	 * Raw reply written by the getData worker thread and parsed again on the UI thread by
	 * getJsonData when case 1 arrives.
	 */
	String result = "";
	/**
	 * Message text set by worker threads and callbacks just before they send a message; handler
	 * cases 2, 3 and 4 show it as a toast.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Action name taken from the adapter message in case 5 ("praise", "attention", "reply",
	 * "share", "convertView"), or "collection" from the share dialog. putData and case 2 use it to
	 * pick the request and the local update.
	 */
	String tag = "";
	/**
	 * Post ID for praise, share, collect and delete, but the author's USERID for "attention",
	 * since InsertGuanzhu sends it as USERIDGZ.
	 */
	String id = "";
	/**
	 * Passed through as the OperateType element of putData requests. For adapter actions it comes
	 * from the message's "type" extra; the collect path sets "Insert".
	 */
	String OperateType = "";
	String title = null;
	String content = null;
	String imageurl = null;
	String weburl = null;
	// ------弹出变量
	TipsDialog tipsDialog;
	MoreDialog moreDialog;
	// ------圈子列表变量
	FrameLayout framelyt_head;
	TextView tv_count;
	ImageView img_showview;
	ShareAdapter adapter2;
	/**
	 * Holds the key returned by MoreDialog; addPionts later rewrites some keys to numeric codes
	 * before sending them as CATEGORY.
	 */
	String SHARE_CATEGORY = "";// 分享平台ID
	/**
	 * ID of the last loaded row, sent as the ID element of the next GetMenberInfo request. It is
	 * reset to empty by isFirstLoad and loadHeader.
	 */
	String LASTID = "";
	// ------图片变量
	private ImageLoader imageLoader;

	private AnimationDrawable animationDrawable;

	/**
	 * Mode string passed to MoreDialog; case 5 picks it from login state, ownership and favorite
	 * flag, and case 6 sets "circle_2015" for the merged image.
	 */
	String share_type = "circle";
	/**
	 * Row index of the current action, set from msg.arg1 in case 5 and read later by case 2, case
	 * 3, the dialog callbacks, saveImage and onActivityResult.
	 */
	int position = 0;

	/**
	 * Set to 1 for a fresh load and to mCircleList.size() + 1 after each page, then sent as P1.
	 * For example, after 20 rows it is 21.
	 */
	private int pageNo = 1;
	// ------圈子列表变量
	int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;

	private ArrayList<String> mListItems;

	@Override
	public void initData() {
		mPosition = 1;
		pageNo = 1;
		// Fresh, empty lists; the three parallel lists are handed to CircleAdapter when the user
		// switches to that view.
		mCircleList = new ArrayList<CircleEntity>();

		tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
		mPraiseList = new ArrayList<HashMap<String, List<PraiseEntity>>>();
		mCommentsList = new ArrayList<HashMap<String, List<CommentsEntity>>>();
		// Allows the first load() call through; load clears it while a request is in flight.
		isGetData = true;
		isFirst = true;

		isHeaderRefresh = false;

		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public void initWidget() {
		setContentView(R.layout.sharefregment);

		lilyt_loading = (LinearLayout) this
				.findViewById(R.id.loading_page_lilyt);
		// A tap on the loading layer reaches widgetOnClick, which retries the first load when
		// there is a connection.
		lilyt_loading.setOnClickListener(this);

		iv_loading = (ImageView) this.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) this.findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);

		list = (PullToRefreshListView) findViewById(R.id.sharefregment_list);
		View placeHolderView = LayoutInflater.from(mContext).inflate(
				R.layout.sharelist_head, null, false);
		framelyt_head = (FrameLayout) placeHolderView
				.findViewById(R.id.sharelist_head_framelyt);
		// The header frame starts hidden; the share count and the view toggle live inside this
		// header.
		framelyt_head.setVisibility(View.GONE);
		tv_count = (TextView) placeHolderView
				.findViewById(R.id.sharelist_head_count);
		img_showview = (ImageView) placeHolderView
				.findViewById(R.id.sharelist_head_showview);
		// Swaps between the two adapters over the same mCircleList. isMore true means ShareAdapter
		// and false means CircleAdapter, and each tap builds a fresh adapter, so no notify is
		// needed.
		img_showview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMore) {// 单栏
					isMore = true;
					img_showview.setImageResource(R.drawable.show_single);

					adapter2 = new ShareAdapter(mContext, mCircleList,
							mHandler);
					list.setAdapter(adapter2);
				} else {// 多栏
					isMore = false;
					img_showview.setImageResource(R.drawable.show_more);

					adapter = new CircleAdapter(mContext, "1",
							mCircleList, tagInfosList, mCommentsList,
							mPraiseList, mHandler);
					list.setAdapter(adapter);
				}
			}
		});
		// PauseOnScrollListener with pauseOnScroll false and pauseOnFling true stops image loading
		// only during a fling.
		list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				true));

		// Header and footer are added as non-selectable views; the footer starts in state 2, the
		// same state load() sets before a request.
		list.getRefreshableView().addHeaderView(placeHolderView, null, false);
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				PullToRefreshBase.Mode.PULL_FROM_START, this);
		// A pull that is refreshing reloads from the top through loadHeader; any other refresh
		// call asks for the next page.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});

		// Reaching the last row requests the next page; load() ignores it while isGetData is
		// false.
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadFooter();
			}

		});

		// The title uses GREETING when it is non-empty, otherwise NAME when that is non-empty, and
		// a fixed text when there is no signed-in user.
		if (GlobalInfo.getInstance().mAccountInfo != null
				&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
			UserEntity mUserEntity = new UserEntity();
			mUserEntity = GlobalInfo.getInstance().mAccountInfo.userEntity;
			if (!"".equals(mUserEntity.GREETING)) {
				tv_title.setText(mUserEntity.GREETING);
			} else if (!"".equals(mUserEntity.NAME)) {
				tv_title.setText(mUserEntity.NAME);
			}

		} else {
			tv_title.setText("柠檬吃货");
		}

		// Starts the first request, because isFirst is true at this point only if initData ran
		// first.
		isFirstLoad();
	}

	public CircleEntity mCircleEntity;

	/**
	 * Opens the detail screen for one row, passing its index, ID and the whole entity; request
	 * code 1 is matched in onActivityResult.
	 */
	private void intent(int position) {
		mCircleEntity = new CircleEntity();
		mCircleEntity = mCircleList.get(position);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comefrom", "share");
		bundle.putInt("position", position);
		bundle.putString("id", mCircleList.get(position).ID);
		bundle.putSerializable("mCircleEntity", mCircleEntity);
		intent.putExtras(bundle);
		intent.setClass(mContext, CircleDetailsActivity.class);
		this.startActivityForResult(intent, 1);
	}

	/*************************************************
	 * 接收Handler消息
	 */
	Handler mHandler = new Handler() {

		// Runs on the thread that created the activity, so worker threads can send plain message
		// codes here to touch views and adapters safely.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No rows or a failed request: shows the empty page only when nothing has been loaded
			// yet; otherwise the footer is put in state 3 and the rows stay.
			case 0: // Loading page No content
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				if (pageNo == 1 && mCircleList.size() == 0) {
					startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1: // Loading page gone 获取子元素成功
				// Re-enables loading and parses result into mCircleList on this thread before any
				// adapter is told about the change.
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				getJsonData(result);

				// Only the first page refreshes the header count from the cached account's
				// SHARECOUNT.
				if (pageNo == 1) {
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						String count = GlobalInfo.getInstance().mAccountInfo.userEntity.SHARECOUNT;
						tv_count.setText(count + "篇分享");
					}
				}
				if (isMore) {
					// On the first page the ShareAdapter is created once; later pages append to
					// the same list, so a notify is enough.
					if (pageNo == 1 && adapter2 == null) {
						adapter2 = new ShareAdapter(mContext, mCircleList,
								mHandler);
						list.setAdapter(adapter2);
					} else {
						adapter2.notifyDataSetChanged();
					}
				} else {
					if (pageNo == 1 && adapter != null) {
						adapter = new CircleAdapter(mContext, "1",
								mCircleList, tagInfosList, mCommentsList,
								mPraiseList, mHandler);
						list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				if (mCircleList.size() > 0) {

					// Remembers the last row's ID as the cursor for the next page request.
					LASTID = mCircleList.get(mCircleList.size() - 1).ID;
				}
				// For example, 5 rows give pageNo 6, which is below 20, so the footer is hidden;
				// 20 rows give 21 and the footer stays.
				pageNo = mCircleList.size() + 1;
				if (pageNo < 20) {
					mFooterView.hide();
				}
				break;
			case 2: // 点赞 收藏
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				// Runs after putData succeeds. mCircleEntity refers to the row object, so the
				// edits below change that row in place.
				mCircleEntity = new CircleEntity();
				mCircleEntity = mCircleList.get(position);
				// Praise toggles on FRAISEID: with PRAISE "7" and an empty FRAISEID the row
				// becomes "1" and "8"; undoing from "8" gives "7", and a count of 0 is left
				// unchanged.
				if ("praise".equals(tag)) {// 点赞
					int praisecount = 0;
					if (!("").equals(mCircleList.get(position).PRAISE)) {
						praisecount = Integer
								.parseInt(mCircleList.get(position).PRAISE);
					}
					// An empty PRAISE string counts as 0, because parseInt is skipped for it.
					if (("").equals(mCircleList.get(position).FRAISEID)) {// 未点赞 点赞
						mCircleEntity.FRAISEID = "1";
						praisecount = praisecount + 1;
						mCircleEntity.PRAISE = String.valueOf(praisecount);
					} else {// 已点赞 取消点赞
						mCircleEntity.FRAISEID = ("");
						if (praisecount > 0) {
							praisecount = praisecount - 1;
							mCircleEntity.PRAISE = String.valueOf(praisecount);
						}
					}
				} else if ("collection".equals(tag)) {// 收藏
					// isCollection was already flipped by the dialog before the request, so it
					// tells which state to store.
					if (isCollection) {
						mCircleEntity.FAVORITEID = ("1");
					} else {
						mCircleEntity.FAVORITEID = ("0");
					}
				} else if ("attention".equals(tag)) {
					// Marks the row as followed and bumps the cached account's follow count when
					// it holds a number, e.g. "12" becomes "13".
					mCircleEntity.GUANZHU = ("1"); // 关注
					// ------点击关注按钮 数量+1
					if (GlobalInfo.getInstance().mAccountInfo.userEntity != null
							&& GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT != null
							&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT)) {
						int i = Integer
								.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT);
						i = i + 1;
						GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT = String
								.valueOf(i);
					}
				}
				// Writes the row back at the same index and refreshes whichever adapter is active.
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				if (isMore) {
					adapter2.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}

				break;
			case 3: // 删除我的圈子

				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();

				// Delete succeeded: drops index position from the entity list and each parallel
				// list under its own size check, so the rows stay matched by index.
				if (mCircleList.size() >= position) {
					mCircleList.remove(position);
				}
				if (tagInfosList.size() >= position) {
					tagInfosList.remove(position);
				}
				if (mCommentsList.size() > 0
						&& mCommentsList.size() >= position) {
					mCommentsList.remove(position);
				}
				if (mPraiseList.size() > position) {
					mPraiseList.remove(position);
				}
				if (isMore) {
					adapter2.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 4: // 操作失败 合成图失败
				// Shared failure and notice path: shows the message and closes the merge loading
				// dialog if it is open.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();

				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;

			case 5: // Adapter 内点击item传递消息处理
				// Records which row and action the adapter reported; later steps read position and
				// tag from these fields.
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				// A row whose ID is "0" stands for the merged share image: the worker fetches its
				// URL and case 6 opens the share dialog once it arrives.
				if ("0".equals(mCircleList.get(position).ID)) {// 合并分享背景图
					id = mCircleList.get(msg.arg1).ID;
					content = mCircleList.get(msg.arg1).CONTENT;
					imageurl = "";
					getPictureUrl();

					// The loading dialog is created once and reused for later merges.
					if (loadDialog == null) {
						loadDialog = new LoadingDialog(mContext);
						loadDialog.setMsg("合并图片 请等待...");
					}
					loadDialog.show();

				} else {
					OperateType = msg.getData().getString("type");

					if ("praise".equals(tag)) { // 点赞
						// isPraise is true when the row is not yet praised, so putData's success
						// text matches the direction of the toggle.
						if (("").equals(mCircleList.get(position).FRAISEID)) {
							isPraise = true;
						} else {
							isPraise = false;
						}
						id = mCircleList.get(msg.arg1).ID;
						putData();

						MyToast.makeText(mContext, "正在操作，请稍候...", 2000).show();
					} else if ("attention".equals(tag)) { // 关注TA
						// Follow targets the row's author, so id holds USERID here instead of the
						// post ID.
						id = mCircleList.get(msg.arg1).USERID;
						putData();
					} else if ("reply".equals(tag)) { // 回复
						intent(position);
					} else if ("share".equals(tag)) { // 分享
						id = mCircleList.get(msg.arg1).ID;
						content = mCircleList.get(msg.arg1).CONTENT;
						imageurl = mCircleList.get(msg.arg1).PHOTOPATH;

						// Dialog mode: own posts get "circle_mine"; other users' posts get
						// "circle_collect" or "circle_uncollect" from FAVORITEID; when not logged
						// in it stays "circle".
						String USERID = mCircleList.get(msg.arg1).USERID;
						share_type = "circle";
						if (Tools.isLogined()) {
							if (GlobalInfo.getInstance().mAccountInfo != null) {
								String uid = String
										.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
								if (uid.equals(USERID)) {
									// 自己的分享
									share_type = "circle_mine";
								} else {
									// 别人的分享
									share_type = "circle";
									// isCollection is set here from the row and is read later by
									// the collect option and by case 2.
									if (mCircleList.get(position).FAVORITEID != null
											&& "1".equals(mCircleList
													.get(position).FAVORITEID)) {
										isCollection = true;
									} else {
										isCollection = false;
									}
									if (!isCollection) {
										// 未收藏过
										share_type = "circle_collect";
									} else {
										share_type = "circle_uncollect";
									}
								}
							}
						}
						// A new MoreDialog is built per tap, so the share_type chosen above always
						// applies.
						moreDialog = new MoreDialog(mContext,
								moreDialogOnClick, share_type);
						moreDialog.show();
					} else if ("convertView".equals(tag)) {
						intent(position);
					}
				}
				break;
			case 6:// 获取合并图成功
				// The merged image URL is now in imageurl; close the wait dialog and offer the
				// image-only share mode.
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				share_type = "circle_2015";
				moreDialog = new MoreDialog(mContext, moreDialogOnClick,
						share_type);
				moreDialog.show();
				break;
			}
		}
	};

	// ------moreDialogOnClick：分享
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			// result is the option key chosen in MoreDialog; every branch below acts on the row at
			// position.
			moreDialog.dismiss();

			SHARE_CATEGORY = result;
			if ("save_image".equals(result)) {// 保存图片
				saveImage(position);
			} else if ("report".equals(result)) {// 举报
				// Opens the complaint screen with the row's ID and NAME.
				Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putString("comefrom", "circle");
				bundle.putString("id", mCircleList.get(position).ID);
				bundle.putString("name", mCircleList.get(position).NAME);
				intent.putExtras(bundle);
				intent.setClass(mContext, Complaints.class);
				startActivity(intent);
			} else if ("delet".equals(result)) {// 删除
				// Deletion waits for a confirm in TipsDialog; mDialogOnClick then calls postData.
				tipsDialog = new TipsDialog(mContext, mDialogOnClick,
						"del_circle");
				tipsDialog.show();

			} else if ("collect".equals(result)) {// 收藏

				// Flips isCollection first, so putData's message and case 2 both see the new
				// state; both branches send a "collection" request.
				if (!isCollection) {
					isCollection = true;

					tag = "collection";
					OperateType = "Insert";
					putData();
				} else {
					isCollection = false;

					tag = "collection";
					OperateType = "Insert";
					putData();
				}

			} else {
				// The merged image is shared as a picture only, using the URL stored by
				// getPictureUrl.
				if ("circle_2015".equals(share_type)) {
					new Share(mContext, paListener, "share_img", result,
							"", "", imageurl, "");
				} else {
					title = "加入柠檬美食，记录你的吃货人生！";
					// ------加密
					String USERID = "";
					if (GlobalInfo.getInstance().mAccountInfo != null) {

						USERID = String
								.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
					} else {
						USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
								.getString("uid", "");
					}
					// The link carries "ID=<post>&USERID=<viewer>" encrypted with AES; when no
					// account is cached, the uid comes from preferences.
					String text = "ID=" + id + "&USERID=" + USERID;
					try {
						String AES = MD5Util.encryptAES(text);
						// A literal "+" in a URL query decodes as a space, so it is
						// percent-encoded as %2B to keep the ciphertext intact.
						text = AES.replace("+", "%2B");
						weburl = GlobalInfo.getDomain() + "App/Details.aspx?t="
								+ text;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If encryption throws, weburl keeps its previous value, null on the first
					// share.
					new Share(mContext, paListener, "circle", result,
							title, content, imageurl, weburl);
				}
			}
		}
	};
	/**
	 * Only a completed share reports back to the server through addPionts; errors and cancels do
	 * nothing.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			addPionts();
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
		}

		@Override
		public void onCancel(Platform platform, int i) {
		}

	};
	// ------mDialogOnClick：删除
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			// Only the "del_circle" confirmation sends the delete request.
			if ("del_circle".equals(result)) {
				postData();
			}
		}
	};

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		// Back returns result code 1 with tag "fresh" to the caller before closing.
		if (v == iv_back) {// 刷新标记
			Bundle b = new Bundle();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == this.lilyt_loading) {
			// The retry from the loading layer works only with a connection; it sets isFirst so
			// isFirstLoad runs the full first load again.
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		}
	}

	/**
	 * 保存图片到sd
	 */
	protected void saveImage(final int position) {

		// Downloads on a background thread and reports through case 4, which only shows the toast
		// and closes the dialog if it is open.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String dir = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}

				String imgurl = mCircleList.get(position).PHOTOPATH;
				// The file name is the URL's last path segment: ".../img/abc.jpg" becomes dir +
				// "abc.jpg".
				String filePath = dir
						+ imgurl.substring(imgurl.lastIndexOf("/") + 1);
				File file = new File(filePath);
				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(4);
			}
		}).start();

	}

	// 接收返回值刷新UI
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the detail screen started by intent() with request code 1; result code 2 carries
		// a "type" and the updated entity.
		if (resultCode == 2 && requestCode == 1) {
			Bundle bundle = data.getExtras();
			String type = bundle.getString("type");
			mCircleEntity = (CircleEntity) bundle
					.getSerializable("mCircleEntity");
			// "refresh" swaps in the entity returned by the detail screen at the same index.
			if ("refresh".equals(type)) {
				if (mCircleList.size() >= position) {
					mCircleList.remove(position);
					mCircleList.add(position, mCircleEntity);
				}
			} else if ("remove".equals(type)) {
				// "remove" drops the row from the entity list and the parallel lists, as case 3
				// does.
				if (mCircleList.size() >= position) {
					mCircleList.remove(position);
				}
				if (tagInfosList.size() >= position) {
					tagInfosList.remove(position);
				}
				if (mCommentsList.size() > 0
						&& mCommentsList.size() >= position) {
					mCommentsList.remove(position);
				}
				if (mPraiseList.size() > position) {
					mPraiseList.remove(position);
				}
			}
			// Notifies whichever adapter matches the current isMore view.
			if (isMore) {
				adapter2.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fills the list from UserCenterFregment's static list instead of the network and always
	 * switches to the ShareAdapter view.
	 */
	private void setdata() {

		lilyt_loading.setVisibility(View.GONE);
		mCircleList = new ArrayList<CircleEntity>();
		if (UserCenterFregment.mCircleList != null
				&& !"".equals(UserCenterFregment.mCircleList)) {
			mCircleList.addAll(UserCenterFregment.mCircleList);
		}
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			String count = GlobalInfo.getInstance().mAccountInfo.userEntity.SHARECOUNT;
			tv_count.setText(count + "篇分享");
		}

		isMore = true;

		adapter2 = new ShareAdapter(mContext, mCircleList, mHandler);
		list.setAdapter(adapter2);
		// With 4 copied rows, pageNo is 5, so the footer goes to state 3; with none, the footer
		// hides and the empty page shows.
		pageNo = mCircleList.size() + 1;

		if (pageNo > 1) {
			if (pageNo < 10) {
				mFooterView.setState(3);
			}
		} else {
			mFooterView.hide();
			startAnima("no_content");
		}
	}

	// 启动动画
	private void startAnima(String flag) {
		// Switches the full-screen loading layer among three looks; only "getdata" and
		// "no_internet" run a frame animation.
		if (flag.equals("getdata")) {
			this.lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);

			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if (flag.equals("no_internet")) {
			this.lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Stops the running animation before swapping the background, so it expects an earlier
			// "getdata" call to have set animationDrawable.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);

			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if (flag.equals("no_content")) {
			this.lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * True when a new request may start. load() clears it and case 1 sets it again; after a case 0
	 * reply only loadHeader or isFirstLoad sets it back.
	 */
	private boolean isGetData = true;

	/**
	 * Resets the paging cursor every time, but sends a request only while isFirst is true, then
	 * clears it so repeat calls do nothing.
	 */
	public void isFirstLoad() {
		isGetData = true;
		pageNo = 1;
		LASTID = "";
		if (isFirst) {
			isFirst = false;

			startAnima("getdata");

			load();
		}
	}

	private void load() {
		if (isGetData) {
			mFooterView.show();
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				// Cleared before the worker starts, so scroll events during the request cannot
				// start a second one; the loading layer is disabled for the same span.
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		pageNo = 1;
		LASTID = "";
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}

	/**
	 * Requests one page of the user's posts; the worker checks only the status and whether
	 * ITEMLIST is empty, and leaves parsing to case 1.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GetMenberInfo";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = String
							.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				// The request body is XML elements: USERID, P1 set to pageNo and ID set to LASTID,
				// e.g. "<USERID>5</USERID><P1>1</P1><ID></ID>".
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<ID>" + LASTID + "</ID>");

				// Stored in the shared field because case 1 parses the same reply again on the UI
				// thread.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// RETURNVALUE "0" with a non-empty ITEMLIST sends 1; any other status, an
						// empty list, a parse error or no reply sends 0.
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();

							String list = object.get("ITEMLIST").toString();
							if (list != null && !"".equals(list)) {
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
				} else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Appends the parsed rows to mCircleList, after clearing it first on a header refresh, then
	 * rebuilds tag data for the whole list. It is called only from case 1 on the UI thread.
	 */
	protected void getJsonData(String result) {
		try {

			JSONObject object = new JSONObject(result);

			String RETURNVALUE = object.get("RETURNVALUE").toString();
			if ("0".equals(RETURNVALUE)) {
				Gson gson = new Gson();

				String list = object.get("ITEMLIST").toString();
				if (list != null && !"".equals(list)) {
					JSONArray jsonArray = object.getJSONArray("ITEMLIST");

					// On a pull-down the old rows, praise and comment data are cleared;
					// tagInfosList is cleared by getTagInfos instead.
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						mCircleList.clear();
						if (mPraiseList != null) {
							mPraiseList.clear();
						}
						if (mCommentsList != null) {
							mCommentsList.clear();
						}
					}
					CircleEntity mCircleEntity = new CircleEntity();

					// Each ITEMLIST element is mapped to a CircleEntity by Gson and appended in
					// server order.
					for (int i = 0; i < jsonArray.length(); i++) {
						mCircleEntity = gson.fromJson(jsonArray.get(i)
								.toString(), CircleEntity.class);
						mCircleList.add(mCircleEntity);
					}

					// Tags are rebuilt for the full list, not just the new page, so tagInfosList
					// follows mCircleList index by index.
					getTagInfos(mCircleList);// 处理tag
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

	/**
	 * reviews标签数据处理
	 */
	private void getTagInfos(List<CircleEntity> mCircleList) {
		// Each entity's KEYLABEL is AES-decrypted to a JSON array of tag entries. Each entry
		// becomes a TagInfoModel, and the models go into a map under "tagInfos"; rows without
		// labels get a map holding null.
		if (tagInfosList != null) {
			tagInfosList.clear();
		}
		for (int i = 0; i < mCircleList.size(); i++) {
			if (mCircleList.get(i).KEYLABEL != null
					&& !"".equals(mCircleList.get(i).KEYLABEL)) {
				String KEYWORDS = "";
				try {
					// If decryption throws, a null-tag map is added here and KEYWORDS stays empty.
					KEYWORDS = MD5Util.decryptAES(mCircleList.get(i).KEYLABEL);
				} catch (Exception e) {
					e.printStackTrace();

					HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
					map.put("tagInfos", null);
					tagInfosList.add(map);
				}
				// An empty or null decrypted string falls to the branch that adds a null-tag map.
				if (KEYWORDS != null && !"".equals(KEYWORDS)) {
					Gson gson = new Gson();

					try {
						JSONArray jsonArray2 = new JSONArray(KEYWORDS);
						if (jsonArray2.length() > 0) {

							List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();

							for (int j = 0; j < jsonArray2.length(); j++) {
								TagInfoEntity mTagInfoEntity = new TagInfoEntity();
								mTagInfoEntity = gson.fromJson(jsonArray2.get(j)
										.toString(), TagInfoEntity.class);

								TagInfoModel infoModel = new TagInfoModel();
								infoModel.tag_name = mTagInfoEntity.KeyTitle;
								infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
								infoModel.tag_type = mTagInfoEntity.KeyLabelType;
								// KeyPhotoSize is split into two floats used as picture width and
								// height, and KeyRect into four used as x, y, w, h.
								float[] pic = CircleChildFragment
										.stringToArray(
												mTagInfoEntity.KeyPhotoSize, 2);
								infoModel.pic_w = pic[0];
								infoModel.pic_h = pic[1];
								float[] rect = CircleChildFragment
										.stringToArray(mTagInfoEntity.KeyRect,
												4);
								// x and y are cut to ints, while w and h stay floats.
								infoModel.x = (int) rect[0];
								infoModel.y = (int) rect[1];
								infoModel.w = rect[2];
								infoModel.h = rect[3];
								tagInfos.add(infoModel);
							}
							HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							map.put("tagInfos", tagInfos);
							tagInfosList.add(map);
						} else {
							HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							map.put("tagInfos", null);
							tagInfosList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
					map.put("tagInfos", null);
					tagInfosList.add(map);
				}
			} else {
				HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
				map.put("tagInfos", null);
				tagInfosList.add(map);
			}
		}

	}

	/**
	 * Set in case 5 and read only to choose putData's success message.
	 */
	private boolean isPraise = false;
	/**
	 * Row's favorite state: set from FAVORITEID in case 5, flipped by the collect option, then
	 * read by putData's message and case 2.
	 */
	private boolean isCollection = false;

	/**
	 * Sends the praise, follow or collect request picked by tag. Any other tag leaves type empty.
	 * It reads tag, id and OperateType when the thread runs, so later changes to those fields
	 * affect what is sent.
	 */
	private void putData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = String
							.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				StringBuffer content = new StringBuffer();

				// Praise and collect send the same elements, ID, USERID, PID, Type, OperateType
				// and CATEGORY, to different methods; follow sends USERIDGZ instead of PID.
				if ("praise".equals(tag)) { // 点赞
					type = "InsertRaidersPraise";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				} else if ("attention".equals(tag)) { // 关注TA
					type = "InsertGuanzhu";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<USERIDGZ>" + id + "</USERIDGZ>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
				} else if ("collection".equals(tag)) { // 收藏
					type = "InsertFavorite";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				}

				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {

					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();

							// On RETURNVALUE "0" the message matches the action and case 2 updates
							// the row; any other status sends 4 with a failure message.
							if ("0".equals(RETURNVALUE)) {
								if ("praise".equals(tag)) { // 点赞
									if (isPraise) {
										RETURNMESSAGE = "已点赞";
									} else {
										RETURNMESSAGE = "已取消点赞";
									}
								} else if ("collection".equals(tag)) { // 收藏
									if (isCollection) {
										RETURNMESSAGE = "已收藏！";
									} else {
										RETURNMESSAGE = "已取消收藏！";
									}
								} else if ("attention".equals(tag)) { // 关注
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE = "已关注";
									} else {
										RETURNMESSAGE = "已取消关注";
									}
								}
								mHandler.sendEmptyMessage(2);
							} else {

								RETURNMESSAGE = "操作失败!";
								mHandler.sendEmptyMessage(4);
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
	 * Deletes the post whose ID is in id through a Volley POST. onResponse or onErrorResponse
	 * receive the reply.
	 */
	private void postData() {
		String uid = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil()
					.getString("uid", "");
		}
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		params.put("ID", id);
		params.put("USERID", uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);
		// This activity is both the success and error listener, so the reply lands in onResponse
		// or onErrorResponse.
		VolleyPostJsonInfo.volleyPostRequest(mContext,
				1, url, params, this, this);

	}

	/**
	 * 请求JSON
	 * 
	 * @param response
	 * 
	 * @see com.android.volley.Response.Listener#onResponse(org.json.JSONObject)
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parse result means the common reply check failed; its message is logged
			// and toasted, and the row stays in the list.
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE = "已删除";
					// Case 3 removes the row at position from the list and refreshes the adapter.
					mHandler.sendEmptyMessage(3);
				} else {
					RETURNMESSAGE = "删除失败";
					mHandler.sendEmptyMessage(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}

	}

	/**
	 * 请求设置参数错误时处理
	 * 
	 * @param error
	 * 
	 * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Request-level failures are only logged and toasted; the list is left as it was.
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}

	/**
	 * Runs after a completed share. It first maps the dialog key to a numeric category, e.g.
	 * "share_qq" becomes "5"; any other key is left unchanged. It then sends it as CATEGORY in an
	 * InsertFavorite request for the shared post.
	 */
	private void addPionts() {
		if ("share_weixin".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "2";
		} else if ("share_sina".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "3";
		} else if ("share_weixin_circle".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "4";
		} else if ("share_qq".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "5";
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = String
							.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				StringBuffer content = new StringBuffer();

				// Also overwrites the shared OperateType field with "Insert", which later putData
				// calls read.
				type = "InsertFavorite";
				OperateType = "Insert";
				content.append("<ID>0</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PID>" + id + "</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>" + OperateType + "</OperateType>");
				content.append("<CATEGORY>" + SHARE_CATEGORY + "</CATEGORY>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {

					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();

							"0".equals(RETURNVALUE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * 获取合并分享图
	 */
	private void getPictureUrl() {
		// Asks the server for the user's merged share image. On RETURNVALUE "0" it stores
		// PHOTOPATH in imageurl before sending 6, so case 6 and the share dialog see the new URL.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = String
							.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID);
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}

				StringBuffer content = new StringBuffer();
				String type = "GetPictureMerge";
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {

					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();

							if ("0".equals(RETURNVALUE)) {
								String PHOTOPATH = object.get("PHOTOPATH")
										.toString();
								imageurl = PHOTOPATH;
								mHandler.sendEmptyMessage(6);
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
	 * Only calls the base class; the worker threads started here are not stopped when the activity
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
