/*
 * Shows the posts that the "DsCircleFavorite" web-service call returns for the current user, in a
 * pull-to-refresh list, and carries out the actions offered on each row. Pages are fetched on
 * worker threads, and the raw reply is parsed on the handler's thread into four index-aligned
 * lists (posts, tag overlays, praise avatars, comments) that CircleAdapter reads. The adapter
 * reports taps back through mHandler message 5. That message records the row index and the action
 * in fields, which putData, the more-menu callbacks and postData read when they send praise,
 * dislike, follow, favourite or delete requests. Worker threads and the Volley callbacks publish
 * outcomes by storing text in shared fields and posting numbered messages, so the handler cases
 * are where the lists and the adapter change.
 */
package com.lemon.sz.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lemon.sz.BaseFragment;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.Complaints;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.TagInfoEntity;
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
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyViewPager;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
 * Serves as its own Volley listener for the delete request, and is passed to PullToRefreshUtil as
 * the load-more callback.
 */
public class MyCollectCircleFregment extends BaseFragment implements Response.ErrorListener, Response.Listener<JSONObject>,ILoadMoreInterface{
	
	PullToRefreshListView list;
	CircleAdapter adapter;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	private AnimationDrawable animationDrawable;
	TextView tv_loadingtips;
	/**
	 * Value sent as P1 in the page request. After each successful page it becomes one more than
	 * the number of rows held (20 rows give 21), so it counts rows rather than pages.
	 */
	private int pageNo = 1;
	/**
	 * Lets isFirstLoad start a load only once; a tap on the loading panel sets it again when the
	 * network is back.
	 */
	private boolean isFirst = true;
	RoundImageView head;
	TextView tv_name;
	TextView tv_class;
	TextView tv_attention;
	/**
	 * Favourite state of the row the more menu was opened for. Message 5 sets it from FAVORITEID,
	 * the collect choice flips it, and it picks the collection toast text and the FAVORITEID
	 * written by message 2's collection branch.
	 */
	private boolean isCollection= false;
	private boolean isAddHeaderView = false;
	/**
	 * Gate that lets only one getData run at a time. It is cleared when a request starts and set
	 * again when message 0 or message 1 arrives, or by loadHeader.
	 */
	private boolean isGetData = true;
	private DisplayImageOptions options;
	
	int category_id = 0;
	/**
	 * Index of the row last acted on, taken from arg1 of message 5. Every later step of that
	 * action (details result, message 2 and 3 updates, saving, reporting) works on this index.
	 */
	int position = 0;
	int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;
	/**
	 * Raw reply of the last page request; the getData thread writes it and message 1 parses it on
	 * the handler thread.
	 */
	String result = "";
	/**
	 * Text that messages 2, 3, 4 and 10 show as a toast; it is set on a worker or callback thread
	 * just before the message is posted.
	 */
	String RETURNMESSAGE = "";
	/**
	 * OperateType sent with the next putData request; it comes from the adapter's "type" extra or
	 * is set to "Insert" by the callers.
	 */
	String OperateType = "";
	String title = null;
	String content = null;
	String imageurl = null;
	String weburl=null;
	MoreDialog moreDialog;
	TipsDialog tipsDialog;
	/**
	 * Raw more-menu choice; addPionts rewrites the four share choices into numeric category
	 * strings before sending.
	 */
	String SHARE_CATEGORY ="";
	/**
	 * ID of the last loaded row, cleared whenever paging restarts.
	 */
	String LASTID = "";

	/**
	 * 生成imageLoader
	 */
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;


	private List<BannerItem> mBannerList;

	private boolean isHeaderRefresh;
	public List<CircleEntity> mCircleList;
	/**
	 * tagInfosList, mPraiseList and mCommentsList hold one map per row of mCircleList at the same
	 * index, under the keys "tagInfos", "praise" and "comments". A value is null when the post has
	 * none, so every removal or move has to touch all four lists together.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	List<PraiseEntity> praiseList;
	List<CommentsEntity> commentsList;
	public CircleEntity mCircleEntity;
	private MyViewPager mViewPager;

	public List<AttentionEntity> mUserList;
	private View recommend_user;
	/**
	 * Read from the fragment arguments. With category_id 1 and page 1, a value of 0 makes getData
	 * also post message 6.
	 */
	private int pageid;

	/**
	 * Footer under the list; it is set to state 2 when a load starts and to state 3 after an empty
	 * or short result.
	 */
	private XListViewFooter mFooterView;

