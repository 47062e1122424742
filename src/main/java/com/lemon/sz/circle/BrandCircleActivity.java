/*
 * Shows a paged feed of circle posts filtered by the CHAINED and KEY values from the launching
 * intent, with optional banner and recommended-user headers. Loading starts at isFirstLoad,
 * pull-down or reaching the list end, goes through load and getData on a worker thread, and
 * returns to mHandler as message 1, where getjsonData fills mCircleList and the index-aligned
 * tagInfosList and mCommentsList before the adapter is created or notified. Taps inside the
 * adapter come back as message 5, which records position, tag, id and OperateType in fields that
 * putData's worker thread later reads. Praise, follow and collect replies return as messages 2, 4
 * or 0; deletion goes through a Volley request whose onResponse posts message 3. Because these
 * steps share the same mutable fields, each action must finish setting them before the thread that
 * reads them starts.
 */
package com.lemon.sz.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.CircleAdapter;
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
 * 柠檬系列品牌
 */
public class BrandCircleActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener,ILoadMoreInterface {
	ImageView iv_back;
	TextView tv_title;
	RoundImageView head;
	TextView tv_name,tv_class,tv_attention;
	private List<BannerItem> mBannerList;
	/**
	 * One map per post under the key "tagInfos", rebuilt for the whole of mCircleList after every
	 * page so that index i matches post i; the value is null when a post has no usable labels.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	List<PraiseEntity> praiseList;
	/**
	 * One map per post under the key "comments", appended as each post is parsed so it stays
	 * aligned with mCircleList; the value is null when a post has no comments.
	 */
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	List<CommentsEntity> commentsList;
	private MyViewPager mViewPager;
	ImageView iv_loading;
	TextView tv_loadingtips;
	private View view;
	/**
	 * Static, so every instance of this activity sees the same list; initData replaces it with a
	 * fresh list each time it runs.
	 */
	public static List<CircleEntity> mCircleList;
	public List<AttentionEntity> mUserList;
	public CircleEntity mCircleEntity;
	private View recommend_user;
	LinearLayout lilyt_loading;
	private XListViewFooter mFooterView;
	PullToRefreshListView list;
	CircleAdapter adapter;
	/**
	 * Sent as P1 in the list request; after each successful reply it becomes the number of loaded
	 * posts plus one, so it counts items rather than pages, and 1 marks a first load or a refresh.
	 */
	private int pageNo=1;
	private boolean isFirst=true;
	private boolean isCollection=false;
	private boolean isPraise;
	private boolean isAddHeaderView=false;
	/**
	 * Gate that keeps at most one list request in flight: load clears it before getData, and
	 * handler messages 0 and 1 set it again.
	 */
	private boolean isGetData=true;
	/**
	 * Set by loadHeader so that getjsonData empties every list before adding the refreshed reply
	 * instead of appending duplicates.
	 */
	private boolean isHeaderRefresh;
	/**
	 * Sent as CATEGORY; the banner code tests for 1 and the recommended-user code tests for 3.
	 */
	int category_id=0;
	/**
	 * Index in mCircleList of the post last acted on, set by message 5 and read later by messages
	 * 2 and 3, the dialogs and onActivityResult.
	 */
	int position=0;
	int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;
	String CHAINED="";
	String KEY="";

	String result="";
	/**
	 * Written by worker threads and Volley callbacks before they post a message, then shown as a
	 * toast by the handler.
	 */
	String RETURNMESSAGE="";
	String tag="";
	String id="";
	String OperateType="";
	/**
	 * Compared with 0 in getData, together with category 1 and page 1.
	 */
	private int pageid;
	MoreDialog moreDialog;
	TipsDialog tipsDialog;
	String title=null,content=null,imageurl=null,weburl=null;
	// 分享分类
	String SHARE_CATEGORY="";
	// 最新ID,清零
	String LASTID = "";
	//获取用户图片
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private AnimationDrawable animationDrawable;
    @Override
    public void initData() {
    	CHAINED=getIntent().getStringExtra("CHAINED");
    	KEY = getIntent().getStringExtra("KEY");

    	// 重置
    	pageNo=1;
    	mCircleList = new ArrayList<CircleEntity>();
    	mBannerList = new ArrayList<BannerItem>();
    	mUserList = new ArrayList<AttentionEntity>();
    	tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
    	mPraiseList = new ArrayList<HashMap<String, List<PraiseEntity>>>();
    	mCommentsList = new ArrayList<HashMap<String, List<CommentsEntity>>>();
    	isFirst = true;
    	isHeaderRefresh = false;
    	isGetData=true;

    }

