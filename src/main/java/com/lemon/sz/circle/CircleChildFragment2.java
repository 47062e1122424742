/*
 * Shows a scrolling feed of posts for the ID passed in the fragment arguments and lets the user
 * praise, dislike, follow, collect, share, save, report or delete them. Feed pages and actions are
 * requested on background threads, and the workers hand their results to mHandler, which updates
 * the lists and the adapter on the main thread. Four index-aligned lists hold, for each post, the
 * post itself, its praise avatars, its comments and its tag overlays, and the adapter reads the
 * same list objects. An action starts as a Handler message 5 that sets the shared fields position,
 * tag, id and OperateType. putData or postData then reads those fields, and the reply comes back
 * as message 2, 3, 4 or 0. The isGetData flag keeps to one feed request at a time, and a broadcast
 * forces a full refresh.
 */
package com.lemon.sz.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CircleAdapter2;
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
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.SyLinearLayoutManager;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyViewPager;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Volley response and error callbacks serve only the delete request sent by postData; the
 * feed, action and points requests use plain threads and WebServiceHelper.
 */
public class CircleChildFragment2 extends BaseFragment implements Response.Listener<JSONObject>,Response.ErrorListener,ILoadMoreInterface {
	private View view;
    /**
     * Reset to 1 on the first load and on refresh; after each parsed page it becomes list size + 1
     * and is sent as P1, so after 20 posts it is 21.
     */
    private int pageNo = 1;
    private int pageid;
	/**
	 * Lets isFirstLoad start a load only once, so recreating the view does not reload; a tap on
	 * the loading panel sets it back to true.
	 */
	private boolean isFirst = true;
	
	/**
	 * Set by loadHeader and consumed by getjsonData, which then empties every list before
	 * appending the new page.
	 */
	private boolean isHeaderRefresh;//刷新列表
	/**
	 * True while no feed request is running; it is cleared before getData starts and set again on
	 * success (message 1) or on any failure path in getData.
	 */
	private boolean isGetData = true;
	
	//头部控件
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	SyLinearLayoutManager layoutManager;
	
	private AnimationDrawable animationDrawable;
	
	/**
	 * Passed to the adapter as text; putData compares it with 3 to choose reply message 4 instead
	 * of 2.
	 */
	int category_id = 0;
	/**
	 * Index of the post the current action targets. Message 5 sets it, and the reply handlers,
	 * onActivityResult and both dialog callbacks read it later, so the list must not shift between
	 * the action and its reply.
	 */
	int position = 0;
	int mLastFirstVisibleItem = 0;//最后一部分第一个可见单元格在adapter里的位置
	int currentFirstVisibleItem;
	
	
	/**
	 * Raw reply of the last feed request, written on the worker thread in getData and parsed on
	 * the main thread when message 1 arrives.
	 */
	String result = "";
	/**
	 * Toast text that worker threads set before posting messages 2, 3, 4 and 10.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Kind of the current action (praise, dislike, attention, collection, reply, share,
	 * convertView); it chooses the request in putData and the list update in message 2.
	 */
	String tag = "";
	/**
	 * Post ID for praise, dislike, share, collect and delete, but the author's user ID for a
	 * follow.
	 */
	String id = "";
	String OperateType = "";
	String title = null;
	String content = null;
	String imageurl = null;
	String weburl = null;
	/**
	 * Choice picked in the more dialog; addPionts rewrites a share choice into a category digit.
	 */
	String SHARE_CATEGORY = "";
	/**
	 * ID of the last loaded post, sent as RAIDERSID with the next page; cleared on the first load
	 * and on refresh.
	 */
	String LASTID = "";
	
	/**
	 * Read from the fragment arguments in onAttach and sent as the ID of every feed request.
	 */
	String ID = "";
	//数据
	private List<BannerItem> mBannerList;
	/**
	 * The adapter holds this same instance, so items are changed in place and then announced with
	 * a notify call.
	 */
	public List<CircleEntity> mCircleList;
	public List<AttentionEntity> mUserList;
	public CircleEntity mCircleEntity;
	/**
	 * One map per post, under key "comments"; the value is null when the post has none.
	 */
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;//评论
	/**
	 * One map per post, under key "praise", holding the avatars of users who praised it, or null.
	 */
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;//点赞
	/**
	 * One map per post, under key "tagInfos"; after each page it is rebuilt for every post in
	 * mCircleList.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;//标签
	
	/**
	 * Stops the scroll listener from scheduling a second delayed load while one is still pending.
	 */
	boolean isLoading;
	
	CircleAdapter2 adapter;
	List<CommentsEntity> commentsList;
	List<PraiseEntity> praiseList;
	//控件
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	RoundImageView head;
	TextView tv_name;
	TextView tv_class;
	TextView tv_attention;
	private MyViewPager mViewPager;
	
	//评论与点赞状态
	private boolean isPraise;
	/**
	 * True when the post was already disliked (OPPOSESTATUS "1"); it only selects the success
	 * toast text.
	 */
	private boolean isLike;
	/**
	 * Flipped by the collect choice before the request is sent; message 2 copies it into
	 * FAVORITEID.
	 */
	private boolean isCollection = false;
	private boolean isAddHeaderView = false;
	
	LinearLayout lilyt_share;
	 MoreDialog moreDialog;
	 private RecyclerView mRecyclerView;
	 private View recommend_user;
	TipsDialog tipsDialog;
	
