/*
 * Shows one tab of a community feed: a pull-to-refresh list of posts loaded page by page from a
 * web-service call, with per-post praise, dislike, follow, favourite, share, report and delete
 * actions. On tab 0 it adds a banner header and a timed pull-down lucky-bag game, and on tab 1 a
 * recommended-user header. Network and file work runs on new threads, which report back only by
 * sending numbered messages to mHandler; mHandler runs on the main thread and is where the lists
 * and views change. Post data lives in four parallel lists (mCircleList, mPraiseList,
 * mCommentsList, tagInfosList) whose indexes must stay aligned, so every insert, remove or move is
 * repeated across them. On tab 0 the first page of each response is encrypted and cached to a
 * file, and that cache is shown before the live refresh.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.RecommendUserAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.Complaints;
import com.lemon.sz.circle.RankingActivity;
import com.lemon.sz.circle.TalentActivity;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.TagInfoEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.usercenter.PersonalInfoActivity;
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
import com.lemon.sz.view.LuckyBagDialog;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyListView;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Volley listeners for the delete request sent by postData, and ILoadMoreInterface
 * so that this fragment can be passed to PullToRefreshUtil as the object that loads pages.
 */
public class CircleChildFragment extends BaseFragment implements Response.Listener<JSONObject>,Response.ErrorListener,ILoadMoreInterface{
	private View view;
	TextView tv_name,tv_class,tv_attention,tv_loadingtips;
	RoundImageView head;
	CircleAdapter adapter;
	PullToRefreshListView list;
	LinearLayout lilyt_loading,lilyt_head_blank,lilyt_ranking,lilyt_talent,lilyt_luckybag,lilyt_luckybag_timer;
	ImageView iv_loading,iv_luckybag,iv_luckybag_text,iv_luckybag_pulldown;
	private AnimationDrawable animationDrawable;
	private MyViewPager mViewPager;
	View circle_head;
	private View recommend_user;
	ILoadingLayout startLayout;
	/**
	 * isPraise, isLike and isCollection record a post's state around a tap and pick the toast text
	 * in putData. isAddHeaderView records whether the banner header is already in the list, so it
	 * is never added twice.
	 */
	private boolean isPraise,isLike,isCollection=false,isAddHeaderView = false,isShowBanner = false;
	private List<BannerItem> mBannerList;
	MyListView userlist;
	public CircleEntity mCircleEntity;
	public List<CircleEntity> mCircleList;
	public List<AttentionEntity> mUserList;
	/**
	 * Each of these three lists holds one map per post, at the same index as mCircleList. The
	 * map's single key ("tagInfos", "praise" or "comments") may map to null when the post has
	 * none.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	List<PraiseEntity> praiseList;
	List<CommentsEntity> commentsList;
	RecommendUserAdapter recommenduseradapter;
	ILoadMoreInterface iLoadMoreInterface;
	/**
	 * status and the five upper-case reward fields are filled by sendData and handed to
	 * LuckyBagDialog by message 11. LASTID is the ID of the last loaded post and is sent as the
	 * paging cursor; an empty value asks for the first page.
	 */
	String status,ORDERID,CONTENT ,CATEGORY,SHOPNAME,POINTS="",RETURNVALUE="",LASTID="";
	/**
	 * pageid picks the tab: 0 gets banner and lucky bag, 1 gets recommended users. pageNo is sent
	 * as P1 and is reset to 1 for a refresh. pulldown_count counts pulls in the game, from 0 up to
	 * 6.
	 */
	private int pageid,pageNo = 1,pulldown_count = 0;
	/**
	 * isGetData is true when no feed request is running: load clears it and messages 0 and 1 set
	 * it again. isHeaderRefresh makes getjsonData clear the lists before adding a page.
	 * isLuckybagStar is true while the game runs, isFinishPullDown marks a game won by six pulls,
	 * and isShowLuckybag follows the server's BAGCOUNT.
	 */
	private boolean isFirst = true,isHeaderRefresh,isGetData = true,isPullDown=true,isFinishPullDown = false,isShowLuckybag = false,isLuckybagStar = false;
	MoreDialog moreDialog;
	//分享出去的title
	String title = null;
	//分享出去的content
	String content = null;
	//分享出去的imageurl
	String imageurl = null;
	//分享出去的weburl
	String weburl = null;
	
