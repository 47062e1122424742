/*
 * Shows another user's profile: a header with nickname, level, medals, follow counts and an
 * animated growth ring, above a paged list of that user's shared posts. initWidget builds the
 * views and calls isFirstLoad, which goes through load to getData on a worker thread. That thread
 * stores the raw reply in result and posts message 1, so mHandler parses it on the main thread
 * with getjsonData, fills the header with setData on page 1, and refreshes whichever adapter
 * isMore selects. Adapter actions come back as message 5, which writes position, tag, id and
 * OperateType into fields that putData's worker thread and messages 2 and 3 then read. So each
 * request uses the values set last. Deleting a post goes through postData over Volley to
 * onResponse and then message 7.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lemon.sz.BaseActivity;
import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.CircleMoreAdapter;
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
import com.lemon.sz.login.LoginActivity;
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
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.RoundProgressBarWidthNumber;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.photoselector.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Volley listener for the delete request (onResponse, onErrorResponse). It is
 * also the ILoadMoreInterface handed to PullToRefreshUtil, so pull gestures reach loadHeader and
 * loadFooter.
 */
public class PersonalInfoActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, ILoadMoreInterface {

	LinearLayout lilyt_attentioned;
	LinearLayout lilyt_attention;
	LinearLayout lilyt_medal;
	TextView tv_title;
	ImageView iv_back;
	RoundImageView img_head;
	MoreDialog moreDialog;
	TextView tv_attentioned;
	private PullToRefreshListView list;
	TextView tv_medal;
	TextView tv_level;
	TextView tv_signtrue;
	TextView tv_class;
	ImageView iv_medal1;
	ImageView iv_medal2;
	ImageView iv_medal3;
	ImageView iv_medal4;
	/**
	 * Holds the four header medal views in display order; initWidget fills it and setData shows at
	 * most the first four medal URLs in it.
	 */
	ImageView[] iv_medals = new ImageView[4];
	/**
	 * adapter2 is attached while isMore is true and adapter while it is false; both read the same
	 * mCircleList, so any list change must notify whichever one is current.
	 */
	ShareAdapter adapter2;
	CircleAdapter adapter;
	CircleMoreAdapter adapter3;
	LinearLayout lilyt_medal_imags;
	LinearLayout lilyt_medal_more;
	LinearLayout lilyt_level;
	ImageView iv_level;
	TextView tv_attention;
	TextView tv_count;
	UserEntity entity;
	TextView tv_nick;
	// 头像
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private RoundProgressBarWidthNumber mRoundProgressBar;
	/**
	 * currentProgress is the target parsed from GROW and maxProgress the bar maximum parsed from
	 * TOTALGROW; message 4 reads both on every animation tick.
	 */
	int currentProgress;
	int maxProgress;
	int roundProgress;
	private int pageid;
	/**
	 * Hold the ListView's first visible position from the last and the current scroll-state
	 * change.
	 */
	int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;
	/**
	 * Returned to the caller under the "tag" extra when the screen closes; message 2 and message 3
	 * set it to "fresh" after a follow and message 3 sets it to "remove" after an unfollow.
	 */
	String fresh = "fresh";

