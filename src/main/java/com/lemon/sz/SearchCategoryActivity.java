/*
 * Runs a keyword search in one category chosen by the CATEGORY intent extra ("0" general search,
 * "1" to "4" list searches) and shows the results in a pull-to-refresh list. getData builds an XML
 * request on a background thread, calls WebServiceHelper.Xml, keeps the raw reply in the shared
 * result field and posts message 1 to mHandler. On the main thread, mHandler parses that reply
 * with getjsonData, binds or refreshes the category's adapter, and updates pageNo and the footer.
 * For category "2", item events reach mHandler as message 5 and start praise, dislike, follow,
 * collect, share or delete requests through putData, postData and Share. Replies come back as
 * messages 2, 3 or 10, which patch the local list in place. mCircleList, mPraiseList,
 * mCommentsList and tagInfosList are kept index-aligned, one entry per item.
 */
package com.lemon.sz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.PraiseAdapter;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.adapter.SearchAdapter;
import com.lemon.sz.adapter.TopicAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.Complaints;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.SearchEntity;
import com.lemon.sz.entity.TagInfoEntity;
import com.lemon.sz.entity.TopicEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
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
 * Acts as the Volley listener for the delete request sent by postData, and as the
 * ILoadMoreInterface target that PullToRefreshUtil is given for header refreshes.
 */