	/**
	 * Needs an arguments bundle; getArguments returning null would throw here. The lists are
	 * created here, once per attach, so the adapter built in onCreateView shares them.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ID = getArguments().getString("ID");
		pageNo = 1;
		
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
		options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		
		// Registered here and unregistered in onDetach, so each attach is paired with exactly one
		// unregister.
		registerBoradcastReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept in a field and built only once, so the adapter, listeners and
		// loaded posts survive later onCreateView calls.
		if (view == null) {
			view = inflater.inflate(R.layout.circlechild2,container, false);
			
			lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
			
            mRecyclerView = (RecyclerView) view.findViewById(R.id.circlechild2_recyclerview);
            // This local manager hides the field of the same name; the scroll listener below
            // captures the local one.
            final SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(mContext);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            // The adapter gets the same list objects and mHandler, through which its item actions
            // can reach handleMessage.
            adapter = new CircleAdapter2(getActivity(),category_id+"",mCircleList,tagInfosList,mCommentsList,mPraiseList,mHandler);
            mRecyclerView.setAdapter(adapter);
            
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // The bottom is reached when the last visible index plus one equals the item
                    // count; for example, with 21 items the last visible index is 20.
                    if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
        				//已滑到列表底部
        				boolean isRefreshing = NavJDFragment.swipeToLoadLayout.isRefreshing();
        				// While the shared swipe layout is refreshing, the listener only announces
        				// changes to the adapter and does not start a load.
        				if(isRefreshing){
                            
        					// Scrolling loads more only when at least 20 posts are held, so a
        					// shorter list never asks for a further page this way.
        					if(mCircleList.size() >= 20){
                        		adapter.notifyItemRemoved(adapter.getItemCount());
                                //请求加载更多…
                        		adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, adapter.getItemCount());
                        	}
                            
        				}else{
        					//没有刷新加载，开始加载
        					if(mCircleList.size() >= 20 && !isLoading){
            					isLoading = true;
            					// The load runs after 1000 ms. isGetData is checked again at that
            					// time, so a request that started in the meantime is not doubled,
            					// and isLoading is cleared either way.
            					mHandler.postDelayed(new Runnable() {
    								@Override
    								public void run() {
    									//延时加载
    									if(isGetData){
    										isGetData = false;
    										getData();
    									}
    									isLoading = false;
    								}
    							}, 1000);
            					
            				}
        				}
                    }
                         
                }

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
                
            });
            
            // An item tap goes through the Handler as message 5 with tag "convertView", which
            // opens the detail screen through intent(position).
            adapter.setOnItemClickListener(new CircleAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                	Message msg = mHandler.obtainMessage();
                    msg.what = 5;
                    msg.arg1 = position;
                    Bundle bundleData = new Bundle();
                    bundleData.putString("tag", "convertView");
                    msg.setData(bundleData);
                    msg.sendToTarget();
                }
    
                @Override
                public void onItemLongClick(View view, int position) {
                    
                }
            });
            
		}
		
		//首页数据刷新
		isFirstLoad();
		
		// The cached view may still be attached to the container from an earlier call, and a view
		// can have only one parent. Detaching it first avoids an IllegalStateException when it is
		// returned again.
		ViewGroup vGroup = (ViewGroup) view.getParent();
		if (vGroup != null) {
			vGroup.removeAllViews();
		}
		return view;
	}

	/**
	 * Shows the loading panel in one of three states: "getdata" and "no_internet" start a looping
	 * frame animation, and "no_content" shows a still image; any other type changes nothing.
	 */
	private void startAnima(String type){
		if("getdata".equals(type)){//正在加载中
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			// The cast needs the background resource to be a frame animation; the earlier running
			// animation is stopped first only in the no-internet branch.
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
			
		}else if("no_internet".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			
			if(animationDrawable != null){
				if(animationDrawable.isRunning())
					animationDrawable.stop();
			}
			
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}else if("no_content".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
		
		
	}

	
	/**
	 * Opens the detail screen for the post at position with request code 1, passing the post
	 * serialized. Callers must set the position field first, because onActivityResult reads the
	 * field, not this parameter.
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
	 * Acts only on result code 2 for request code 1. The returned type selects the update:
	 * "refresh" replaces the post, "remove" drops it from every list, and "attention" marks and
	 * groups the author's posts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 2){
			if(requestCode  == 1){
				// Assumes the detail screen returned an Intent with extras; the returned entity is
				// stored in mCircleEntity for refreshData.
				Bundle bundle = data.getExtras();
				String type = bundle.getString("type");
				mCircleEntity = (CircleEntity) bundle.getSerializable("mCircleEntity");
				// The returned entity takes the old one's index, and refreshData then brings the
				// praise avatars in line with its praise state.
				if("refresh".equals(type)){//刷新数据
					if(mCircleList.size() > position){
						mCircleList.remove(position);
						mCircleList.add(position,mCircleEntity);
						refreshData("praise");
					}
				}else if("remove".equals(type)){
					// Each parallel list is cut only if it is long enough to hold position, so a
					// shorter list is left as is.
					if(mCircleList.size() > position)
						mCircleList.remove(position);
					
					if(tagInfosList.size() > position)
						tagInfosList.remove(position);
					
					if(mPraiseList.size() > position)
						mPraiseList.remove(position);
					
					if(mCommentsList.size() > 0 && mCommentsList.size() > position)
						mCommentsList.remove(position);
					
				}else if("attention".equals(type)){
					// Every post by the same author is marked as followed and moved to position.
					// Posts after and before position are scanned separately so shifted items are not missed.
					moveAuthorPosts(position);
				}
				// Runs after every result type, including types that changed nothing.
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 *评论与点赞刷新数据
	 */
	protected void refreshData(String type) {
		// Brings the avatar list at position in line with the post's FRAISEID. A non-empty value
		// adds the current user's avatar at the front unless it is already there; an empty value
		// removes that user's avatar, or the first avatar if it is not found, or clears the list
		// when the count is 0.
		if("praise".equals(type)){
			int count = 0;
			if(!"".equals(mCircleList.get(position).PRAISE)){
				count = Integer.parseInt(mCircleList.get(position).PRAISE);
			}
			
			if(mPraiseList.size() >= 0){
			//已点赞
				if(!"".equals(mCircleList.get(position).FRAISEID)){
					// The current user ID comes from the account info when present, otherwise from
					// the stored "uid" preference, which defaults to empty.
					String uid;
					if(GlobalInfo.getInstance().mAccountInfo != null){
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					}else{
						uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
					}

					Boolean isShowHead = false;
					// The loop checks the "praise" entry for null on every pass, so a post without
					// avatars ends the loop at once with isShowHead false.
					for(int i=0;mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size();i++){
						if(uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)){
							isShowHead = true;
						}
					}
					
					//头像列表中还没有当前用户
					if(!isShowHead){
						// Picture and user ID are filled only when the account has a non-empty
						// picture; otherwise a blank avatar entry is inserted.
						PraiseEntity mPraiseEntity = new PraiseEntity();
						if(GlobalInfo.getInstance().mAccountInfo != null &&
	    						GlobalInfo.getInstance().mAccountInfo.userEntity != null &&
	    						!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)){
							mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
							mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID + "";
						}
						
						// When the post's map has no "praise" list yet, the else branch stores a
						// new one-element list under that key with putAll.
						if(mPraiseList != null && mPraiseList.size()>0 && mPraiseList.get(position).get("praise") != null){
							mPraiseList.get(position).get("praise").add(0,mPraiseEntity);
						}else{
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							
							if(mPraiseList.get(position).get("praise") != null){
								mPraiseList.get(position).get("praise").addAll(praiseList);
							}else
								mPraiseList.get(position).putAll(map);
						}
					}
							
				}else{//未点赞
					// mCircleEntity is the object just put at position, so clearing its FRAISEID
					// also changes the list item.
					mCircleEntity.FRAISEID = "";
					if(count > 0){
						String uid;
						if(GlobalInfo.getInstance().mAccountInfo != null){
							uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
						}else{
							uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
						}    							
						Boolean isShowHead = false;
						int n = 0;
						// When the user appears more than once, n ends at the last match, and only
						// that entry is removed.
						for(int i=0;mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size();i++){
							if(uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)){
								n = i;
								isShowHead = true;
							}
						}
						if(isShowHead){
							if(mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.get(position).get("praise") != null){
								if(n < mPraiseList.get(position).get("praise").size())
									mPraiseList.get(position).get("praise").remove(n);
    						}
						}else{
    						if(mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.get(position).get("praise") != null
    								&& mPraiseList.get(position).get("praise").size() > 0){
    							mPraiseList.get(position).get("praise").remove(0);
    						}
						}
					}else{
						// With a count of 0, every avatar for the post is cleared.
						if(mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.size() > position && mPraiseList.get(position) != null && mPraiseList.get(position).get("praise") != null){
							mPraiseList.get(position).get("praise").clear();
						}
					}
					
					
				}
			}
		}
	}
	
	/**
	 * Handles the more dialog choice for the post at position: save the image, report, delete
	 * after confirmation, collect or uncollect, and any other choice is taken as a share target.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			
			SHARE_CATEGORY = result;
			if("save_image".equals(result)){
				saveImage(position);
			}else if("report".equals(result)){
				Intent intent = new Intent();
				intent.putExtra("comefrom", "circle");
				intent.putExtra("id", mCircleList.get(position).ID);
				intent.putExtra("name", mCircleList.get(position).NAME);
				intent.setClass(mContext, Complaints.class);
				startActivity(intent);
			}else if("delet".equals(result)){//删除动态
				// Deletion waits for the tips dialog; its confirm callback mDialogOnClick calls
				// postData.
				tipsDialog = new TipsDialog(mContext, mDialogOnClick, "del_circle");
				tipsDialog.show();
			}else if("collect".equals(result)){//收藏
				// Both branches send OperateType "Insert"; only isCollection differs, and message
				// 2 and the success toast read it.
				if(!isCollection){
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
				// Builds the link to share: "ID=<id>&USERID=<user>" is encrypted with AES and
				// appended as the t query value.
				title = "加入柠檬美食，记录你的吃货人生！";
				String USERID;
				if(GlobalInfo.getInstance().mAccountInfo != null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}else{
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}

				String url = "ID="+ id+"&USERID="+USERID;						
				try {
					// An encrypted Base64 text can contain '+', which a query string would decode
					// as a space, so it is sent as %2B. If encryption throws, weburl keeps its
					// earlier value.
					url = MD5Util.encryptAES(url).replace("+", "%2B");//对地址中字符“+”进行转义
					
					weburl = GlobalInfo.getDomain()+"App/Details.aspx?t="+url;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The Share helper performs the share for the chosen target; paListener gets the
				// outcome, and only completion acts.
				new Share(mContext,paListener,"circle",result,title,content,imageurl,weburl);
			}
			
		}
	};
	
	/**
	 * 监听服务器传过来的数据
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// The Handler is built with the fragment on the main thread, so the worker threads post
		// here and all list and view changes happen on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 means no data or failure, 1 means feed data is ready, 2 means a
			// praise, dislike, collect or follow succeeded, 3 means a delete succeeded, 4 means a
			// follow succeeded in category 3, 5 means a tap on a list item, and 10 means an image
			// was saved.
			// A reply that arrives after the fragment has left its activity is dropped, since
			// startAnima's getResources needs the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Lets the adapter redraw its last row when a page comes back empty or fails; no
				// toast is shown here, even when RETURNMESSAGE was set.
				if(mCircleList.size() >= 20){
					adapter.notifyItemRemoved(adapter.getItemCount());
                    //请求加载更多…
					adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, adapter.getItemCount());
                }
				System.out.println("no_content");
				// The no-content panel appears only when page 1 produced no posts at all; later
				// empty pages keep the current list.
				if(pageNo == 1 && mCircleList.size() == 0)
					startAnima("no_content");
				break;
            case 1:
                // isGetData is set back to true once the request finishes, so load() ignores further
                // calls while a request is in flight.
                isGetData = true;
                lilyt_loading.setVisibility(View.GONE);
                // Parsing runs here on the main thread, so the lists the adapter reads change only
                // on this thread.
                getjsonData(result);
                if (mCircleList.size() >= 20) {
                    adapter.notifyItemRemoved(adapter.getItemCount());
                    //请求加载更多…
                    adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, adapter.getItemCount());
                }

                if(adapter != null)
                    adapter.notifyDataSetChanged();
                if(mCircleList.size() > 0){
                    // The last post's ID becomes the cursor for the next page.
                    LASTID = mCircleList.get(mCircleList.size()-1).ID;
                }
                // For example, 40 posts held gives pageNo 41 for the next request.
                pageNo = mCircleList.size() + 1;
				break;
			case 2:
					MyToast.makeText(mContext,RETURNMESSAGE, 2000).show();
				//点赞或收藏成功后刷新列表
				 mCircleEntity = new CircleEntity();
				 // The new entity is replaced at once by the list's own object, so the edits below
				 // change that item directly.
				 mCircleEntity = mCircleList.get(position);
				if("praise".equals(tag)){
					int count = 0;
					if(!"".equals(mCircleList.get(position).PRAISE)){
						count = Integer.parseInt(mCircleList.get(position).PRAISE);
					}
					//点赞
					if("".equals(mCircleList.get(position).FRAISEID)){
						mCircleEntity.FRAISEID = "1";
						count ++;
						mCircleEntity.PRAISE = "" + count;
						
						PraiseEntity mPraiseEntity = new PraiseEntity();
    					if(GlobalInfo.getInstance().mAccountInfo != null &&
    							GlobalInfo.getInstance().mAccountInfo.userEntity != null &&
    							!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)){
    						mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
    						mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID + "";
    					}
						
    					if(mPraiseList != null && mPraiseList.size()>0 && mPraiseList.get(position).get("praise") != null){
    						mPraiseList.get(position).get("praise").add(0,mPraiseEntity);
    					}else{
    						List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
    						praiseList.add(mPraiseEntity);
    						HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
    						map.put("praise", praiseList);
    						
    						if(mPraiseList.get(position).get("praise") != null){
    							mPraiseList.get(position).get("praise").addAll(praiseList);
    						}else
    							mPraiseList.get(position).putAll(map);
    					}
					}else{
						//取消点赞
						mCircleEntity.FRAISEID = "";
						// The count never goes below zero: PRAISE "0" stays "0", and the avatars
						// are left as they are.
						if(count > 0){

							count --;
							mCircleEntity.PRAISE = "" + count;
    						String uid;
    						if(GlobalInfo.getInstance().mAccountInfo != null){
    							uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
    						}else{
    							uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
    						}

    						Boolean isShowHead = false;
    						int n = 0;
    						for(int i=0;mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size();i++){
    							if(uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)){
    								n = i;
    								isShowHead = true;
    							}
    						}
    						if(isShowHead){
    	    					if(mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.get(position).get("praise") != null){
    	    						if(n < mPraiseList.get(position).get("praise").size())
    	    							mPraiseList.get(position).get("praise").remove(n);
    	    					}
    						}else{                               
    	    					if(mPraiseList != null && mPraiseList.size() > 0 && mPraiseList.get(position).get("praise") != null
    	    							&& mPraiseList.get(position).get("praise").size() > 0){
    	    						mPraiseList.get(position).get("praise").remove(0);
    	    					}
    						}
						}
						
					}
					
				}else if("dislike".equals(tag)){//吐槽
					// An empty OPPOSE counts as 0; a non-numeric value makes parseInt throw.
					int count = 0;
					if(!"".equals(mCircleList.get(position).OPPOSE)){
						count = Integer.parseInt(mCircleList.get(position).OPPOSE);
					}
					//吐槽
					if("0".equals(mCircleList.get(position).OPPOSESTATUS)){
						mCircleEntity.OPPOSESTATUS = "1";
						count ++;
						mCircleEntity.OPPOSE = "" + count;
					}else{//取消吐槽

						mCircleEntity.OPPOSESTATUS = "0";
						if(count > 0){
							count --;
							mCircleEntity.OPPOSE = "" + count;
						}
					}
				}else if("collection".equals(tag)){//收藏
					// FAVORITEID mirrors isCollection, which the dialog flipped before the request
					// was sent.
					if(isCollection){
						mCircleEntity.FAVORITEID = "1";
					}else{
						mCircleEntity.FAVORITEID = "0";
					}
				}else if("attention".equals(tag)){
					mCircleEntity.GUANZHU = "1";
				}
				
				// Removing and re-adding the same object keeps the index and size of mCircleList
				// unchanged.
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				
				// A follow also pulls every other post by the same author next to this one, moving
				// the parallel lists with them.
				if("attention".equals(tag)){
					moveAuthorPosts(position);
				}
				
				adapter.notifyDataSetChanged();
				break;
			case 3://删除动态
				MyToast.makeText(mContext,RETURNMESSAGE, 2000).show();
				// Same guarded removal as in onActivityResult: each parallel list is cut only
				// where it holds position.
				if(mCircleList.size() > position)
					mCircleList.remove(position);
				if(tagInfosList.size() > position)
					tagInfosList.remove(position);
				if(mPraiseList.size() > position)
					mPraiseList.remove(position);
				if(mCommentsList.size() > 0 && mCommentsList.size() > position)
					mCommentsList.remove(position);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				MyToast.makeText(mContext,RETURNMESSAGE, 2000).show();
				// Message 4 is used only when category_id is 3; it hides the follow button instead
				// of changing any list item.
				tv_attention.setVisibility(View.GONE);
				break;
			case 5:
				// The message carries the index in arg1 and the tag and type in its bundle. A
				// message without a "type" entry, such as the item tap, leaves OperateType null.
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				OperateType = msg.getData().getString("type");
				if("praise".equals(tag)){//赞
					// isPraise is true when the post is not yet praised, so the success toast
					// reports a praise rather than an undo.
					if("".equals(mCircleList.get(position).FRAISEID))
						isPraise = true;
					else
						isPraise = false;
					
					id = mCircleList.get(msg.arg1).ID;
					putData();
				}else if("dislike".equals(tag)){//吐槽
					if("1".equals(mCircleList.get(position).OPPOSESTATUS))
						isLike = true;
					else
						isLike = false;
					id = mCircleList.get(msg.arg1).ID;
					putData();
				}else if("attention".equals(tag)){//关注
					// A follow sends the author's user ID, not the post ID.
					id = mCircleList.get(msg.arg1).USERID;
					putData();
				}else if("reply".equals(tag)){//点击回复
					intent(position);
				}else if("share".equals(tag)){//分享
					// Stores the post's ID, text and image for the share dialog. The dialog type
					// is "circle_mine" for the user's own post, "circle_collect" or
					// "circle_uncollect" by FAVORITEID for others' posts, and plain "circle" when
					// not logged in.
					id = mCircleList.get(msg.arg1).ID;
					content = mCircleList.get(msg.arg1).CONTENT;
					imageurl = mCircleList.get(msg.arg1).PHOTOPATH;
					String USERID = mCircleList.get(msg.arg1).USERID;
					String type = "circle";
						//判断是否已收藏
					if(Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null){
						String uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
						if(uid.equals(USERID)){
							type = "circle_mine";
						}else{
							if(mCircleList.get(position).FAVORITEID != null && "1".equals(mCircleList.get(position).FAVORITEID)){
								isCollection = true;
							}else{
								isCollection = false;
							}
							
							if(!isCollection)
								type = "circle_collect";
							else
								type = "circle_uncollect";
						}
					}
					
					moreDialog = new MoreDialog(mContext,moreDialogOnClick,type);
					moreDialog.show();
				}else if("convertView".equals(tag)){
					// A plain item tap and a reply tap both open the detail screen.
					intent(position);
				}
			
				break;
			case 10://保存图片
				MyToast.makeText(mContext,RETURNMESSAGE, 2000).show();
				break;
			default:
				break;
			}
		}
	};
	
	public void goTotop(){
	}

	/**
	 * Marks the author's post at position as followed and moves each other post by the same author
	 * to that index. For example, with authors [A,B,A,C,A] and position 2, the forward scan gives
	 * [A,B,A4,A2,C], and the backward scan then moves A0 to get [B,A4,A0,A2,C].
	 */
	private void moveAuthorPosts(int position){
		String userId = mCircleList.get(position).USERID;
		mCircleList.get(position).GUANZHU = "1";
		// Moving a later item to position shifts only the items between them one step down, so
		// scanning can go on at i + 1 without skipping anything.
		for(int i = position + 1;i < mCircleList.size();i++){
			if(userId.equals(mCircleList.get(i).USERID))
				moveItem(i, position);
		}
		// Moving an earlier item to position shifts only items above it, so the items below i keep
		// their indices as the scan goes downward.
		for(int i = position - 1;i >= 0;i--){
			if(userId.equals(mCircleList.get(i).USERID))
				moveItem(i, position);
		}
	}

	/**
	 * Moves one post and its parallel entries from one index to another, marking the post as
	 * followed.
	 */
	private void moveItem(int from, int to){
		mCircleList.get(from).GUANZHU = "1";
		// Removing first and inserting at to keeps to valid, because after the removal to is still
		// at most the new size.
		mCircleList.add(to, mCircleList.remove(from));
		// Each parallel list moves only when it holds both indices; otherwise it is left
		// unchanged.
		if(mPraiseList.size() > Math.max(from, to))
			mPraiseList.add(to, mPraiseList.remove(from));
		if(mCommentsList.size() > Math.max(from, to))
			mCommentsList.add(to, mCommentsList.remove(from));
		if(tagInfosList.size() > Math.max(from, to))
			tagInfosList.add(to, tagInfosList.remove(from));
	}

	/**
	 * 加载第一页首页社区数据
	 */
	public void isFirstLoad(){
		// Runs on every onCreateView. The cursor is reset each time, but a load starts only while
		// isFirst is set.
		pageNo = 1;
        LASTID = "";
		if(isFirst){
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}
	
	/**
	 * Without a connection it shows the no-internet panel and leaves isGetData true, so a later
	 * tap or refresh can still start a load.
	 */
	private void load(){
		// Only one request may be in flight: isGetData is false until the request finishes.
		if(isGetData){
			if(Tools.checkConnection(mContext)){
				isGetData = false;
		   		getData();
			}else
				startAnima("no_internet");
		}
	}
	
	/**
	 *刷新数据
	 */
	public void loadHeader() {
		pageNo = 1;
		LASTID = "";
		// The next successful parse empties the lists before adding, so a refresh that fails keeps
		// the old posts on screen.
		isHeaderRefresh = true;
		// Forcing the flag lets a refresh start even while another feed request is running.
		isGetData = true;
		load();
	}
	
	/**
	 * Loads the next page through the same single-request gate as the first load.
	 */
	public void loadFooter() {
		load();
	}
	
	/**
	 * Fetches one page on a worker thread and checks only RETURNVALUE; the reply waits in result
	 * until message 1 parses it on the main thread.
	 */
	private void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
		    	// The current user ID comes from the account info when present, otherwise from the
		    	// stored "uid" preference, which defaults to empty.
		    	String USERID;
				if(GlobalInfo.getInstance().mAccountInfo != null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}else{
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
		    	
		    	StringBuffer content = new StringBuffer();
	    		String type = "GetTradeMarksInfo";
		    	content.append("<ID>"+ ID +"</ID>");
		    	content.append("<USERID>"+ USERID +"</USERID>");
		    	content.append("<CATEGORY>"+ "1" +"</CATEGORY>");
		    	// LASTID and pageNo together tell the service where the next page starts; both are
		    	// empty and 1 on the first page.
		    	content.append("<RAIDERSID>"+ LASTID +"</RAIDERSID>");
		    	content.append("<P1>"+ pageNo + "</P1>");
                
				result = WebServiceHelper.Xml(type,content.toString());  
				if (result!=null && !"".equals(result)){
					try {
						JSONObject object =new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						// On success isGetData stays false until message 1 sets it again; every
						// failure path below sets it back here.
						if("0".equals(RETURNVALUE)){
							mHandler.sendEmptyMessage(1);
						}else{
							isGetData = true;
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isGetData = true;
						mHandler.sendEmptyMessage(0);
					}
				}else{
				isGetData = true;
				mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	
	/**
	 * Appends one post, one praise map and one comments map for each ITEMLIST element, keeping the
	 * three lists the same length. It then rebuilds tagInfosList for all posts and posts message 0
	 * when ITEMLIST is missing or empty.
	 */
	protected void getjsonData(String result) {
		if (result!=null && !"".equals(result)){
        	try {
        		JSONObject object =new JSONObject(result);
        		Gson gson = new Gson();
        		String RETURNVALUE = object.get("RETURNVALUE").toString();
				if("0".equals(RETURNVALUE)){
					if(isHeaderRefresh){
						isHeaderRefresh = false;
						tagInfosList.clear();
						mCircleList.clear();
                        mBannerList.clear();
                        mUserList.clear();
						if(mPraiseList !=null)
							mPraiseList.clear();
						if(mCommentsList !=null)
							mCommentsList.clear();
					}
					
					// A missing or empty ITEMLIST posts message 0 instead of adding anything.
					if(object.has("ITEMLIST") && !"".equals(object.get("ITEMLIST").toString())){
							JSONArray jsonArray = object.getJSONArray("ITEMLIST");
							if(jsonArray.length() != 0){
								CircleEntity mCircleEntity = new CircleEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mCircleEntity= gson.fromJson(jsonArray.get(i).toString(), CircleEntity.class);
									mCircleList.add(mCircleEntity);
									
									// A missing or empty PRAISEPICTURE adds a map holding null, so
									// the post still has a praise entry at its index.
									if(((JSONObject)jsonArray.get(i)).opt("PRAISEPICTURE") != null && !"".equals(((JSONObject)jsonArray.get(i)).opt("PRAISEPICTURE").toString())){
										JSONArray jsonArray2 = ((JSONObject)jsonArray.get(i)).getJSONArray("PRAISEPICTURE");
										if(jsonArray2.length() > 0){
											List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();	
											if(praiseList!=null)
												praiseList.clear();
											for(int j =0;j<jsonArray2.length();j++){
												PraiseEntity  mPraiseEntity = new PraiseEntity();
												mPraiseEntity= gson.fromJson(jsonArray2.get(j).toString(), PraiseEntity.class);
												praiseList.add(mPraiseEntity);
											}
											
											HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
											map.put("praise", praiseList);
											mPraiseList.add(map);
										}else{
											HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
											map.put("praise", null);
											mPraiseList.add(map);
										}
									}else{
										HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
										map.put("praise", null);
										mPraiseList.add(map);
									}
									
									// Comments follow the same rule under key "comments": there is
									// always one entry per post, holding null when the post has no
									// comments.
									if(((JSONObject)jsonArray.get(i)).opt("COMMENTS")!= null && !"".equals(((JSONObject)jsonArray.get(i)).opt("COMMENTS").toString())){
										JSONArray jsonArray2 = ((JSONObject)jsonArray.get(i)).getJSONArray("COMMENTS");
										if(jsonArray2.length() > 0){
											List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
											if(commentsList!=null)
												commentsList.clear();
											for(int j =0;j<jsonArray2.length();j++){
												CommentsEntity mPraiseEntity = new CommentsEntity();
												mPraiseEntity= gson.fromJson(jsonArray2.get(j).toString(), CommentsEntity.class);
												commentsList.add(mPraiseEntity);
											}
											HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
											map.put("comments", commentsList);
											mCommentsList.add(map);
										}else{
											HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
											map.put("comments", null);
											mCommentsList.add(map);
										}
									}else{
										HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
										map.put("comments", null);
										mCommentsList.add(map);
									}
								}
								// Tags are rebuilt from scratch for the whole list, not only the
								// new page, so each index matches mCircleList after an append.
								if(tagInfosList !=null ){
									tagInfosList.clear();
								}
								//标签操作
							   for(int i=0;i<mCircleList.size();i++){
								   // A post without KEYLABEL still gets a map holding null, so the
								   // indices stay aligned.
								   if (mCircleList.get(i).KEYLABEL != null && !"".equals(mCircleList.get(i).KEYLABEL)) {
										String KEYWORDS = "";
										try {
											// KEYLABEL holds an AES-encrypted JSON array of tag
											// objects; it is decrypted before parsing.
											KEYWORDS = MD5Util.decryptAES(mCircleList.get(i).KEYLABEL);
										} catch (Exception e) {
											// KEYWORDS stays empty, so an empty tag entry is added below
											e.printStackTrace();
										}
										
										// A KEYLABEL that decrypts to text that is not a JSON
										// array makes the constructor throw; the outer catch then
										// posts message 0.
										if(KEYWORDS!=null && !"".equals(KEYWORDS)){
											JSONArray jsonArray2 = new JSONArray(KEYWORDS);
											if(jsonArray2 != null && jsonArray2.length()>0){
												List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
												for(int j=0;j<jsonArray2.length();j++){
													TagInfoEntity mTagInfoEntity = new TagInfoEntity();  
													mTagInfoEntity= gson.fromJson(jsonArray2.get(j).toString(), TagInfoEntity.class);
													
													
													TagInfoModel infoModel = new TagInfoModel();
													infoModel.tag_name = mTagInfoEntity.KeyTitle;
													infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
													infoModel.tag_type = mTagInfoEntity.KeyLabelType;
													
													// KeyPhotoSize gives the picture width and height,
													// and KeyRect gives x, y, width and height; x and y
													// are cut down to int.
													float[] pic = stringToArray(mTagInfoEntity.KeyPhotoSize,2);
				                					infoModel.pic_w = pic[0];
				                					infoModel.pic_h = pic[1];
				                					float[] rect = stringToArray(mTagInfoEntity.KeyRect,4);
				                					infoModel.x = (int) rect[0];
				                					infoModel.y = (int) rect[1];
				                					infoModel.w = rect[2];
				                					infoModel.h = rect[3];
				                
													tagInfos.add(infoModel);
													
												}
												HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
												map.put("tagInfos", tagInfos);
												tagInfosList.add(map);
											}else{
												HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
												map.put("tagInfos",null);
												tagInfosList.add(map);
											}
										}else{
											HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
											map.put("tagInfos", null);
											tagInfosList.add(map);
										}
									}else{
										HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
										map.put("tagInfos", null);
										tagInfosList.add(map);
									}
							   }
							}else{
                                mHandler.sendEmptyMessage(0);
							}
					}
                    else {
                        mHandler.sendEmptyMessage(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
        }
	}
	
	//字符串转为浮点型数据
	public static float[] stringToArray(String str,int row) {
    	//去掉字符串两边花括号
		for(int j=0;j<str.length();j++){
    		str = str.replace("{", "").replace("}", "");
    	}
		// Strips every brace, splits on commas and parses the first row values. For example,
		// "{12.5,30}" with row 2 gives [12.5, 30.0]. Fewer parts than row throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] strArray = str.split(",");
		float[] arrayConvert = new float[row];
		
		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Float.parseFloat(strArray[i]);
		}
		return arrayConvert;
	}

	@Override
	public void wigdetOnClick(View v) {
		// A tap on the loading panel retries only when connected, setting isFirst so that
		// isFirstLoad loads again.
		if (v == lilyt_loading) {
			if(Tools.checkConnection(mContext)){
				isFirst = true;
				isFirstLoad();
			}
			
		}else if(v == head){
			if(mUserList != null &&  mUserList.size() > 0){
				Intent intent = new Intent();
				intent.putExtra("USERID",mUserList.get(0).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		}else if(v == tv_attention){
			// Follows the first user in mUserList through the same putData path as a follow from
			// the list.
			tag = "attention";
			OperateType = "Insert";
			id = mUserList.get(0).USERID;
			putData();
		}
	}
	
	/**
	 * 点赞或收藏
	 */
	private void putData() {
		// Reads tag, id, OperateType, isPraise, isLike and isCollection from the fields on a
		// worker thread, so they must be set before this call. The reply posts message 2, or 4 for
		// a follow in category 3, and 0 with RETURNMESSAGE on any failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "";
				String USERID;
				if(GlobalInfo.getInstance().mAccountInfo != null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}else{
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
		    	  
		    	StringBuffer content = new StringBuffer();
		    	// Each action kind uses its own service method. A tag that matches none of them
		    	// sends an empty type and empty content.
		    	if("praise".equals(tag)){
		    		 type = "InsertRaidersPraise";
		    		 content.append("<ID>"+0 +"</ID>");
		    		 content.append("<USERID>"+ USERID +"</USERID>");
		    		 content.append("<PID>"+ id +"</PID>");
			    		content.append("<Type>"+ "Android" +"</Type>");
			    		content.append("<OperateType>"+ OperateType +"</OperateType>");
			    		content.append("<CATEGORY>"+ "0" +"</CATEGORY>");
		    	}else if("dislike".equals(tag)){//吐槽
		    		// Dislike always sends "Insert"; isLike only changes the toast text chosen
		    		// below.
		    		OperateType = "Insert";
		    		type = "InsertRaidersOppose";
		    		content.append("<ID>"+0 +"</ID>");
		    		content.append("<USERID>"+ USERID +"</USERID>");
		    		content.append("<PID>"+ id +"</PID>");
			    		content.append("<Type>"+ "Android" +"</Type>");
			    		content.append("<OperateType>"+ OperateType +"</OperateType>");
		    	}else if("attention".equals(tag)){//关注
		    		type = "InsertGuanzhu";
		    		content.append("<ID>"+0 +"</ID>");
		    		content.append("<USERID>"+ USERID +"</USERID>");
					content.append("<USERIDGZ>"+ id +"</USERIDGZ>");
		    		content.append("<OperateType>"+ OperateType +"</OperateType>");
		    	}else if("collection".equals(tag)){//收藏
		    		type = "InsertFavorite";
		    		content.append("<ID>"+0 +"</ID>");
		    		content.append("<USERID>"+ USERID +"</USERID>");
		    		content.append("<PID>"+ id +"</PID>");
					content.append("<Type>"+ "Android" +"</Type>");
					content.append("<OperateType>"+ OperateType +"</OperateType>");
					content.append("<CATEGORY>"+ "0" +"</CATEGORY>");
		    	}
		    	
		    	// This local result shadows the field, so the saved feed reply is not overwritten.
		    	String result = WebServiceHelper.Xml(type,content.toString());
		    	if (result!=null && !"".equals(result)){
					try {
						//对传回来的JSON进行解析
						JSONObject object = new JSONObject(result);
		
						if(object != null){
							String RETURNVALUE = object.get("RETURNVALUE").toString();
							if("0".equals(RETURNVALUE)){
								if("praise".equals(tag)){
									if(isPraise)
										RETURNMESSAGE = "已点赞";
									else
										RETURNMESSAGE = "已取消点赞";
									mHandler.sendEmptyMessage(2);
								}else if("dislike".equals(tag)){
									if(isLike){
										RETURNMESSAGE = "已取消吐槽";
									}else{
										RETURNMESSAGE = "已吐槽";
									}
									mHandler.sendEmptyMessage(2);
								}else if("collection".equals(tag)){
									if(isCollection){
										RETURNMESSAGE = "已收藏！";
									}else{
										RETURNMESSAGE = "已取消收藏！";
									}
									mHandler.sendEmptyMessage(2);
								}else if("attention".equals(tag)){
									// The follow toast depends on OperateType, which is "Insert"
									// when the follow came from the follow button.
									if("Insert".equals(OperateType)){
										RETURNMESSAGE = "已关注";
									}else{
										RETURNMESSAGE = "已取消关注";
									}
									if(category_id == 3){
										mHandler.sendEmptyMessage(4);
									}else
										mHandler.sendEmptyMessage(2);
								}
								
							}else{
								// A non-zero RETURNVALUE posts message 0; the failure text is set,
								// but message 0 does not show it.
								RETURNMESSAGE = "操作失败!";
								mHandler.sendEmptyMessage(0);
							}
						}
		
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(0);
					}
				}else{
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * 保存图片
	 * @param position 动态在列表中的位置
	 */
	protected void saveImage(final int position) {
		// Downloads the post's picture on a worker thread into the download directory, using the
		// last path part of PHOTOPATH as the file name. Message 10 is posted after getBitmapByUri
		// returns.
		new Thread(new Runnable() {
			@Override 
			public void run() {
				String dir2 = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				
				String imgurl = mCircleList.get(position).PHOTOPATH;
				
				// For example, ".../img/abc.jpg" becomes the download directory followed by
				// "abc.jpg"; a path without '/' keeps its whole text.
				String filePath = dir2+ imgurl.substring(imgurl.lastIndexOf("/")+1);
				File file = new File(filePath);
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
					
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(10);
			}
		}).start();
	}
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.circle.shop.share");
		// Only the share action string is registered, so onReceive sees no other action.
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDetach() {
		// Pairs with the registration in onAttach; unregistering a receiver that is not registered
		// would throw.
		mContext.unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}
	
	  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.broadcast.circle.shop.share")) {
				// The broadcast triggers a full refresh from page 1, even while another feed
				// request is running.
				loadHeader();
			}
		}
		};
		
	/**
	 * 点击操作
	 */
		private com.lemon.sz.listener.DialogOnClickInterface mDialogOnClick = new com.lemon.sz.listener.DialogOnClickInterface() {
		
			// Handles the confirm button of the delete tips dialog; only "del_circle" sends the
			// delete request.
			@Override
			public void onConfirmClick(String result) {
				tipsDialog.dismiss();
				
				if("del_circle".equals(result)){//删除动态
					postData();
				}
			}
		};
		
		/**
		 * 删除
		 * 
		 */
		private void postData() {
			// Sends the delete as a Volley form POST; id was set to the post's ID when the share
			// dialog opened, and the reply arrives in onResponse.
			String USERID;
			if(GlobalInfo.getInstance().mAccountInfo != null){
				USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			}else{
				USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
			}
			
			String url = "Ajax/MobileFile.ashx";
			Map<String, String> params = new HashMap<String, String>();
			params.put("TYPE", "InsertRaiders");
			params.put("OperateType", "DeleteStatus");//删除
			params.put("ID", id);
			params.put("USERID", USERID);
			params.put("PHONEVERSION", Constant.VERSION_RELEASE);
			params.put("PHONEMODEL", Constant.MODEL);
			VolleyPostJsonInfo.volleyPostRequest(mContext,
					Request.Method.POST, url, params, this, this);
			
		}

		@Override
		public void onResponse(JSONObject response) {
			try {
				BaseCommDataParser baseParser = new BaseCommDataParser();
				// A non-zero parse result from the common parser logs and toasts its message and
				// stops before RETURNVALUE is read.
				if (baseParser.parse(response) != 0) {
					LogDebug.e(baseParser.getMessage());
					LogDebug.toast(baseParser.getMessage()); 
					return;
				}
				String RETURNVALUE = response.get("RETURNVALUE").toString();
				// RETURNVALUE "0" posts message 3, which removes the post at position from every
				// list.
				if("0".equals(RETURNVALUE)){
					RETURNMESSAGE = "已删除";
					mHandler.sendEmptyMessage(3);
				}else{
					RETURNMESSAGE = "删除失败";
					mHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogDebug.toast(e.getMessage());// Toast提示
			}
		}

		/**
		 * Network or server errors from the delete request only log and toast the error; the lists
		 * are left unchanged.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			LogDebug.toast(error.toString()); // Toast提示
		}
		
		 /**
		 * 分享结果回调
		 */
		private PlatformActionListener paListener = new  PlatformActionListener() {
			// Only a completed share has an effect: it sends the share for points; errors and
			// cancels are ignored.
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				
			}
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				addPionts();
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		};
		
		/**
		 * 上传分享得到的积分
		 */
		private void addPionts() {
			// Each of the four share choices is mapped to a digit from 2 to 5 and sent as
			// CATEGORY; any other value is sent unchanged.
			if("share_weixin".equals(SHARE_CATEGORY))
				SHARE_CATEGORY = "2";
			else if("share_sina".equals(SHARE_CATEGORY))
				SHARE_CATEGORY = "3";
			else if("share_weixin_circle".equals(SHARE_CATEGORY))
				SHARE_CATEGORY = "4";
			else if("share_qq".equals(SHARE_CATEGORY))
				SHARE_CATEGORY = "5";
			
			new Thread(new Runnable() {
				@Override
				public void run() {
				String USERID;
				if(GlobalInfo.getInstance().mAccountInfo != null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}else{
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
					
					StringBuffer content = new StringBuffer();
					// Points use the same service method as collecting; CATEGORY holds the share
					// digit instead of "0".
					String type = "InsertFavorite";
					OperateType = "Insert";
					content.append("<ID>"+0 +"</ID>");
				    content.append("<USERID>"+ USERID +"</USERID>");
				    content.append("<PID>"+ id +"</PID>");
				    content.append("<Type>"+ "Android" +"</Type>");
				    content.append("<OperateType>"+ OperateType +"</OperateType>");
				    content.append("<CATEGORY>"+ SHARE_CATEGORY +"</CATEGORY>");
					
					String result = WebServiceHelper.Xml(type,content.toString());
					
					if (result!=null && !"".equals(result)){
						try {
							//对传回来的JSON进行解析
							JSONObject object = new JSONObject(result);
	
							if(object != null){
								String RETURNVALUE = object.get("RETURNVALUE").toString();
								// The reply is parsed, but both outcomes are ignored, so the user
								// gets no feedback on the points.
								if("0".equals(RETURNVALUE)){
									
								}else{
									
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