	@Override
	public void initData() {
		// USERID is the profile owner; it is sent as <USERID> in getData and compared with the
		// viewer's own id in setData and in the share branch of message 5.
		USERID = getIntent().getStringExtra("USERID");
		TYPE = getIntent().getStringExtra("TYPE");
		pageNo = 1;
		// These lists run in parallel: entry i of tagInfosList, mPraiseList and mCommentsList
		// belongs to post i of mCircleList. Each entry is a one-key map ("tagInfos", "praise",
		// "comments") whose value may be null when the post has no such data.
		mMedalList = new ArrayList<String>();
		mCircleList = new ArrayList<CircleEntity>();
		tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
		mPraiseList = new ArrayList<HashMap<String, List<PraiseEntity>>>();
		mCommentsList = new ArrayList<HashMap<String, List<CommentsEntity>>>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Every image shown with these options (avatar, level icon, medals) shows the head
		// drawable while loading, for an empty URI and on failure, and is cached in memory and on
		// disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.prilalor.LemonFood.R.drawable.head)
				.showImageForEmptyUri(com.prilalor.LemonFood.R.drawable.head)
				.showImageOnFail(com.prilalor.LemonFood.R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void initWidget() {
		// imageLoader must already be assigned (initData does it), because the
		// PauseOnScrollListener below is built from it.
		setContentView(com.prilalor.LemonFood.R.layout.personalinfo);
		lilyt_loading = (LinearLayout) findViewById(com.prilalor.LemonFood.R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(com.prilalor.LemonFood.R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(com.prilalor.LemonFood.R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(com.prilalor.LemonFood.R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(com.prilalor.LemonFood.R.id.tv_title);
		tv_title.setText("Ta的资料");
		list = (PullToRefreshListView) findViewById(com.prilalor.LemonFood.R.id.personalinfo_list);
		list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, true));
		// The profile header is inflated without a parent and added as a non-selectable header
		// view, so it scrolls with the posts.
		View v = LayoutInflater.from(mContext).inflate(
				com.prilalor.LemonFood.R.layout.personalinfo_head, null, false);
		((ListView) list.getRefreshableView()).addHeaderView(v, null, false);

		// State 2 is set whenever a load begins; messages 0 and 6 switch the footer to state 3,
		// and message 1 hides it when fewer than about twenty posts are loaded.
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		((ListView) list.getRefreshableView()).addFooterView(mFooterView, null,
				false);
		// PULL_FROM_START allows only the pull-down gesture; further pages are requested through
		// the last-item listener below instead.
		PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START,
				this);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull that is in progress reloads from page 1; any other refresh callback asks
				// for the next page.
				if (refreshView.isRefreshing()) {
					loadHeader();
				} else {
					loadFooter();
				}
			}
		});
		// Reaching the last row requests the next page; load ignores it while isGetData is false,
		// that is, while a request is still running.
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadFooter();
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			public int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Reacts only to events from the inner ListView, recording its first visible
				// position on each scroll-state change.
				if (view.getId() == ((ListView) list
						.getRefreshableView()).getId()) {
					currentFirstVisibleItem = ((ListView) list
							.getRefreshableView()).getFirstVisiblePosition();

					if (currentFirstVisibleItem > mLastFirstVisibleItem) {

					} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {

					}
					mLastFirstVisibleItem = currentFirstVisibleItem;

				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				this.totalItemCount = totalItemCount;

			}
		});
		tv_nick = (TextView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_nick);
		// Placeholder text; setData replaces it with GREETING, or NAME when GREETING is empty.
		tv_nick.setText(mContext.getResources().getString(R.string.app_name));
		tv_level = (TextView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_level);
		tv_signtrue = (TextView) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_signtrue);
		lilyt_medal = (LinearLayout) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_lilyt_medal);
		lilyt_medal.setOnClickListener(this);
		lilyt_attention = (LinearLayout) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_lilyt_attention);
		lilyt_attention.setOnClickListener(this);
		lilyt_attentioned = (LinearLayout) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_lilyt_attentioned);
		lilyt_attentioned.setOnClickListener(this);
		tv_add_attention = (TextView) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_add_attentioned);
		tv_add_attention.setOnClickListener(this);
		tv_attentioned = (TextView) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_attentioned);
		tv_attention = (TextView) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_attention_count);
		tv_medal = (TextView) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_medal_count);
		tv_class = (TextView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_class);
		mRoundProgressBar = (RoundProgressBarWidthNumber) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_grow_progress);

		img_head = (RoundImageView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_head);
		img_head.setOnClickListener(this);
		iv_medal1 = (ImageView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_medal_1);
		iv_medal2 = (ImageView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_medal_2);
		iv_medal3 = (ImageView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_medal_3);
		iv_medal4 = (ImageView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_medal_4);
		// Maps each index to its medal view so that medal i of MEDALLIST lands in iv_medals[i].
		for (int i = 0; i < iv_medals.length; i++) {
			if (i == 0) {
				iv_medals[i] = iv_medal1;
			} else if (i == 1) {
				iv_medals[i] = iv_medal2;
			} else if (i == 2) {
				iv_medals[i] = iv_medal3;
			} else if (i == 3) {
				iv_medals[i] = iv_medal4;
			}
		}
		lilyt_medal_imags = (LinearLayout) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_medal_imgs_lilyt);

		lilyt_medal_more = (LinearLayout) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_medal_more_lilyt);
		lilyt_medal_more.setOnClickListener(this);
		iv_level = (ImageView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_level_img);
		lilyt_level = (LinearLayout) v
				.findViewById(com.prilalor.LemonFood.R.id.personalinfo_level_lilyt);
		tv_count = (TextView) v.findViewById(com.prilalor.LemonFood.R.id.personalinfo_head_count);
		img_showview = (ImageView) v.findViewById(com.prilalor.LemonFood.R.id.sharelist_head_showview);
		// Switches between the two adapters over the same mCircleList. isMore starts true, so the
		// first tap moves to CircleAdapter. A new adapter is built on each tap, and both receive
		// mHandler so item taps arrive as message 5.
		img_showview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!isMore) {
					isMore = true;
					img_showview.setImageResource(com.prilalor.LemonFood.R.drawable.show_single);
					adapter2 = new ShareAdapter(mContext, mCircleList,
							mHandler);
					list.setAdapter(adapter2);
				} else {
					isMore = false;
					img_showview.setImageResource(com.prilalor.LemonFood.R.drawable.show_more);
					adapter = new CircleAdapter(mContext, "1", mCircleList,
							tagInfosList, mCommentsList, mPraiseList, mHandler);
					list.setAdapter(adapter);
				}
			}
		});
		// Loading starts here, after the footer and loading overlay exist, because load and
		// startAnima use them directly.
		isFirstLoad();
	}

	/**
	 * 保存图片
	 * 
	 * @param position
	 */
	protected void saveImage(final int position) {
		// Runs on its own thread because it downloads and writes a file; the result is shown by
		// message 10, which toasts RETURNMESSAGE.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String dir = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}
				String imgurl = mCircleList.get(position).PHOTOPATH;
				// The file is named after the last URL path segment; for example, ".../img/a.jpg"
				// is saved as the download dir plus "a.jpg".
				String filePath = dir + imgurl.substring(imgurl.lastIndexOf("/") + 1);
				File file = new File(filePath);
				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				// RETURNMESSAGE is set before the message is sent so that the handler reads the
				// new text.
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(10);
			}
		}).start();
	}

	/**
	 * Opens the post details with request code 1. onActivityResult later patches the list at the
	 * shared position field, which message 5 set to this same index before calling intent.
	 */
	private void intent(int position) {
		mCircleEntity = new CircleEntity();
		mCircleEntity = mCircleList.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comefrom", "personalinfo");
		bundle.putInt("position", position);
		bundle.putString("id", mCircleList.get(position).ID);
		bundle.putSerializable("mCircleEntity", mCircleEntity);
		intent.putExtras(bundle);
		intent.setClass(mContext, CircleDetailsActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 answering request 1 is handled. The "type" extra chooses the case:
		// "refresh" swaps in the returned post, "remove" drops it from the parallel lists, and
		// "attention" marks every post by that author as followed.
		if (resultCode == 2 && requestCode == 1) {
			Bundle bundle = data.getExtras();
			String type = bundle.getString("type");
			mCircleEntity = (CircleEntity) bundle.getSerializable("mCircleEntity");
			if ("refresh".equals(type)) {
				if (mCircleList.size() >= position) {
					mCircleList.remove(position);
					mCircleList.add(position, mCircleEntity);
				}
			} else if ("remove".equals(type)) {
				if (mCircleList.size() >= position) {
					mCircleList.remove(position);
				}
				if (tagInfosList.size() >= position) {
					tagInfosList.remove(position);
				}
				if (mCommentsList.size() > 0 && mCommentsList.size() >= position) {
					mCommentsList.remove(position);
				}
				if (mPraiseList.size() > position) {
					mPraiseList.remove(position);
				}
			} else if ("attention".equals(type)) {
				// Compares each post's USERID with the author of the post at position, so all
				// loaded posts by that author get GUANZHU "1".
				for (int i = 0; i < mCircleList.size(); i++) {
					if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
						mCircleEntity = new CircleEntity();
						mCircleEntity = mCircleList.get(i);
						mCircleEntity.GUANZHU = "1";
						mCircleList.set(i, mCircleEntity);
					}
				}
			}

			// Notifies only the adapter currently attached, which isMore selects.
			if (isMore) {
				adapter2.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called only from message 1 when pageNo is 1, after getjsonData has assigned entity and
	 * filled mMedalList.
	 */
	protected void setData() {
		// BGUANZHU "0" shows the orange follow button; any other value shows the gray unfollow
		// button. isAttention mirrors this so the next tap in widgetOnClick sends the opposite
		// operation.
		if ("0".equals(entity.BGUANZHU)) {
			isAttention = false;
			tv_add_attention.setText("关注");
			tv_add_attention
					.setTextColor(mContext.getResources().getColor(R.color.tvcolor_orange));
			tv_add_attention.setBackgroundResource(com.prilalor.LemonFood.R.drawable.bg_btn_orange);
		} else {
			isAttention = true;
			tv_add_attention.setText("取消关注");
			tv_add_attention
					.setTextColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
			tv_add_attention.setBackgroundResource(com.prilalor.LemonFood.R.drawable.bg_btn_gray);
		}
		// The viewer's id comes from the account info when present, otherwise from the "uid"
		// preference, and is empty if neither holds it; getData, putData, postData and addPionts
		// resolve it the same way.
		String uid = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		// Hides the follow button on the viewer's own profile.
		if (uid.equals(USERID)) {
			tv_add_attention.setVisibility(View.GONE);
		}
		tv_count.setText("Ta的分享(共" + entity.SHARECOUNT + "篇)");
		// 优先GREETING,其次NAME
		if (!"".equals(entity.GREETING)) {
			tv_nick.setText(entity.GREETING);
		} else {
			if (!"".equals(entity.NAME)) {
				tv_nick.setText(entity.NAME);
			}
		}
		tv_level.setText("Lv." + entity.LEVEL);
		tv_signtrue.setText(entity.SIGNATURE);
		tv_class.setText(entity.POINTSNAME);
		tv_attentioned.setText(entity.BGUANZHUCOUNT);
		tv_medal.setText(entity.MEDALCOUNT);
		tv_attention.setText(entity.GUANZHUCOUNT);
		if (!"".equals(entity.PICTURE)) {
			imageLoader.displayImage(entity.PICTURE, img_head, options,
					animateFirstListener);
		} else {
			img_head.setImageResource(com.prilalor.LemonFood.R.drawable.head);
		}
		if (!"".equals(entity.PICPATH)) {
			imageLoader.displayImage(entity.PICPATH, iv_level, options,
					animateFirstListener);
		}

		if (mMedalList != null && mMedalList.size() > 0) {
			lilyt_medal_more.setVisibility(View.VISIBLE);
			// Each medal cell is a quarter of the screen width minus 2dp. For example, at 1080px
			// wide with 2dp = 6px, (1080 - 6) / 4 = 268 after integer division.
			int height = (Tools.getScreenWidth(mContext) - Tools.dp2px(mContext, 2.0F)) / 4;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
			lilyt_medal_imags.setLayoutParams(params);
			for (int i = 0; i < mMedalList.size(); i++) {
				// Only four medal views exist, so medals past the fourth are not drawn here; the
				// "more" link opens the full list.
				if (i < iv_medals.length) {
					imageLoader.displayImage(mMedalList.get(i), iv_medals[i],
							options, animateFirstListener);
				}
			}
		} else {
			lilyt_medal_more.setVisibility(View.GONE);
		}

		// GROW must be a decimal integer string, since parseInt throws otherwise. It becomes the
		// animation target, and the bar starts at 0 so that message 4 can count up to it.
		if (entity.GROW != null && !"".equals(entity.GROW)) {
			currentProgress = Integer.parseInt(entity.GROW);
			mRoundProgressBar.setProgress(0);
		} else {
			mRoundProgressBar.setProgress(0);
		}

		// Without TOTALGROW the bar maximum is 100, while maxProgress keeps its earlier value (0
		// at first), which makes message 4 step by 1.
		if (entity.TOTALGROW != null && !"".equals(entity.TOTALGROW)) {
			maxProgress = Integer.parseInt(entity.TOTALGROW);
			mRoundProgressBar.setMax(maxProgress);
		} else {
			mRoundProgressBar.setMax(100);
		}
		
		// Starts the growth-ring animation loop handled by message 4.
		mHandler.sendEmptyMessage(4);
	}

	@Override
	public void widgetOnClick(View v) {
		// One Intent is created up front and reused by whichever branch starts an activity.
		Intent intent = new Intent();
		// Returns result code 1 with the "fresh" value so the caller can tell whether follow state
		// changed; onKeyDown does the same for the hardware back key.
		if (v == iv_back) {
			Bundle b = new Bundle();
			b.putString("tag", fresh);
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == lilyt_loading) {
			// Tapping the loading or error overlay retries the first load, but only when
			// Tools.checkConnection reports a connection.
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			}
		} else if (v == img_head) {
			// Captures the avatar as currently drawn through the drawing cache and passes it as
			// JPEG bytes at quality 100, with the URL, to ImageShower; the cache is switched off
			// again after the launch.
			img_head.setDrawingCacheEnabled(true);
			Bitmap bitmap = img_head.getDrawingCache();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			intent.putExtra("bitmap", bitmapByte);
			intent.putExtra("url", entity.PICTURE);
			intent.putExtra("type", "head");
			intent.setClass(mContext, ImageShower.class);
			startActivity(intent);
			img_head.setDrawingCacheEnabled(false);
		} else if (v == tv_add_attention) {
			// A viewer who is not logged in is sent to the login screen and no request is made.
			if (Tools.isLogined()) {
				// Flips isAttention before the request and picks Delete or Insert from the old
				// state. The comefrom value "head_button" makes putData report success through
				// message 3 instead of message 2.
				if (isAttention) {
					isAttention = false;
					OperateType = "Delete";
				} else {
					OperateType = "Insert";
					isAttention = true;
				}
				id = entity.USERID + "";
				tag = "attention";
				comefrom = "head_button";
				putData();
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (v == lilyt_medal_more) {
			intent.putExtra("comefrom", "1");
			intent.putExtra("name", entity.GREETING);
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, HisMedalActivity.class);
			startActivity(intent);
		} else if (v == lilyt_medal) {
			intent.putExtra("comefrom", "1");
			intent.putExtra("name", entity.GREETING);
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, HisMedalActivity.class);
			startActivity(intent);
		} else if (v == lilyt_attention) {
			intent.putExtra("comefrom", "1");
			intent.putExtra("type", "0");// 0:关注列表；1：粉丝列表
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, AttentionActivity.class);
			startActivity(intent);
		} else if (v == lilyt_attentioned) {
			intent.putExtra("comefrom", "1");
			intent.putExtra("type", "1");// 0:关注列表；1：粉丝列表
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, AttentionActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) closes the screen with the result;
		// repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", fresh);
			intent.putExtras(b);
			setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动动画
	 * 
	 * @param type
	 */
	private void startAnima(String type) {
		// Shows one of three overlay states: an animated loading image, an animated no-connection
		// image, or a static no-content image.
		if ("getdata".equals(type)) {
			// 开始动画
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					com.prilalor.LemonFood.R.string.loading_tips));
			iv_loading.setBackgroundResource(com.prilalor.LemonFood.R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					com.prilalor.LemonFood.R.string.loading_no_internet));
			// Stops the current animation before swapping it, which needs an earlier "getdata"
			// call to have set animationDrawable; isFirstLoad makes that call before its first
			// load.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(com.prilalor.LemonFood.R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					com.prilalor.LemonFood.R.string.loading_no_content));
			// The no-content state only changes the background; animationDrawable keeps referring
			// to the previous animation.
			iv_loading.setBackgroundResource(com.prilalor.LemonFood.R.drawable.nodata_no_content);
		}

	}

	/**
	 * Resets paging (page 1, no LASTID) and unlocks isGetData, then shows the loading overlay and
	 * loads.
	 */
	public void isFirstLoad() {
		pageNo = 1;
		LASTID = "";
		isGetData = true;
		isFirst = true;
		if (isFirst) {
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}

	private void load() {
		// isGetData is cleared while a request is in flight and set back by message 0 or 1. This blocks
		// duplicate loads from repeated footer or scroll events.
		if (isGetData) {
			// The footer switches to its loading state before the connection check, even when
			// offline.
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				getData();
			} else {
				// isGetData stays true when offline, so a later retry can still get through.
				startAnima("no_internet");
			}
		}
	}

	@Override
	public void loadHeader() {
		// Resets paging and sets isHeaderRefresh so that getjsonData clears the lists before
		// adding page 1. isGetData is forced true so that a pull goes ahead even if the lock is
		// held.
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

	private void getData() {
		// Runs the network call off the main thread. The request carries the profile owner as
		// <USERID>, the viewer as <USERIDGZ>, the page counter as <P1> and the last post's ID as
		// <ID>.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "GetMenberInfo";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + USERID + "</USERID>");
				content.append("<USERIDGZ>" + uid + "</USERIDGZ>");
				// After a page loads, message 1 sets pageNo to the post count plus one and LASTID
				// to the last post's ID, so both move forward together.
				content.append("<P1>" + pageNo + "</P1>");
				content.append("<ID>" + LASTID + "</ID>");
				// The reply is kept in the result field, which message 1 passes to getjsonData on
				// the main thread. This thread only checks RETURNVALUE before posting message 1 or
				// 0.
				result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							entity = new UserEntity();
							entity = gson.fromJson(object.toString(),
									UserEntity.class);
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				} else {
					// A null or empty reply and a RETURNVALUE other than "0" both end in message
					// 0, which unlocks loading and stops the refresh.
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread from message 1 and fully parses the reply that getData stored.
	 */
	protected void getjsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					Gson gson = new Gson();
					entity = new UserEntity();
					entity = gson.fromJson(object.toString(), UserEntity.class);
					// object.get throws JSONException when the key is absent, which reaches the
					// outer catch and posts message 0. Medal URLs are added to mMedalList as
					// strings.
					String list2 = object.get("MEDALLIST").toString();
					if (list2 != null && !"".equals(list2)) {
						JSONArray jsonArray2 = object.getJSONArray("MEDALLIST");
						for (int i = 0; i < jsonArray2.length(); i++) {
							mMedalList.add(jsonArray2.get(i).toString());
						}
					}
					// An empty ITEMLIST leads to message 6, which hides the overlay and sets the
					// footer to state 3 without touching the lists.
					String list = object.get("ITEMLIST").toString();
					if (list != null && !"".equals(list)) {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						// On a pull refresh the lists are cleared before page 1 is added, so it
						// replaces the old data; the flag is reset so that later pages are added
						// after it.
						if (isHeaderRefresh) {
							isHeaderRefresh = false;
							mCircleList.clear();
							tagInfosList.clear();
							if (mPraiseList != null) {
								mPraiseList.clear();
							}
							if (mCommentsList != null) {
								mCommentsList.clear();
							}
						}
						CircleEntity mCircleEntity = new CircleEntity();
						// For each post, exactly one entry is added to mCircleList, mPraiseList
						// and mCommentsList. When a post's praise or comment array is missing or
						// empty, a map with a null value is added instead, which keeps the indices
						// aligned.
						for (int i = 0; i < jsonArray.length(); i++) {
							mCircleEntity = gson.fromJson(
									jsonArray.get(i).toString(),
									CircleEntity.class);
							mCircleList.add(mCircleEntity);
							// PRAISEPICTURE is read with get, which throws when the key is
							// missing; a non-empty value is then read again as a JSONArray of
							// PraiseEntity.
							if (((JSONObject) jsonArray.get(i))
									.get("PRAISEPICTURE") != null
									&& !"".equals(((JSONObject) jsonArray
											.get(i)).get("PRAISEPICTURE")
											.toString())) {
								JSONArray jsonArray2 = ((JSONObject) jsonArray
										.get(i)).getJSONArray("PRAISEPICTURE");
								if (jsonArray2.length() > 0) {
									List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
									if (praiseList != null) {
										praiseList.clear();
									}
									for (int j = 0; j < jsonArray2.length(); j++) {
										PraiseEntity mPraiseEntity = new PraiseEntity();
										mPraiseEntity = gson.fromJson(
												jsonArray2.get(j).toString(),
												PraiseEntity.class);
										praiseList.add(mPraiseEntity);
									}
									Map<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
									map.put("praise", praiseList);
									mPraiseList.add((HashMap<String, List<PraiseEntity>>) map);
								} else {
									Map<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
									map.put("praise", null);
									mPraiseList.add((HashMap<String, List<PraiseEntity>>) map);
								}
							} else {
								Map<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
								map.put("praise", null);
								mPraiseList.add((HashMap<String, List<PraiseEntity>>) map);
							}
							if (((JSONObject) jsonArray.get(i)).get("COMMENTS") != null
									&& !"".equals(((JSONObject) jsonArray
											.get(i)).get("COMMENTS").toString())) {
								JSONArray jsonArray2 = ((JSONObject) jsonArray
										.get(i)).getJSONArray("COMMENTS");
								if (jsonArray2.length() > 0) {
									List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
									if (commentsList != null) {
										commentsList.clear();
									}
									for (int j = 0; j < jsonArray2.length(); j++) {
										CommentsEntity mPraiseEntity = new CommentsEntity();
										mPraiseEntity = gson.fromJson(
												jsonArray2.get(j).toString(),
												CommentsEntity.class);
										commentsList.add(mPraiseEntity);
									}
									Map<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
									map.put("comments", commentsList);
									mCommentsList.add((HashMap<String, List<CommentsEntity>>) map);
								} else {
									Map<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
									map.put("comments", null);
									mCommentsList.add((HashMap<String, List<CommentsEntity>>) map);
								}
							} else {
								Map<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
								map.put("comments", null);
								mCommentsList.add((HashMap<String, List<CommentsEntity>>) map);
							}
						}

						// 获取标签数据
						// 设置数据到小标签解释
						if (tagInfosList != null) {
							tagInfosList.clear();
						}
						for (int i = 0; i < mCircleList.size(); i++) {
							if (mCircleList.get(i).KEYLABEL != null
									&& !"".equals(mCircleList.get(i).KEYLABEL)) {
								String KEYWORDS = "";
								// If KEYLABEL cannot be decrypted, a null entry is added and the
								// loop continues, so later posts stay aligned.
								try {
									KEYWORDS = MD5Util
											.decryptAES(mCircleList.get(i).KEYLABEL);
								} catch (Exception e) {
									e.printStackTrace();
									Map<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
									map.put("tagInfos", null);
									tagInfosList.add((HashMap<String, List<TagInfoModel>>) map);
									continue;
								}
								if (KEYWORDS != null && !"".equals(KEYWORDS)) {
									// Malformed decrypted text makes this constructor throw
									// JSONException, which leaves the loop for the outer catch and
									// message 0 after the posts have already been added.
									JSONArray jsonArray2 = new JSONArray(
											KEYWORDS);
									if (jsonArray2.length() > 0) {
										List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
										for (int j = 0; j < jsonArray2
												.length(); j++) {
											TagInfoEntity mTagInfoEntity = new TagInfoEntity();
											mTagInfoEntity = gson.fromJson(
													jsonArray2.get(j)
															.toString(),
													TagInfoEntity.class);

											TagInfoModel infoModel = new TagInfoModel();
											infoModel.tag_name = mTagInfoEntity.KeyTitle;
											infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
											infoModel.tag_type = mTagInfoEntity.KeyLabelType;
											// KeyPhotoSize is split into 2 floats (width, height)
											// and KeyRect into 4 (x, y, w, h). x and y are
											// truncated to int, so 12.7 becomes 12.
											float[] pic = CircleChildFragment.stringToArray(
													mTagInfoEntity.KeyPhotoSize,
													2);
											infoModel.pic_w = pic[0];
											infoModel.pic_h = pic[1];
											float[] rect = CircleChildFragment.stringToArray(
													mTagInfoEntity.KeyRect, 4);
											infoModel.x = (int) rect[0];
											infoModel.y = (int) rect[1];
											infoModel.w = rect[2];
											infoModel.h = rect[3];
											tagInfos.add(infoModel);
										}
										Map<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
										map.put("tagInfos", tagInfos);
										tagInfosList.add((HashMap<String, List<TagInfoModel>>) map);
									} else {
										Map<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
										map.put("tagInfos", null);
										tagInfosList.add((HashMap<String, List<TagInfoModel>>) map);
									}
								} else {
									Map<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
									map.put("tagInfos", null);
									tagInfosList.add((HashMap<String, List<TagInfoModel>>) map);
								}

							} else {
								Map<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
								map.put("tagInfos", null);
								tagInfosList.add((HashMap<String, List<TagInfoModel>>) map);
							}
						}

					} else {
						mHandler.sendEmptyMessage(6);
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

	/**
	 * Created when the activity is built, so its messages run on the main thread. Codes: 0
	 * failure, 1 page loaded, 2 list action done, 3 header follow done, 4 ring tick, 5 adapter
	 * action, 6 no items, 7 post deleted, 10 toast only.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Unlocks loading and ends the pull animation. An empty first page shows the
				// no-content overlay; otherwise the footer goes to state 3.
				isGetData = true;
				list.onRefreshComplete();
				if (pageNo == 1 && mCircleList.size() == 0) {// 返回值异常
					startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				// The full parse runs here, so the lists are only changed on the main thread.
				getjsonData(result);
				if (pageNo == 1) {
					setData();
				}

				// While isMore is true, ShareAdapter is created for the first page if none exists
				// yet and is otherwise notified.
				if (isMore) {
					if (pageNo == 1 && adapter2 == null) {
						adapter2 = new ShareAdapter(mContext, mCircleList,
								mHandler);
						list.setAdapter(adapter2);
					} else {
						adapter2.notifyDataSetChanged();
					}
				} else {
					if (pageNo == 1 && adapter != null) {
						adapter = new CircleAdapter(mContext, "1", mCircleList,
								tagInfosList, mCommentsList, mPraiseList,
								mHandler);
						list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				if (mCircleList.size() > 0) {
					// The last loaded post's ID becomes LASTID for the next request.
					LASTID = mCircleList.get(mCircleList.size() - 1).ID;
				}
				// Tracks the post count plus one. For example, 15 posts give 16, which is under
				// 20, so the footer is hidden; 25 posts give 26 and the footer stays. Since pageNo
				// is then no longer 1, setData runs only once per reload.
				pageNo = mCircleList.size() + 1;
				if (pageNo < 20) {// 没有更多内容了
					// 隐藏下拉加载
					mFooterView.hide();
				}
				break;
			case 2:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();

				// mCircleEntity points at the same object as the list element, so the edits below
				// change the post directly; the remove and add at the end put it back at the same
				// index.
				mCircleEntity = new CircleEntity();
				mCircleEntity = mCircleList.get(position);

				if ("praise".equals(tag)) {
					int count = 0;
					// An empty PRAISE counts as 0. An empty FRAISEID means the post was not yet
					// praised before this action, so the count goes up by one and FRAISEID becomes
					// "1".
					if (!"".equals(mCircleList.get(position).PRAISE)) {
						count = Integer.parseInt(mCircleList.get(position).PRAISE);
					}
					if ("".equals(mCircleList.get(position).FRAISEID)) {// 已点赞
						mCircleEntity.FRAISEID = "1";
						count += 1;
						mCircleEntity.PRAISE = count + "";

						// 增加数据
						PraiseEntity mPraiseEntity = new PraiseEntity();
						// The new praise entry gets the viewer's picture and id only when the
						// account has a non-empty picture; otherwise an empty entry is added.
						if (GlobalInfo.getInstance().mAccountInfo != null
								&& GlobalInfo.getInstance().mAccountInfo.userEntity != null
								&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
							mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
							mPraiseEntity.USERID = GlobalInfo
									.getInstance().mAccountInfo.userEntity.USERID
									+ "";
						}
						// Puts the entry first in this post's praise list when one exists;
						// otherwise builds a one-item list and stores it in the post's map.
						if (mPraiseList != null
								&& mPraiseList.size() > 0
								&& mPraiseList.get(position).get("praise") != null) {
							mPraiseList.get(position).get("praise").add(0,mPraiseEntity);
						} else {
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							Map<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							if (mPraiseList.get(position).get("praise") != null) {
								mPraiseList.get(position).get("praise").addAll(praiseList);
							} else {
								mPraiseList.get(position).putAll(map);
							}
						}

					} else {// 已经点过赞
						// Unpraising lowers the count only while it is above 0, so it never goes
						// negative.
						mCircleEntity.FRAISEID = "";
						if (count > 0) {
							count -= 1;
							mCircleEntity.PRAISE = count + "";

							// 删除数据
							String uid = "";
							if (GlobalInfo.getInstance().mAccountInfo != null) {
								uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
							} else {
								uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
							}
							Boolean isShowHead = false;
							int n = 0;
							// Finds the last praise entry whose USERID matches the viewer, since n
							// is overwritten on each match, and removes it. If no entry matches,
							// the first entry is removed instead.
							for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size(); i++) {
								if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
									isShowHead = true;
									n = i;
								}
							}
							if (isShowHead) {
								if (mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.get(position).get("praise") != null) {
									if (n < mPraiseList.get(position).get("praise").size()) {
										mPraiseList.get(position).get("praise").remove(n);
									}
								}
							} else {
								if (mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.get(position).get("praise") != null && mPraiseList.get(position).get("praise").size() > 0) {
									mPraiseList.get(position).get("praise").remove(0);
								}
							}
						}

					}
				} else if ("dislike".equals(tag)) {
					// OPPOSESTATUS "0" becomes "1" and adds one; any other value returns it to "0"
					// and subtracts one, never going below zero.
					int count = 0;
					if (!"".equals(mCircleList.get(position).OPPOSE)) {
						count = Integer.parseInt(mCircleList.get(position).OPPOSE);
					}
					if ("0".equals(mCircleList.get(position).OPPOSESTATUS)) {
						mCircleEntity.OPPOSESTATUS = "1";
						count += 1;
						mCircleEntity.OPPOSE = count + "";
					} else {
						mCircleEntity.OPPOSESTATUS = "0";
						if (count > 0) {
							count -= 1;
							mCircleEntity.OPPOSE = count + "";
						}
					}
				} else if ("collection".equals(tag)) {// 收藏
					// FAVORITEID follows isCollection, which moreDialogOnClick flips before
					// sending the request.
					if (isCollection) {
						mCircleEntity.FAVORITEID = "1";
					} else {
						mCircleEntity.FAVORITEID = "0";
					}
				} else if ("attention".equals(tag)) {// 关注
					// Marks the post as followed, sets the return tag, and raises the viewer's
					// stored follow count by one; for example, "12" becomes "13".
					mCircleEntity.GUANZHU = "1";

					fresh = "fresh";
					if (GlobalInfo.getInstance().mAccountInfo.userEntity != null
							&& GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT != null
							&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT)) {
						int count = Integer.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT);
						count++;
						GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT = count + "";
					}

				}
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				if ("attention".equals(tag)) {
					// 同一用户的其它条目也标为已关注
					for (int i = 0; i < mCircleList.size(); i++) {
						if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
							mCircleEntity = new CircleEntity();
							mCircleEntity = mCircleList.get(i);
							mCircleEntity.GUANZHU = "1";
							mCircleList.set(i, mCircleEntity);
						}
					}
				}
				if (isMore) {
					adapter2.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:// 头部关注按钮的操作结果
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				// The header button follows OperateType: Insert shows the gray unfollow state and
				// adds one to the viewer's follow count, while Delete restores the orange follow
				// state and subtracts one.
				if ("Insert".equals(OperateType)) {// 关注
					tv_add_attention.setText("取消关注");
					tv_add_attention
							.setTextColor(mContext.getResources().getColor(R.color.tvcolor_light_gray));
					tv_add_attention.setBackgroundResource(com.prilalor.LemonFood.R.drawable.bg_btn_gray);
					isAttention = true;
					fresh = "fresh";
					if (GlobalInfo.getInstance().mAccountInfo.userEntity != null
							&& GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT != null
							&& !"".equals(GlobalInfo
									.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT)) {
						int count = Integer.parseInt(GlobalInfo
								.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT);
						count++;
						GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT = count + "";
					}
				} else {
					tv_add_attention.setText("关注");
					tv_add_attention.setTextColor(mContext
							.getResources().getColor(R.color.tvcolor_orange));
					tv_add_attention.setBackgroundResource(com.prilalor.LemonFood.R.drawable.bg_btn_orange);
					isAttention = false;
					fresh = "remove";
					if (GlobalInfo.getInstance().mAccountInfo.userEntity != null
							&& GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT != null
							&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT)) {
						int count = Integer.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT);
						count--;
						GlobalInfo.getInstance().mAccountInfo.userEntity.GUANZHUCOUNT = count + "";
					}
				}
				// Sets GUANZHU on every loaded post to match isAttention ("1" or empty).
				for (int i = 0; i < mCircleList.size(); i++) {
					mCircleEntity = new CircleEntity();
					mCircleEntity = mCircleList.get(i);
					if (isAttention) {
						mCircleEntity.GUANZHU = "1";
					} else {
						mCircleEntity.GUANZHU = "";
					}
					mCircleList.remove(i);
					mCircleList.add(i, mCircleEntity);
				}
				if (isMore) {
					adapter2.notifyDataSetChanged();
				} else {
					// Builds the CircleAdapter if none has been attached yet.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CircleAdapter(mContext, "1", mCircleList,
								tagInfosList, mCommentsList, mPraiseList,
								mHandler);
						list.setAdapter(adapter);
					}
				}
				break;
			case 4:
				// The step size depends on both the bar maximum and the distance left. For
				// example, with a maximum of 5000 and a target of 2345, the bar rises by 100 to
				// 2300 in 23 ticks, by 10 to 2340 in 4 ticks, then by 1 five times.
				int roundProgress = mRoundProgressBar.getProgress();
				if (maxProgress >= 10000) {
					if ((roundProgress + 1000) <= currentProgress) {
						roundProgress += 1000;
					} else if ((roundProgress + 100) <= currentProgress) {
						roundProgress += 100;
					} else if ((roundProgress + 10) <= currentProgress) {
						roundProgress += 10;
					} else {
						roundProgress += 1;
					}
				} else if (maxProgress >= 1000) {
					if ((roundProgress + 100) <= currentProgress) {
						roundProgress += 100;
					} else if ((roundProgress + 10) <= currentProgress) {
						roundProgress += 10;
					} else {
						roundProgress += 1;
					}
				} else if (maxProgress >= 100) {
					if ((roundProgress + 10) <= currentProgress) {
						roundProgress += 10;
					} else {
						roundProgress += 1;
					}
				} else {
					roundProgress += 1;
				}
				mRoundProgressBar.setProgress(roundProgress);
				// The next tick is queued first and cancelled below once the bar is done.
				mHandler.sendEmptyMessageDelayed(4, 10);
				// The animation stops when the bar reaches or passes the target value parsed from
				// GROW in setData, or its end.
				if (roundProgress >= currentProgress || roundProgress >= mRoundProgressBar.getMax()) {
					mHandler.removeMessages(4);
				}
				break;
			case 5:
				// Adapters send the post index in arg1 and "tag" and "type" in the bundle. These
				// go into shared fields that putData's thread and message 2 read later.
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				OperateType = msg.getData().getString("type");
				if ("praise".equals(tag)) {
					// isPraise is true when the post was not yet praised; putData uses it only to
					// choose the toast text.
					if ("".equals(mCircleList.get(position).FRAISEID)) {
						isPraise = true;
					} else {
						isPraise = false;
					}
					id = mCircleList.get(msg.arg1).ID;
					putData();
				} else if ("dislike".equals(tag)) {
					if ("1".equals(mCircleList.get(position).OPPOSESTATUS)) {
						isLike = true;
					} else {
						isLike = false;
					}
					id = mCircleList.get(msg.arg1).ID;
					putData();
				} else if ("attention".equals(tag)) {
					// A follow from the list sends the post author's USERID; comefrom "list" makes
					// success come back as message 2.
					id = mCircleList.get(msg.arg1).USERID;
					comefrom = "list";
					putData();
				} else if ("reply".equals(tag)) {
					intent(position);
				} else if ("share".equals(tag)) {
					id = mCircleList.get(msg.arg1).ID;
					content = mCircleList.get(msg.arg1).CONTENT;
					imageurl = mCircleList.get(msg.arg1).PHOTOPATH;

					String USERID = mCircleList.get(msg.arg1).USERID;
					String type = "circle";
					if (Tools.isLogined()
							&& GlobalInfo.getInstance().mAccountInfo != null) {
						String uid = GlobalInfo.getInstance().mAccountInfo.USERID
								+ "";
						if (uid.equals(USERID)) {
							type = "circle_mine";
						} else {
							// 是否收藏
							if (mCircleList.get(position).FAVORITEID != null
									&& "1".equals(mCircleList.get(position).FAVORITEID)) {
								isCollection = true;
							} else {
								isCollection = false;
							}
							if (!isCollection) {
								type = "circle_collect";
							} else {
								type = "circle_uncollect";
							}
						}
					}

					moreDialog = new MoreDialog(mContext, moreDialogOnClick,
							type);
					moreDialog.show();
				} else if ("convertView".equals(tag)) {
					intent(position);
				}
				break;
			case 6:
				// No items were returned: hides the overlay, ends the pull animation and sets the
				// footer to state 3.
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				mFooterView.setState(3);
				break;
			case 7:
				// Runs after a successful delete and removes the post at position, the one the
				// dialog was opened for, from the parallel lists.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				if (mCircleList.size() >= position) {
					mCircleList.remove(position);
				}
				if (tagInfosList.size() >= position) {
					tagInfosList.remove(position);
				}
				if (mCommentsList.size() > 0 && mCommentsList.size() >= position) {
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
			case 10:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				break;
			}
		}
	};
	/**
	 * Written by getData's worker thread and read by message 1 on the main thread.
	 */
	String result = "";
	String RETURNMESSAGE = "";
	String USERID = "";
	String tag = "";
	String id = "";
	/**
	 * Starts true, so the first page uses ShareAdapter.
	 */
	Boolean isMore = true;
	Boolean isAttention = true;
	/**
	 * 点赞 ：OperateType。取值：Insert 添加；Delete删除
	 * 取消关注/关注：OperateType。取值：Insert 关注；Delete取消关注
	 */
	String OperateType = "";// 点赞 取消点赞；添加到不喜欢 取消不喜欢
	String TYPE = "";
	String comefrom = "";
	/**
	 * Index of the post last acted on; message 5 sets it, and onActivityResult, saveImage, the
	 * report branch and message 7 read it.
	 */
	int position = 0;
	private int pageNo = 1;
	ImageView img_showview;
	TextView tv_add_attention;
	private XListViewFooter mFooterView;
	private boolean isFirst = true;// 第一次请求数据

	TextView tv_loadingtips;// loading的文字
	ImageView iv_loading;// loading的背景gif
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;

	public CircleEntity mCircleEntity;
	private List<CircleEntity> mCircleList;
	private List<String> mMedalList;
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	private boolean isHeaderRefresh = false;// 是否为 下拉刷新
	String LASTID = "";

	private boolean isPraise = false;// true:点赞；false:取消点赞
	private boolean isLike = false;// true:取消吐槽；false:添加吐槽
	private boolean isCollection = false;// true:收藏；false:取消收藏
	private boolean isGetData = true;

	TipsDialog tipsDialog;// 删除
	/**
	 * Sends the action chosen by tag on a worker thread: praise and collection with CATEGORY 0,
	 * dislike with OperateType forced to Insert, and follow with the target user as <USERIDGZ>.
	 */
	private void putData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				if ("praise".equals(tag)) {
					type = "InsertRaidersPraise";
					content.append("<ID>" + 0 + "</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				} else if ("dislike".equals(tag)) {
					OperateType = "Insert";
					type = "InsertRaidersOppose";
					content.append("<ID>" + 0 + "</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
				} else if ("attention".equals(tag)) {
					type = "InsertGuanzhu";
					content.append("<ID>" + 0 + "</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<USERIDGZ>" + id + "</USERIDGZ>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
				} else if ("collection".equals(tag)) {
					type = "InsertFavorite";
					content.append("<ID>" + 0 + "</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType
							+ "</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				}
				// This local result hides the field, so an action reply never replaces the page
				// data that message 1 reads.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
							// On RETURNVALUE "0" the toast text is picked by tag. A follow from
							// the header button reports through message 3; every other action
							// reports through message 2.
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
										RETURNMESSAGE = "已添加吐槽";
									}
									mHandler.sendEmptyMessage(2);
								} else if ("collection".equals(tag)) {
									if (isCollection) {
										RETURNMESSAGE = "已收藏！";
									} else {
										RETURNMESSAGE = "已取消收藏！";
									}
									mHandler.sendEmptyMessage(2);
								} else if ("attention".equals(tag)) {
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE = "已关注";
									} else {
										RETURNMESSAGE = "已取消关注";
									}
									if ("head_button".equals(comefrom)) {
										mHandler.sendEmptyMessage(3);
									} else {
										mHandler.sendEmptyMessage(2);
									}
								}
							} else {
								// A RETURNVALUE other than "0" posts message 0, which resets the
								// loading state.
								RETURNMESSAGE = "操作失败";
								mHandler.sendEmptyMessage(0);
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
	 * The chosen item name is saved in SHARE_CATEGORY so that addPionts can map it after a share
	 * completes.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			SHARE_CATEGORY = result;
			if ("save_image".equals(result)) {// 保存图片
				saveImage(position);
			} else if ("report".equals(result)) {// 投诉
				Intent intent = new Intent();
				intent.putExtra("comefrom", "circle");
				intent.putExtra("id", mCircleList.get(position).ID);
				intent.putExtra("name", mCircleList.get(position).NAME);
				intent.setClass(mContext, Complaints.class);
				startActivity(intent);
			} else if ("delet".equals(result)) {
				// 删除圈子
				tipsDialog = new TipsDialog(mContext, mDialogOnClick,
						"del_circle");
				// Deletion waits for confirmation in TipsDialog; mDialogOnClick then calls
				// postData.
				tipsDialog.show();
			} else if ("collect".equals(result)) {
				// Flips isCollection and sends a collection request; isCollection then chooses the
				// toast text and the FAVORITEID that message 2 writes.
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
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				// Any other choice is a share target. The link query "ID=...&USERID=..." is
				// AES-encrypted and "+" is escaped as %2B so that it survives as a URL parameter;
				// if encryption throws, weburl keeps its earlier value.
				String url = "ID=" + id + "&USERID=" + uid;
				try {
					url = MD5Util.encryptAES(url).replace("+", "%2B");
					weburl = GlobalInfo.getDomain() + "App/Details.aspx?t="
							+ url;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 分享
				new Share(mContext, paListener, "circle", result, title,
						content, imageurl, weburl);
			}
		}

	};
	String title = null;
	String content = null;
	String imageurl = null;
	String weburl = null;

	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("del_circle".equals(result)) {
				postData();
			}
		}
	};
	String SHARE_CATEGORY = "";

	/**
	 * Posts the delete over Volley with the id of the post picked in message 5; the reply comes
	 * back to onResponse or onErrorResponse on this activity.
	 */
	private void postData() {// 删除分享提交服务器
		String uid = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString(
					"uid", "");
		}
		String url2 = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		params.put("ID", id);
		params.put("USERID", uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);
		VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url2,
				params, this, this);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero parse result logs and toasts the parser's message. Otherwise RETURNVALUE
			// "0" leads to message 7, which removes the post, and any other value leads to message
			// 0.
			if (baseParser.parse(response) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE = "已删除";
					mHandler.sendEmptyMessage(7);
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

	/**
	 * Only a completed share calls addPionts; errors and cancels do nothing.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			addPionts();
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}

	/**
	 * Turns the four share-target names into category codes 2 to 5; any other value passes through
	 * unchanged. It then sends an InsertFavorite request with that CATEGORY for the current post
	 * id on a worker thread, and nothing acts on the reply beyond parsing it.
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
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				String type = "InsertFavorite";
				OperateType = "Insert";
				content.append("<ID>" + 0 + "</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PID>" + id + "</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>" + OperateType + "</OperateType>");
				content.append("<CATEGORY>" + SHARE_CATEGORY + "</CATEGORY>");

				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE")
									.toString();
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