public class SearchCategoryActivity extends BaseActivity implements Response.Listener<JSONObject>,
		Response.ErrorListener,ILoadMoreInterface{
	ImageView iv_back;
	TextView tv_title;
	PullToRefreshListView list;
	SearchAdapter adapter;
	RecommendAdapter adapter1;
	CircleAdapter adapter2;
	PraiseAdapter adapter3;
	TopicAdapter adapter4;
	EditText et_search;
	LinearLayout lilyt_search;
	List<String> keylist;
	/**
	 * Raw reply text from getData's worker thread. It is read later by handler case 1 on the main
	 * thread, so it must be written before message 1 is sent.
	 */
	String result="";
	/**
	 * User-facing text set by worker threads or the Volley callback just before they post to
	 * mHandler. Handler cases 2, 3 and 10 show it as a toast.
	 */
	String RETURNMESSAGE = "";
	/**
	 * Chooses the request type, the list that is filled and the adapter that is bound. initData
	 * overwrites it with the intent extra.
	 */
	String CATEGORY="0";
	/**
	 * Search keywords, placed into the request XML as entered. Set from the intent in initData, or
	 * from the edit box when GO is pressed.
	 */
	String KEYS="";
	/**
	 * Name of the action in progress ("praise", "dislike", "attention", "collection", "reply",
	 * "share", ...). putData and handler case 2 branch on it, so it must not change between the
	 * request and its reply.
	 */
	String tag = "";
	/**
	 * ID of the last loaded circle item. It is sent as <ID> for category "2" paging and reset to
	 * "" whenever the first page is requested.
	 */
	String LASTID = "";
	/**
	 * One map per circle item, under the key "praise". The value is null when the item had no
	 * praise pictures.
	 */
	List<HashMap<String,List<PraiseEntity>>> mPraiseList;
	List<PraiseEntity> mUserList;
	List<TopicEntity> mTopicList;
	/**
	 * One map per circle item, under the key "comments". The value is null when the item had no
	 * comments.
	 */
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	List<RecommendEntity> mRecommendList;
	List<CircleEntity> mCircleList;
	SearchEntity searchEntity;
	CircleEntity mCircleEntity;
	/**
	 * One map per circle item, under the key "tagInfos". getTagInfos rebuilds it from scratch from
	 * the whole mCircleList.
	 */
	private List<HashMap<String,List<TagInfoModel>>> tagInfosList;
	/**
	 * Target of the next request. It holds the circle item ID for praise, dislike, share, collect
	 * and delete, but the author's USERID for attention.
	 */
	String id = "";
	String OperateType = "";
	private ImageLoader imageLoader;
	/**
	 * Set by loadHeader so that getjsonData empties the lists only once the fresh first page has
	 * arrived. Until then the old items stay visible during the refresh.
	 */
	private boolean	isHeaderRefresh;
	// 滑动判断
	int mLastFirstVisibleItem = 0;
	int currentFirstVisibleItem = 0;
	
	private boolean isFirst = true;
	private boolean isLike = false;
	private boolean isCollection = false;
	private boolean isAddHeaderView = false;
	private boolean isShowBanner = false;
	private boolean isPullDown = true;
	private boolean isFinishPullDown = false;
	private boolean isShowLuckybag = false;
	private boolean isLuckybagStar = false;
	/**
	 * Sent as <P1>. After each successful load it is set to the list size plus one, so it follows
	 * the item count. For example, 20 loaded items give 21.
	 */
	private int pageNo = 1;
	
	MoreDialog moreDialog;
	private LoadingDialog loadDialog;

	// 底部刷新
	private XListViewFooter mFooterView;
	// 是否可以获取数据
	private boolean isGetData=true;
	private int pageid;
	/**
	 * title, content, imageurl and weburl are the share payload. They are filled from the tapped
	 * item and the more-dialog handler, then passed to Share.
	 */
	String title = null;
	String content = null;
	String imageurl = null;
	String weburl = null;
	
	/**
	 * Handles the option picked in the MoreDialog. The raw choice is kept in SHARE_CATEGORY so
	 * that addPionts can map it to a numeric code after a successful share.
	 */
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			SHARE_CATEGORY = result;
			if ("save_image".equals(result)) {
				// Uses the index stored by handler case 5 when the dialog was opened.
				saveImage(position);
			} else if ("report".equals(result)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "circle");
				intent.putExtra("id", mCircleList.get(position).ID);
				intent.putExtra("name", mCircleList.get(position).NAME);
				intent.setClass(mContext, Complaints.class);
				startActivity(intent);
			}else if("delet".equals(result)){
				
				// Deletion only goes ahead after a second confirmation. The TipsDialog reports
				// "del_circle", which makes mDialogOnClick call postData.
				tipsDialog = new TipsDialog(mContext, mDialogOnClick,
						"del_circle");
				tipsDialog.show();
				
			}else if ("collect".equals(result)) 
			{
				// The isCollection flip made here is what putData's reply text and handler case 2
				// read. They set FAVORITEID to "1" when it is true and "0" when false.
				if (!isCollection) {
					isCollection = true;
					tag = "collection";
					OperateType = "Insert";
					putData();
				} 
				else
				{
					isCollection = false;
					tag = "collection";
					OperateType = "Insert";
					putData();
				}
			}
			else {
				// Every other choice is treated as a share target name and handed to Share
				// together with a generated detail link.
				title = "加入柠檬美食，记录你的吃货人生！";
				String USERID;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				String MODEL = "android";
				String VERSION = Constant.LOCAL_VERSION + "";
				// The query string carries the item id, the user, the platform and the app
				// version. It is encrypted with MD5Util.encryptAES, then '+' becomes %2B and CR,
				// tab and LF are stripped so the text can sit in the t parameter of the link.
				String url = "ID=" + id + "&USERID=" + USERID + "&MODEL="
						+ MODEL + "&VERSION=" + VERSION;
				try {
					url = MD5Util.encryptAES(url).replace("+", "%2B")
							.replace("\r", "").replace("\t", "")
							.replace("\n", "");
					weburl = GlobalInfo.getDomain()
							+ "App/Details.aspx?t=" + url;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// paListener is passed along so that a completed share calls addPionts.
				new Share(mContext, paListener, "circle", result, title,
						content, imageurl, weburl);
			}
		}
	};
	
	/**
	 * Only onComplete acts. Errors and cancels are ignored, so points are requested only after a
	 * successful share.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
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

	TipsDialog tipsDialog;
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();
			if ("del_circle".equals(result))
			{
				postData();
			}
		}
	};
	/**
	 * Index of the list item last acted on. Handler case 5 sets it from msg.arg1, and case 2, case
	 * 3, saveImage and the more dialog read it afterwards.
	 */
	int position=0;
	/**
	 * Every list and adapter change happens here on the main thread. Codes: 0 no data or failure,
	 * 1 data ready, 2 action succeeded, 3 delete succeeded, 5 item event (index in arg1, bundle
	 * with "tag" and "type"), 10 toast only. The SearchAdapter and CircleAdapter are given this
	 * handler.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				list.onRefreshComplete();
				// On a failed first page the footer is hidden. For later pages it is set to state
				// 3.
				if (pageNo==1) 
				{
					mFooterView.hide();
				}else {
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData = true;
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				list.onRefreshComplete();
				// Parsing runs here rather than on the worker thread, so the adapters' backing
				// lists only change on the main thread.
				getjsonData(result);
				if("0".equals(CATEGORY))
				{
					// A fresh SearchAdapter is built each time, because getjsonData replaces
					// searchEntity as a whole instead of appending to it.
					adapter = new SearchAdapter(mContext,searchEntity,mHandler);
					list.setAdapter(adapter);
				}else if("1".equals(CATEGORY))
				{
					if (adapter1==null) {
						adapter1 = new RecommendAdapter(mContext,mRecommendList);
						list.setAdapter(adapter1);
					}else {
						adapter1.notifyDataSetChanged();
					}
					pageNo = mRecommendList.size()+1;
				}else if("2".equals(CATEGORY))
				{
					if (adapter2==null) {
						adapter2 = new CircleAdapter(mContext,"1",mCircleList,tagInfosList,mCommentsList,mPraiseList,mHandler);
						list.setAdapter(adapter2);
					}else {
						adapter2.notifyDataSetChanged();
					}
					if (mCircleList.size()>0) {
						// The last item's ID becomes the cursor for the next category "2" page.
						LASTID = mCircleList.get(mCircleList.size()-1).ID;
					}
					pageNo = mCircleList.size()+1;
				}else if("3".equals(CATEGORY))
				{
					System.out.println("mTopicList.size()="+mTopicList.size());
					if (adapter4==null) {
						adapter4 = new TopicAdapter(mContext,mTopicList);
						list.setAdapter(adapter4);
						System.out.println("setAdapter");
					}else {
						adapter4.notifyDataSetChanged();
						System.out.println("notifyDataSetChanged");
					}
					pageNo = mTopicList.size()+1;
				}else if("4".equals(CATEGORY))
				{
					if (adapter3==null) {
						adapter3 = new PraiseAdapter(mContext,mUserList);
						list.setAdapter(adapter3);
					}else {
						adapter3.notifyDataSetChanged();
					}
					pageNo = mUserList.size()+1;
				}
				// The footer is hidden when fewer than 9 items are loaded, e.g. 5 items give
				// pageNo 6. Category "0" never changes pageNo, so it always hides here when pageNo
				// is still 1.
				if (pageNo<10) {
					mFooterView.hide();
				}else {
					mFooterView.setState(3);
				}
				break;
			case 2: 
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				mCircleEntity = new CircleEntity();
				// The entity taken is the same object stored in the list, so the edits below
				// change the list item directly. The remove and add after the branches put it back
				// at the same index.
				mCircleEntity = mCircleList.get(position);
				if("praise".equals(tag)){
					int count = 0;
					// PRAISE is parsed as an int, and an empty string counts as 0.
					if (!"".equals(mCircleList.get(position).PRAISE)) {
						count = Integer.parseInt((mCircleList.get(position).PRAISE));
					}
					// An empty FRAISEID means the user has not praised the item, so this praises
					// it: FRAISEID becomes "1" and PRAISE "4" becomes "5", for example. An entry
					// for the current user is put at the front of the praise list.
					if ("".equals(mCircleList.get(position).FRAISEID)) {
						mCircleEntity.FRAISEID = "1";
						count++;
						mCircleEntity.PRAISE = String.valueOf(count);
						PraiseEntity mPraiseEntity = new PraiseEntity();
						// The picture and user ID are copied only when the account has a non-empty
						// picture; otherwise the inserted entity keeps its default fields.
						if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null 
								&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
							mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
							mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID+"";
						}
						if (mPraiseList!=null && mPraiseList.size()>0 && mPraiseList.get(position).get("praise")!=null) {
							mPraiseList.get(position).get("praise").add(0, mPraiseEntity);
						}else {
							List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
							praiseList.add(mPraiseEntity);
							HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
							map.put("praise", praiseList);
							if (mPraiseList.get(position).get("praise")!=null) {
								mPraiseList.get(position).get("praise").addAll(praiseList);
							}else {
								mPraiseList.get(position).putAll(map);
							}
						}
					}else {
						// Un-praise: FRAISEID is cleared, and the count and praise list are only
						// changed when the count is above 0.
						mCircleEntity.FRAISEID = "";
						if (count>0) {
							count--;
							mCircleEntity.PRAISE = String.valueOf(count);
							String uid;
							if (GlobalInfo.getInstance().mAccountInfo!=null) {
								uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
							}else {
								uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
							}
							int n=0;
							Boolean isShowHead=false;
							// The loop does not stop at the first hit, so n ends as the last index
							// whose USERID equals the current user. When no entry matches, the
							// first entry is removed instead.
							for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size(); i++) {
								if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
									n = i;
									isShowHead = true;
								}
							}
							if (isShowHead) {
								if (mPraiseList!=null && mPraiseList.size()>0 && mPraiseList.get(position).get("praise")!=null && n<mPraiseList.get(position).get("praise").size()) {
									mPraiseList.get(position).get("praise").remove(n);
								}
							}else {
								if (mPraiseList!=null && mPraiseList.size()>0 && mPraiseList.get(position).get("praise")!=null && mPraiseList.get(position).get("praise").size()>0) {
									mPraiseList.get(position).get("praise").remove(0);
								}
							}
						}
					}
				}else if("dislike".equals(tag)){
					int count = 0;
					if (!"".equals(mCircleList.get(position).OPPOSE)) {
						count = Integer.parseInt((mCircleList.get(position).OPPOSE));
					}
					// OPPOSESTATUS "0" means the item is not yet disliked, so it switches to "1"
					// and the count rises, e.g. "2" to "3". Otherwise it switches back and the
					// count falls if above 0.
					if ("0".equals(mCircleList.get(position).OPPOSESTATUS)) {
						mCircleEntity.OPPOSESTATUS = "1";
						count++;
						mCircleEntity.OPPOSE = String.valueOf(count);
					}else {
						mCircleEntity.OPPOSESTATUS = "0";
						if (count>0) {
							count--;
							mCircleEntity.OPPOSE = String.valueOf(count);
						}
					}
				}
				else if("collection".equals(tag)){
					if (isCollection) {
						mCircleEntity.FAVORITEID = "1";
					}else {
						mCircleEntity.FAVORITEID = "0";
					}
				}else if("attention".equals(tag)){
					mCircleEntity.GUANZHU = "1";
				}
				
				mCircleList.remove(position);
				mCircleList.add(position, mCircleEntity);
				// After a follow, every item by the same author is marked GUANZHU "1" and moved to
				// position. The praise, comment and tag lists are moved with the same indices so
				// all four stay aligned.
				if ("attention".equals(tag)){
					for (int i = 0; i < mCircleList.size(); i++) {
						if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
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
				adapter2.notifyDataSetChanged();
				break;
			case 5:
				System.out.println("tag="+tag);
				// Circle results route each adapter event by the tag and type in the message
				// bundle.
				if ("2".equals(CATEGORY)) {
					position = msg.arg1;
					tag = msg.getData().getString("tag");
					OperateType = msg.getData().getString("type");
					if("praise".equals(tag))
					{
						// Praise, dislike and attention require a login; otherwise LoginActivity
						// is opened and no request is sent.
						if (Tools.isLogined()) {
							if ("".equals(mCircleList.get(position).FRAISEID)) {
								// Records the direction before the request, so that putData can
								// pick the matching reply text.
								isPraise = true;
							}else {
								isPraise = false;
							}
							id = mCircleList.get(msg.arg1).ID;
							putData();
						}else {
							Intent intnet = new Intent();
							intnet.setClass(getApplicationContext(),
									LoginActivity.class);
							startActivity(intnet);
						}
					}
					else if("dislike".equals(tag))
					{
						if (Tools.isLogined()) {
							// isLike is true when the item is already disliked, so the request
							// undoes it.
							if ("1".equals(mCircleList.get(position).OPPOSESTATUS)) {
								isLike = true;
							}else {
								isLike = false;
							}
							id = mCircleList.get(msg.arg1).ID;
							putData();
						}else {
							Intent intnet = new Intent();
							intnet.setClass(getApplicationContext(),
									LoginActivity.class);
							startActivity(intnet);
						}
					}
					else if("attention".equals(tag))
					{
						if (Tools.isLogined()) {
							// Attention targets the author's user ID rather than the item ID.
							id = mCircleList.get(msg.arg1).USERID;
							putData();
						}else {
							Intent intnet = new Intent();
							intnet.setClass(getApplicationContext(),
									LoginActivity.class);
							startActivity(intnet);
						}
					}
					else if ("reply".equals(tag)) 
					{
						intent(position);
					}
					else if ("share".equals(tag))
					{
						
						// The share branch fills the share payload and id, which the more dialog's
						// save, report, collect and delete options rely on later.
						id = mCircleList.get(msg.arg1).ID;
						content = mCircleList.get(msg.arg1).CONTENT;
						imageurl = mCircleList.get(msg.arg1).PHOTOPATH;
						String USERID = mCircleList.get(msg.arg1).USERID;
						// The dialog variant depends on the viewer: "circle_mine" for one's own
						// post, uncollect or collect by FAVORITEID, and plain "circle" when not
						// logged in.
						String type;
						if (Tools.isLogined()&& GlobalInfo.getInstance().mAccountInfo != null) {
							String uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
							if (uid.equals(USERID)) {
								type = "circle_mine";
							} else if (mCircleList.get(position).FAVORITEID!=null && "1".equals(mCircleList.get(position).FAVORITEID)){
								isCollection = true;
								type = "circle_uncollect";
							} else {
								isCollection = false;
								type = "circle_collect";
							}
						} else {
							type = "circle";
						}
						moreDialog = new MoreDialog(mContext,
								moreDialogOnClick, type);
						moreDialog.show();
					}
					else if("convertView".equals(tag))
					{
						intent(position);
					}
				}else {
					// Other categories only open a detail screen for the tapped index, with
					// "search" marked as the source.
					position = msg.arg1;
					tag = msg.getData().getString("tag");
					if ("1".equals(CATEGORY)) {
						Intent intent = new Intent();
						intent.putExtra("comefrom", "search");
						intent.putExtra("id",mRecommendList.get(position).ID);
						intent.setClass(mContext, RecommendDetailsActivity.class);
						startActivity(intent);
					}else if("2".equals(CATEGORY)) {
						Intent intent = new Intent();
						intent.putExtra("comefrom", "search");
						intent.putExtra("CATEGORY", "3");
						intent.putExtra("id",mCircleList.get(position).ID);
						intent.setClass(mContext, CircleDetailsActivity.class);
						startActivity(intent);
					}else if("3".equals(CATEGORY)) {
						Intent intent = new Intent();
						intent.putExtra("comefrom", "search");
						intent.putExtra("id",mCircleList.get(position).ID);
						intent.setClass(mContext, TopicActivity.class);
						startActivity(intent);
					}else if("4".equals(CATEGORY)) {
						Intent intent = new Intent();
						intent.putExtra("TYPE", "search");
						intent.putExtra("USERID", mUserList.get(position).USERID);
						intent.setClass(mContext, PersonalInfoActivity.class);
						startActivity(intent);
					}
				}
				
				break;
			case 3:
				// A delete removes the item at position from all four parallel lists together, so
				// the indices stay matched.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				mCircleList.remove(position);
				mPraiseList.remove(position);
				mCommentsList.remove(position);
				tagInfosList.remove(position);
				adapter2.notifyDataSetChanged();
				break;
			case 10:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initData() {
		// Reads the category and keywords from the intent and creates only the lists that category
		// uses. It must run before initWidget, which reads CATEGORY, KEYS and imageLoader.
		CATEGORY = getIntent().getStringExtra("CATEGORY");
		KEYS = getIntent().getStringExtra("KEYS");
		pageNo=1;
		if ("1".equals(CATEGORY)) {
			mRecommendList = new ArrayList<RecommendEntity>();
		}else if("2".equals(CATEGORY)) {
			LASTID = "";
			mCircleList = new ArrayList<CircleEntity>();
			tagInfosList=new ArrayList<HashMap<String,List<TagInfoModel>>>();
			mPraiseList =new ArrayList<HashMap<String,List<PraiseEntity>>>();
			mCommentsList = new ArrayList<HashMap<String, List<CommentsEntity>>>();
		}else if("3".equals(CATEGORY)) {
			mTopicList = new ArrayList<TopicEntity>();
		}else if("4".equals(CATEGORY)) {
			mUserList = new ArrayList<PraiseEntity>();
		}
		isGetData=true;
		isHeaderRefresh = false;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.searchdetails);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.search));
		list = (PullToRefreshListView) findViewById(R.id.searchdetails_list);
		// Only recommendation results get a 7dp gap between rows.
		if ("1".equals(CATEGORY)) {
			list.getRefreshableView().setDividerHeight(Tools.dp2px(mContext, 7));
		}
		mFooterView = new XListViewFooter(mContext);
		mFooterView.setState(2);
		// The footer is added as non-selectable and starts in state 2.
		list.getRefreshableView().addFooterView(mFooterView, null, false);
		list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				true));
		PullToRefreshUtil.initPullToRefresh(mContext, list,
				PullToRefreshBase.Mode.PULL_FROM_START, SearchCategoryActivity.this);
		// Reaching the last row triggers loadFooter, which isGetData keeps to one load at a time.
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadFooter();// 这个方法里写底部刷新数据。
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Only tracks the first visible row. Both direction branches are empty, so nothing
				// else reacts to scrolling here.
				if (view.getId() == list.getRefreshableView().getId()) {
					currentFirstVisibleItem = list.getRefreshableView()
							.getFirstVisiblePosition();
					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
					} else {
					}
					mLastFirstVisibleItem = currentFirstVisibleItem;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		et_search = (EditText)findViewById(R.id.searchdetails_et);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // Only the GO action starts a search. Returning false leaves the event unconsumed.
                if(actionId==EditorInfo.IME_ACTION_GO)   //判断是否是“GO”键  
                {  
                	KEYS = et_search.getText().toString();
                	// A non-empty query shows the loading dialog, clears the current results,
                	// fetches page 1 and hides the keyboard. An empty one only shows a toast.
                	if (!"".equals(KEYS)) {
                		if (loadDialog ==null) {
        					loadDialog = new LoadingDialog(mContext);
        					loadDialog.setMsg("正在搜索，请稍后...");
        				}
        				loadDialog.show();
        				clearData();
        				getData();
        				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        				im.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
					}else {
						MyToast.makeText(mContext, "请输入搜索内容！", 2000).show();
					}
                } 
                return false;
            }
        });
		// Starts the first search right away when keywords came with the intent.
		if (!"".equals(KEYS)) {
			et_search.setText(KEYS);
			getData();
			if (loadDialog ==null) {
				loadDialog = new LoadingDialog(mContext);
				loadDialog.setMsg("正在搜索，请稍后...");
			}
			loadDialog.show();
		}
	}

	/**
	 * Empties the current category's list, resets paging and rebinds or refreshes the adapter so
	 * the view clears at once. For category "4", pageNo = size + 1 gives 1 after the clear.
	 */
	protected void clearData() {
		if ("1".equals(CATEGORY)) 
		{
			if (mRecommendList==null) 
			{
				mRecommendList = new ArrayList<RecommendEntity>();
			}else {
				mRecommendList.clear();
			}
			if (adapter1==null) {
				adapter1 = new RecommendAdapter(mContext,mRecommendList);
				list.setAdapter(adapter1);
			}else {
				adapter1.notifyDataSetChanged();
			}
			pageNo = 1;
		}
		else if("2".equals(CATEGORY)) 
		{
			// tagInfosList is not cleared here because getTagInfos rebuilds it fully on the next
			// parse.
			LASTID = "";
			if (mCircleList==null) 
			{
				mCircleList = new ArrayList<CircleEntity>();
			}else {
				mCircleList.clear();
			}
			if (mPraiseList!=null) 
			{
				mPraiseList.clear();
			}
			
			if (mCommentsList!=null) 
			{
				mCommentsList.clear();
			}
			if (adapter2==null) 
			{
				adapter2 = new CircleAdapter(mContext,"1",mCircleList,tagInfosList,mCommentsList,mPraiseList,mHandler);
				list.setAdapter(adapter2);
			}else {
				adapter2.notifyDataSetChanged();
			}
			pageNo = 1;
		}else if("3".equals(CATEGORY))
		{
			if (mTopicList==null) 
			{
				mTopicList = new ArrayList<TopicEntity>();
			}else {
				mTopicList.clear();
			}
			pageNo = 1;
		}else if("4".equals(CATEGORY))
		{
			if (mUserList==null) 
			{
				mUserList = new ArrayList<PraiseEntity>();
			}else {
				mUserList.clear();
			}
			if (adapter3==null) {
				adapter3 = new PraiseAdapter(mContext,mUserList);
				list.setAdapter(adapter3);
			}else {
				adapter3.notifyDataSetChanged();
			}
			pageNo = mUserList.size()+1;
		}
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		}
	}
	/**
	 * Pull-down refresh: resets the page and cursor, and sets isHeaderRefresh so that clearing
	 * waits for the reply.
	 */
	@Override
	public void loadHeader() {
		pageNo=1;
		LASTID = "";
		isGetData = true;
		isHeaderRefresh = true;
		getData();
	}

	@Override
	public void loadFooter() {
		if (isGetData) {
			mFooterView.setState(2);
			isGetData = false;
			getData();
		}
	}

	/**
	 * Runs the search request off the main thread. The worker only checks RETURNVALUE, and the
	 * full parse happens later in getjsonData on the main thread.
	 */
	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The user ID comes from the in-memory account, or from the saved "uid" preference
				// (default "") when no account is loaded.
				String type = "";
				String uid;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
				}
				StringBuffer content = new StringBuffer();
				// Categories "0", "3" and "4" share the DsSearch request with CATEGORY, KEYS and
				// P1.
				if ("0".equals(CATEGORY)) 
				{
					type = "DsSearch";
					content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
					content.append("<KEYS>" + KEYS + "</KEYS>");
					content.append("<P1>" + pageNo + "</P1>");
				}else if ("1".equals(CATEGORY))
				{
					// Recommendation search sends the city from NavJDFragment in DL2, the user ID,
					// and the keywords as K.
					type = "DsRaidersList";
					content.append("<DL0></DL0>");
					content.append("<DL1></DL1>");
					content.append("<DL2>"+NavJDFragment.city+"</DL2>");
					content.append("<DL3></DL3>");
					content.append("<DL4></DL4>");
					content.append("<ZT>1</ZT>");
					content.append("<LB>2</LB>");
					content.append("<UID>"+uid+"</UID>");//用户ID
					content.append("<PID>0</PID>");//攻略id
					content.append("<K>" + KEYS + "</K>");//查询条件
					content.append("<P1>" + pageNo + "</P1>");
					content.append("<SY></SY>");
					content.append("<JJ></JJ>");
					content.append("<ZD></ZD>");
					content.append("<TYPE></TYPE>");
					content.append("<SHOPID></SHOPID>");
					content.append("<CHAINED></CHAINED>");
				}else if("2".equals(CATEGORY))
				{
					// Circle search also sends the device location and the LASTID cursor.
					type = "DsCirCleList";
					content.append("<DL0></DL0>");
					content.append("<DL1></DL1>");
					content.append("<DL2></DL2>");
					content.append("<DL3></DL3>");
					content.append("<DL4></DL4>");
					content.append("<STATUS>1</STATUS>");
					content.append("<USERID>" + uid + "</USERID>");
					content.append("<PID>" + 0 + "</PID>");
					content.append("<KEYS>" + (KEYS) + "</KEYS>");
					content.append("<P1>" + (pageNo) + "</P1>");
					content.append("<LONGITUDE>" + Constant.Longitude + "</LONGITUDE>");
					content.append("<LATiTUDE>" + Constant.Latitude + "</LATiTUDE>");
					content.append("<CATEGORY>1</CATEGORY>");
					content.append("<ID>" + LASTID + "</ID>");
					content.append("<CHAINED></CHAINED>");
				}
				else if("3".equals(CATEGORY))
				{
					type = "DsSearch";
					content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
					content.append("<KEYS>" + KEYS + "</KEYS>");
					content.append("<P1>" + pageNo + "</P1>");
				}
				else if("4".equals(CATEGORY))
				{
					type = "DsSearch";
					content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
					content.append("<KEYS>" + KEYS + "</KEYS>");
					content.append("<P1>" + pageNo + "</P1>");
				}
				// The reply goes into the shared result field for handler case 1. RETURNVALUE "0"
				// posts 1, and any other value, a parse error or an empty reply posts 0.
				result = WebServiceHelper.Xml(type,content.toString());
				if (result != null && !"".equals(result)) 
				{
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						searchEntity = new SearchEntity();
						if("0".equals(RETURNVALUE))
						{
							mHandler.sendEmptyMessage(1);
						}
						else
						{
							RETURNMESSAGE = "没有搜索到更多相关内容";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "没有搜索到相关内容";
						mHandler.sendEmptyMessage(0);
					}
				}else {
					RETURNMESSAGE = "没有搜索到相关内容";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Appends the items in the reply to the current category's list, for handler case 1 to show.
	 */
	protected void getjsonData(String result) {
		if (result != null && !"".equals(result)) 
		{
			try {
				JSONObject object = new JSONObject(result);
				Gson gson = new Gson();
				String RETURNVALUE = object.get("RETURNVALUE").toString();
				searchEntity = new SearchEntity();
				if("0".equals(RETURNVALUE))
				{
					// For a pull-down refresh, the old items are removed just before the new first
					// page is appended.
					if (isHeaderRefresh) {
						isHeaderRefresh = false;
						clearData();
					}
					if ("1".equals(CATEGORY)) {
						if (object.get("LIST") != null
								&& !"".equals(object.get("LIST").toString())) {
							JSONArray jsonArray = object.getJSONArray("LIST");
							RecommendEntity mEntity = new RecommendEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								mEntity = gson.fromJson(jsonArray.get(i).toString(),
										RecommendEntity.class);
								mRecommendList.add(mEntity);
							}
						}
					}else if("2".equals(CATEGORY))
					{
						// For every circle item, exactly one entry is appended to mPraiseList and
						// one to mCommentsList, with a null value when the array is missing, "" or
						// empty. For example, 3 items where the second lacks PRAISEPICTURE give a
						// praise list of [map, {praise: null}, map], matching mCircleList by
						// index.
						if (object.has("ITEMLIST") && !"".equals(object.get("ITEMLIST").toString())) {
							JSONArray jsonArray = object.getJSONArray("ITEMLIST");
							CircleEntity mCircleEntity = new CircleEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								mCircleEntity = gson.fromJson(jsonArray.get(i).toString(),
										CircleEntity.class);
								mCircleList.add(mCircleEntity);
								if (((JSONObject) jsonArray.get(i)).has("PRAISEPICTURE") && !"".equals(((JSONObject) jsonArray.get(i)).get("PRAISEPICTURE").toString())) {
									JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("PRAISEPICTURE");
									if (jsonArray2.length() > 0) {
										List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
										if (praiseList != null) {
											praiseList.clear();
										}
										for (int j = 0; j < jsonArray2.length(); j++) {
											PraiseEntity mPraiseEntity = new PraiseEntity();
											mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(),PraiseEntity.class);
											praiseList.add(mPraiseEntity);
										}
										HashMap<String,List<PraiseEntity>> map = new HashMap<String,List<PraiseEntity>>();
										map.put("praise", praiseList);
										mPraiseList.add(map);
									}else {
										HashMap<String,List<PraiseEntity>> map = new HashMap<String,List<PraiseEntity>>();
										map.put("praise", null);
										mPraiseList.add(map);
									}
								}else {
									HashMap<String,List<PraiseEntity>> map = new HashMap<String,List<PraiseEntity>>();
									map.put("praise", null);
									mPraiseList.add(map);
								}
								if (((JSONObject) jsonArray.get(i)).has("COMMENTS") && !"".equals(((JSONObject) jsonArray.get(i)).get("COMMENTS").toString())) {
									JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("COMMENTS");
									if (jsonArray2.length() > 0) {
										List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
										if (commentsList != null) {
											commentsList.clear();
										}
										for (int j = 0; j < jsonArray2.length(); j++) {
											CommentsEntity mPraiseEntity = new CommentsEntity();
											mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(),CommentsEntity.class);
											commentsList.add(mPraiseEntity);
										}
										HashMap<String,List<CommentsEntity>> map = new HashMap<String,List<CommentsEntity>>();
										map.put("comments", commentsList);
										mCommentsList.add(map);
									}else {
										HashMap<String,List<CommentsEntity>> map = new HashMap<String,List<CommentsEntity>>();
										map.put("comments", null);
										mCommentsList.add(map);
									}
								}else {
									HashMap<String,List<CommentsEntity>> map = new HashMap<String,List<CommentsEntity>>();
									map.put("comments", null);
									mCommentsList.add(map);
								}
							}
							// Tag data is rebuilt over the whole accumulated mCircleList, not just
							// the new page.
							getTagInfos(mCircleList);
						}
					}
					else if("3".equals(CATEGORY))
					{
						if (object.get("TOPICLIST") != null && !"".equals(object.get("TOPICLIST").toString())) {
							JSONArray jsonArray = object.getJSONArray("TOPICLIST");
							TopicEntity mEntity = new TopicEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								mEntity = gson.fromJson(jsonArray.get(i).toString(),TopicEntity.class);
								mTopicList.add(mEntity);
							}
						}
					}
					else if("4".equals(CATEGORY))
					{
						if (object.get("USERLIST") != null && !"".equals(object.get("USERLIST").toString())) {
							JSONArray jsonArray = object.getJSONArray("USERLIST");
							PraiseEntity mEntity = new PraiseEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								mEntity = gson.fromJson(jsonArray.get(i).toString(),PraiseEntity.class);
								mUserList.add(mEntity);
							}
						}
					}
					else if("0".equals(CATEGORY))
					{
						// General search: the lists that the server leaves blank ("") stay null.
						for (String list : new String[] { "USERLIST", "RECOMMENDEDLIST", "TOPICLIST", "CIRCLELIST" }) {
							// opt returns the raw value, so only keys whose value is exactly the
							// empty string are dropped. Real arrays are kept and mapped by Gson.
							if ("".equals(object.opt(list))) {
								object.remove(list);
							}
						}
						searchEntity = gson.fromJson(object.toString(), SearchEntity.class);
					}
				}
				else
				{
					RETURNMESSAGE = "没有搜索到更多相关内容";
					mHandler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				RETURNMESSAGE = "没有搜索到相关内容";
				mHandler.sendEmptyMessage(0);
			}
		}else {
			RETURNMESSAGE = "没有搜索到相关内容";
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Builds one tagInfosList entry per circle item. KEYLABEL is decrypted with MD5Util.decryptAES
	 * into a JSON array of tag objects, and each tag becomes a TagInfoModel. Items with no
	 * KEYLABEL or an empty decrypted text get a null entry.
	 */
	private void getTagInfos(List<CircleEntity> mCircleList) {
		if(tagInfosList !=null){
			tagInfosList.clear();
		}
		for (int i = 0; i < mCircleList.size(); i++) {
			if(mCircleList.get(i).KEYLABEL != null && !"".equals(mCircleList.get(i).KEYLABEL)){
				String KEYWORDS = "";
				try {
					KEYWORDS  = MD5Util.decryptAES(mCircleList.get(i).KEYLABEL);
				} catch (Exception e) {
					e.printStackTrace();
					HashMap<String,List<TagInfoModel>> map = new HashMap<String,List<TagInfoModel>>();
					map.put("tagInfos",null);
					tagInfosList.add(map);
				}
				if(KEYWORDS != null && !"".equals(KEYWORDS)){
					Gson gson = new Gson();
					try {
						JSONArray jsonArray2 = new JSONArray(KEYWORDS);
						if (jsonArray2.length() > 0) {
							List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
							for (int j = 0; j < jsonArray2.length(); j++) {
								TagInfoEntity mTagInfoEntity = new TagInfoEntity();
								mTagInfoEntity = gson.fromJson(jsonArray2.get(j).toString(),TagInfoEntity.class);
								TagInfoModel infoModel =new TagInfoModel();
								infoModel.tag_name = mTagInfoEntity.KeyTitle;
								infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
								infoModel.tag_type = mTagInfoEntity.KeyLabelType;
								// KeyPhotoSize is split into two floats (picture width, height)
								// and KeyRect into four. The first two of the four become int x
								// and y, truncated, and the last two stay as float width and
								// height.
								float[] pic = CircleChildFragment.stringToArray(mTagInfoEntity.KeyPhotoSize, 2);
								infoModel.pic_w = pic[0];
								infoModel.pic_h = pic[1];
								float[] rect = CircleChildFragment.stringToArray(mTagInfoEntity.KeyRect,4);
								infoModel.x = (int)rect[0];
								infoModel.y = (int)rect[1];
								infoModel.w = (float)rect[2];
								infoModel.h = (float)rect[3];
								tagInfos.add(infoModel);
							}
							HashMap<String,List<TagInfoModel>> map = new HashMap<String,List<TagInfoModel>>();
							map.put("tagInfos", tagInfos);
							tagInfosList.add(map);
						}else {
							HashMap<String,List<TagInfoModel>> map = new HashMap<String,List<TagInfoModel>>();
							map.put("tagInfos",null);
							tagInfosList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					HashMap<String,List<TagInfoModel>> map = new HashMap<String,List<TagInfoModel>>();
					map.put("tagInfos",null);
					tagInfosList.add(map);
				}
			}else {
				HashMap<String,List<TagInfoModel>> map = new HashMap<String,List<TagInfoModel>>();
				map.put("tagInfos",null);
				tagInfosList.add(map);
			}
		}
	}
	/**
	 * Opens the circle detail screen for one item, passing its index, ID and the serialized
	 * entity, with request code 1.
	 */
	private void intent(int position) {
		CircleEntity mCircleEntity = new CircleEntity();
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
	 * Downloads the item's photo on a background thread into Statics.SD_DIR_DOWNLOAD, creating the
	 * directory when missing. The file name is the part of PHOTOPATH after the last '/', e.g.
	 * ".../img/a.jpg" is saved as "a.jpg". It then posts 10 to show the saved-image toast.
	 */
	protected void saveImage(final int position) {
		new Thread(new Runnable() {
			public void run() {
				String dir2 = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				String imgurl = mCircleList.get(position).PHOTOPATH;
				String filePath = dir2
						+ imgurl.substring(imgurl.lastIndexOf("/") + 1);
				File file = new File(filePath);
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(10);
			};
		}).start();
	}

	/**
	 * Whether the pending praise request adds a praise (true) or removes one; putData uses it to
	 * choose the reply text.
	 */
	private boolean isPraise = false;

	// 删除发现
	private void postData() {
		String uid;
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid","");
		}
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		params.put("ID", id);
		params.put("USERID", uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);

		VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url,
				params, this, this);
	}

	@Override
	public void onResponse(JSONObject arg0) {
		// A non-zero parser result is only logged and toasted. With RETURNVALUE "0", message 3
		// removes the item from the lists; any other value posts 0.
		try {
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(arg0) != 0) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				String RETURNVALUE = arg0.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE = "已删除";
					mHandler.sendEmptyMessage(3);
				}else{
					RETURNMESSAGE = "删除失败";
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogDebug.toast(ex.getMessage());
		}
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		arg0.printStackTrace();
		LogDebug.toast(arg0.toString());
	}

	/**
	 * Holds the raw MoreDialog choice until addPionts turns it into a numeric share code.
	 */
	String SHARE_CATEGORY = "";
	/**
	 * Maps the share target to a code: share_weixin → 2, share_sina → 3, share_weixin_circle → 4,
	 * share_qq → 5. Other values are sent unchanged. It then sends an InsertFavorite request with
	 * that CATEGORY on a background thread, and the reply is parsed but not acted on.
	 */
	private void addPionts() {
		if ("share_weixin".equals(SHARE_CATEGORY)) {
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
				String uid;
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				String type = "";
				type = "InsertFavorite";
				// This overwrites the shared OperateType field from a background thread.
				OperateType = "Insert";
				content.append("<ID>0</ID>");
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
			};
		}).start();
	}
	
	/**
	 * Sends the request for the current tag on a background thread. Praise and dislike always use
	 * OperateType "Insert", while attention and collection send whatever OperateType holds.
	 * Success posts 2 so the handler patches the item; a failure or bad reply posts 10 for a toast
	 * only.
	 */
	private void putData() {
		new Thread(new Runnable() {
				@Override
				public void run() {
					String type = "";
					String uid;
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil()
								.getString("uid", "");
					}
					StringBuffer content = new StringBuffer();
					if ("praise".equals(tag)) {
						OperateType = "Insert";
						type = "InsertRaidersPraise";
						content.append("<ID>0</ID>");
						content.append("<USERID>" + uid + "</USERID>");
						content.append("<PID>" + id + "</PID>");
						content.append("<Type>Android</Type>");
						content.append("<OperateType>" + OperateType + "</OperateType>");
						content.append("<CATEGORY>0</CATEGORY>");
					}else if ("dislike".equals(tag)){
						OperateType = "Insert";
						type = "InsertRaidersOppose";
						content.append("<ID>0</ID>");
						content.append("<USERID>" + uid + "</USERID>");
						content.append("<PID>" + id + "</PID>");
						content.append("<Type>Android</Type>");
						content.append("<OperateType>" + OperateType + "</OperateType>");
					}else if("attention".equals(tag)){
						type = "InsertGuanzhu";
						content.append("<ID>0</ID>");
						content.append("<USERID>" + uid + "</USERID>");
						content.append("<USERIDGZ>" + id + "</USERIDGZ>");
						content.append("<OperateType>" + OperateType + "</OperateType>");
					}
					else if("collection".equals(tag)){
						type = "InsertFavorite";
						content.append("<ID>0</ID>");
						content.append("<USERID>" + uid + "</USERID>");
						content.append("<PID>" + id + "</PID>");
						content.append("<Type>Android</Type>");
						content.append("<OperateType>" + OperateType + "</OperateType>");
						content.append("<CATEGORY>0</CATEGORY>");
					}
					String result = WebServiceHelper.Xml(type, content.toString());
					System.out.println("result="+result);
					if (result != null && !"".equals(result)) {
						
						try {
							JSONObject object = new JSONObject(result);
							if (object != null) {
								String RETURNVALUE = object.get("RETURNVALUE").toString();
								if ("0".equals(RETURNVALUE)) 
								{
									if("praise".equals(tag))
									{
										if (isPraise) {
											RETURNMESSAGE = "已点赞";
										}else {
											RETURNMESSAGE = "已取消点赞";
										}
										mHandler.sendEmptyMessage(2);
									}else if("dislike".equals(tag))
									{
										if (isLike) {
											RETURNMESSAGE = "已取消吐槽";
										}else {
											RETURNMESSAGE = "已吐槽";
										}
										mHandler.sendEmptyMessage(2);
									}else if("collection".equals(tag))
									{
										if (isCollection) {
											RETURNMESSAGE = "已收藏！";
										}else {
											RETURNMESSAGE = "已取消收藏！";
										}
										mHandler.sendEmptyMessage(2);
									}else if("attention".equals(tag))
									{
										// The follow text depends on the OperateType carried in
										// the adapter event's bundle.
										if ("Insert".equals(OperateType)) {
											RETURNMESSAGE = "已关注";
										}else {
											RETURNMESSAGE = "已取消关注";
										}
										mHandler.sendEmptyMessage(2);
									}
								}else {
									RETURNMESSAGE = "操作失败!";
									mHandler.sendEmptyMessage(10);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							RETURNMESSAGE = "数据异常，请重试";
							mHandler.sendEmptyMessage(10);
						}
					}else {
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(10);
					}
				};
		}).start();
	}
}