	private View view;
	/**
	 * Name of the pending row action ("praise", "dislike", "attention", "collection"). putData
	 * picks the service call from it, and message 2 picks the local update.
	 */
	String tag = "";
	/**
	 * Target of the pending action: a post ID, or a user ID for "attention". Share links,
	 * addPionts and the delete request also use it.
	 */
	String id = "";
	/**
	 * True when the row had no FRAISEID before the request, meaning the request adds a praise; it
	 * only picks the toast text.
	 */
	private boolean isPraise;
	/**
	 * True when OPPOSESTATUS was "1" before the request; it only picks the dislike toast text.
	 */
	private boolean isLike;
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() must be non-null here; category_id comes from the inherited mBundle.
		pageid = getArguments().getInt("pageid");
		category_id = mBundle.getInt("category_id");
		pageNo = 1;
		// Each attach starts with fresh empty lists and resets the paging and request gates.
		mCircleList = new ArrayList<CircleEntity>();
		mBannerList = new ArrayList<BannerItem>();
		mUserList = new ArrayList<AttentionEntity>();
		tagInfosList = new ArrayList<HashMap<String,List<TagInfoModel>>>();
		mPraiseList = new ArrayList<HashMap<String,List<PraiseEntity>>>();
		mCommentsList = new ArrayList<HashMap<String,List<CommentsEntity>>>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Avatar options: the head drawable stands in while loading, for an empty URI and on
		// failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head)
		.showImageForEmptyUri(R.drawable.head)
		.showImageOnFail(R.drawable.head).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call; later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.circlechild, container, false);
			lilyt_loading = (LinearLayout) view
					.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) view
					.findViewById(R.id.loading_page_tv);
			list = (PullToRefreshListView) view
					.findViewById(R.id.circlechild_list);
			list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
					false, true));
			mFooterView = new XListViewFooter(mContext);
			mFooterView.setState(2);
			// The footer is added with isSelectable false, so taps on it do not count as item
			// clicks.
			list.getRefreshableView().addFooterView(mFooterView, null, false);
			PullToRefreshUtil.initPullToRefresh(mContext, list,
					PullToRefreshBase.Mode.PULL_FROM_START, this);
				
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// isRefreshing is true for a pull from the top, which restarts paging;
					// otherwise the next page is requested.
					if (refreshView.isRefreshing()) {
						// 下拉刷新操作
						loadHeader();
					} else {
						// 上拉加载操作
						loadFooter();
					}
				}

			});

			// Reaching the end asks for the next page; the isGetData gate in load drops the call
			// while a request is running.
			list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					// 上拉加载操作
					loadFooter();
				}
			});
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Records the first visible row for comparison at the next scroll-state
					// change.
					if (view.getId() == list.getRefreshableView().getId()) {
						currentFirstVisibleItem = list.getRefreshableView()
								.getFirstVisiblePosition();
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
					// Tells the adapter whether the list is moving, so it can hold back work until
					// scrolling goes idle; before the first rows there is no adapter yet.
					if (adapter == null) {
						return;
					}
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						adapter.setScrollState(false);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						adapter.setScrollState(true);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						adapter.setScrollState(true);
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		// Runs on every view creation but loads only while isFirst is true.
		isFirstLoad();
		// A reused view may still be attached to its old container, and adding it to another
		// parent would throw, so it is detached first.
		ViewGroup vGroup = (ViewGroup) view.getParent(); 
		if (vGroup != null) { 
			vGroup.removeAllViews(); 
		} 
		return view;
	}
	
	
	/**
	 * Shows the loading panel in one of three modes; any other type leaves the panel as it is.
	 * "getdata" and "no_internet" run a looping frame animation, while "no_content" shows a still
	 * image.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// The running animation is stopped before its background is replaced.
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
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

	/**
	 * 跳转
	 * @param position
	 */
	private void intent(int position) {
		// Opens CircleDetailsActivity for the row with request code 1; onActivityResult applies
		// the outcome only for request 1 with result code 2.
		mCircleEntity = new CircleEntity();
		mCircleEntity = mCircleList.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comefrom", "circle");
		bundle.putInt("position", position);
		bundle.putString("id", mCircleList.get(position).ID);
		bundle.putSerializable("mCircleEntity", mCircleEntity);
		intent.putExtras(bundle);
		intent.setClass(mContext, CircleDetailsActivity.class);
		startActivityForResult(intent, 1);
	}
	
	
	/**
	 * Applies what the details screen reports for the row at position, reading "type" and
	 * "mCircleEntity" from the result extras. "refresh" swaps in the returned entity and re-syncs
	 * its praise avatars, "remove" drops the row from all four lists, and "attention" marks that
	 * author's posts as followed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2 && requestCode == 1) {
			Bundle bundle = data.getExtras();
			String type = bundle.getString("type");
			mCircleEntity = (CircleEntity) bundle.getSerializable("mCircleEntity");
			if ("refresh".equals(type)) {
				// The size checks keep an index that is no longer in a list from throwing.
				if (mCircleList.size() > position) {
					mCircleList.remove(position);
					mCircleList.add(position, mCircleEntity);
					refreshData("praise");
				}
			} else if ("remove".equals(type)) {
				if (mCircleList.size() > position) {
					mCircleList.remove(position);
				}
				if (tagInfosList.size() > position) {
					tagInfosList.remove(position);
				}
				if (mPraiseList.size() > position) {
					mPraiseList.remove(position);
				}
				if (mCommentsList.size() > 0
						&& mCommentsList.size() > position) {
					mCommentsList.remove(position);
				}
			} else if ("attention".equals(type)) {
				// Each post whose USERID equals the one at position gets GUANZHU "1" and is moved
				// to index position in all four lists; a move with an index outside a list is
				// skipped.
				for (int i = 0; i < mCircleList.size(); i++) {
					if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
						mCircleEntity = new CircleEntity();
						mCircleEntity = mCircleList.get(i);
						mCircleEntity.GUANZHU = "1";
						moveRow(i, position);
					}
				}
			}
			// Relies on the adapter existing, which holds once a row has been opened from the
			// list.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新列表
	 */
	protected void refreshData(String type) {
		// Brings the praise avatars of row position in line with its FRAISEID after the details
		// screen replaced the row. A non-empty FRAISEID means the current user has praised the
		// post, so the user's avatar is put at the front unless it is already there. Otherwise,
		// while PRAISE is positive, the user's avatar is removed (or the first avatar when the
		// user's is not found), and a zero PRAISE clears the list.
		if ("praise".equals(type)) {
			int count = 0;
			if (!"".equals(mCircleList.get(position).PRAISE)) {
				// PRAISE must be empty or a decimal integer, or parseInt throws; empty counts as
				// zero.
				count = Integer.parseInt(mCircleList.get(position).PRAISE);
			}
			if (mPraiseList.size() >= 0) {
				// 有点赞
				if (!"".equals(mCircleList.get(position).FRAISEID)) {
					// The user ID comes from the in-memory account, or from the saved "uid"
					// preference when there is no account; every request below uses the same
					// lookup.
					String uid = "" ;
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
					}
					Boolean isShowHead = false;
					for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size(); i++) {
						if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
							isShowHead = true;
						}
					}
					if (!isShowHead) {
						// The avatar gets PICTURE and USERID only when the account has a user
						// entity with a non-empty picture; otherwise an entry with default fields
						// is added.
						PraiseEntity mPraiseEntity = new PraiseEntity();
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							if (GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
								if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
									mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
									mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID+"";
								}
							}
						}
						// 颠倒顺序，添加在最前面
						if (mPraiseList != null && mPraiseList.size() > 0
								&& mPraiseList.get(position).get("praise") != null) {
							mPraiseList.get(position).get("praise").add(0, mPraiseEntity);
						} else {
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							if (mPraiseList.get(position).get("praise") != null) {
								mPraiseList.get(position).get("praise").addAll(praiseList);
							} else {
								mPraiseList.get(position).putAll(map);
							}
						}
					}
				// 没有点赞
				} else {
					// mCircleEntity is the object that onActivityResult just placed at position,
					// so this clears the row itself.
					mCircleEntity.FRAISEID = "";
					if (count > 0) {
						String uid = "" ;
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
						} else {
							uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
						}
						// n ends as the last index whose USERID matches, and that entry is
						// removed.
						int n = 0;
						Boolean isShowHead = false;
						for (int i = 0; i < mPraiseList.get(position).get("praise").size(); i++) {
							if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
								n = i;
								isShowHead = true;
							}
						}
						if (isShowHead) {
							if (mPraiseList != null && mPraiseList.size() > 0					
									&& mPraiseList.get(position).get("praise") != null && n < mPraiseList.get(position).get("praise").size()) {
								mPraiseList.get(position).get("praise").remove(n);
							}
						} else {
							if (mPraiseList != null && mPraiseList.size() > 0					
									&& mPraiseList.get(position).get("praise") != null && mPraiseList.get(position).get("praise").size() > 0) {
								mPraiseList.get(position).get("praise").remove(0);
							}
						}
					} else {
						// A zero count clears the avatar list when the row and its list exist.
						if (mPraiseList.size() > 0 && mPraiseList.size() > position && mPraiseList.get(position) != null && mPraiseList.get(position).get("praise") != null) {
							mPraiseList.get(position).get("praise").clear();
						}
					} 
				}
			}
		}
	}

	@Override
	public void wigdetOnClick(View v) {
		// A tap on the loading panel retries the first load only when a connection is available.
		if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				isFirstLoad();
			}
		} else if (v == head) {
			if (mUserList != null && mUserList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("USERID", mUserList.get(0).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		} else if (v == tv_attention) {
			tag = "attention";
			OperateType = "Insert";
			id = mUserList.get(0).USERID;
			putData();
		} 
	}
	
	/**
	 * Downloads the row's PHOTOPATH on a new thread into the download directory, naming the file
	 * after the text following the last "/". For ".../img/a.jpg" the file is the directory plus
	 * "a.jpg". Once getBitmapByUri returns, message 10 shows RETURNMESSAGE.
	 */
	protected void saveImage(final int position) {
		new Thread(new Runnable() {
			public void run() {
				String dir = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}

				// mCircleList is read from the worker thread, so the row must still be at position
				// when the thread runs.
				String imgurl = mCircleList.get(position).PHOTOPATH;
				String filePath = dir
						+ imgurl
								.substring(imgurl.lastIndexOf("/") + 1);
				File file = new File(filePath);

				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(10);
			}
		}).start();
	}
	
	/**
	 * Moves one post from index from to index to in all four parallel lists together.
	 */
	private void moveRow(int from, int to) {
		moveItem(mCircleList, from, to);
		moveItem(tagInfosList, from, to);
		moveItem(mPraiseList, from, to);
		moveItem(mCommentsList, from, to);
	}

	/**
	 * Moves one element by removing it and inserting it at to. Both indices are checked against
	 * the size before the removal, and the call does nothing if either is out of range. Example:
	 * [A,B,C,D] from 3 to 1 gives [A,D,B,C]; from 0 to 2 gives [B,C,A,D].
	 */
	private static <T> void moveItem(List<T> items, int from, int to) {
		if (items.size() > from && items.size() > to) {
			items.add(to, items.remove(from));
		}
	}

	/**
	 * Jumps the list back to the first row.
	 */
	public void goTotop() {
		list.getRefreshableView().setSelection(0);
	}
	
	/**
	 * Starts the initial load with the loading animation; it does nothing once isFirst has been
	 * cleared.
	 */
	public void isFirstLoad() {
		if (isFirst) {
			isFirst = false;
			// Paging is reset only when the first load actually starts.
			pageNo = 1;
			LASTID = "";
			// 第一次加载，展示gif
			startAnima("getdata");
			load();
		}
	}
	
	/**
	 * Single entry point for page requests: isGetData blocks a second request until message 0 or 1
	 * reopens it. Without a connection the gate stays open and the no-internet panel shows, so a
	 * later call can retry.
	 */
	private void load() {
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				getData();
			} else {
				// 无网络
				startAnima("no_internet");
			}
		}
	}
	/**
	 * Restarts paging from the top. isHeaderRefresh makes getjsonData empty every list before
	 * adding the new page, and the gate is forced open, so the pull-down proceeds even while a
	 * page request is still running.
	 */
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
	 * 加载圈子数据
	 */
	private void getData() {
		// Sends the user ID and pageNo as XML to the "DsCircleFavorite" call on a new thread. The
		// reply is stored in result and only checked here. RETURNVALUE "0" posts message 1, which
		// parses and shows the reply; an empty reply, any other value or unparsable JSON posts
		// message 0.
		new Thread(new Runnable() {
			public void run() {
				String uid = "" ;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
				}
				StringBuffer content = new StringBuffer();
				String type = "DsCircleFavorite";
					content.append("<USERID>" + uid +"</USERID>");
					content.append("<P1>" + pageNo +"</P1>");
					
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					// For the first page with pageid 0 and category 1, the raw reply is also
					// posted as message 6 under "circlelist".
					if (pageid == 0 && category_id == 1 && pageNo == 1) {
						Message msg = mHandler.obtainMessage();
						msg.what = 6;
						Bundle bundle = new Bundle();
						bundle.putCharSequence("circlelist", result);
						msg.setData(bundle);
						msg.sendToTarget();
					}
					JSONObject object;
					try {
						object = new JSONObject(result);
						Gson gson = new Gson();
						// get throws JSONException when RETURNVALUE is missing, which also leads
						// to message 0.
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							mHandler.sendEmptyMessage(1);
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
		}).start();
	}
	
	
	/**
	 * Runs on the Looper of the thread that created the fragment, so all list and view changes
	 * happen here. Messages 0 and 1 end a page request, 2 to 4 apply an action's result, 5
	 * receives row taps from the adapter, and 10 reports a saved image.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 ends a failed page request and is also posted by failed actions,
				// without showing RETURNMESSAGE. It reopens the gate and shows the empty panel
				// only when page 1 has no rows.
				isGetData = true;
				list.onRefreshComplete();
				if (pageNo == 1 && mCircleList.size() == 0) {
					// 显示Gif图
					startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:// 圈子
				isGetData = true;
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				// Parses the reply that getData stored into the four lists.
				getjsonData(result);
				// The adapter is created once, on the first page that has rows, and gets the four
				// lists themselves plus mHandler, through which it posts message 5; later pages
				// only notify it.
				if (pageNo == 1 && adapter == null && mCircleList.size() > 0) {
					adapter = new CircleAdapter(getActivity(),category_id+"",mCircleList, tagInfosList, mCommentsList, mPraiseList, mHandler);
					list.setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (mCircleList.size() > 0) {
					LASTID = mCircleList.get(mCircleList.size() - 1).ID;			
				}
				// pageNo becomes the row count plus one (7 rows give 8), and any value below 10,
				// meaning fewer than 9 rows, sets the footer to state 3.
				pageNo = mCircleList.size() + 1;
				if (pageNo < 10) {
					mFooterView.setState(3);
				}
				break;
			case 2:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				// mCircleEntity ends up as the very object at position, so the edits below change
				// the row in place.
				mCircleEntity = new CircleEntity();
				mCircleEntity = mCircleList.get(position);
				if ("praise".equals(tag)) {
					int count = 0;
					if (!"".equals(mCircleList.get(position).PRAISE)) {
						count = Integer.parseInt(mCircleList.get(position).PRAISE);
					}
					// An empty FRAISEID means the request added a praise: FRAISEID becomes "1",
					// PRAISE rises by one ("4" to "5") and the user's avatar goes to the front.
					// Otherwise PRAISE falls by one but not below zero, and the user's avatar, or
					// the first one when the user's is not found, is removed.
					if ("".equals(mCircleList.get(position).FRAISEID)) {
						mCircleEntity.FRAISEID = "1";
						count = count + 1;
						mCircleEntity.PRAISE = count + "";
						PraiseEntity mPraiseEntity = new PraiseEntity();
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							if (GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
								if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
									mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
									mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID+"";
								}
							}
						}
						if (mPraiseList != null && mPraiseList.size() > 0				
								&& mPraiseList.get(position).get("praise") != null) {
							mPraiseList.get(position).get("praise").add(0, mPraiseEntity);
						} else {
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							if (mPraiseList.get(position).get("praise") != null) {
								mPraiseList.get(position).get("praise").addAll(praiseList);
							} else {
								mPraiseList.get(position).putAll(map);
							}
						}
					} else {
						mCircleEntity.FRAISEID = "";
						if (count > 0) {
							count = count - 1;
							mCircleEntity.PRAISE = count + "";
							String uid = "" ;
							if (GlobalInfo.getInstance().mAccountInfo != null) {
								uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
							} else {
								uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
							}
							int n = 0;
							Boolean isShowHead = false;
							for (int i = 0; i < mPraiseList.get(position)
									.get("praise").size(); i++) {
								if (uid.equals(mPraiseList.get(position).get(
										"praise").get(i).USERID)) {
									n = i;
									isShowHead = true;
								}
							}
							if (isShowHead) {
								if (mPraiseList != null && mPraiseList.size() > 0					
										&& mPraiseList.get(position).get("praise") != null && n < mPraiseList.get(position).get("praise").size()) {
									mPraiseList.get(position).get("praise").remove(n);
								}
							} else {
								if (mPraiseList != null && mPraiseList.size() > 0					
										&& mPraiseList.get(position).get("praise") != null && mPraiseList.get(position).get("praise").size() > 0) {
									mPraiseList.get(position).get("praise").remove(0);
								}
							}
						}
					}
				} else if ("dislike".equals(tag)) {
					int count = 0;
					if (!"".equals(mCircleList.get(position).OPPOSE)) {
						count = Integer.parseInt(mCircleList.get(position).OPPOSE);
					}
					// OPPOSESTATUS "0" flips to "1" with OPPOSE plus one; any other value flips to
					// "0", with OPPOSE minus one while it is positive.
					if ("0".equals(mCircleList.get(position).OPPOSESTATUS)) {
						mCircleEntity.OPPOSESTATUS = "1";
						// 吐槽数加一
						count = count + 1;
						mCircleEntity.OPPOSE = count + "";
					} else {
						mCircleEntity.OPPOSESTATUS = "0";
						if (count > 0) {
							count = count - 1;
							// 吐槽数减一
							mCircleEntity.OPPOSE = count + "";
						}
					}
				} else if ("collection".equals(tag)) {
					// FAVORITEID follows isCollection, which the collect choice has already
					// flipped.
					if (isCollection) {
						mCircleEntity.FAVORITEID = "1";
					} else {
						mCircleEntity.FAVORITEID = "0";
					}
				} else if ("attention".equals(tag)) {
					mCircleEntity.GUANZHU = "1";
				}
				// Removing and re-adding the same object keeps its index, so the parallel lists
				// stay aligned.
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				// 修改同一个人的所有帖子
				if ("attention".equals(tag)) {
					for (int i = 0; i < mCircleList.size(); i++) {
						if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
							mCircleEntity = new CircleEntity();
							mCircleEntity = mCircleList.get(i);
							mCircleEntity.GUANZHU = "1";
							moveRow(i, position);
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Message 3 follows a favourite change or a deletion and drops row position from
				// all four lists, each removal guarded by that list's size.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				if (mCircleList.size() > position) {
					mCircleList.remove(position);					
				}
				if (tagInfosList.size() > position) {
					tagInfosList.remove(position);
				}
				if (mPraiseList.size() > position) {
					mPraiseList.remove(position);
				}
				if (mCommentsList.size() > 0
						&& mCommentsList.size() > position) {
					mCommentsList.remove(position);
				}
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// Message 4 follows a follow request when category_id is 3; it hides the follow
				// button instead of changing a row.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				tv_attention.setVisibility(View.GONE);
				break;
			case 5:
				// Message 5 comes from CircleAdapter: arg1 is the row index, and the data bundle
				// carries the action under "tag" and the operation under "type".
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				OperateType = msg.getData().getString("type");
				if ("praise".equals(tag)) {
					// 点过赞，取消赞
					if ("".equals(mCircleList.get(position).FRAISEID)) {
						isPraise = true;
					} else {
						isPraise = false;
					}
					// The row ID is the target; putData reads tag, id and OperateType when its
					// thread runs.
					id = mCircleList.get(msg.arg1).ID;
					putData();
				} else if ("dislike".equals(tag)) {
					// 点过吐槽，取消吐槽
					if ("1".equals(mCircleList.get(position).OPPOSESTATUS)) {
						isLike = true;
					} else {
						isLike = false;
					}
					id = mCircleList.get(msg.arg1).ID;
					putData();
				} else if ("attention".equals(tag)) {
					// For a follow, the target is the post author's user ID.
					id = mCircleList.get(msg.arg1).USERID;
					putData();
				} else if ("reply".equals(tag)) {
					intent(position);
				} else if ("share".equals(tag)) {
							// Share keeps the post's ID, text and photo for the link and the share
							// call, then picks the more-menu variant. It is "circle" when not
							// logged in, "circle_mine" for the user's own post, and otherwise
							// "circle_collect" or "circle_uncollect" depending on FAVORITEID.
							id = mCircleList.get(msg.arg1).ID;
							content = mCircleList.get(msg.arg1).CONTENT;
							imageurl = mCircleList.get(msg.arg1).PHOTOPATH;
							String USERID = mCircleList.get(msg.arg1).USERID;
							String type = "circle";
							if (Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null) {
								String uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
								// 自己的圈子
								if (uid.equals(USERID)) {
									type = "circle_mine";
								} else 	{
									if (mCircleList.get(position).FAVORITEID != null
											&& "1".equals(mCircleList.get(position).FAVORITEID)) {
										isCollection = true;
									} else {
										isCollection = false;
									}
									if(!isCollection){
										type = "circle_collect";
									} else {
										type = "circle_uncollect";
									}
								}
							}
					moreDialog = new MoreDialog(mContext, moreDialogOnClick,type);
					moreDialog.show();
				} else if ("convertView".equals(tag)) {
					intent(position);
				}
				break;
				case 10:
					// Shows the message that saveImage set.
					MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
					break;
			}
		};
	};
	/**
	 * Parses a page reply on the handler thread; only RETURNVALUE "0" changes the lists. A
	 * pull-down refresh empties them first. Each ITEMLIST entry then adds one post plus one praise
	 * map and one comments map (holding null when the post has none), so index i refers to the
	 * same post in every list.
	 */
	protected void getjsonData(String result) {
		if (result == null || "".equals(result)) {
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(result);
			Gson gson = new Gson();
			String RETURNVALUE = object.get("RETURNVALUE").toString();
			if ("0".equals(RETURNVALUE)) {
				// 下拉刷新置空
				if (isHeaderRefresh) {
					isHeaderRefresh = false;
					tagInfosList.clear();
					mCircleList.clear();
					mBannerList.clear();
					mUserList.clear();
					if (mPraiseList != null) {
						mPraiseList.clear();						
					}
					if (mCommentsList != null) {
						mCommentsList.clear();
					}
				}
				// get throws JSONException for a missing ITEMLIST, PRAISEPICTURE or COMMENTS key;
				// the catch at the end then posts message 0 and the remaining entries are not
				// read.
				if (object.get("ITEMLIST") != null && !"".equals(object.get("ITEMLIST").toString())) {
					JSONArray jsonArray = object.getJSONArray("ITEMLIST");
					CircleEntity mCircleEntity = new CircleEntity();
					JSONArray jsonArray2;
					for (int i = 0; i < jsonArray.length(); i++) {
						// Gson maps the entry's fields onto CircleEntity.
						mCircleEntity = gson.fromJson(jsonArray.get(i).toString(), CircleEntity.class);
						mCircleList.add(mCircleEntity);
						
						// 点赞列表
						if (((JSONObject) jsonArray.get(i)).get("PRAISEPICTURE") != null && !"".equals(((JSONObject) jsonArray.get(i)).get("PRAISEPICTURE").toString())) {
							jsonArray2 = ((JSONObject) jsonArray.get(i))
									.getJSONArray("PRAISEPICTURE");
							if (jsonArray2.length() > 0) {
								PraiseEntity mPraiseEntity = new PraiseEntity();
								List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
								if (praiseList != null) {
									praiseList.clear();
								}
								for (int j = 0; j < jsonArray2.length(); j++) {
									mPraiseEntity = new PraiseEntity();
									mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(), PraiseEntity.class);
									praiseList.add(mPraiseEntity);
								}
								HashMap<String,List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
								map.put("praise", praiseList);
								mPraiseList.add(map);
							} else {
								HashMap<String,List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
								map.put("praise", null);
								mPraiseList.add(map);
							}
						} else {
							HashMap<String,List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", null);
							mPraiseList.add(map);
						}
						
						// 评论列表
						if (((JSONObject) jsonArray.get(i)).get("COMMENTS") != null && !"".equals(((JSONObject) jsonArray.get(i)).get("COMMENTS").toString())) {
							jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("COMMENTS");
							if (jsonArray2.length() > 0) {
								CommentsEntity mCommentsEntity = new CommentsEntity();
								List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
								if (commentsList != null) {
									commentsList.clear();
								}
								for (int j = 0; j < jsonArray2.length(); j++) {
									mCommentsEntity = new CommentsEntity();
									mCommentsEntity = gson.fromJson(jsonArray2.get(j).toString(), CommentsEntity.class);
									commentsList.add(mCommentsEntity);
								}
								HashMap<String,List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
								map.put("comments", commentsList);
								mCommentsList.add(map);
							} else {
								HashMap<String,List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
								map.put("comments", null);
								mCommentsList.add(map);
							}
						} else {
							HashMap<String,List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
							map.put("comments", null);
							mCommentsList.add(map);
						}
					}

					// 处理解析标签信息
					if (tagInfosList != null) {
						tagInfosList.clear();						
					}
					for (int i = 0; i < mCircleList.size(); i++) {
						if (mCircleList.get(i).KEYLABEL == null
								|| "".equals(mCircleList.get(i).KEYLABEL)) {
							HashMap<String,List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							map.put("tagInfos", null);
							tagInfosList.add(map);
						} else {
							String KEYWORDS = "";
							try {
								// KEYLABEL is passed through MD5Util.decryptAES, and the result is
								// parsed as a JSON array of tag entries.
								KEYWORDS = MD5Util.decryptAES(mCircleList.get(i).KEYLABEL);
							} catch (Exception e) {
								e.printStackTrace();
								// A failed decryption still adds a null entry before continue, so
								// the following rows keep their index.
								HashMap<String,List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
								map.put("tagInfos", null);
								tagInfosList.add(map);
								continue;
							}
							if (KEYWORDS == null || "".equals(KEYWORDS)) {
								HashMap<String,List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
								map.put("tagInfos", null);
								tagInfosList.add(map);
							} else {
								jsonArray2 = new JSONArray(KEYWORDS);
								if (jsonArray2.length() > 0) {
									TagInfoEntity mTagInfoEntity;
									List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
									for (int j = 0; j < jsonArray2.length(); j++) {
										mTagInfoEntity = new TagInfoEntity();
										mTagInfoEntity = gson.fromJson(jsonArray2.get(j).toString(), TagInfoEntity.class);
										TagInfoModel infoModel = new TagInfoModel();
										infoModel.tag_name = mTagInfoEntity.KeyTitle;
										infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
										infoModel.tag_type = mTagInfoEntity.KeyLabelType;
										// KeyPhotoSize gives pic_w and pic_h, and KeyRect gives x,
										// y, w and h. x and y are truncated to int, so
										// "{12.7,30.2,100,50}" yields x 12, y 30, w 100, h 50.
										float[] pic = stringToArray(mTagInfoEntity.KeyPhotoSize, 2);
										infoModel.pic_w = pic[0];
										infoModel.pic_h = pic[1];
										float[] rect = stringToArray(mTagInfoEntity.KeyRect, 4);
										infoModel.x = (int) rect[0];
										infoModel.y = (int) rect[1];
										infoModel.w = rect[2];
										infoModel.h = rect[3];
										tagInfos.add(infoModel);
									}
									HashMap<String,List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
									map.put("tagInfos", tagInfos);
									tagInfosList.add(map);
								} else {
									HashMap<String,List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
									map.put("tagInfos", null);
									tagInfosList.add(map);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error message 0 is posted, after message 1 has already reopened the gate.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Turns a brace-wrapped, comma-separated list into floats, reading only the first row values:
	 * "{640,480}" with row 2 gives [640.0, 480.0]. Too few parts throw
	 * ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and a null
	 * str throws NullPointerException.
	 */
	public static float[] stringToArray(String str, int row) {
		float[] arrayConvert = new float[row];
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "").replace("}", "");
		}
		String[] strArray = str.split(",");
		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Float.parseFloat(strArray[i]);
		}
		return arrayConvert;
	}
	
	/**
	 * 提交收藏 点赞 吐槽 关注
	 */
	private void putData() {
		// Sends the pending action on a new thread, reading tag, id and OperateType at that
		// moment. Each tag picks a service call and its XML fields. A "0" reply posts message 2
		// for praise and dislike, 3 for collection, and 4 or 2 for attention; any failure sets
		// RETURNMESSAGE and posts message 0.
		new Thread(new Runnable() {
			public void run() {
				String type = "";
				String uid = "" ;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
				}
				StringBuffer content = new StringBuffer();
				if ("praise".equals(tag)) {
					type = "InsertRaidersPraise";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid +"</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType +"</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				} else if ("dislike".equals(tag)) {
					// Dislike sends Insert both for adding and for cancelling.
					OperateType = "Insert";
					type = "InsertRaidersOppose";
					content.append("<ID>0</ID>");	
					content.append("<USERID>" + uid +"</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType +"</OperateType>");
				} else if ("attention".equals(tag)) {
					type = "InsertGuanzhu";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid +"</USERID>");
					content.append("<USERIDGZ>" + id +"</USERIDGZ>");
					content.append("<OperateType>" + OperateType +"</OperateType>");
				} else if ("collection".equals(tag)) {
					type = "InsertFavorite";
					content.append("<ID>0</ID>");					
					content.append("<USERID>" + uid +"</USERID>");
					content.append("<PID>" + id +"</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType +"</OperateType>");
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
							if ("0".equals(RETURNVALUE)) {
								if ("praise".equals(tag)) {
									if (isPraise) {
										RETURNMESSAGE = "已点赞";
									} else {
										RETURNMESSAGE = "已取消点赞";
									}
									mHandler.sendEmptyMessage(2);
								} else if ("dislike".equals(tag)) {
									if (isLike) {
										RETURNMESSAGE = "已取消吐槽";
									} else {
										RETURNMESSAGE = "已吐槽";
									}
									mHandler.sendEmptyMessage(2);
								}  else if ("collection".equals(tag)) {
									if (isCollection) {
										RETURNMESSAGE = "已收藏！";
									} else {
										RETURNMESSAGE = "已取消收藏！";
									}
									mHandler.sendEmptyMessage(3);
								} else if ("attention".equals(tag)) {
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE = "已关注";
									} else {
										RETURNMESSAGE = "已取消关注";
									}
									// Category 3 only hides the follow button (message 4); other
									// categories update the rows (message 2).
									if (category_id == 3) {
										mHandler.sendEmptyMessage(4);
									} else {									
										mHandler.sendEmptyMessage(2);
									}
								}
							} else {
								RETURNMESSAGE = "操作失败!";
								mHandler.sendEmptyMessage(0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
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
	 * Handles the more-menu choice for row position. The raw choice is kept in SHARE_CATEGORY for
	 * addPionts. "save_image", "report", "delet" and "collect" are handled here, and any other
	 * value is treated as a share target.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			SHARE_CATEGORY = result;
			if ("save_image".equals(result)) {
				saveImage(position);
			} else if ("report".equals(result)) {
				//举报贴子,用户
				Intent intent = new Intent();
				intent.putExtra("comefrom", "circle");
				intent.putExtra("id", mCircleList.get(position).ID);
				intent.putExtra("name", mCircleList.get(position).NAME);
				intent.setClass(mContext, Complaints.class);
				startActivity(intent);
			} else if ("delet".equals(result)) {
				tipsDialog = new TipsDialog(mContext, mDialogOnClick,
						"del_circle");
				tipsDialog.show();
			} else if ("collect".equals(result)) {
				// Both branches flip isCollection and send an Insert. The flipped value picks the
				// toast, and a success posts message 3, which removes the row.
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
				title = "加入柠檬美食，记录你的吃货人生！";
				String USERID = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
				}
				// The share link carries the post ID and user ID, encrypted by MD5Util.encryptAES.
				// '+' becomes %2B so it survives as a query value; if encryption throws, weburl
				// keeps its previous value.
				String url = "ID=" + id +"&USERID=" + USERID;
				try {
					url =  MD5Util.encryptAES(url).replace("+", "%2B");
					weburl = GlobalInfo.getDomain() + "App/Details.aspx?t="+ url;
				} catch (Exception e) {
					e.printStackTrace();
				}
			// paListener receives the outcome, and a completed share triggers addPionts.
			new Share(mContext, paListener, "circle", result, title, content, imageurl, weburl);
			}
		}
	};
	
	/**
	 * Closes the delete prompt opened from the more menu and, on "del_circle", sends the delete
	 * request.
	 */
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("del_circle".equals(result)) {
				postData();		
			}
		}
	};
	
	/**
	 * Deletes the post whose ID is in id, set when the more menu was opened, with a Volley JSON
	 * POST to "Ajax/MobileFile.ashx". This fragment handles both the reply and the error.
	 */
	private void postData() {
		String uid = "" ;
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
		}
		String url = "Ajax/MobileFile.ashx";
		
		// 请求的参数转换为json数据
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		params.put("ID", id);
		params.put("USERID", uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);
		VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url, params, this, this);
	}
	
	/**
	 * A non-zero result from BaseCommDataParser is only logged and shown as a toast. Otherwise
	 * RETURNVALUE "0" posts message 3, which removes row position, and any other value posts
	 * message 0. Exceptions, including a missing RETURNVALUE, are shown as a toast.
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE = "已删除";
					mHandler.sendEmptyMessage(3);
				} else {
					RETURNMESSAGE = "删除失败";
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}
	
	/**
	 * Only a completed share has an effect; errors and cancels are ignored.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			addPionts();

		}

		@Override
		public void onCancel(Platform platform, int action) {

		}
	};
	
	/**
	 * Maps the four share choices to "2" through "5" in SHARE_CATEGORY itself, leaving other
	 * values as they are. It then sends an InsertFavorite with that CATEGORY for post id on a new
	 * thread. Because the field is overwritten, a second call sees the mapped code, which matches
	 * none of the choices and is sent unchanged.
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
				String uid = "" ;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");		
				}
				StringBuffer content = new StringBuffer();
				String type = "InsertFavorite";
				OperateType = "Insert";
				content.append("<ID>0</ID>");
				content.append("<USERID>" + uid +"</USERID>");
				content.append("<PID>"+ id  + "</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>" + OperateType +"</OperateType>");
				content.append("<CATEGORY>"+ SHARE_CATEGORY  + "</CATEGORY>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE").toString();
							if ("0".equals(RETURNVALUE)) {

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
}