	TipsDialog tipsDialog;
	String SHARE_CATEGORY = "";
	private TimeCount timer;
	TextView tv_luckybag_tips,tv_timer;
	/**
	 * Game length in milliseconds, 20 seconds, counted down by TimeCount in 50 ms ticks.
	 */
	long times = 20*1000;
	private XListViewFooter mFooterView;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	
	/**
	 * Runs before onCreateView, so the tab index, the empty lists, the receiver and the image
	 * options are all ready when the view is built. The lists are created once here, and the
	 * adapter later keeps references to them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		pageid = getArguments().getInt("pageid");
		category_id = mBundle.getInt("category_id");
		pageNo = 1;
		mCircleList = new ArrayList<CircleEntity>();
		mBannerList = new ArrayList<BannerItem>();
		mUserList = new ArrayList<AttentionEntity>();
		tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
		mPraiseList = new ArrayList<HashMap<String,List<PraiseEntity>>>();
		mCommentsList = new ArrayList<HashMap<String,List<CommentsEntity>>>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
		// Registered here and unregistered in onDestroy, so both happen once per attach.
		registerBoradcastReceiver();
		iLoadMoreInterface = this;
		//////ImageLoader//////////////
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The loading, empty-URI and failure placeholders all use the default head drawable, and
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head)
				 .showImageOnFail(R.drawable.head).cacheInMemory(true)       
				 .cacheOnDisc(true).considerExifParams(true).build();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field. A later onCreateView on the same instance skips
		// all setup and only reloads data.
		if (view == null){
			view = inflater.inflate(R.layout.circlechild, container,false);
			lilyt_loading = (LinearLayout)view.findViewById(R.id.loading_page_lilyt);
	        lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView)view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView)view.findViewById(R.id.loading_page_tv);
			iv_luckybag = (ImageView)view.findViewById(R.id.circlechild_luckybag_img);
			iv_luckybag_text = (ImageView)view.findViewById(R.id.luckybag_view_img_text);
			iv_luckybag_pulldown = (ImageView)view.findViewById(R.id.luckybag_view_img_pulldown);
			iv_luckybag.setOnClickListener(this);
			lilyt_luckybag = (LinearLayout)view.findViewById(R.id.luckybag_lilyt);
			lilyt_luckybag.setVisibility(View.GONE);
			tv_luckybag_tips = (TextView)view.findViewById(R.id.luckybag_view_tips);
			tv_timer = (TextView)view.findViewById(R.id.luckybag_view_time);
			lilyt_luckybag_timer = (LinearLayout)view.findViewById(R.id.luckybag_view_time_lilyt);
			list = (PullToRefreshListView)view.findViewById(R.id.circlechild_list);
			list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
			// Tab 0 gets the banner, ranking and talent header, including the blank area that the
			// game reveals. Tab 1 gets the recommended-user header. Both are added before any
			// adapter is set in message 1 or 8.
			if (pageid == 0){
				//为ListView添加头部
				circle_head = inflater.inflate(R.layout.circle_headview, null,false);
				// The false argument makes the header not selectable as a list item, so taps on it
				// never reach item click handling.
				list.getRefreshableView().addHeaderView(circle_head, null, false);
				
				lilyt_head_blank = (LinearLayout)circle_head.findViewById(R.id.circledetatils_headview_blank);
				mViewPager = (MyViewPager)circle_head.findViewById(R.id.circledetatils_headview_viewpager);
				lilyt_talent = (LinearLayout)circle_head.findViewById(R.id.circledetatils_headview_talent);
				lilyt_ranking = (LinearLayout)circle_head.findViewById(R.id.circledetatils_headview_ranking);
				
				lilyt_talent.setOnClickListener(this);
				lilyt_ranking.setOnClickListener(this);
				// Set here so that messages 1 and 8 only toggle the pager's visibility instead of
				// adding the header again.
				isAddHeaderView = true;
				mViewPager.setVisibility(View.VISIBLE);
			}else if (pageid == 1){
				recommend_user = inflater.inflate(R.layout.recommend_user, null,false);
				list.getRefreshableView().addHeaderView(recommend_user, null, false);
				userlist = (MyListView)recommend_user.findViewById(R.id.recommend_user_list);
			}

			// The footer starts in state 2, the same state load sets before every request. Message
			// 0 switches it to state 3 when a later page fails.
			mFooterView = new XListViewFooter(mContext);
			mFooterView.setState(2);
			list.getRefreshableView().addFooterView(mFooterView, null, false);
			
			//初始化
			PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START,this);
			//设置刷新监听
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A refresh that is in progress comes from a pull at the top and reloads page
					// 1. Any other refresh callback loads the next page.
					if (refreshView.isRefreshing()) {
						loadHeader();
					} else {
						loadFooter();
					}
				}
			});
			// Reaching the last row asks for the next page. load ignores the call while a request
			// is still running.
			list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					loadFooter();
				}
			});
			// Replaces the scroll listener set just above. It tracks the first visible row, tells
			// the adapter whether the list is moving, and counts pulls during the game.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
			
					if (view.getId() == list.getRefreshableView().getId()) {
						currentFirstVisibleItem = list.getRefreshableView().getFirstVisiblePosition();
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
							
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
					// Idle passes false to adapter.setScrollState, while touch scrolling and
					// flinging pass true. The adapter is null until the first page or the cached
					// page has been shown.
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滚动
						// Before the first rows there is no adapter yet.
						if (adapter != null) {
							adapter.setScrollState(false);
						}
						isPullDown = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指触摸滚动
						// Starting a finger scroll ends any refresh indicator that is still
						// showing.
						list.onRefreshComplete();
						if (adapter != null) {
							adapter.setScrollState(true);
						}
						// While the game runs, each new finger scroll counts as one pull, in the
						// same way as a downward drag in the touch listener. Pulls 1 to 5 swap the
						// prompt image. The sixth pull stops the timer, hides it, sets
						// isFinishPullDown and sends message 9, which then requests the reward.
						if (isLuckybagStar){
							isPullDown = true;
							if (isPullDown){
								isPullDown = false;
								if (pulldown_count < 6){
									pulldown_count++;
									if (pulldown_count == 6){
										if(timer != null){
											timer.cancel();
										}
										tv_timer.setText("00:00:00");
										lilyt_luckybag_timer.setVisibility(View.INVISIBLE);
										isFinishPullDown = true;
										//滑动完成
										mHandler.sendEmptyMessage(9);
									}else{
										changeImage(pulldown_count);
									}
								}else{
									isPullDown = false;
								}
							}else{
								isPullDown = false;
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滚动
						if (adapter != null) {
							adapter.setScrollState(true);
						}
						break;
					}
				
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			
			//设置touch事件监听器
			list.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// During the game every touch strips the refresh header of its labels,
					// typeface and drawable, so pulling down shows no refresh indicator.
					if (isLuckybagStar){
						startLayout = list.getLoadingLayoutProxy();
						startLayout.setPullLabel("");
						startLayout.setReleaseLabel("");
						startLayout.setRefreshingLabel("");
						startLayout.setLastUpdatedLabel("");
						startLayout.setTextTypeface(null);
						startLayout.setLoadingDrawable(null);
					}
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						iLastY = ev.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Only the last move before the finger lifts decides whether it was a
						// pull. For example, y going from 200 to 215 gives dY 15 and counts as a
						// pull, while 200 to 205 does not.
						float dY = ev.getY() - iLastY;
						iLastY = ev.getY();
						if (dY > 10){
							isPullDown = true;
						}else{
							isPullDown = false;
						}
						break;
					// Lifting the finger after a downward move counts one pull, following the same
					// 1-to-6 rule as a finger scroll.
					case MotionEvent.ACTION_UP:
						if (isLuckybagStar){
							if (isPullDown){
								isPullDown = false;
								if (pulldown_count < 6){
									pulldown_count++;
									if (pulldown_count == 6){
										if(timer != null){
											timer.cancel();
										}
										tv_timer.setText("抢红包倒计时:  00 : 00 : 00");
										lilyt_luckybag_timer.setVisibility(View.INVISIBLE);
										isFinishPullDown = true;
										//滑动完成
										mHandler.sendEmptyMessage(9);
									}else{
										changeImage(pulldown_count);
									}
								}else{
									isPullDown = false;
								}
							}else{
								isPullDown = false;
							}
						}
						break;
					}
					// Returning false lets the list still handle the touch, so scrolling and
					// pull-to-refresh keep working.
					return false;
				}
			});
		}
		// Tab 0 first shows the cached page through message 7. The other tabs go straight to
		// isFirstLoad.
		if (pageid == 0){
			mHandler.sendEmptyMessage(7);
		}else{
			isFirstLoad();
		}
		// 缓存的view需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，否则会发生view已经有parent的错误。
		ViewGroup vGroup = (ViewGroup) view.getParent();
		 if(vGroup != null)
			 vGroup.removeAllViews();
		return view;
	}
	
	/**
	 * Shows the prompt image for pull count 1 to 5 and replays the pop_enter animation. Callers
	 * never pass 6, because the sixth pull ends the game instead. Any count outside 1 to 6 keeps
	 * the current image but still animates it.
	 */
	protected void changeImage(int count) {
		Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pop_enter);
		if(count == 1){
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_1);
		}else if (count == 2){
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_2);
		}else if (count == 3){
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_3);
		}else if (count == 4){
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_4);
		}else if (count == 5){
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_5);
		}else if (count == 6){
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_6);
		}
		iv_luckybag_text.startAnimation(alphaAnimation);
		tv_luckybag_tips.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the full-screen loading panel in one of three looks. getdata and no_internet run
	 * looping frame animations, and no_content shows a still image. Any other type changes
	 * nothing. Messages 1 and 8 hide the panel, and tapping it retries through wigdetOnClick.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable)iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_internet".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stops the running loading animation before its background is swapped for the
			// no-internet frames.
			if (animationDrawable != null){
				if (animationDrawable.isRunning()){
					animationDrawable.stop();
				}
			}
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable)iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_content".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	/**
	 * Opens the detail screen for one post with request code 1, passing its index, ID and entity.
	 * onActivityResult only reacts to this code together with result code 2.
	 */
	private void intent(int position) {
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
	 * Works on the field position, which message 5 set to the opened row just before
	 * intent(position) ran. "refresh" stores the returned entity and syncs its praise avatars,
	 * "remove" drops the row from all four lists, and "attention" regroups the posts of the
	 * followed user.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 2 && requestCode == 1){
			Bundle bundle = data.getExtras();
			String type = bundle.getString("type");
			mCircleEntity = (CircleEntity)bundle.getSerializable("mCircleEntity");
			// The returned entity replaces the row, and refreshData then brings the avatar list in
			// line with its FRAISEID.
			if ("refresh".equals(type)){//点赞、点踩、评论等
				if (mCircleList != null && mCircleList.size() > 0 && mCircleList.size() >= position){
					mCircleList.set(position, mCircleEntity);
					refreshData("praise");
				}
			}else if ("remove".equals(type)){//移除数据
				// Every parallel list loses the same index, so later rows stay aligned with their
				// praise, comment and tag entries.
				if (mCircleList.size() >= position){
					mCircleList.remove(position);
				}
				if (tagInfosList.size() >= position){
					tagInfosList.remove(position);
				}
				if (mCommentsList.size() >= position){
					mCommentsList.remove(position);
				}
				if (mPraiseList.size() > position){
					mPraiseList.remove(position);
				}
			}else if("attention".equals(type)){//关注
				// Matching items by the same user are moved to `position` as they are marked
				// followed, with their praise, comment and tag entries.
				for (int i = 0; i < mCircleList.size(); i++) {
					if(mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)){
						mCircleEntity = new CircleEntity();
						mCircleEntity = mCircleList.get(i);
						mCircleEntity.GUANZHU = "1";
						mCircleList.remove(i);
						mCircleList.add(position, mCircleEntity);
						mPraiseList.add(position, mPraiseList.remove(i));
						mCommentsList.add(position, mCommentsList.remove(i));
						tagInfosList.add(position, tagInfosList.remove(i));
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Makes the praise avatars at position match the entity that came back from the detail screen.
	 * An empty FRAISEID means the user no longer praises the post. In that case the user's avatar
	 * is removed, or the first avatar if theirs is absent, and all avatars are cleared when the
	 * count is 0. Otherwise an avatar for the current user is put first unless one is already
	 * there. Only the type "praise" is handled.
	 */
	protected void refreshData(String type) {
		if ("praise".equals(type)){
			int count = 0;
			// An empty PRAISE counts as 0. A value that is not a number makes Integer.parseInt
			// throw NumberFormatException.
			if (!"".equals(mCircleList.get(position).PRAISE)){
				count = Integer.parseInt(mCircleList.get(position).PRAISE);
			}
			
			if(mPraiseList.size()>=0){
				if ("".equals(mCircleList.get(position).FRAISEID)){//取消赞
					
					mCircleEntity.FRAISEID = "";
					if (count > 0){//赞数大于0
						String uid = "";//ID
						// The user ID comes from the account in memory, then from the saved "uid"
						// preference, and is an empty string when neither holds one. The same
						// lookup is repeated before every request in this class.
						if (GlobalInfo.getInstance().mAccountInfo != null){
							uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
						}else{
							uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
						}
						Boolean isShowHead = false;
						int n=0;
						// If the user appears more than once, n ends at the last match. For
						// example, matches at 1 and 3 remove index 3.
						for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size();i++) {
							if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)){
								n=i;
								isShowHead = true;
							}
						}
						if (isShowHead){
							if (mPraiseList != null && mPraiseList.size() >0 &&  mPraiseList.get(position).get("praise") != null) { 
								if(n<mPraiseList.get(position).get("praise").size()){
									mPraiseList.get(position).get("praise").remove(n);
								}
							}
						}else{
							// When the user's avatar is not in the list, the first avatar is
							// dropped instead, so the shown avatars shrink by one either way.
							if (mPraiseList != null && mPraiseList.size() >0 &&  mPraiseList.get(position).get("praise") != null&&mPraiseList.get(position).get("praise").size()>0) { 
								//集合内容为null时会空指针
								mPraiseList.get(position).get("praise").remove(0);
							}
						}
					}else{
						// With a count of 0, the post's whole avatar list is emptied.
						if (mPraiseList.size() > 0 && mPraiseList.size() > position && mPraiseList.get(position) != null && mPraiseList.get(position).get("praise") != null){
							mPraiseList.get(position).get("praise").clear();
						}
					}
				}else{//点赞
					String uid = "";//ID
					if (GlobalInfo.getInstance().mAccountInfo != null){
						uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
					}else{
						uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
					}
					Boolean isShowHead = false;
					for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size();i++) {
						if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID))
							isShowHead = true;
					}
					// The new avatar gets PICTURE and USERID only when the logged-in profile has a
					// non-empty picture. Otherwise an empty PraiseEntity is inserted.
					if (!isShowHead){
						PraiseEntity mPraiseEntity = new PraiseEntity();
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							if (GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
								if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
									mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
									mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID + "";
								}
							}
						}
						// The avatar goes to the front of an existing list. If the list is null,
						// the entity is wrapped in a new list under "praise" and merged into the
						// map already at position.
						if (mPraiseList != null && mPraiseList.size() >0&&  mPraiseList.get(position).get("praise") != null) { 
							mPraiseList.get(position).get("praise").add(0,mPraiseEntity);
						}else{
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							if (mPraiseList.get(position).get("praise") != null) { 
								mPraiseList.get(position).get("praise").addAll(praiseList);
							}else{
								mPraiseList.get(position).putAll(map);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Click dispatch for the views registered with this fragment as listener. The loading panel
	 * retries only when a connection exists. Talent and ranking open their screens, and the bag
	 * icon starts the game.
	 */
	@Override
	public void wigdetOnClick(View v) {
		if(v == lilyt_loading){
			if (Tools.checkConnection(mContext)) {
				isFirstLoad();
			}
		}else if(v == head){
			if (mUserList != null &&  mUserList.size() > 0){
				Intent intent = new Intent();
				intent.putExtra("USERID", mUserList.get(0).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		}else if(v == tv_attention){
			
		}else if(v == lilyt_talent){
			Intent intent = new Intent();
			intent.setClass(mContext, TalentActivity.class);
			mContext.startActivity(intent);
		}else if(v == lilyt_ranking){
			Intent intent = new Intent();
			intent.setClass(mContext, RankingActivity.class);
			mContext.startActivity(intent);
		}else if(v == iv_luckybag){
			// Starts the game: ends any refresh, shows the game panel and the blank header area,
			// and strips the refresh header. It then starts a 20 s timer with 50 ms ticks, resets
			// the pull count to 0 and scrolls to the top so that pulls reach the refresh header.
			isLuckybagStar = true;
			list.onRefreshComplete();
			lilyt_luckybag.setVisibility(View.VISIBLE);
			lilyt_head_blank.setVisibility(View.VISIBLE);
			ILoadingLayout startLayout = list.getLoadingLayoutProxy(true, false);
			startLayout.setPullLabel("");
			startLayout.setReleaseLabel("");
			startLayout.setRefreshingLabel("");
			startLayout.setLastUpdatedLabel("");
			startLayout.setTextTypeface(null);
			startLayout.setLoadingDrawable(null);
			timer = new TimeCount(times, 50); 
			timer.start();
			pulldown_count = 0;
			tv_luckybag_tips.setVisibility(View.INVISIBLE);
			iv_luckybag_text.setImageResource(R.drawable.luckybag_text_start);
			iv_luckybag.setVisibility(View.INVISIBLE);
			list.getRefreshableView().setSelection(0);
		}
	}
	
	/** 
     *定义一个倒计时的内部类 
     */  
  class TimeCount extends CountDownTimer {        
      /**
       * Countdown for the game. The bag click builds it with times and 50, so onTick runs about
       * every 50 ms and onFinish runs after 20 s unless a sixth pull cancels it first.
       */
      public TimeCount(long millisInFuture, long countDownInterval) {  
          super(millisInFuture, countDownInterval);
      }     
      /**
       * Reaching the end by time ends the game and leaves isFinishPullDown false, so message 9
       * closes the lucky-bag view without calling sendData, and later pulls refresh the feed again.
       */
      @Override  
      public void onFinish() {//计时完毕时触发
          isFinishPullDown = false;
          isLuckybagStar = false;
          timer.cancel();
          tv_timer.setText("00:00:00");
          lilyt_luckybag_timer.setVisibility(View.INVISIBLE);
          //倒计时完成
          mHandler.sendEmptyMessage(9);
      }    
      /**
       * Shows the remaining time as minutes, seconds and the remaining milliseconds modulo 100,
       * padding seconds and that last field to two digits when minutes are 0. For example, 12345
       * ms gives 00:12:45, 5030 ms gives 00:05:30 and 950 ms gives 00:00:50.
       */
      @Override  
      public void onTick(long millisUntilFinished){//计时过程显示  
          long time = millisUntilFinished;
          long minute = (time/60/1000)%60;
          long second = (time/1000)%60;
          long millisecond=(time/1)%100;
          lilyt_luckybag_timer.setVisibility(View.VISIBLE);
          if (minute > 0){
        	  tv_timer.setText(minute+":"+second+":"+millisecond);
          }else{
        	  if (second > 0){
        		  if (second >= 10){
        			  if (millisecond >= 10){
        				  tv_timer.setText("00:"+second+":"+millisecond);
        			  }else{
        				  tv_timer.setText("00:"+second+":0"+millisecond);
        			  }
        		  }else{
        			  if (millisecond >= 10){
        				  tv_timer.setText("00:0"+second+":"+millisecond); 
        			  }else{
        				  tv_timer.setText("00:0"+second+":0"+millisecond); 
        			  }
        		  }
        	  }else{
        		  tv_timer.setText("00:00:"+millisecond);
        	  }
          }
      }  
  }  
	
	/**
	 * Downloads the post's PHOTOPATH image on a new thread into the download directory, then posts
	 * message 10 with the saved-path toast. position is captured as a final parameter, so later
	 * taps do not change which post is saved.
	 */
	protected void saveImage(final int position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dir2 = Statics.SD_DIR_DOWNLOAD;//下载后的图片路径
				if (!FileUtils.isFileExists(dir2)){
					FileUtils.createDirMul(dir2);
				}
				String imgurl = mCircleList.get(position).PHOTOPATH;
				// The file is named after the last URL segment, so .../a/b.jpg is saved as b.jpg
				// in the download directory.
				String filePath = dir2 + imgurl.substring(imgurl.lastIndexOf("/")+ 1);
				File file = new File(filePath);
				if(!FileUtils.isFileExists(dir2)){
					FileUtils.createDirMul(dir2);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
					mHandler.sendEmptyMessage(10);
			}
		}).start();
	}
	
	/**
	 * Scrolls to list position 0, which is the first header when the tab has one.
	 */
	public void goTotop() {
		list.getRefreshableView().setSelection(0);
	}
	
	/**
	 * Resets paging to page 1 with no cursor and marks no request as running.
	 */
	public void isFirstLoad(){
		isFirst = true;
		isGetData = true;
		pageNo = 1;
		LASTID = "";
		if (mCircleList.size() == 0){
			if(isFirst==true){
				isFirst=false;
				startAnima("getdata");
				load();
			}
		}else{
			// When rows are already shown, it starts the refresh header after 300 ms instead. Its
			// listener runs loadHeader, which sets isHeaderRefresh so that the new page replaces
			// the rows rather than being added after them.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					list.setRefreshing(true);
				}
			}, 300);
		}
	}
	
	/**
	 * Every feed request goes through here. While one is in flight (isGetData false) the call does
	 * nothing, which keeps a page from being requested twice.
	 */
	private void load() {
		if (isGetData){
			mFooterView.setState(2);
			if(Tools.checkConnection(mContext)){
				// Cleared before the thread starts. Message 0 or 1 sets it again once the result
				// has been handled.
				isGetData = false;
				getData();
			}else{
				// Without a connection isGetData stays true, so tapping the no-internet panel can
				// retry at once.
				startAnima("no_internet");
			}
		}
	}
	
	@Override
	public void loadHeader() {
		// During the lucky-bag game, or while a load is still running, pulling down must not
		// reload the feed. The refresh is ended at once instead.
		if (!isLuckybagStar && isGetData){
			pageNo = 1;
			LASTID = "";
			isHeaderRefresh = true;
			if (mCircleList.size() == 0){
				startAnima("getdata");
			}
			// The footer is hidden while fewer than 20 rows are shown. Message 1 can hide it again
			// after the page arrives.
			if(mCircleList.size() < 20){//条目少于20条时隐藏底部
				mFooterView.hide();
			}else{
				mFooterView.show();
			}
			load();
		}else{
			list.onRefreshComplete();
		}
	}
	
	/**
	 * Loads the next page using the pageNo and LASTID left by the last successful load.
	 */
	@Override
	public void loadFooter() {
		load();
	}
	
	/**
	 * getData stores the raw response in result on its thread before sending message 1, and
	 * message 1 then parses it on the main thread. RETURNMESSAGE carries the text of the next
	 * toast from a worker thread to the handler.
	 */
	String result = "",RETURNMESSAGE="";

	/**
	 * Requests one page of posts on a new thread. The body carries the user ID, page number P1,
	 * location, category and LASTID as the cursor. RETURNVALUE "0" sends message 1. Any other
	 * value, unparsable JSON or an empty response sends message 0.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";//ID
				if (GlobalInfo.getInstance().mAccountInfo != null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
		    	String type = "DsCirCleList";
		    	StringBuffer content = new StringBuffer();  
		    	content.append("<DL0></DL0>");  
		    	content.append("<DL1></DL1>"); 
		    	content.append("<DL2></DL2>");  
		    	content.append("<DL3></DL3>"); 
		    	content.append("<DL4></DL4>");  
		    	content.append("<STATUS>1</STATUS>"); 
		    	// uid is empty when no user is known, and the request is still sent.
		    	content.append("<USERID>"+uid+"</USERID>");  
		    	content.append("<PID>0</PID>"); 
		    	content.append("<KEYS></KEYS>"); 
		    	content.append("<P1>"+pageNo+"</P1>");
		    	content.append("<LONGITUDE>"+Constant.Longitude+"</LONGITUDE>");
		    	content.append("<LATiTUDE>"+Constant.Latitude+"</LATiTUDE>");
		    	content.append("<CATEGORY>"+category_id+"</CATEGORY>");
		    	content.append("<ID>"+LASTID+"</ID>");
		    	content.append("<CHAINED></CHAINED>");
		    	result = WebServiceHelper.Xml(type,content.toString());
		    	if (result != null && !"".equals(result)){
		    		// Only the first page of tab 0 is cached. Message 6 is queued before message
		    		// 1, so the file is written before the page is parsed.
		    		if (pageid == 0 && pageNo == 1){
			    		Message msg = mHandler.obtainMessage();  
						msg.what = 6;//存储数据
						Bundle bundle = new Bundle();  
						bundle.putCharSequence("circlelist", result);
						msg.setData(bundle); 
						msg.sendToTarget(); 
		    		}
		    		try {
		    			JSONObject object = new JSONObject(result);
		    			Gson gson = new Gson();
		    			// This local RETURNVALUE hides the field of the same name, so the
		    			// lucky-bag state in the field is left untouched.
		    			String RETURNVALUE = object.get("RETURNVALUE").toString();//0为成功
		    			if ("0".equals(RETURNVALUE)){
		    				mHandler.sendEmptyMessage(1);
		    			}else{
		    				mHandler.sendEmptyMessage(0);
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
		    	}else{ 
		    		mHandler.sendEmptyMessage(0);
		    	}
			}
		}).start();
    }
	
	/**
	 * Sends one row action to the server on a new thread. The tag selects the call: praise and
	 * dislike force OperateType "Insert", while attention and collection send whatever OperateType
	 * the caller set. On RETURNVALUE "0" it picks the toast text and sends message 2, or message 4
	 * for follows on tab 1, with the row in arg1 and the tag in obj. Failures are toasted through
	 * message 10.
	 */
	private void putData() {
		// Copied into finals before the thread starts, so taps that overwrite these fields
		// meanwhile cannot change which post this request names or reports back.
		final String tag = this.tag;
		final String id = this.id;
		final int position = this.position;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "";
				String uid = "";//ID
				if (GlobalInfo.getInstance().mAccountInfo != null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
				StringBuffer content = new StringBuffer();
				if("praise".equals(tag)){
					OperateType = "Insert";
					type = "InsertRaidersPraise";
			    	content.append("<ID>0</ID>");
			    	content.append("<USERID>"+uid+"</USERID>");
			    	content.append("<PID>"+id+"</PID>");
			    	content.append("<Type>Android</Type>");
			    	content.append("<OperateType>"+OperateType+"</OperateType>");
			    	content.append("<CATEGORY>0</CATEGORY>"); 
				}else if ("dislike".equals(tag)){
					OperateType = "Insert";
					type = "InsertRaidersOppose";
			    	content.append("<ID>0</ID>");
			    	content.append("<USERID>"+uid+"</USERID>");
			    	content.append("<PID>"+id+"</PID>");
			    	content.append("<Type>Android</Type>"); 
			    	content.append("<OperateType>"+OperateType+"</OperateType>"); 
				}else if("attention".equals(tag)){
					type = "InsertGuanzhu";
					content.append("<ID>0</ID>");
			    	content.append("<USERID>"+uid+"</USERID>");
			    	content.append("<USERIDGZ>"+id+"</USERIDGZ>");  
			    	content.append("<OperateType>"+OperateType+"</OperateType>"); 
				}else if("collection".equals(tag)){
					type = "InsertFavorite";
					content.append("<ID>0</ID>");
			    	content.append("<USERID>"+uid+"</USERID>");
			    	content.append("<PID>"+id+"</PID>");
			    	content.append("<Type>Android</Type>"); 
			    	content.append("<OperateType>"+OperateType+"</OperateType>"); 
			    	content.append("<CATEGORY>0</CATEGORY>"); 
				}
		    	// type stays empty for any other tag, and the request is still sent with an empty
		    	// body.
		    	String result = WebServiceHelper.Xml(type,content.toString());
		    	if (result != null && !"".equals(result)){
		    		try {
		    			JSONObject object = new JSONObject(result);
		    			if (object != null){
		    				String RETURNVALUE = object.get("RETURNVALUE").toString();//0为成功
		    				if ("0".equals(RETURNVALUE)){
		    					if("praise".equals(tag)){
		    						// isPraise was set before the request: true means the post was
		    						// not praised yet, so the toast reports a new praise.
		    						if (isPraise){
		    							RETURNMESSAGE = "已点赞";
		    						}else{
		    							RETURNMESSAGE = "已取消点赞";
		    						}
		    						mHandler.obtainMessage(2, position, 0, tag).sendToTarget();
		    					}else if ("dislike".equals(tag)){
		    						// isLike is true when the post was already disliked
		    						// (OPPOSESTATUS "1"), so success means the dislike was
		    						// withdrawn.
		    						if(isLike){
		    							RETURNMESSAGE = "已取消吐槽";
		    						}else{
		    							RETURNMESSAGE = "已吐槽";
		    						}
		    						mHandler.obtainMessage(2, position, 0, tag).sendToTarget();
		    					}else if ("collection".equals(tag)){
		    						if (isCollection){
		    							RETURNMESSAGE = "已收藏！";
		    						}else{
		    							RETURNMESSAGE = "已取消收藏！";
		    						}
		    						mHandler.obtainMessage(2, position, 0, tag).sendToTarget();
		    					}else if("attention".equals(tag)){
		    						if ("Insert".equals(OperateType)){
		    							RETURNMESSAGE = "已关注";
		    						}else{
		    							RETURNMESSAGE = "已取消关注";
		    						}
		    						// Tab 1 follows come from the recommended-user header through
		    						// message 12, so position indexes mUserList and must go to
		    						// message 4, not message 2.
		    						if(pageid == 1){
		    							mHandler.obtainMessage(4, position, 0, tag).sendToTarget();
		    						}else{
		    							mHandler.obtainMessage(2, position, 0, tag).sendToTarget();
		    						}
		    					}
		    				}else{
		    					RETURNMESSAGE = "操作失败!";
		        				mHandler.sendEmptyMessage(10);
		    				}
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(10);
					}
		    	}else{
		    		RETURNMESSAGE = "数据异常，请重试";
    				mHandler.sendEmptyMessage(10);
		    	}
			}
		}).start();
    }
	
	/**
	 * Claims the lucky-bag reward on a new thread after a game won by six pulls. The five reward
	 * fields are read only when RETURNVALUE is "0"; otherwise they keep their previous values.
	 * Message 11 shows the dialog either way. An empty response or bad JSON is toasted through
	 * message 10 instead.
	 */
	private void sendData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";//ID
				if (GlobalInfo.getInstance().mAccountInfo != null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
		    	String type = "";
				type = "GetBlessingBag ";
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<Type>android</Type>"); 
		    	String result = WebServiceHelper.Xml(type,content.toString());
		    	if (result != null && !"".equals(result)){
		    		try {
		    			JSONObject object = new JSONObject(result);
		    			RETURNVALUE = object.get("RETURNVALUE").toString();//0为成功
		    			// status keeps the raw RETURNVALUE whatever its value, and message 11 uses
		    			// it both for the dialog and to decide whether the bag icon stays.
		    			status = RETURNVALUE;//0为成功
		    			if ("0".equals(RETURNVALUE)){
		    				CATEGORY = object.get("CATEGORY").toString();
		    				POINTS = object.get("POINTS").toString();
		    				CONTENT = object.get("CONTENT").toString();
		    				ORDERID = object.get("ORDERID").toString();
		    				SHOPNAME = object.get("SHOPNAME").toString();
		    				mHandler.sendEmptyMessage(11);
		    			}else{
		    				mHandler.sendEmptyMessage(11);
		    			}
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    			RETURNMESSAGE = "数据异常";
		    			mHandler.sendEmptyMessage(10);
		    		}
		    	}else{
		    		RETURNMESSAGE = "数据异常";
    				mHandler.sendEmptyMessage(10);
		    	}
			}
		}).start();
    }
	
	/**
	 * Deletes the post whose ID was last stored in id, which message 5 sets when the share menu
	 * opens. It uses a Volley POST whose reply reaches onResponse or onErrorResponse of this
	 * fragment.
	 */
	private void postData() {
		String uid = "";//ID
		if (GlobalInfo.getInstance().mAccountInfo != null){
			uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
		}else{
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
		}
		final String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		// The ID comes from the field, not from position. Both were set by the same share tap.
		params.put("ID", id);
		params.put("USERID", uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);

		VolleyPostJsonInfo.volleyPostRequest(mContext,1, url,
				params, CircleChildFragment.this, CircleChildFragment.this);
	}
	
	/**
	 * These fields describe the latest row action. Messages 5 and 12 and the menu choices set
	 * them, and putData, postData, the dialogs and onActivityResult read them.
	 */
	String tag = "";
	String id = "";
	String OperateType = "";
	int category_id = 0;
	int position = 0;
	int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;
	
	/**
	 * Main-thread hub for all state changes. 0 load failed, 1 load succeeded, 2 action succeeded,
	 * 3 post deleted, 4 user followed, 5 row action tapped, 6 cache page, 7 read cache, 8 show
	 * cached page, 9 game over, 10 toast, 11 reward dialog, 12 follow tapped in the recommended
	 * list.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Restores the normal refresh labels and drawable when the bag is active, because the
			// game may have blanked them.
			case 0://加载失败
				if (isShowLuckybag){
					startLayout = list.getLoadingLayoutProxy();
					startLayout.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.nmcf1));
					startLayout.setPullLabel("下拉可以刷新");
					startLayout.setReleaseLabel("松开立即刷新");
					startLayout.setRefreshingLabel("正在刷新数据中···");
				}
				// Allows the next load, whether it is a retry by pulling or the next page.
				isGetData = true;
				list.onRefreshComplete();
				// An empty first page shows the no-content panel. A failure after rows exist only
				// changes the footer state.
				if ((pageNo == 1) && (mCircleList.size() == 0)){
					startAnima("no_content");
				}else{
					mFooterView.setState(3);
				}
				break;
			// Parses result into the lists, then sets up the tab's header. Tab 0 shows the
			// animated bag icon when BAGCOUNT was "1" and the banner pager when banners came back.
			// Tab 1 fills the recommended-user list, or removes that header when there are no
			// users. The adapter is created once over the shared lists and only notified
			// afterwards, so those lists must be changed in place, never replaced.
			case 1://加载成功
				isGetData = true;
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				// getjsonData may itself queue message 0 for an empty or bad page. That message
				// runs after this one has finished.
				getjsonData(result);
				if(isShowLuckybag){
					startLayout = list.getLoadingLayoutProxy();
					startLayout.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.nmcf1));
					startLayout.setPullLabel("下拉可以刷新");
					startLayout.setReleaseLabel("松开立即刷新");
					startLayout.setRefreshingLabel("正在刷新数据中···");
				}
				if(pageid == 0){
					// Two looping frame animations start, one for the icon and one for the
					// pull-down hint. animationDrawable ends up pointing at the second.
					if (isShowLuckybag){
						iv_luckybag.setVisibility(View.VISIBLE);
						iv_luckybag.setBackgroundResource(R.anim.luckybag_anim); 
						animationDrawable = (AnimationDrawable)iv_luckybag.getBackground();
						animationDrawable.setOneShot(false);
						animationDrawable.start();
						iv_luckybag_pulldown.setBackgroundResource(R.anim.pulldown_anim); 
						animationDrawable = (AnimationDrawable)iv_luckybag_pulldown.getBackground();
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}else{
						iv_luckybag.setVisibility(View.GONE);
					}
					if (mBannerList != null && mBannerList.size() > 0){
						if (!isAddHeaderView){
							list.getRefreshableView().addHeaderView(mViewPager,null,false);
							isAddHeaderView = true;
						}
						mViewPager.setVisibility(View.VISIBLE);
						isShowBanner = true;
	    				mViewPager.setData("cicle",mBannerList);
					}else{
						if (isAddHeaderView){
							mViewPager.setVisibility(View.GONE);
							isShowBanner = false;
						}
					}
				}else if (pageid == 1){
					if (mUserList != null &&  mUserList.size() > 0){
						recommenduseradapter = new RecommendUserAdapter(mContext, mUserList, mHandler);
						userlist.setAdapter(recommenduseradapter);
					}else{
						list.getRefreshableView().removeHeaderView(recommend_user);
					}
				}
				// The adapter receives the live lists and mHandler, so every later change is shown
				// just by calling notifyDataSetChanged.
				if (adapter == null) {
					adapter = new CircleAdapter(getActivity(),category_id+"", mCircleList, tagInfosList, mCommentsList, mPraiseList, mHandler);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// LASTID becomes the ID of the last post, the cursor for the next page.
				if (mCircleList.size() > 0){
					LASTID = mCircleList.get(mCircleList.size() - 1).ID;
				}
				// pageNo becomes the row count plus one, so 20 rows give 21. With 8 or fewer rows
				// pageNo is below 10, and the footer is hidden.
				pageNo = mCircleList.size() + 1;
				if (pageNo < 10){//请求数据小于10条则隐藏
					mFooterView.hide();
				}
				break;
			// Runs after a server success. It updates the row the request was sent for (arg1, the
			// action in obj) locally; the fields position and tag may already name a newer tap.
			case 2: {//操作成功
				final int position = msg.arg1;
				final String tag = (String) msg.obj;
				MyToast.makeText(mContext, RETURNMESSAGE,2000).show();
				mCircleEntity = new CircleEntity();
				// mCircleEntity is the same object as the list entry, so the edits below change
				// the row directly. The later remove and add put that same object back at its
				// index.
				mCircleEntity = mCircleList.get(position);
				if ("praise".equals(tag)){
					int count = 0;
					if (!"".equals(mCircleList.get(position).PRAISE)){
						count= Integer.parseInt(mCircleList.get(position).PRAISE);
					}
					// An empty FRAISEID means this request added a praise: FRAISEID becomes "1",
					// the count goes up by one ("4" becomes "5") and the user's avatar is put
					// first. Otherwise the praise was withdrawn: FRAISEID is cleared, the count
					// falls but never below 0, and an avatar is removed as in refreshData.
					if ("".equals(mCircleList.get(position).FRAISEID)){//点赞
						mCircleEntity.FRAISEID = "1";
						count = count+1;
						mCircleEntity.PRAISE = count+"";
						PraiseEntity mPraiseEntity = new PraiseEntity();
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							if (GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
								if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
									mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
									mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID + "";
								}
							}
						}
						if (mPraiseList != null && mPraiseList.size() > 0&&  mPraiseList.get(position).get("praise") != null) { 
							mPraiseList.get(position).get("praise").add(0,mPraiseEntity);
						}else{
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							if (mPraiseList.get(position).get("praise") != null) { 
								mPraiseList.get(position).get("praise").addAll(praiseList);
							}else{
								mPraiseList.get(position).putAll(map);
							}
						}
					}else{//取消赞
						mCircleEntity.FRAISEID = "";
						if (count > 0){
							count = count - 1;
							mCircleEntity.PRAISE = count+"";
							String uid = "";//ID
							if (GlobalInfo.getInstance().mAccountInfo != null){
								uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
							}else{
								uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
							}
							Boolean isShowHead = false;
							int n = 0;
							for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size();i++) {
								if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)){
									n = i;
									isShowHead = true;
								}
							}
							if (isShowHead){
								if (mPraiseList != null && mPraiseList.size() > 0 &&  mPraiseList.get(position).get("praise") != null) { 
									if(n < mPraiseList.get(position).get("praise").size()){
										mPraiseList.get(position).get("praise").remove(n);
									}
								}
							}else{
								if (mPraiseList != null && mPraiseList.size() >0&&  mPraiseList.get(position).get("praise") != null&&mPraiseList.get(position).get("praise").size()>0) { 
									//集合内容为null时会空指针
									mPraiseList.get(position).get("praise").remove(0);
								}
							}
						}
					}
				}else if ("dislike".equals(tag)){
					int count = 0;
					if (!"".equals(mCircleList.get(position).OPPOSE)){
						count = Integer.parseInt(mCircleList.get(position).OPPOSE);
					}
					// OPPOSESTATUS "0" becomes "1" with the count up by one, so "0" with 3 becomes
					// "1" with 4. Any other status returns to "0" with the count down by one
					// unless it is already 0.
					if ("0".equals(mCircleList.get(position).OPPOSESTATUS)){//吐槽
						mCircleEntity.OPPOSESTATUS = "1";
						count = count + 1;
						mCircleEntity.OPPOSE = count+"";
					}else {
						mCircleEntity.OPPOSESTATUS = "0";
						if (count>0){
							count = count - 1;
							mCircleEntity.OPPOSE = count+"";
						}
					}
				}else if ("collection".equals(tag)){
					// The menu flipped isCollection before sending, so FAVORITEID follows the new
					// state: "1" after collecting, "0" after removing.
					if(isCollection){
						mCircleEntity.FAVORITEID = "1";
					}else{
						mCircleEntity.FAVORITEID = "0";
					}
				}else if ("attention".equals(tag)){
					// Any successful follow action marks this row as followed. The loop below then
					// marks and moves the user's other posts.
					mCircleEntity.GUANZHU = "1";
				}
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				// Following a user marks every item by that same user as followed and moves it to
				// the tapped row, together with its praise, comment and tag entries.
				if ("attention".equals(tag)){//关注
					for (int i = 0; i < mCircleList.size(); i++) {
						if(mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)){
							mCircleEntity = new CircleEntity();
							mCircleEntity = mCircleList.get(i);
							mCircleEntity.GUANZHU = "1";
							mCircleList.remove(i);
							mCircleList.add(position, mCircleEntity);
							mPraiseList.add(position, mPraiseList.remove(i));
							mCommentsList.add(position, mCommentsList.remove(i));
							tagInfosList.add(position, tagInfosList.remove(i));
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
			// Sent by onResponse after the server confirms a delete. The row at the field position
			// is removed from all four parallel lists so they stay aligned.
			case 3://删除
				MyToast.makeText(mContext, RETURNMESSAGE,2000).show();
				if (mCircleList.size() >= position){ mCircleList.remove(position);}
				if (tagInfosList.size() >= position){ tagInfosList.remove(position);}
				if (mCommentsList.size() >= position){ mCommentsList.remove(position);}
				if (mPraiseList.size() > position){ mPraiseList.remove(position);}
				adapter.notifyDataSetChanged();
				break;
			// Message 4 is only sent for follows on tab 1. arg1 indexes mUserList (as message 12
			// set it), not mCircleList.
			case 4: {//关注成功
				final int position = msg.arg1;
				MyToast.makeText(mContext, RETURNMESSAGE,2000).show();
				AttentionEntity attentionEntity = new AttentionEntity();
				attentionEntity = mUserList.get(position);
				attentionEntity.GUANZHU = "1";
				mUserList.set(position, attentionEntity);
				recommenduseradapter.notifyDataSetChanged();
				break;
			}
			// Row action: arg1 is the row, the bundle's "tag" is the action and its "type" is the
			// OperateType. They are stored in fields before putData reads them. Praise, dislike
			// and follow need login and open LoginActivity otherwise. Reply and tapping the row
			// open details, and share opens MoreDialog.
			case 5:
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				OperateType = msg.getData().getString("type");
				if("praise".equals(tag)){//点赞
					if (Tools.isLogined()){
						// An empty FRAISEID means the tap adds a praise, so isPraise is true.
						if ("".equals(mCircleList.get(position).FRAISEID)){//点赞
							isPraise = true;
						}else{//取消赞
							isPraise = false;
						}
						id = mCircleList.get(msg.arg1).ID;
						putData();
					}else{
						Intent intnet = new Intent();
				    	intnet.setClass(getActivity(),LoginActivity.class);
				    	startActivity(intnet);
					}
				}else if ("dislike".equals(tag)){//吐槽
					if (Tools.isLogined()){
						// isLike holds the state before the tap: true when the post is already
						// disliked.
						if ("1".equals(mCircleList.get(position).OPPOSESTATUS)){//吐槽
							isLike = true;
						}else {
							isLike = false;
						}
						id = mCircleList.get(msg.arg1).ID;
						putData();
					}else{
						Intent intnet = new Intent();
				    	intnet.setClass(getActivity(),LoginActivity.class);
				    	startActivity(intnet);
					}
				}else if ("attention".equals(tag)){//关注
					if (Tools.isLogined()){
						id = mCircleList.get(msg.arg1).USERID;
						putData();
					}else{
						Intent intnet = new Intent();
				    	intnet.setClass(getActivity(),LoginActivity.class);
				    	startActivity(intnet);
					}
				}else if ("reply".equals(tag)){//回复

					intent(position);
				}else if ("share".equals(tag)){//分享
					id = mCircleList.get(msg.arg1).ID;
					content = mCircleList.get(msg.arg1).CONTENT;
					imageurl = mCircleList.get(msg.arg1).PHOTOPATH;
					String USERID =  mCircleList.get(msg.arg1).USERID;
					// type picks the menu. "circle" is used when no account is loaded,
					// "circle_mine" for the user's own post, and otherwise "circle_collect" or
					// "circle_uncollect" by FAVORITEID. isCollection is set here for the menu's
					// collect choice.
					String type = "circle";
					if (Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null){
						String uid = "";//ID
						uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
						if(uid.equals(USERID)){
							type = "circle_mine";
						}else{
							if (mCircleList.get(position).FAVORITEID != null && "1".equals(mCircleList.get(position).FAVORITEID)){
								isCollection = true;
							}else{
								isCollection = false;
							}
							if(!isCollection){
								type = "circle_collect";
							}else{
								type = "circle_uncollect";
							}
						}
						
					}
					moreDialog = new MoreDialog(mContext,moreDialogOnClick,type);
					moreDialog.show();
				}else if ("convertView".equals(tag)){//跳转至详情页面
					intent(position);
				}
				break;
				// Writes the raw first page of tab 0 to the cache file on the main thread. getData
				// sends it just before message 1.
				case 6://存储数据
					String circlelist = msg.getData().getString("circlelist");
					savaData(circlelist);
					break;
					
				// Reads the cached first page from circlelist.txt, joining its lines without
				// separators, decrypts it and adds it to the still-empty lists. Message 8 then
				// shows it. A missing or empty file falls back to isFirstLoad on tab 0.
				case 7://第一次进去加载本地数据
					startAnima("getdata");
					String result = "";
					StringBuffer sb = new StringBuffer();
					String filePath = Statics.SD_DIR_DATA+"circlelist.txt";
				 	File file = new File(filePath);
				 	if (file.exists()){
				 		try{
				 			// A read error leaves result empty, so the code takes the empty-file
				 			// path below.
				 			BufferedReader br = new BufferedReader(new FileReader(file));
							String readline = "";// 一行数据
							while ((readline = br.readLine()) != null) {
								sb.append(readline);
							}
							br.close();
							result = sb.toString();
				 		}catch (FileNotFoundException e){
							e.printStackTrace();
						}catch (IOException e){
							e.printStackTrace();
						}
			        	// If decrypting throws, the stack trace is printed and message 8 is not
			        	// sent.
			        	if (result != null && !"".equals(result)){
			        		try {
			        			result = MD5Util.decryptAES(result);
			        			getjsonData(result);
			        			mHandler.sendEmptyMessage(8);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
			        	}else{
			        		if (pageid == 0){
			 					isFirstLoad();
			 				}
			        	}
				 	}else{
			        	if (pageid == 0){
		 					isFirstLoad();
		 				}
			        }
					break;
				// Shows the cached page: hides the loading panel, sets up the banner and the
				// adapter in the same way as message 1, and then starts a live refresh.
				case 8:
					lilyt_loading.setVisibility(View.GONE);
					if (animationDrawable != null){
						if (animationDrawable.isRunning()){
							animationDrawable.stop();
						}
					}
					if (mBannerList != null && mBannerList.size() > 0){
						if (!isAddHeaderView){
							list.getRefreshableView().addHeaderView(circle_head,null,false);
							isAddHeaderView = true;
						}
						mViewPager.setVisibility(View.VISIBLE);
						isShowBanner = true;
	    				mViewPager.setData("cicle",mBannerList);
					}else{
						if (isAddHeaderView){
							mViewPager.setVisibility(View.GONE);
							isShowBanner = false;
						}
					}
					if (adapter == null) {
						adapter = new CircleAdapter(getActivity(),category_id+"", mCircleList, tagInfosList, mCommentsList, mPraiseList, mHandler);
						list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Starting the refresh header runs loadHeader, which sets isHeaderRefresh, so
					// the live first page replaces the cached rows instead of being added after
					// them.
					list.setRefreshing(true);
					break;
				// Ends the game whether six pulls or the timer ended it. It restores the refresh
				// labels, ends the refresh, hides the game panel and the blank header area, and
				// shows the bag icon again.
				case 9://滑动完成
					startLayout = list.getLoadingLayoutProxy();
					startLayout.setPullLabel("下拉可以刷新");
					startLayout.setReleaseLabel("松开立即刷新");
					startLayout.setRefreshingLabel("正在刷新数据中···");
					list.onRefreshComplete();
					if (pageid == 0 && isAddHeaderView){
						lilyt_head_blank.setVisibility(View.GONE);
					}
					lilyt_luckybag.setVisibility(View.GONE);
					iv_luckybag.setVisibility(View.VISIBLE);
					// Only a game won by six pulls still has both flags set. Clearing
					// isLuckybagStar here makes later pulls refresh the feed again.
					if (isLuckybagStar && isFinishPullDown){
						isLuckybagStar = false;
						sendData();//领红包
						MyToast.makeText(mContext, "正在抽福袋...",2000).show();
					}
					break;
					
				case 10:
					MyToast.makeText(mContext, RETURNMESSAGE,2000).show();
					break;
				// A status of "100" hides the bag icon and any other status shows it. The dialog
				// receives the status and all five reward fields.
				case 11://领取红包
					if ("100".equals(status)){
						iv_luckybag.setVisibility(View.GONE);
					}else{
						iv_luckybag.setVisibility(View.VISIBLE);
					}
					LuckyBagDialog luckyaydialog = new LuckyBagDialog(mContext, status, SHOPNAME, CONTENT, ORDERID, CATEGORY, POINTS);
					luckyaydialog.show();
					break;
				// A follow tapped in the recommended-user header: arg1 indexes mUserList and
				// OperateType is forced to "Insert". Because this is tab 1, success returns as
				// message 4 for that user.
				case 12:
					if (Tools.isLogined()){
						position = msg.arg1;
						tag = "attention";
						OperateType = "Insert";
						id = mUserList.get(position).USERID;
						putData();
					}else{
						Intent intnet = new Intent();
				    	intnet.setClass(getActivity(),LoginActivity.class);
				    	startActivity(intnet);
					}
					break;
			}
		}
	};
	/**
	 * Y of the previous touch event, used to measure each downward step of a drag.
	 */
	float iLastY=0;
	/**
	 * Handles the chosen MoreDialog item for the post stored in position and id. SHARE_CATEGORY
	 * keeps the choice so that a completed share can report points.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			SHARE_CATEGORY = result;
			if("save_image".equals(result)){//保存图片
				saveImage(position);
			}else if("report".equals(result)){
				Intent intent = new Intent();
				intent.putExtra("comefrom","circle");
				intent.putExtra("id",mCircleList.get(position).ID);
				intent.putExtra("name",mCircleList.get(position).NAME);
            	intent.setClass(mContext,Complaints.class);
            	startActivity(intent);
			}else if("delet".equals(result)){
				tipsDialog = new TipsDialog(mContext, mDialogOnClick, "del_circle");
		    	tipsDialog.show();
			}else if("collect".equals(result)){
				// isCollection is flipped before the request, so putData's toast and message 2
				// read the new state. Both directions send OperateType "Insert".
				if (!isCollection){
					isCollection = true;
					tag = "collection";
					OperateType = "Insert";
					putData();
				}else{
					isCollection = false;
					tag = "collection";
					OperateType = "Insert";
					putData();
				}
			}else{
				title="加入柠檬美食，记录你的吃货人生！";
				String USERID = "";
				if (GlobalInfo.getInstance().mAccountInfo != null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
				String MODEL = "android";
				String VERSION = Constant.LOCAL_VERSION+"";
				// Any choice not matched above is treated as a share target. The link query holds
				// the post ID, the user, the platform name and the app version.
				String url = "ID="+id+ "&USERID="+USERID+"&MODEL="+MODEL+"&VERSION="+VERSION;
				try {
					// The query is AES-encrypted, then "+" is escaped as %2B and CR, LF and tab
					// are removed, so the cipher text can sit in the t parameter of the details
					// URL.
					url = MD5Util.encryptAES(url).replace("+", "%2B").replace("\r","").replace("\t", "").replace("\n", "");
					weburl = GlobalInfo.getDomain()+"App/Details.aspx?t="+url;
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Share(mContext,paListener,"circle",result, title, content,imageurl, weburl);      
			}
		}
	};
	/**
	 * Confirmation dialog for deleting a post. Only the "del_circle" answer sends the delete
	 * request.
	 */
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String tag) {
			tipsDialog.dismiss();
			if("del_circle".equals(tag)){
				postData();
			}
		}
	};
	
	/**
	 * Volley reply for the delete request. A parser failure is logged and toasted. RETURNVALUE "0"
	 * sends message 3 to remove the row, and any other value sends message 0. Exceptions are
	 * logged and toasted.
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			final BaseCommDataParser base_parser = new BaseCommDataParser();
			if (base_parser.parse(response) != 0) {
				LogDebug.e(base_parser.getMessage());
				LogDebug.toast(base_parser.getMessage());
				return;
			} else {
				String RETURNVALUE = response.get("RETURNVALUE").toString();//0为成功
				if("0".equals(RETURNVALUE)){
					RETURNMESSAGE = "已删除";
					mHandler.sendEmptyMessage(3);
				}else{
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
	 * Share callbacks. Only a completed share reports points through addPionts; errors and cancels
	 * do nothing.
	 */
	private PlatformActionListener paListener=new PlatformActionListener() {
		
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			addPionts();
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			
		}
	};

	/**
	 * Maps the four share_* choice keys, in the order tested, to category codes 2 to 5, and sends
	 * any other value unchanged. SHARE_CATEGORY is overwritten, so a second call finds the code
	 * already in place and leaves it.
	 */
	private void addPionts() {
		if ("share_weixin".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "2";
		}else if("share_sina".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "3";
		}else if("share_weixin_circle".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "4";
		}else if("share_qq".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "5";
		}
		// Reports the share with the InsertFavorite call on a new thread, using the post id and
		// the category code. The outcome is not shown to the user.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";//ID
				if (GlobalInfo.getInstance().mAccountInfo != null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
				StringBuffer content = new StringBuffer();
				String type = "InsertFavorite";
				OperateType = "Insert";
		    	content.append("<ID>0</ID>");
		    	content.append("<USERID>"+uid+"</USERID>");
		    	content.append("<PID>"+id+"</PID>");
		    	content.append("<Type>Android</Type>"); 
		    	content.append("<OperateType>"+OperateType+"</OperateType>"); 
		    	content.append("<CATEGORY>"+SHARE_CATEGORY+"</CATEGORY>"); 
		    	String result = WebServiceHelper.Xml(type,content.toString());
		    	if (result != null && !"".equals(result)){
		    		try {
		    			JSONObject object = new JSONObject(result);
		    			if (object != null){
		    				String RETURNVALUE = object.get("RETURNVALUE").toString();//0为成功
		    				if("0".equals(RETURNVALUE)){
		    					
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
	 * Encrypts the raw page and overwrites circlelist.txt in the data directory, creating the
	 * directory first. Message 7 reads this file back and decrypts it.
	 */
	protected void savaData(String circlelist){
		try {
			// If encryptAES throws, circlelist keeps its unencrypted text and that text is what
			// gets written.
			circlelist = MD5Util.encryptAES(circlelist);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String filePath = Statics.SD_DIR_DATA+"circlelist.txt";
		java.io.File file=new java.io.File(filePath);
		if (!FileUtils.isFileExists(Statics.SD_DIR_DATA)){
			FileUtils.createDirMul(Statics.SD_DIR_DATA);
		}
        PrintStream ps=null;
        try {
            ps = new PrintStream(new FileOutputStream(file));
            ps.print(circlelist.toString());
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }finally{
        	if (ps != null){  
              	ps.close();  
            }
        }
	}
	/**
	 * Parses one response into the parallel lists, but only when RETURNVALUE is "0". For each post
	 * it adds one praise map and one comments map, holding null when the post has none, so their
	 * indexes match mCircleList. Tag entries are then rebuilt for the whole list.
	 */
	protected void getjsonData(String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				Gson gson = new Gson();
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				if("0".equals(RETURNVALUE)){
					// A header refresh clears every list before the new page is added. Otherwise
					// the page is added after the rows already shown.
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
					if (pageid == 0){
						// BAGCOUNT "1" shows the bag and any other value hides it. A response
						// without the key keeps the previous setting.
						if(object.has("BAGCOUNT")){
							String BAGCOUNT = object.get("BAGCOUNT").toString();
							if("1".equals(BAGCOUNT)){ isShowLuckybag = true;}else{isShowLuckybag = false;}
						}
						// BANNER and ITEMLIST must be present, because get throws JSONException
						// for a missing key, which ends parsing with message 0. An empty string
						// means there are no items.
						if (object.get("BANNER") != null&& !"".equals(object.get("BANNER").toString())) {
							JSONArray jsonArray = object.getJSONArray("BANNER");
							mBannerList = new ArrayList<BannerItem>();
							BannerItem bannerInfo;
							for (int i = 0; i < jsonArray.length(); i++) {
								bannerInfo = new BannerItem();
								bannerInfo = gson.fromJson(jsonArray.get(i).toString(),BannerItem.class);
								mBannerList.add(bannerInfo);
							}
						}
						
					}
					if (object.get("ITEMLIST") != null&& !"".equals(object.get("ITEMLIST").toString())) {
						JSONArray jsonArray = object.getJSONArray("ITEMLIST");
						 CircleEntity mCircleEntity;
						for (int i = 0; i < jsonArray.length(); i++) {
							mCircleEntity = new CircleEntity();
							mCircleEntity = gson.fromJson(jsonArray.get(i).toString(), CircleEntity.class);
							mCircleList.add(mCircleEntity);
							// PRAISEPICTURE is optional, since it is checked with has. An empty or
							// missing array stores a map with a null "praise" entry.
							if (((JSONObject) jsonArray.get(i)).has("PRAISEPICTURE") && !"".equals(((JSONObject) jsonArray.get(i)).get("PRAISEPICTURE").toString())) {
								JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("PRAISEPICTURE");
								PraiseEntity mPraiseEntity;
								if (jsonArray2.length() > 0) {
									List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
									if (praiseList != null) {
										praiseList.clear();
									}
									for (int j = 0; j < jsonArray2.length(); j++) {
										mPraiseEntity = new PraiseEntity();
										mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(), PraiseEntity.class);
										praiseList.add(mPraiseEntity);
									}
									HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
									map.put("praise", praiseList);
									mPraiseList.add(map);
								} else {
									HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
									map.put("praise", null);
									mPraiseList.add(map);
								}
							} else {
								HashMap<String, List<PraiseEntity>> map 	= new HashMap<String, List<PraiseEntity>>();
								map.put("praise", null);
								mPraiseList.add(map);
							}
							// Unlike PRAISEPICTURE, COMMENTS is read with get, so every post
							// object must carry that key.
							if (((JSONObject) jsonArray.get(i)).get("COMMENTS") != null && !"".equals(((JSONObject) jsonArray.get(i)).get("COMMENTS").toString())) {
								JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("COMMENTS");
								CommentsEntity mPraiseEntity;
								if (jsonArray2.length() > 0) {
									List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
									if (commentsList != null) {
										commentsList.clear();
									}
									for (int j = 0; j < jsonArray2.length(); j++) {
										mPraiseEntity = new CommentsEntity();
										mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(), CommentsEntity.class);
										commentsList.add(mPraiseEntity);
									}
									HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
									map.put("comments", commentsList);
									mCommentsList.add(map);

								} else {
									HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
									map.put("comments", null);
									mCommentsList.add(map);
								}
							} else {
								HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
								map.put("comments", null);
								mCommentsList.add(map);
							}
						}

						// Tag entries are rebuilt for every post, not only the new page. After a
						// second page of 20, the list holds 40 maps, each null until filled below.
						if (tagInfosList != null) {
							tagInfosList.clear();
						}
						for (int i = 0; i < mCircleList.size(); i++) {
							HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							map.put("tagInfos", null);
							tagInfosList.add(map);
						}
						for (int i = 0; i < mCircleList.size(); i++) {
							// Only the first image's KEYLABEL is used. It is decrypted into a JSON
							// array with one object per tag.
							if (mCircleList.get(i).IMGLIST != null && mCircleList.get(i).IMGLIST.size() >0 && mCircleList.get(i).IMGLIST.get(0).KEYLABEL != null && !"".equals(mCircleList.get(i).IMGLIST.get(0).KEYLABEL)) {
								String KEYWORDS = "";
								try {
									KEYWORDS = MD5Util.decryptAES(mCircleList.get(i).IMGLIST.get(0).KEYLABEL);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (KEYWORDS != null && !"".equals(KEYWORDS)) {
									JSONArray jsonArray2 = new JSONArray(KEYWORDS);
									if (jsonArray2.length() > 0) {
										List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
										TagInfoEntity mTagInfoEntity;
										for (int j = 0; j < jsonArray2.length(); j++) {
											mTagInfoEntity = new TagInfoEntity();
											mTagInfoEntity = gson.fromJson(jsonArray2.get(j).toString(), TagInfoEntity.class);
											TagInfoModel infoModel = new TagInfoModel();
											infoModel.tag_name = mTagInfoEntity.KeyTitle;
											infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
											infoModel.tag_type = mTagInfoEntity.KeyLabelType;
											// KeyPhotoSize gives the picture's width and height,
											// so "{320,480}" gives 320.0 and 480.0.
											float[] pic = stringToArray(mTagInfoEntity.KeyPhotoSize, 2);
											infoModel.pic_w = pic[0];
											infoModel.pic_h = pic[1];
											
											// KeyRect gives x and y, which are cut to int,
											// followed by width and height.
											float[] rect = stringToArray(mTagInfoEntity.KeyRect, 4);
											infoModel.x = (int)rect[0];
											infoModel.y = (int)rect[1];
											infoModel.w = rect[2];
											infoModel.h = rect[3];
											tagInfos.add(infoModel);
										}
										HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
										map.put("tagInfos", tagInfos);
										tagInfosList.set(i,map);
									}
								}
							}
						}
					} else if (pageid != 1){
						// When ITEMLIST is empty, every tab except 1 reports failure here. Tab 1
						// decides below, after reading its users.
						mHandler.sendEmptyMessage(0);
					}
					
					if (pageid == 1){
						// On tab 1 the recommended users are replaced on every successful response
						// that carries USERLIST.
						if (object.get("USERLIST") != null && !"".equals(object.get("USERLIST").toString())) {
							if (mUserList == null) {
								mUserList = new ArrayList<AttentionEntity>();
							} else {
								mUserList.clear();
							}
							JSONArray jsonArray1 = object.getJSONArray("USERLIST");
							AttentionEntity mAttentionEntity;
							for (int k = 0; k < jsonArray1.length(); k++) {
								mAttentionEntity = new AttentionEntity();
								mAttentionEntity = gson.fromJson(jsonArray1.get(k).toString(), AttentionEntity.class);
								mUserList.add(mAttentionEntity);
							}
						}
						// Tab 1 reports failure only when there are neither posts nor users.
						if (mCircleList.size() == 0 && mUserList.size() == 0) {
							mHandler.sendEmptyMessage(0);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/*
     * 将含有字符做分隔的字符串转化成一个数组
     */
    public static float[] stringToArray(String str, int row) {
        // Removes every brace, splits on commas and parses the first row parts as floats, so
        // "{1.5,2,3,4}" with row 2 gives [1.5, 2.0]. Float.parseFloat accepts spaces around each
        // part. Fewer than row parts throws ArrayIndexOutOfBoundsException.
        float arrayConvert[] = new float[row];
        for (int j = 0; j < str.length(); j++) {
        	str = str.replace("{", "").replace("}", "");
        }
        String[] strArray = str.split(",");
        for (int i = 0; i < row; i++) {
        	arrayConvert[i] = Float.parseFloat(strArray[i]);
        }
        return arrayConvert;
    }
	
	/**
	 * Listens for a login and for a new circle post being shared, using the fragment's context.
	 * onDestroy removes the receiver.
	 */
	private void registerBoradcastReceiver(){     
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("action.broadcast.login");   
		myIntentFilter.addAction("action.broadcast.circle.share");  
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A share refreshes only the tab whose pageid equals CircleFregment.preSelect: it
			// scrolls to the top and starts the refresh after 300 ms.
			if (action.equals("action.broadcast.circle.share")){
				if (pageid == CircleFregment.preSelect){
					if (adapter != null){
						adapter.notifyDataSetChanged(); 
						list.getRefreshableView().setSelection(0);//跳转到头部
					}
					mHandler.postDelayed(new Runnable() { 
					@Override
						public void run() {
							list.setRefreshing(true);
						}
					}, 300); 
				}
			}else if(action.equals("action.broadcast.login")){
				// A login refreshes this tab at once.
				list.setRefreshing(true); 
			}  
		}
	};
	
	/**
	 * Unregisters the receiver that onAttach registered, using the same context.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null){
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
}
