/*
 * Shows a pull-to-refresh list of a user's posts, loaded page by page from an XML web-service call
 * on worker threads. Each worker stores its outcome in shared fields such as result and
 * RETURNMESSAGE and posts a message code to mHandler, which parses, rebuilds adapters and updates
 * views on the main thread. Row taps arrive from the adapters as message 5 and lead to praise and
 * follow calls, the detail screen, or a menu for sharing, saving, reporting and deleting. The
 * fields position, tag, id and OperateType are written before a worker starts and read when it
 * runs or when its message is handled, so a newer tap replaces them. A broadcast with action
 * "action.usercenter.share" reloads the list from UserCenterFregment.mCircleList.
 */
package com.lemon.sz.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.UserCenterFregment;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.ShareAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.Complaints;
import com.lemon.sz.entity.CircleEntity;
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
import com.lemon.sz.view.ScrollTabHolderFragment;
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
 * Registered as the Volley success and error listener for the delete request, and as the
 * ILoadMoreInterface that pull-to-refresh drives through loadHeader and loadFooter.
 */
public class ShareFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, Response.Listener<JSONObject>, Response.ErrorListener, ILoadMoreInterface{
	private View v;
	private PullToRefreshListView list;
	private ImageLoader imageLoader;
	ShareAdapter adapter2;
	CircleAdapter adapter;
	ImageView img_showview;
	/**
	 * True while the ShareAdapter layout is shown and false for CircleAdapter; every redraw
	 * branches on it to pick the adapter that is live.
	 */
	Boolean isMore = true;

	TextView tv_count;

	private static final String ARG_POSITION = "position";
	ImageView iv_loading;
	LinearLayout lilyt_loading;
	TextView tv_loadingtips;

	private AnimationDrawable animationDrawable;
	private int mPosition;
	private int pageid;

	private ArrayList<String> mListItems;
	
	/**
	 * Raw JSON text written by the getData worker thread and parsed later by handler case 1 on the
	 * main thread.
	 */
	String result ="";
	/**
	 * Toast text set by workers and response callbacks just before they post message 2, 3 or 4,
	 * which display it.
	 */
	String RETURNMESSAGE ="";
	TipsDialog tipsDialog;
	/**
	 * Row action key ("praise", "attention", "reply", "share", "convertView") taken from the
	 * message 5 bundle; putData and handler case 2 read it to pick their branch.
	 */
	String tag ="";
	/**
	 * Post ID for praise, share and delete, or the author's USERID for follow; it is set in case
	 * 5.
	 */
	String id ="";
	String OperateType ="";
	MoreDialog moreDialog;
	String title =null;
	String content =null;
	String imageurl =null;
	String weburl =null;
	/**
	 * Holds the MoreDialog result string until addPionts rewrites it as a numeric category code.
	 */
	String SHARE_CATEGORY = "";
	private XListViewFooter mFooterView;
	
	/**
	 * Index of the last tapped row. Handler cases 2 and 3, the menu actions and onActivityResult
	 * all act on this index.
	 */
	int position = 0;
	