    @Override
    public void initWidget() {
    	// Builds the list with a non-selectable footer, wires refresh, last-item and scroll
    	// listeners, then calls isFirstLoad, which starts the first request.
    	setContentView(R.layout.attention);

    	//返回
    	iv_back=(ImageView) findViewById(R.id.img_back);
    	iv_back.setOnClickListener(this);
    	tv_title=(TextView) findViewById(R.id.tv_title);
    	tv_title.setText(KEY);
    	// 无内容，无网络，加载数据
    	lilyt_loading=(LinearLayout) findViewById(R.id.loading_page_lilyt);
    	lilyt_loading.setOnClickListener(this);
    	iv_loading=(ImageView) findViewById(R.id.loading_page_gif);
    	tv_loadingtips=(TextView) findViewById(R.id.loading_page_tv);

    	list = (PullToRefreshListView) findViewById(R.id.attention_list);
    	list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
    	// 上拉加载更多
    	mFooterView = new XListViewFooter(mContext);
    	mFooterView.setState(2);// 有状态显示
    	list.getRefreshableView().addFooterView(mFooterView, null, false);
    	// Only pull-from-start is enabled, so further pages come from the last-item listener
    	// rather than a pull-up gesture.
    	PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START,this);
    	//下拉刷新，上拉加载
    	list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down arrives while the view reports that it is refreshing, which leads to
				// loadHeader; any other call falls through to loadFooter.
				if(refreshView.isRefreshing())
				{
					loadHeader();
				}
				else{
					loadFooter();
				}
			}
		});

    	list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Can fire repeatedly near the end of the list; load's isGetData gate keeps this
				// from starting a second request while one is running.
				loadFooter();
			}
		});

    	list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Records the first visible position for the next comparison; the comparison
				// itself does nothing.
				if(view.getId()==list.getRefreshableView().getId()){
					currentFirstVisibleItem = list.getRefreshableView().getFirstVisiblePosition();
					if(currentFirstVisibleItem > mLastFirstVisibleItem) {
					}
					mLastFirstVisibleItem  = currentFirstVisibleItem;
				}
				if (adapter == null) { return; }
				// Tells the adapter whether the list is moving: true while touch scrolling or
				// flinging, false once idle.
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			}
		});

    	isFirstLoad();
    }

	/**
	 * "getdata" shows the panel with a looping loading animation, "no_internet" stops any running
	 * animation before swapping in the offline one, and "no_content" shows a static image; any
	 * other value changes nothing.
	 */
	private void startAnima(String type){
		//正在加载数据
		if("getdata".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
		//网络异常
		else if("no_internet".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			//停止动画
			if(animationDrawable !=null && animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
		//无内容
		else if("no_content".equals(type)){
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	//刷新前的消息
	Handler mHandler = new Handler() {
        // The handler is created with the no-argument constructor while the activity is being
        // built, so messages run on that thread's looper. Codes: 0 failure, 1 list reply in obj, 2
        // action success, 3 deletion success, 4 recommended user followed, 5 adapter tap with the
        // post index in arg1, 10 image saved; other codes reach default and are ignored.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
            case 0:// 失败
    			isGetData=true;
    			list.onRefreshComplete();
    			// The empty-state panel appears only when nothing has loaded on the first page; a
    			// failure after items exist changes only the footer.
    			if (pageNo == 1 && mCircleList.size() == 0) {
    				startAnima("no_content");
    			}else{
    				mFooterView.setState(3);
    			}
                break;
            case 1:// 更新并显示
            	isGetData=true;
            	lilyt_loading.setVisibility(View.GONE);
            	list.onRefreshComplete();
            	// 更新数据
                getjsonData((String) msg.obj);

                if(category_id==1){
                	 // 加广告
                	 if (pageNo == 1) {
                		 if (mBannerList != null&&mBannerList.size()>0) {
                			 // isAddHeaderView makes sure the banner pager is added as a header at
                			 // most once and removed again when a later first page has no banner.
                			 if(!isAddHeaderView){
                				 list.getRefreshableView().addHeaderView(mViewPager,null, false);
                				 isAddHeaderView=true;
                			 }
                			 mViewPager.setData("cicle",mBannerList);
                		 }else {
                			 if(isAddHeaderView){
                				 isAddHeaderView=false;
                				 list.getRefreshableView().removeHeaderView(mViewPager);
                			 }
                		 }
                	 }
                }else if (category_id==3){
                	if (mUserList!=null&&mUserList.size()>0) {
                		tv_attention.setVisibility(View.VISIBLE);
                    	tv_name.setText(mUserList.get(0).GREETING);
                    	tv_class.setText(mUserList.get(0).POINTSNAME);
                		if (!"".equals(mUserList.get(0).PICTURE)) {
                			imageLoader.displayImage(mUserList.get(0).PICTURE,head, options, animateFirstListener);
        				}else {
        					head.setImageResource(R.drawable.head);
        				}
                	}else {
						// With no recommended user, the recommended-user header is taken off the
						// list.
						list.getRefreshableView().removeHeaderView(recommend_user);
					}

                }

                //第一次获取数据，并且没有更新列表，则新建
                if(pageNo==1&&adapter==null&&mCircleList.size()>0){
                	adapter=new CircleAdapter(mContext, category_id+"", mCircleList,tagInfosList,mCommentsList,mPraiseList,mHandler);
                	list.setAdapter(adapter);
                }
                else if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}

                //获取最后一条的ID
                if(mCircleList.size()>0)
                {
                	LASTID=mCircleList.get(mCircleList.size()-1).ID;
                }

                // For example, with 20 posts loaded the next P1 is 21, and LASTID above holds the
                // ID of post 20.
                pageNo =mCircleList.size()+1;

                // Fewer than nine loaded posts gives pageNo below 10, so the footer is hidden; for
                // example, 5 posts give pageNo 6.
                if (pageNo < 10) {
    				mFooterView.hide();
    			}
                break;
            case 2:// 点赞/收藏/关注成功
            	MyToast.makeText(mContext, RETURNMESSAGE , 2000).show();
            	mCircleEntity = new CircleEntity();
            	// The entity is the list element itself, so the edits below change the stored post
            	// in place.
            	mCircleEntity =mCircleList.get(position);
            	if ("praise".equals(tag)) {
    				int PRAISECOUNT=0;
    				// An empty PRAISE is counted as 0.
    				if(!"".equals(mCircleList.get(position).PRAISE)){
    					PRAISECOUNT=Integer.parseInt(mCircleList.get(position).PRAISE);
    				}
    				// An empty FRAISEID means not yet praised: PRAISE "4" with FRAISEID "" becomes
    				// FRAISEID "1" and PRAISE "5"; otherwise FRAISEID is cleared and the count
    				// drops by one, but a count of 0 is left unchanged.
    				if ("".equals(mCircleList.get(position).FRAISEID)) {
    					mCircleEntity.FRAISEID="1";
    					PRAISECOUNT=PRAISECOUNT+1;
    					mCircleEntity.PRAISE=PRAISECOUNT+"";
    				}else {
    					mCircleEntity.FRAISEID="";
    					if(PRAISECOUNT>0){
    						PRAISECOUNT=PRAISECOUNT-1;
    						mCircleEntity.PRAISE=PRAISECOUNT+"";
    					}
    				}
    			}else if ("collection".equals(tag)) {
    				// isCollection was already switched in the more-dialog before putData ran, so
    				// it holds the new state.
    				if (isCollection) {
    					mCircleEntity.FAVORITEID="1";
    				}else{
    					mCircleEntity.FAVORITEID="0";
    				}
				}else if ("attention".equals(tag)) {
					mCircleEntity.GUANZHU="1";
				}

            	// Removing and re-inserting at the same index keeps the list order and the
            	// alignment with the other lists.
            	mCircleList.remove(position);
            	mCircleList.add(position, mCircleEntity);

            	// 关注后同时修改该发表人的所有帖子
            	if ("attention".equals(tag)) {
            		// Following a user marks every loaded post by that USERID as followed, not
            		// just the tapped one.
            		for (int i = 0; i < mCircleList.size(); i++) {
						if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
							mCircleEntity = new CircleEntity();
			            	mCircleEntity =mCircleList.get(i);
							mCircleEntity.GUANZHU="1";
							mCircleList.set(i, mCircleEntity);
						}
					}
				}

            	adapter.notifyDataSetChanged();

                break;
            case 3://已收藏成功/已删除
            	MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
            	// Drops the entry at position from each list so the parallel lists stay
            	// index-aligned; comments are removed only when that list is non-empty.
            	if (mCircleList.size()>=position) {
            		mCircleList.remove(position);
				}
            	if (tagInfosList.size()>=position) {
            		tagInfosList.remove(position);
				}
            	if (mCommentsList.size()>0&&mCommentsList.size()>=position) {
            		mCommentsList.remove(position);
				}
            	 adapter.notifyDataSetChanged();
                break;
            case 4://推荐人关注成功
            	MyToast.makeText(mContext, RETURNMESSAGE , 2000).show();
            	tv_attention.setVisibility(View.GONE);
                break;
            case 5://点击事件
            	// arg1 is the tapped post's index; the bundle carries the action under "tag" and
            	// the operate type from the adapter under "type".
            	position = msg.arg1;
            	tag=msg.getData().getString("tag");
            	OperateType=msg.getData().getString("type");
               	if ("praise".equals(tag)) {
            		// The praise state before the request is kept in isPraise so that putData can
            		// choose the matching toast after the server replies.
            		if ("".equals(mCircleList.get(position).FRAISEID)) {//还未点赞
            			isPraise=true;
            		}else {
            			isPraise=false;
					}

            		id = mCircleList.get(msg.arg1).ID;

    				putData();
    				MyToast.makeText(mContext, "正在操作，请稍候...", 2000).show();

				}else if ("attention".equals(tag)) {//关注
					id = mCircleList.get(msg.arg1).USERID;
					putData();
				}else if ("reply".equals(tag)) {//回复
					// Reply taps and row taps both open the details page for this post.
					intent(position);
				}else if ("share".equals(tag)) {
					// id, content and imageurl are kept for the share or delete chosen later in
					// the dialog.
					id = mCircleList.get(msg.arg1).ID;
					content=mCircleList.get(msg.arg1).CONTENT;
					imageurl=mCircleList.get(msg.arg1).PHOTOPATH;
					String USERID=mCircleList.get(msg.arg1).USERID;

					String type="circle";//圈子公开帖
					// Chooses the dialog variant: "circle" when logged out, "circle_mine" for
					// one's own post, otherwise "circle_collect" or "circle_uncollect" depending
					// on whether FAVORITEID is "1".
					if (Tools.isLogined()&&(GlobalInfo.getInstance().mAccountInfo!=null)) {
						String selfUSERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
						if (selfUSERID.equals(USERID)) {//个人贴子无需收藏，可以删除
							type="circle_mine";
						}else {//别人贴子
							if (mCircleList.get(position).FAVORITEID != null&&"1".equals(mCircleList.get(position).FAVORITEID)) {
								isCollection=true;
							}else {
								isCollection=false;
							}

							if (!isCollection) {//未收藏
								type="circle_collect";
							}else {//已收藏
								type="circle_uncollect";
							}
						}
					}

					moreDialog=new MoreDialog(mContext,moreDialogOnClick,type);
					moreDialog.show();
				}else if ("convertView".equals(tag)) {
					intent(position);
				}

                break;
            case 10://下载图片成功
            	MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
                break;
            default:
                break;
            }
        }
    };

    /**
	 * 详情页返回回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
    public void onActivityResult(int requestCode,int resultCode ,Intent data){
    	// Only results from the details page (request 1) that carry result code 2 are handled, and
    	// data must then hold a bundle. "refresh" swaps in the returned entity at position,
    	// "remove" drops the post from the parallel lists, and "attention" marks every post by
    	// that user as followed; the adapter is notified in every case.
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==2 && requestCode == 1)
		{
    		Bundle bundle= data.getExtras();
    		String type = bundle.getString("type");
    		mCircleEntity = (CircleEntity)bundle.getSerializable("mCircleEntity");
    		if ("refresh".equals(type)) {
    			if (mCircleList.size()>=position) {
    				mCircleList.remove(position);
                	mCircleList.add(position, mCircleEntity);
				}
			}else if ("remove".equals(type)) {
				if (mCircleList.size()>=position) {
            		mCircleList.remove(position);
				}
            	if (tagInfosList.size()>=position) {
            		tagInfosList.remove(position);
				}
            	if (mCommentsList.size()>0&&mCommentsList.size()>=position) {
            		mCommentsList.remove(position);
				}
			}else if ("attention".equals(type)) {
					for (int i = 0; i < mCircleList.size(); i++) {
						if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
							mCircleEntity = new CircleEntity();
			            	mCircleEntity =mCircleList.get(i);
							mCircleEntity.GUANZHU="1";
							mCircleList.set(i, mCircleEntity);
						}
					}
			}
    		adapter.notifyDataSetChanged();
		}
    }


	/**
	 * Opens CircleDetailsActivity with request code 1 so that its result returns to
	 * onActivityResult, passing the index, ID and entity of the post.
	 */
	private void intent(int position){
		mCircleEntity = new CircleEntity();
    	mCircleEntity =mCircleList.get(position);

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

    @Override
    public void widgetOnClick(View v) {
		// Tapping the loading panel retries only when a connection exists; isFirst is set so that
		// isFirstLoad goes ahead with the request.
		if(v==lilyt_loading){
			if(Tools.checkConnection(mContext)){
				isFirst = true;
				isFirstLoad();
			}
		}else if (v==iv_back) {
			finish();
		}else if(head==v){
			if (mUserList!=null&&mUserList.size()>0) {
				Intent intent = new Intent();
		    	intent.putExtra("USERID",mUserList.get(0).USERID);
		    	intent.setClass(mContext, PersonalInfoActivity.class);
		    	mContext.startActivity(intent);
			}
		}else if (v==tv_attention) {
			// The follow button follows the first recommended user; putData's success then arrives
			// as message 4 when category_id is 3.
			tag="attention";
			OperateType="Insert";
			id=mUserList.get(0).USERID;
			putData();
		}
	}

	/**
	 * 保存图片
	 */
	protected void saveImage(final int position) {
		// Downloads on a worker thread. The file name is the part of PHOTOPATH after the last
		// slash, so ".../a/b.jpg" is saved as the download directory plus "b.jpg"; message 10 then
		// shows the toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dir2=Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				String imgurl=mCircleList.get(position).PHOTOPATH;
				String filePath = dir2+ imgurl.substring(imgurl.lastIndexOf("/") + 1);

				File file = new File(filePath);
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE="图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(10);
        	}
		}).start();
	}

	public void goTotop(){
		// Selecting row 0 scrolls the list back to its first row.
		list.getRefreshableView().setSelection(0);
	}

	/*第一次加载页面
	 */
	public void isFirstLoad(){
		// Paging is reset on every call, but a request starts only while isFirst is set; clearing
		// it first means repeated calls do not start a second request.
		pageNo=1;
		LASTID="";

		if(isFirst){
			isFirst=false;
			startAnima("getdata");
			load();
		}
	}

	private void load(){
		// With no connection the offline panel is shown and isGetData stays true, so a later retry
		// can still pass the gate.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData=false;
				getData();
			}else{
				startAnima("no_internet");
			}
		}

     }

    @Override
    public void onResponse(JSONObject arg0) {
    	try {
	    	BaseCommDataParser baseParser = new BaseCommDataParser();
	    	if (baseParser.parse(arg0)!=0) {
	    		LogDebug.e(baseParser.getMessage());
	    		LogDebug.toast(baseParser.getMessage());
	    	}else{
	    		String RETURNVALUE=arg0.get("RETURNVALUE").toString();
	    		if ("0".equals(RETURNVALUE)) {
	    			RETURNMESSAGE="已删除";
	    			mHandler.sendEmptyMessage(3);
	    		}else {
	    			RETURNMESSAGE="删除失败";
					mHandler.sendEmptyMessage(0);
				}
	    	}
    	}  catch (Exception e) {
    		e.printStackTrace();
        	LogDebug.toast(e.getMessage());
		}
    }

	@Override
    public void onErrorResponse(VolleyError arg0) {
	    // Volley errors are only logged and shown as a debug toast; the list is left unchanged.
	    arg0.printStackTrace();
		LogDebug.toast(arg0.toString());
    }
	@Override
	public void loadHeader() {
		// Forcing isGetData to true lets a pull-down start a request even while a page load is
		// still running, and isHeaderRefresh makes the reply replace the lists.
		pageNo=1;
		LASTID="";
		isHeaderRefresh=true;
		isGetData=true;
		load();
	}

	@Override
	public void loadFooter() {
		// Requests the next page with the current pageNo and LASTID.
		load();
	}

	  /**
     * 更新列表
     */
    private void getData(){
    	// The network call runs off the main thread. Its reply is handed to the handler as the
    	// object of message 1.
    	new  Thread(new Runnable() {
            public void run(){

            	// uid comes from the logged-in account, or otherwise from the stored "uid"
            	// preference, which may be empty.
            	String uid="";
            	if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = "" + GlobalInfo.getInstance().mAccountInfo.USERID;
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}

            	// The request body is a sequence of XML elements; pageNo, category_id, LASTID and
            	// CHAINED are read from the activity fields when this thread runs.
            	String TYPE = "DsCirCleList";
                StringBuffer sb = new StringBuffer();
                sb.append("<DL0></DL0>");
                sb.append("<DL1></DL1>");
                sb.append("<DL2></DL2>");
                sb.append("<DL3></DL3>");
                sb.append("<DL4></DL4>");
                sb.append("<STATUS>1</STATUS>");
                sb.append("<USERID>"+uid+"</USERID>");
                sb.append("<PID>0</PID>");
                sb.append("<KEYS></KEYS>");
                sb.append("<P1>"+pageNo+"</P1>");
                //经纬度
				sb.append("<LONGITUDE>"+ Constant.Longitude+"</LONGITUDE>");
				sb.append("<LATiTUDE>"+Constant.Latitude+"</LATiTUDE>");
				sb.append("<CATEGORY>"+category_id+"</CATEGORY>");
				// 刷新用最新ID
				sb.append("<ID>"+LASTID+"</ID>");
				sb.append("<CHAINED>" + CHAINED + "</CHAINED>");

                // Blocking call, which is why the method runs on its own thread.
                final String result=WebServiceHelper.Xml(TYPE, sb.toString());
				if (result != null && !"".equals(result)){
					if(pageid == 0 && category_id == 1 && pageNo == 1) {
								Message msg=mHandler.obtainMessage();
								msg.what = 6;
								Bundle bundle = new Bundle();
								bundle.putCharSequence("circlelist",result);
								msg.setData(bundle);
								msg.sendToTarget();
							}

					try {
						JSONObject mJsonObject;
						mJsonObject = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE=mJsonObject.get("RETURNVALUE").toString();
						// On RETURNVALUE "0" the raw reply string goes to message 1 and is parsed
						// again there; any other value, a JSON error or an empty reply posts
						// message 0.
						if ("0".equals(RETURNVALUE)) {
							mHandler.obtainMessage(1, result).sendToTarget();
						}else{
							mHandler.sendEmptyMessage(0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}else {
					mHandler.sendEmptyMessage(0);
				}
            }
        }).start();
    }

    /**
     * org.json's get throws JSONException when a key is missing, so a reply without ITEMLIST, or
     * without BANNER or USERLIST in categories 1 and 3, ends in the catch, which posts message 0.
     */
    protected void getjsonData(String result) {
    	if (result != null && !"".equals(result)) {
			try {

				JSONObject mJsonObject = new JSONObject(result);
				Gson gson = new Gson();
				String RETURNVALUE=mJsonObject.get("RETURNVALUE").toString();

				if ("0".equals(RETURNVALUE)) {

					// A pull-down refresh clears every list before the new data is added, so the
					// first page replaces the old one instead of being appended.
					if (isHeaderRefresh) {
						isHeaderRefresh=false;
						tagInfosList.clear();
						mCircleList.clear();
						mBannerList.clear();
						mUserList.clear();
						if (mPraiseList!=null) {
							mPraiseList.clear();
						}
						if (mCommentsList!=null) {
							mCommentsList.clear();
						}
					}

					//banner数据
					if(category_id == 1 && mJsonObject.get("BANNER")!=null &&!"".equals(mJsonObject.get("BANNER").toString())){
						// The banner list is replaced for each reply, not appended to.
						JSONArray jsonArray = mJsonObject.getJSONArray("BANNER");
						mBannerList=new ArrayList<BannerItem>();
						BannerItem mLemonAppEntity=new BannerItem();
						for (int i = 0; i < jsonArray.length(); i++) {
							mLemonAppEntity=gson.fromJson(jsonArray.get(i).toString(), BannerItem.class);
							mBannerList.add(mLemonAppEntity);
						}
					}
					//主要数据
					 if (mJsonObject.get("ITEMLIST")!=null &&!"".equals(mJsonObject.get("ITEMLIST").toString())) {
						 // Each post is appended together with its comments entry in the same
						 // step, which keeps mCommentsList aligned with mCircleList.
						 JSONArray jsonArray = mJsonObject.getJSONArray("ITEMLIST");
						 CircleEntity mCircleEntity=new CircleEntity();
						 for (int i = 0; i < jsonArray.length(); i++) {
							mCircleEntity = gson.fromJson(jsonArray.get(i).toString(), CircleEntity.class);
								mCircleList.add(mCircleEntity);
								if (((JSONObject) jsonArray.get(i)).get("COMMENTS") != null && !"".equals(((JSONObject) jsonArray.get(i)).get("COMMENTS").toString())) {
									JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("COMMENTS");
									if (jsonArray2.length() > 0) {
										List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();

										if (commentsList != null) {
											commentsList.clear();
										}
										CommentsEntity mPraiseEntity = new CommentsEntity();

										for (int j = 0; j < jsonArray2.length(); j++) {
											mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(),CommentsEntity.class);
											commentsList.add(mPraiseEntity);
										}
										HashMap<String, List<CommentsEntity>> hashMap = new HashMap<String, List<CommentsEntity>>();
										hashMap.put("comments", commentsList);
										mCommentsList.add(hashMap);
									}else {
										HashMap<String, List<CommentsEntity>> hashMap = new HashMap<String, List<CommentsEntity>>();
										hashMap.put("comments", null);
										mCommentsList.add(hashMap);
									}
								}else {
									HashMap<String, List<CommentsEntity>> hashMap = new HashMap<String, List<CommentsEntity>>();
									hashMap.put("comments", null);
									mCommentsList.add(hashMap);
								}
						}

						//标签信息按整个列表重新生成
			           if (tagInfosList!=null) {
			        	   tagInfosList.clear();
			           }

			           for(int x=0;x<mCircleList.size();x++){
			        	   if (mCircleList.get(x).KEYLABEL != null&&!"".equals(mCircleList.get(x).KEYLABEL)) {
			        		   String KEYWORDS="";
								try {
									// KEYLABEL is decrypted and then read as a JSON array of tags;
									// if decryption fails, KEYWORDS stays empty and the post gets
									// a null entry.
									KEYWORDS = MD5Util.decryptAES(mCircleList.get(x).KEYLABEL);
								} catch (Exception e) {
									e.printStackTrace();
								}
						       if (KEYWORDS != null&&!"".equals(KEYWORDS)) {
			        		    JSONArray jsonArray2 = new JSONArray(KEYWORDS);
								if (jsonArray2.length() > 0) {
					        	   List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
					        	   TagInfoEntity mTagInfoEntity = new TagInfoEntity();
								for (int j = 0; j < jsonArray2.length(); j++) {
									mTagInfoEntity = gson.fromJson(jsonArray2.get(j).toString(), TagInfoEntity.class);
									TagInfoModel infoModel = new TagInfoModel();
									infoModel.tag_name=mTagInfoEntity.KeyTitle;
									infoModel.tag_isRight=mTagInfoEntity.KeyIsRight;
									infoModel.tag_type=mTagInfoEntity.KeyLabelType;
									// KeyPhotoSize gives two numbers, the picture width and
									// height, and KeyRect gives four; for KeyRect "{1.5,2.5,3,4}",
									// x is 1, y is 2, w is 3.0 and h is 4.0, because x and y are
									// cut to int.
									float[] size=stringToArray(mTagInfoEntity.KeyPhotoSize,2);
									infoModel.pic_w=size[0];
									infoModel.pic_h=size[1];
									float[] array=stringToArray(mTagInfoEntity.KeyRect,4);
									infoModel.x = (int) array[0];
									infoModel.y = (int) array[1];
									infoModel.w=array[2];
									infoModel.h=array[3];
									tagInfos.add(infoModel);
								}

								HashMap<String , List<TagInfoModel>> hashMap = new HashMap<String , List<TagInfoModel>>();
								hashMap.put("tagInfos", tagInfos);
				        		tagInfosList.add(hashMap);
				        		}else {
				        			HashMap<String , List<TagInfoModel>> hashMap = new HashMap<String , List<TagInfoModel>>();
					        		hashMap.put("tagInfos", null);
					        		tagInfosList.add(hashMap);
						       }
			           		}else {
			           			HashMap<String , List<TagInfoModel>> hashMap = new HashMap<String , List<TagInfoModel>>();
				        		hashMap.put("tagInfos", null);
				        		tagInfosList.add(hashMap);
				           }
			           	}else{
				           HashMap<String , List<TagInfoModel>> hashMap = new HashMap<String , List<TagInfoModel>>();
				           hashMap.put("tagInfos", null);
				           tagInfosList.add(hashMap);
			           }
			       }
			   }

					//推荐用户
					if(category_id == 3 && mJsonObject.get("USERLIST")!=null &&!"".equals(mJsonObject.get("USERLIST").toString())){
						// Recommended users are appended; the handler reads only the first one.
						JSONArray jsonArray = mJsonObject.getJSONArray("USERLIST");
						AttentionEntity mAttentionEntity=new AttentionEntity();
						for (int i = 0; i < jsonArray.length(); i++) {
							mAttentionEntity=gson.fromJson(jsonArray.get(i).toString(), AttentionEntity.class);
							mUserList.add(mAttentionEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
				}
			}
		}

    /**
     * Removes the braces, splits on commas and parses the first count parts; "{640,480}" with
     * count 2 gives [640.0, 480.0]. Fewer parts than count throw ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException.
     */
    public static float[] stringToArray(String str, int count) {
		float[] arrayConvert = new float[count];
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "");
			str = str.replace("}", "");
		}
		String[] strArray = str.split(",");

		for (int i = 0; i < count; i++) {
			arrayConvert[i] = Float.parseFloat(strArray[i]);
		}
		return arrayConvert;
	}

    /**
     * 点赞、关注、收藏
     */
    private void putData(){
    	new  Thread(new Runnable() {
            // Reads tag, id, OperateType, isPraise and isCollection when the thread runs, so the
            // caller must set them first. A tag other than praise, attention or collection leaves
            // type empty.
            public void run(){
            	String type="";
            	String uid="";
            	if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = "" + GlobalInfo.getInstance().mAccountInfo.USERID;
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}

                StringBuffer sb = new StringBuffer();
                if ("praise".equals(tag)) {//点击赞
                	type = "InsertRaidersPraise";
                	sb.append("<ID>0</ID>");
    				sb.append("<USERID>"+uid+"</USERID>");
    				sb.append("<PID>"+id+"</PID>");
    				sb.append("<Type>Android</Type>");
    				sb.append("<OperateType>"+OperateType+"</OperateType>");//点赞，取消点赞
    				sb.append("<CATEGORY>0</CATEGORY>");
				}else if ("attention".equals(tag)) {//关注
					type = "InsertGuanzhu";
					sb.append("<ID>0</ID>");
					sb.append("<USERID>"+uid+"</USERID>");
					sb.append("<USERIDGZ>"+id+"</USERIDGZ>");
					sb.append("<OperateType>"+OperateType+"</OperateType>");
				}else if ("collection".equals(tag)) {//收藏
					type = "InsertFavorite";
					sb.append("<ID>0</ID>");
        			sb.append("<USERID>"+uid+"</USERID>");
        			sb.append("<PID>"+id+"</PID>");
        			sb.append("<Type>Android</Type>");
        			sb.append("<OperateType>"+OperateType+"</OperateType>");//收藏
        			sb.append("<CATEGORY>0</CATEGORY>");
				}
                String result=WebServiceHelper.Xml(type, sb.toString());
                if (result != null && !"".equals(result)) {
					try {
						JSONObject mJsonObject = new JSONObject(result);
						if (mJsonObject != null) {
							String RETURNVALUE = mJsonObject.get("RETURNVALUE").toString();
							// On success, praise and collection post message 2; a follow posts 4
							// in category 3 (recommended-user header) and 2 otherwise. A failure
							// posts 0 with an error message.
							if ("0".equals(RETURNVALUE)) {//操作成功
								if ("praise".equals(tag)) {//根据刚开始点赞状态
									if (isPraise) {
										RETURNMESSAGE="已点赞";
									}else {
										RETURNMESSAGE="已取消点赞";
									}
									mHandler.sendEmptyMessage(2);
								}else if ("collection".equals(tag)) {
					            	if (isCollection) {
					            		RETURNMESSAGE="已收藏！";
									}else {
										RETURNMESSAGE="已取消收藏！";
									}
					            	mHandler.sendEmptyMessage(2);
								}else if ("attention".equals(tag)) {
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE="已关注";
									}else {
										RETURNMESSAGE="已取消关注";
									}
									if (category_id==3) {
										mHandler.sendEmptyMessage(4);
									}else {
										mHandler.sendEmptyMessage(2);
									}

								}
							}else{
								RETURNMESSAGE="操作失败!";
								mHandler.sendEmptyMessage(0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE="数据异常，请重试";
						mHandler.sendEmptyMessage(0);
					}
				}else {
					RETURNMESSAGE="数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
            }
        }).start();
    }

    /**
     * Sends a Volley POST that deletes post id; this activity receives the result through
     * onResponse or onErrorResponse.
     */
    private void postData(){
    	String uid="";
    	if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = "" + GlobalInfo.getInstance().mAccountInfo.USERID;
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}

    	String url="Ajax/MobileFile.ashx";

    	Map<String, String> params = new HashMap<String, String>();
        params.put("TYPE","InsertRaiders");
        params.put("OperateType","DeleteStatus");
		params.put("ID",id);
		params.put("USERID",uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);

		VolleyPostJsonInfo.volleyPostRequest(mContext, Request.Method.POST, url, params,this,this);
    }

    /*分享点击事件*/
    private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			// The choice is stored in SHARE_CATEGORY so that addPionts can map the share platform
			// after a completed share. "delet" asks for confirmation first, "collect" flips
			// isCollection before calling putData, and any value not matched here is treated as a
			// share platform.
			moreDialog.dismiss();
			SHARE_CATEGORY=result;
			// 保存图片
			if ("save_image".equals(result)) {
				saveImage(position);
				//举报
			}else if ("report".equals(result)) {
				Intent intent2 = new Intent();
				intent2.putExtra("comefrom", "circle");
				intent2.putExtra("id", mCircleList.get(position).ID);
				intent2.putExtra("name", mCircleList.get(position).NAME);
				intent2.setClass(mContext,Complaints.class);
				startActivity(intent2);
				//删除
			}else if ("delet".equals(result)) {
				tipsDialog =new TipsDialog(mContext,mDialogOnClick,"del_circle");
				tipsDialog.show();
			}else if ("collect".equals(result)) {//收藏
				if (!isCollection) {
					isCollection=true;
					tag="collection";
					OperateType="Insert";
		            putData();
				}else {
					isCollection=false;
					tag="collection";
					OperateType="Insert";
		            putData();
				}
			}else{//分享
				title="加入柠檬美食，记录你的吃货人生！";
				String uid="";
            	if (GlobalInfo.getInstance().mAccountInfo != null) {
    				uid = "" + GlobalInfo.getInstance().mAccountInfo.USERID;
    			} else {
    				uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
    			}
				// The link query is the AES-encrypted "ID=..&USERID=.." string with "+" escaped as
				// %2B so it survives in the URL; if encryption throws, weburl keeps its previous
				// value.
				String str="ID="+id+"&USERID="+uid;
				try {
					str = MD5Util.encryptAES(str).replace("+", "%2B");
					weburl=GlobalInfo.getDomain()+"App/Details.aspx?t="+str;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// content and imageurl were set when the share dialog was opened from message 5.
				new Share(mContext, paListener,"circle",result, title, content, imageurl, weburl);

			}
		}
	};

	 /**
     * 删除
     */
    private DialogOnClickInterface mDialogOnClick =new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			// Only the "del_circle" confirmation sends the delete request, using the id recorded
			// when the dialog was opened.
			tipsDialog.dismiss();
			if ("del_circle".equals(result)) {
				postData();
			}
		}
	};

	/**
	 * 分享回调
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform plat, int action, Throwable t) {
		}

		// Only a completed share adds points; errors and cancels are ignored.
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// 分享成功后加积分
			addPionts();
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A share broadcast refreshes the adapter, scrolls to the top and puts the list into
			// the refreshing state.
			if (intent.getAction().equals("action.broadcast.circle.share")) {
				if(adapter != null){
					adapter.notifyDataSetChanged();
					list.getRefreshableView().setSelection(0);
				}
				list.setRefreshing(true);
			}
		}
	};


	private void addPionts(){

		// Maps the share platform key to the server's category code, "2" to "5"; any other value
		// is sent unchanged.
		if ("share_weixin".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY="2";
		}else if ("share_sina".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY="3";
		}else if ("share_weixin_circle".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY="4";
		}else if ("share_qq".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY="5";
		}

		new  Thread(new Runnable() {
            public void run(){
            	String uid="";
            	if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = "" + GlobalInfo.getInstance().mAccountInfo.USERID;
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}

            	String type = "InsertFavorite"; // 分享用收藏做参数
                StringBuffer sb = new StringBuffer();
                // Writes the shared OperateType field; the reply below is parsed but no message is
                // posted, so the user sees no toast.
                OperateType="Insert";
                sb.append("<ID>0</ID>");
                sb.append("<USERID>"+uid+"</USERID>");
                sb.append("<PID>"+id+"</PID>");
                sb.append("<Type>Android</Type>");
                sb.append("<OperateType>"+OperateType+"</OperateType>");//收藏
                //分享软件分类
                sb.append("<CATEGORY>" + SHARE_CATEGORY + "</CATEGORY>");
                String result=WebServiceHelper.Xml(type, sb.toString());

                if (result != null && !"".equals(result)) {
					try {
						JSONObject mJsonObject = new JSONObject(result);
						if (mJsonObject != null) {
							String RETURNVALUE = mJsonObject.get("RETURNVALUE").toString();
							"0".equals(RETURNVALUE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
        }).start();
    }

}