	/**
	 * Stores the tab index in the arguments bundle; intdata copies it into mPosition, which goes
	 * with each scroll event to mScrollTabHolder.
	 */
	public static Fragment newInstance(int position) {
    	ShareFragment f = new ShareFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
	
    /**
     * Sent to the server as P1. After each page it becomes the list size plus one, so it is the
     * 1-based index of the next item rather than a page counter; for example, 20 loaded rows give
     * 21.
     */
    private int pageNo = 1;
    int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;

    private boolean isFirst = true;
    public  List<CircleEntity> mCircleList;
	public CircleEntity mCircleEntity;
	private List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	private boolean isGetData = true;
	
	
	/**
	 * Runs on the main thread. Code 0 means no data or a failure, 1 a page ready in result, 2 a
	 * praise or follow done, 3 a delete done, 4 a toast only, and 5 a row tap sent by an adapter
	 * that was given this handler.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// The empty-content page appears only when the first page fails with nothing
				// loaded; otherwise the existing rows stay and only the footer state changes.
				if(pageNo == 1 && mCircleList.size() ==0){
					startAnima("no_content");
				}else{
					mFooterView.setState(3);
				}
				break;
			case 1:
				// Re-arms load() so the next pull or scroll to the end can start another request.
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				getJsonData(result);
				// The share count comes from the cached account info, not from this response, and
				// is refreshed only when the first page arrives.
				if(pageNo == 1 && GlobalInfo.getInstance().mAccountInfo != null){
					
					//更新title 中的数字
					String count = GlobalInfo.getInstance().mAccountInfo.userEntity.SHARECOUNT;
					tv_count.setText(count+"篇分享");
				}
				
				if (isMore == true){
					// When there is no ShareAdapter yet on the first page, one is built around
					// mCircleList; later pages only call notifyDataSetChanged, since rows were
					// appended to the list the adapter holds.
					if (pageNo == 1 && adapter2 == null){
						adapter2 = new ShareAdapter(mContext, mCircleList, mHandler);
						list.setAdapter(adapter2);
					}else{
						adapter2.notifyDataSetChanged();
					}
				
				}else{
					if (pageNo == 1 && adapter != null){
						adapter = new CircleAdapter(mContext, "1",mCircleList,tagInfosList,null,null, mHandler);
						list.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				
				pageNo = mCircleList.size()+1;
				
				// pageNo is below 10 only when eight or fewer rows are loaded; for example, 5 rows
				// give pageNo 6, and the footer is set to state 3.
				if (pageNo >= 10) {
					
				}else{
					mFooterView.setState(3);
				}
				break;
			case 2:
				MyToast.makeText(getActivity(), RETURNMESSAGE, 2000L).show();
				
				// Builds a fresh entity that copies the tapped row and changes the praise or
				// follow fields, then puts it back at the same index. Fields not copied below keep
				// whatever a new CircleEntity holds.
				mCircleEntity = new CircleEntity();
				
				if("praise".equals(tag)){
					// An empty PRAISE counts as 0. An empty FRAISEID means the user has not
					// praised yet: for PRAISE "4" and FRAISEID "" the row becomes PRAISE "5" and
					// FRAISEID "1"; the other way, "5" drops back to "4" and FRAISEID is cleared.
					int count =0;
					if(!"".equals(mCircleList.get(position).PRAISE)){
						count = Integer.parseInt(mCircleList.get(position).PRAISE);
					}
					if("".equals(mCircleList.get(position).FRAISEID)){
						mCircleEntity.FRAISEID = "1";
						mCircleEntity.PRAISE = (count +1)+"";
					}else{
						mCircleEntity.FRAISEID = "";
						if(count >0){
							mCircleEntity.PRAISE = (count -1)+"";
						}
					}
					mCircleEntity.GUANZHU =  mCircleList.get(position).GUANZHU;
				}else if("attention".equals(tag)){
					// For a follow, the praise flag is carried over and GUANZHU is marked "1".
					mCircleEntity.FRAISEID =  mCircleList.get(position).FRAISEID;
					mCircleEntity.GUANZHU = "1";
				}
				
				
				
				mCircleEntity.ID = mCircleList.get(position).ID;
				mCircleEntity.ADDTIME = mCircleList.get(position).ADDTIME;
				mCircleEntity.PHOTOPATH = mCircleList.get(position).PHOTOPATH;
				mCircleEntity.KEYLABEL = mCircleList.get(position).KEYLABEL;
				mCircleEntity.ADDRESS = mCircleList.get(position).ADDRESS;
				mCircleEntity.USERID = mCircleList.get(position).USERID;
				mCircleEntity.NAME = mCircleList.get(position).NAME;
				mCircleEntity.PICTURE = mCircleList.get(position).PICTURE;
				mCircleEntity.TITLE = mCircleList.get(position).TITLE;
				mCircleEntity.CONTENT = mCircleList.get(position).CONTENT;
				mCircleEntity.WIDTH = mCircleList.get(position).WIDTH;
				mCircleEntity.HEIGHT = mCircleList.get(position).HEIGHT;
				mCircleEntity.FAR = mCircleList.get(position).FAR;
				mCircleEntity.SHARECOUNT = mCircleList.get(position).SHARECOUNT;
				mCircleEntity.REPLYCOUNT = mCircleList.get(position).REPLYCOUNT;
				mCircleEntity.COUNT = mCircleList.get(position).COUNT;
				mCircleEntity.PICTURECOUNT = mCircleList.get(position).PICTURECOUNT;
				
				// Removing and then inserting at the same index swaps the row without moving its
				// neighbours.
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				
				if(isMore){
					adapter2.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
				}
				
				break;
				
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				// The post is removed from both mCircleList and tagInfosList so the two lists keep
				// the same length and stay aligned by index.
				mCircleList.remove(position);
				tagInfosList.remove(position);
				if(isMore){
					adapter2.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
				
			case 4:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 5://列表点击事件
				// arg1 is the row index, and the bundle carries the action tag and the OperateType
				// string that putData sends unchanged.
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				OperateType = msg.getData().getString("type");
				if("praise".equals(tag)){
					id = mCircleList.get(msg.arg1).ID;
					putData();
				}else if ("attention".equals(tag)){
					// A follow targets the post's author, so id holds USERID here instead of the
					// post ID.
					id = mCircleList.get(msg.arg1).USERID;
					putData();
				}else if ("reply".equals(tag)){
					intent(position);
				}else if ("share".equals(tag)){
					id = mCircleList.get(msg.arg1).ID;
					content = mCircleList.get(msg.arg1).CONTENT;
					imageurl = mCircleList.get(msg.arg1).PHOTOPATH;
					String USERID = mCircleList.get(msg.arg1).USERID;
					String type = "circle";
					// The menu gets type "circle_mine" only when a logged-in user's USERID matches
					// the post author's, letting MoreDialog vary its options for the user's own
					// posts.
					if(Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null){
						String uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
						if (uid.equals(USERID)){
							type="circle_mine";
						}else{
							type="circle";
						}
					}
					moreDialog = new MoreDialog(mContext, moreDialogOnClick,type);
					moreDialog.show();
			        
				} else if("convertView".equals(tag)){
					intent(position);
				}
				
				break;
				
			}
	}
	};
	
	/**
	 * The dialog returns an action key. "save_image", "report" and "delet" are handled here, and
	 * any other value is treated as a share platform key.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface(){

		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			SHARE_CATEGORY = result;
			
			weburl = GlobalInfo.getDomain()+"App/Magazine_m.aspx?ID="+id+"&WIDTH="+1+"&App=1";
			
			if("save_image".equals(result)){
				saveImage(position);
			}else if("report".equals(result)){
				Intent intent = new Intent();
				intent.putExtra("comefrom", "circle");
				intent.putExtra("id", mCircleList.get(position).ID);
				intent.putExtra("name",mCircleList.get(position).NAME);
				intent.setClass(mContext, com.lemon.sz.circle.Complaints.class);
				startActivity(intent);
			}else if("delet".equals(result)){
				// Deleting first asks for confirmation; mDialogOnClick calls postData only when
				// the confirmed key is "del_circle".
				tipsDialog = new TipsDialog(mContext, mDialogOnClick,"del_circle");
				tipsDialog.show();
			}else{
				title = "加入柠檬美食，记录你的吃货人生！";
				// Overwrites the weburl set above, so the share link points to the details page
				// for the post ID.
				weburl = GlobalInfo.getDomain()+"App/Details.aspx?ID="+id;
				new Share(mContext, paListener,"circle",result,title,content,imageurl,weburl);
			}
			
		}
	};
	
	private PlatformActionListener paListener = new PlatformActionListener() {
		// Only a completed share earns the follow-up addPionts call; cancel and error do nothing.
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			addPionts();
		}
		
		public void onCancel(Platform arg0, int arg1) {
		}

		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}

	};
	
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface(){

		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("del_circle".equals(result)){
				postData();
			}
		}
	};
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached in v. Later calls reuse it after detaching it from
		// its old parent, but intdata still runs every time and resets the list state.
		if(v ==null){
			v = inflater.inflate(R.layout.sharefregment, null);
			lilyt_loading = (LinearLayout)v.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView)v.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView)v.findViewById(R.id.loading_page_tv);
			
			list =(PullToRefreshListView)v.findViewById(R.id.sharefregment_list);
			View placeHolderView = inflater.inflate(R.layout.sharelist_head,	null, false);
			tv_count = (TextView) placeHolderView.findViewById(R.id.sharelist_head_count);
			img_showview = (ImageView) placeHolderView.findViewById(R.id.sharelist_head_showview);
			// Switches layout by building a new adapter over the same mCircleList and
			// tagInfosList, so no data is reloaded. The icon then shows the mode the next tap will
			// switch to.
			img_showview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isMore == false) {
						isMore = true;
						img_showview.setImageResource(R.drawable.show_single);
						adapter2 = new ShareAdapter(getActivity(),
								mCircleList, mHandler);
						list.setAdapter(adapter2);
					} else {
						isMore = false;
						img_showview.setImageResource(R.drawable.show_more);
						adapter = new CircleAdapter(getActivity(), "1", mCircleList,tagInfosList,null,null, mHandler);
						list.setAdapter(adapter);
					}
				}
			});

			list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
					true, true));
			// The header row is added as not selectable and holds the share count and the layout
			// toggle.
			list.getRefreshableView().addHeaderView(placeHolderView,	null, false);
			mFooterView = new XListViewFooter(mContext);
			// State 2 is set whenever a load begins, and state 3 after a failed or short result.
			mFooterView.setState(2);
			list.getRefreshableView().addFooterView(mFooterView, null, false);
			
			
			// Only pull-from-start is enabled, so older rows are fetched through the
			// last-item-visible listener below.
			PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START,this);

			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {

					// A refresh in progress means a pull from the top, which reloads from the
					// first item.
					if (refreshView.isRefreshing()) {

						loadHeader();
					} else {

						loadFooter();

					}
				}

			});
			
			list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					loadFooter();
				}
			});
			
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Records the first visible position when the event comes from this list's own
					// inner ListView.
					if (view.getId() == ((ListView)list.getRefreshableView()).getId()) {
						currentFirstVisibleItem = ((ListView)list.getRefreshableView())
								.getFirstVisiblePosition();
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}

					// Fling and touch scroll put the live adapter into scrolling mode and idle
					// takes it out. The null checks cover scrolling before the first page has
					// built an adapter.
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						if(isMore){
							if (adapter2 != null){
								adapter2.setScrollState(false);
							}
						}else{
							if (adapter != null)
								adapter.setScrollState(false);
						}
						break;
					case SCROLL_STATE_FLING:
						if(isMore){
							if (adapter2 != null){
								adapter2.setScrollState(true);
							}
						}else{
							if (adapter != null)
								adapter.setScrollState(true);
						}
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						if(isMore){
							if (adapter2 != null){
								adapter2.setScrollState(true);
							}
						}else{
							if (adapter != null)
								adapter.setScrollState(true);
						}
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Scroll positions go on to the tab holder with mPosition so it knows which
					// tab moved.
					if (mScrollTabHolder != null)
						mScrollTabHolder.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount, mPosition);
				}
			});
		}
        
        // mPosition is read here before intdata assigns it from the arguments, so on the first
        // call it still holds its default of 0.
        if( mPosition == 0 ){
			isFirstLoad();
        }
		ViewGroup vGroup = (ViewGroup) v.getParent();
		if (vGroup != null) {
			vGroup.removeAllViews();
		}
		
		
		// Runs after isFirstLoad has started the request, so the list created here is the one
		// handler case 1 fills when the first page arrives.
		intdata();
		return v;
	}
	
	private void intdata() {
        mPosition = getArguments().getInt( ARG_POSITION );
        pageNo  = 1;
        mCircleList = new ArrayList<CircleEntity>();
		tagInfosList = new ArrayList<HashMap<String,List<TagInfoModel>>>();
        //初始化各变量
		isGetData = true;
		isFirst = true;
		isHeaderRefresh =false;
		// Registers the broadcast receiver on every call to onCreateView.
		registerBoradcastReceiver();
		imageLoader = ImageLoader.getInstance();
	}
	
	
	/**
	 * Opens the detail screen with request code 1, passing the row index and entity;
	 * onActivityResult acts only on that code together with result code 2.
	 */
	private void intent(int position){
		mCircleEntity = new CircleEntity();
		mCircleEntity = mCircleList.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comefrom", "share");
		bundle.putInt("position", position);
		bundle.putString("id", mCircleList.get(position).ID);
		
		bundle.putSerializable("mCircleEntity", mCircleEntity);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CircleDetailsActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void wigdetOnClick(View v) {
		if(v == lilyt_loading){
			// A retry from the loading page is allowed only with a connection; isFirst is set
			// again so isFirstLoad does not skip the request.
			if(Tools.checkConnection(mContext)){
				isFirst = true;
				isFirstLoad();
			}
		}
	}
	
	/**
	 * Runs the download off the main thread. The file name is the part of PHOTOPATH after the last
	 * '/', so "a/b/c.jpg" is saved as "c.jpg" in Statics.SD_DIR_DOWNLOAD, and message 4 shows the
	 * toast on the main thread.
	 */
	protected void saveImage(final int position) {
		new Thread(new  Runnable() {
			@Override
			public void run() {
				String dir2 = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				
				String imgurl = mCircleList.get(position).PHOTOPATH;
				String fileName = imgurl.substring(imgurl.lastIndexOf("/")+1);
				String filePath = dir2+fileName;
				File file = new File(filePath);
				
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(4);
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "refresh" replaces the row at the saved position with the entity sent back, and "remove"
		// drops it from both lists; position still holds the index recorded when the detail screen
		// was opened.
		if (resultCode == 2 && requestCode == 1 ) {
			Bundle bundle = data.getExtras(); //data为详情页回传的Intent
			String type = bundle.getString("type");
			mCircleEntity = (CircleEntity) bundle.getSerializable("mCircleEntity");
			
			if("refresh".equals(type)){
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
			}else if("remove".equals(type)){
				mCircleList.remove(position);
				tagInfosList.remove(position);
			}
			
			if(isMore){
				adapter2.notifyDataSetChanged();
			}else{
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * Reloads from the list held in UserCenterFregment, rebuilds the tag data and always switches
	 * back to the ShareAdapter layout.
	 */
	private void setdata(){
		
		lilyt_loading.setVisibility(View.GONE);
		
		mCircleList =  new ArrayList<CircleEntity>();
		if(UserCenterFregment.mCircleList != null && !"".equals(UserCenterFregment.mCircleList)){
			mCircleList.addAll(UserCenterFregment.mCircleList);
		}
		getTagInfos(mCircleList);
		
		if(GlobalInfo.getInstance().mAccountInfo != null){
			//更新title 中的数字
			String count = GlobalInfo.getInstance().mAccountInfo.userEntity.SHARECOUNT;
			tv_count.setText(count+"篇分享");
		}
		
		isMore = true;
		adapter2 = new ShareAdapter(getActivity(), mCircleList, mHandler);
		list.setAdapter(adapter2);

		// No rows gives pageNo 1, which hides the footer and shows the empty page; 1 to 8 rows
		// give pageNo 2 to 9 and set footer state 3.
		pageNo = mCircleList.size() + 1;
		if(pageNo >1){
			if (pageNo >= 10) {
			}else{
				mFooterView.setState(3);
			}
		}else{
			mFooterView.hide();
			startAnima("no_content");
		}
		
	}
	
	/**
	 * Puts the loading page in one of three states: an animated loading image, an animated
	 * no-network image, or a static no-content image.
	 */
	private void startAnima(final String type) {

		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		
		}else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stops the current loading animation before swapping in the no-network one.
			animationDrawable.stop();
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
	 * Starts a request only while isFirst is true and clears the flag, so repeated calls do
	 * nothing until wigdetOnClick or intdata sets it again.
	 */
	public void isFirstLoad(){
		isGetData = true;
		pageNo = 1;
		if(isFirst){
			isFirst = false;
			startAnima("getdata");
			load();
		}
	}
	
	private void load(){
		// isGetData keeps requests from overlapping: it is cleared here once a request starts and
		// set again by handler case 1, loadHeader and isFirstLoad.
		if(isGetData){
			mFooterView.show();
			mFooterView.setState(2);
			if(Tools.checkConnection(mContext)){
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			}else{
				startAnima("no_internet");
			}
		}
	}
	
	/**
	 * When true, getJsonData clears the list before adding the rows it fetched, so a pull from the
	 * top replaces the data instead of appending to it.
	 */
	private boolean isHeaderRefresh;
	@Override
	public void loadHeader() {
		// Resets paging and forces isGetData so a pull-to-refresh can start even when the flag was
		// left cleared.
		pageNo = 1;
		isHeaderRefresh = true;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		load();
	}
	
	/**
	 * Sends the request body "<USERID>uid</USERID><P1>pageNo</P1>", so user 42 with pageNo 11
	 * sends P1 11. The uid comes from the account info, or else from the saved "uid" preference.
	 * This thread only decides between message 1 and 0; the rows are parsed on the main thread
	 * from result.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "GetMenberInfo";
				String uid="";
				if(GlobalInfo.getInstance().mAccountInfo != null){
					 uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				
				StringBuffer content = new StringBuffer();

				content.append("<USERID>" + uid+ "</USERID>");
				content.append("<P1>" + pageNo + "</P1>");
				
				result = WebServiceHelper.Xml(type,content.toString());

				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							String list = object.get("ITEMLIST").toString();
							// In org.json an empty array prints as "[]", which is not an empty
							// string, so a reply with no items still posts message 1.
							if(list != null && !"".equals(list)){
								mHandler.sendEmptyMessage(1);
							}else{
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
	
	//解析结果
	protected void getJsonData(String result) {
		// Parses the JSON saved by getData. Each ITEMLIST element is turned into a CircleEntity
		// with Gson and appended, and then the tag data is rebuilt for the whole list; failures
		// post message 0.
		try {

			JSONObject object = new JSONObject(result);
			String RETURNVALUE = object.get("RETURNVALUE").toString();
			if ("0".equals(RETURNVALUE)) {
				Gson gson = new Gson();
				String list = object.get("ITEMLIST").toString();
				if(list != null && !"".equals(list)){
					JSONArray jsonArray = object.getJSONArray("ITEMLIST");
					
					//是否需要清空列表
					if(isHeaderRefresh){
						isHeaderRefresh = false;
						mCircleList.clear();
					}

					CircleEntity mCircleEntity = new CircleEntity();

					for (int i = 0; i < jsonArray.length(); i++) {
						mCircleEntity = gson.fromJson(jsonArray.get(i).toString(),CircleEntity.class);
						mCircleList.add(mCircleEntity);
					}
					// Tag data is rebuilt over the entire list, not just the new page, which keeps
					// exactly one tagInfosList entry per row.
					getTagInfos(mCircleList);
				}else{
					mHandler.sendEmptyMessage(0);
				}
			}else{
				mHandler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {

			e.printStackTrace();
			mHandler.sendEmptyMessage(0);
		}

	}
	
	//解析标签
	private void getTagInfos(List<CircleEntity> mCircleList){
		
		// Every pass through the loop adds exactly one map under key "tagInfos", so tagInfosList
		// stays index-aligned with mCircleList. The value is null when KEYLABEL is empty, decoding
		// fails, the decoded text is not a JSON array, or the array is empty.
		if (tagInfosList != null){
			tagInfosList.clear();
		}

		for (int i = 0; i < mCircleList.size(); i++) {
			if(mCircleList.get(i).KEYLABEL != null && !"".equals(mCircleList.get(i).KEYLABEL)){
				String KEYWORDS = "";
				try {
					// If decryptAES throws, KEYWORDS stays empty and the row gets a null tag
					// entry.
					KEYWORDS = MD5Util.decryptAES(mCircleList.get(i).KEYLABEL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (KEYWORDS != null && !"".equals(KEYWORDS)) {

					JSONArray jsonArray2;
					Gson gson = new Gson();
					TagInfoEntity mTagInfoEntity ;
			
					try {
						jsonArray2 = new JSONArray(KEYWORDS);

						if(jsonArray2.length() > 0){
							List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
						
							for (int j = 0; j < jsonArray2.length(); j++) {
								 mTagInfoEntity = new TagInfoEntity();
								 mTagInfoEntity = gson.fromJson(jsonArray2.get(j).toString(), TagInfoEntity.class);
								 
								 TagInfoModel infoModel = new TagInfoModel();
								 infoModel.tag_name = mTagInfoEntity.KeyTitle;
								 infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
								 infoModel.tag_type = mTagInfoEntity.KeyLabelType;
								 
								 // KeyPhotoSize is split into two floats for picture width and
								 // height, and KeyRect into four, where x and y are truncated to
								 // int and w and h stay float.
								 float[] pic = CircleChildFragment.stringToArray(mTagInfoEntity.KeyPhotoSize,2);
								 infoModel.pic_w = pic[0];
								 infoModel.pic_h = pic[1];
								 
								 float[] rect = CircleChildFragment.stringToArray(mTagInfoEntity.KeyRect,4);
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
							map.put("tagInfos", null);
							tagInfosList.add(map);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
						map.put("tagInfos", null);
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
	}

	//点赞或关注
	private void putData() {
		// Reads tag, id and OperateType when the thread runs. A praise sends InsertRaidersPraise
		// with PID, and a follow sends InsertGuanzhu with USERIDGZ. RETURNVALUE "0" posts message
		// 2 with a message that depends on whether OperateType is "Insert"; any other value posts
		// 4, and a JSON error posts nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String type = "";
				String uid="";
				if(GlobalInfo.getInstance().mAccountInfo != null){
					 uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				if("praise".equals(tag)){
					type = "InsertRaidersPraise";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + id + "</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>" + OperateType + "</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");
				}else if ("attention".equals(tag)){
					type = "InsertGuanzhu";
					content.append("<ID>0</ID>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<USERIDGZ>" + id + "</USERIDGZ>");
					content.append("<OperateType>" + OperateType + "</OperateType>");
				}
				String result = WebServiceHelper.Xml(type,content.toString());

				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE").toString();
							if ("0".equals(RETURNVALUE)) {
								
								if("praise".equals(tag)){
									if("Insert".equals(OperateType)){
										RETURNMESSAGE = "已点赞";
									}else{
										RETURNMESSAGE = "已取消点赞";
									}
								}else if ("attention".equals(tag)){
									if("Insert".equals(OperateType)){
										RETURNMESSAGE = "已关注";
									}else{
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
	 * Sends a Volley POST that asks the server to delete post id for the current user, with the
	 * phone version and model attached; the reply goes to this fragment's onResponse or
	 * onErrorResponse.
	 */
	private void postData() {

		String uid="";
		if(GlobalInfo.getInstance().mAccountInfo != null){
			 uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
		}else{
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		
		String url = "Ajax/MobileFile.ashx";

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		params.put("ID", id);
		params.put("USERID", uid);
		
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);

		VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url, params, this, this);
	}
	
	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A non-zero result from BaseCommDataParser is only logged and toasted. Otherwise
			// RETURNVALUE "0" posts message 3, which removes the row, and any other value posts 4.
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
					mHandler.sendEmptyMessage(4);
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
	 * Maps the share key to a category code: share_weixin becomes "2", share_sina "3",
	 * share_weixin_circle "4" and share_qq "5". Any other key is sent unchanged. The
	 * InsertFavorite request then runs on a worker thread.
	 */
	private void addPionts() {
		if("share_weixin".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "2";
		}else if("share_sina".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "3";
		}else if("share_weixin_circle".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "4";
		}else if("share_qq".equals(SHARE_CATEGORY)){
			SHARE_CATEGORY = "5";
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String type = "InsertFavorite";
				
				String uid="";
				if(GlobalInfo.getInstance().mAccountInfo != null){
					 uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				
				// Writes the shared OperateType field; case 5 sets it again on the next row tap.
				OperateType ="Insert";
				content.append("<ID>0</ID>");
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<PID>" + id + "</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>" + OperateType + "</OperateType>");
				content.append("<CATEGORY>" + SHARE_CATEGORY + "</CATEGORY>");
				
				String result = WebServiceHelper.Xml(type,content.toString());

				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null) {
							String RETURNVALUE = object.get("RETURNVALUE").toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fragment-level scroll callback with the same forwarding to mScrollTabHolder as the
		// listener set on the list in onCreateView.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}
	
	
	
	
	/**
	 * 注册广播接收者
	 */
	private void registerBoradcastReceiver() {
		// Listens on the host activity for "action.usercenter.share"; onDestroy unregisters the
		// receiver through getActivity().
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.usercenter.share");

		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	//接收广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching broadcast reloads the list through setdata instead of calling the web
			// service.
			if (intent.getAction().equals("action.usercenter.share")) {
				setdata();
			}
		}
	};

}
