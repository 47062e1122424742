/*
 * Shows a paged, pull-to-refresh list of questions, each with its replies, and lets the user open,
 * share or delete one. A background thread fetches a page from the web service and parses it into
 * question and reply lists. applyResult then hands those lists to mHandler, which merges them into
 * the shared lists and updates the adapter and paging state. The adapter reports taps back through
 * mHandler (message 5); a confirmed delete goes out as a Volley POST whose answer also ends in
 * mHandler. The flag isGetData keeps at most one page load running at a time.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lemon.sz.adapter.QuestionAdapter;
import com.lemon.sz.circle.AskQuestionActivity;
import com.lemon.sz.circle.QuestionDetailsActivity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.QuestionEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley listener for the delete POST, and as the load-more callback target for
 * the pull-to-refresh list.
 */
public class AskQuestionFregment extends BaseFragment implements Response.Listener<JSONObject>, Response.ErrorListener, ILoadMoreInterface
{
	View v;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	LinearLayout lilyt_title_bar;
	PullToRefreshListView list;
	private AnimationDrawable animationDrawable;
	View head;
	LinearLayout lilyt_head_gv;
	private XListViewFooter mFooterView;
	/**
	 * Sent to the server as P1. It is reset to 1 on a refresh, and after each successful load it
	 * is set to the number of loaded questions plus one.
	 */
	private int pageNo = 1;
	private boolean isFirst = true;
	/**
	 * True when no page request is running. load() clears it before starting a request, and
	 * message 0 or 1 in mHandler sets it again, so overlapping refreshes and scrolls cannot start
	 * a second request.
	 */
	private boolean isGetData = true;
	private boolean isAddHeadView;
	/**
	 * Set by loadHeader so that applyResult replaces the lists instead of appending to them;
	 * applyResult clears it once it has been used.
	 */
	private boolean isHeaderRefresh;
	boolean[] loadRecode = new boolean[2];
	QuestionAdapter adapter;
	// 接收页面传过来的值
	int pageid = 0;
	// 当前类型的ID（根据上层tab页Bundle返回的值）
	int category_id = 5;
	
	// 问题列表实体
	List<QuestionEntity> mQuestionList;
	/**
	 * Parallel to mQuestionList index for index: each question gets exactly one map whose
	 * "comments" entry holds its replies, or null when it has none.
	 */
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	// 更多对话框,删除对话框
	MoreDialog moreDialog;
	TipsDialog tipsDialog;

	// 操作列表条目时传过来的position值
	int position=0;
	// 返回消息
	String RETURNMESSAGE="";
	// 从那个页面跳转过来
	String comefrom="";
	// 标识，分享或者点击条目
	String tag="";
	// 分享、删除时所需要的问题ID
	String id="";
	String CATEGORY="0";
	// 操作类型
	String OperateType="";
	// 用户ID
	String USERID="";
	
	// 分享内容
	String content=null;
	// 分享图片链接
	String imageurl=null;
	// 分享网页url
	String weburl=null;
	
	// 分页时传给服务器的最后一条问题ID
	String ID="";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs on every attach and resets the paging cursor and lists, so the adapter is rebuilt
		// by the first successful load.
		pageid=getArguments().getInt("pageid");
		category_id=mBundle.getInt("category_id");
		ID = "";
		pageNo = 1;
		isFirst = true;
		isHeaderRefresh=false;
		mQuestionList = new ArrayList<QuestionEntity>();
		mCommentsList = new ArrayList<HashMap<String, List<CommentsEntity>>>();
		adapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so widgets and listeners are set up
		// only once.
		if (v == null) {
			v = inflater.inflate(R.layout.topiclist, container, false);
			// 初始化控件
			lilyt_loading=(LinearLayout)v.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading=(ImageView)v.findViewById(R.id.loading_page_gif);
			tv_loadingtips=(TextView) v.findViewById(R.id.loading_page_tv);
			lilyt_title_bar=(LinearLayout)v.findViewById(R.id.title_bar_lilyt);
			lilyt_title_bar.setVisibility(View.GONE);
			list=(PullToRefreshListView)v.findViewById(R.id.topiclist_list);
			

			
			head=LayoutInflater.from(mContext).inflate(R.layout.askquestion_head, null,
					false);
			lilyt_head_gv = (LinearLayout)head.findViewById(R.id.askquestion_head_lilyt);
			lilyt_head_gv.setOnClickListener(this);
			// The header row is added as not selectable; taps on it are handled by the click
			// listener on lilyt_head_gv.
			list.getRefreshableView().addHeaderView(head, null, false);
			mFooterView = new XListViewFooter(mContext);
			mFooterView.setState(2);
			list.getRefreshableView().addFooterView(mFooterView, null, false);
			PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START, this);
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The same listener serves both directions: while the list reports it is
					// refreshing this is a pull-down reload, otherwise the next page is loaded.
					if(refreshView.isRefreshing())
					{
						loadHeader();
					}
					else
					{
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
			
			
		}
		// A view can have only one parent, so the cached view is removed from its previous
		// container before it is returned again.
		ViewGroup vGroup = (ViewGroup) v.getParent();
		if(vGroup != null){
			vGroup.removeAllViews();
		}
		return v;
	}
	
	@Override
	public void wigdetOnClick(View v) 
	{	

		if (v == lilyt_loading) 
		{
			// Tapping the loading or error page retries only when a connection is available;
			// otherwise the tap does nothing.
			if (Tools.checkConnection(mContext)) 
			{
				isFirst = true;
				isFirstLoad();
			}
		} 
		else if(v==lilyt_head_gv)
		{
			Intent intent=new Intent();
			intent.setClass(mContext, AskQuestionActivity.class);
			// Request code 2 makes onActivityResult reload the list after the user returns from
			// asking a question.
			startActivityForResult(intent, 2);
		}
		
	}
	

	
	/**
	 * 
	 * @Title: goTotop
	 * @Description: 滚动到顶部
	 */
	public void goTotop()
	{
		list.getRefreshableView().setSelection(0);
	}
	

	
	
	
	/**
	 * 
	 * @Title: intent
	 * @Description: 跳转到问答详细界面
	 */
	private void intent(int position)
	{
		QuestionEntity entity=new QuestionEntity();
		// The question ID goes to the details screen under request code 1; position must be a
		// valid index into mQuestionList.
		entity=mQuestionList.get(position);
		Intent intent = new Intent();
		intent.putExtra("comefrom", "question");
		intent.putExtra("id", mQuestionList.get(position).ID);
		intent.setClass(mContext, QuestionDetailsActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 reloads only when the details screen returns "type" = "refresh"; request 2
		// always reloads. Both scroll to the top and call setRefreshing(true) on the list.
		if(requestCode==1)
		{
			if(data!=null)
			{
				Bundle bundle=data.getExtras();
				String type=bundle.getString("type");
				if("refresh".equals(type))
				{
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
						list.getRefreshableView().setSelection(0);
					}
					list.setRefreshing(true);
				}

			}
		}
		else if(requestCode==2)
		{
			if(adapter!=null)
			{
				adapter.notifyDataSetChanged();
				list.getRefreshableView().setSelection(0);
			}
			list.setRefreshing(true);
		}
	}

	
	/**
	 * 
	* @Title: startAnima 
	* @Description: 根据不同的类型，加载动画
	* @param @param type    设定文件 
	* @return void    返回类型 
	* @throws
	 */
	private void startAnima(String type)
	{
		// getdata:代表获取数据动画；no_internet:代表没有网络动画；no_content:代表当前无数据
		if("getdata".equals(type))
		{
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
			
		}
		else if("no_internet".equals(type))
		{
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Relies on an earlier "getdata" call having assigned animationDrawable, because the
			// running animation is stopped before it is replaced.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
		else if("no_content".equals(type))
		{
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			// Uses a plain drawable, so unlike the other two cases no animation is started.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
			
		}
	}
	
	/**
	 * 
	 * @Description 判断是否是第一次加载，是执行加载函数
	 * @name isFirstLoad
	 */
	public void isFirstLoad() 
	{
		isGetData = true;
		
		// pageNo 初始化为1
		isFirst = true;
		pageNo = 1;
		// isFirst is set just above, so an empty list always shows the loading animation and
		// fetches directly. A list that already has data is reloaded through the pull-to-refresh
		// path instead.
		if (mQuestionList.size() ==0 ) 
		{
			if (isFirst) 
			{
				isFirst = false;
				startAnima("getdata");
				load();
			}
		} 
		// 加载过数据，执行刷新
		else 
		{
			list.setRefreshing(true);
		}
	}
	/**
	 * 
	 * @name load
	 * @Description load方式下设置isGetData初始值是true，如果是isGetData=false，无法得到数据
	 *              如果是isGetData=true，就可以操作数据 并设置isGetData为false。
	 */
	private void load() {
		// Without a connection, isGetData stays true and the no-internet page is shown, so a later
		// tap or pull can retry.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				
				isGetData = false;
				getData();
			} else {
				startAnima("no_internet");
			}
		}
	}
	@Override
	public void loadHeader() 
	{
		// When a load is already running, the pull gesture is simply finished; the running load
		// keeps its own cursor.
		if(!isGetData)
		{
			list.onRefreshComplete();
			return;
		}
		mFooterView.setState(2);
		ID = "";
		pageNo = 1;
		isHeaderRefresh=true;
		isGetData = true;
		load();
		
	}
	@Override
	public void loadFooter() 
	{	
		// Relies on load() ignoring the call while a page request is running, since reaching the
		// last item can fire repeatedly.
		load();
	}
	
	/**
	 * 
	* @Title: getData 
	* @Description: 获取问答列表数据
	* @return void    返回类型 
	* @throws
	 */
	@SuppressWarnings("null")
	private void getData()
	{
		// The web service call blocks, so it runs on a new thread. Results are handed back through
		// mHandler, and the shared lists are never changed from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				String type="DsQuestionsList";
				String USERID="";
				
				if(GlobalInfo.getInstance().mAccountInfo!=null)
				{
					USERID=GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				else
				{
					// When no account object is loaded, the saved "uid" preference is used, and an
					// empty string when that is missing too.
					USERID=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();					
				content.append("<USERID>"+USERID+"</USERID>");
				content.append("<KEY></KEY>");
				// ID is the last loaded question's ID, or empty for the first page, and together
				// with P1 it tells the server where to continue.
				content.append("<ID>"+ ID + "</ID>");
				content.append("<P1>" + pageNo + "</P1>");	
				
				// A null or empty result, a non-"0" RETURNVALUE and a JSONException all end in
				// message 0.
				String result=WebServiceHelper.Xml(type, content.toString());
				if(result!=null&&!"".equals(result))
				{
					try {
						JSONObject object=new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE=object.get("RETURNVALUE").toString();
						// 判断返回值
						if("0".equals(RETURNVALUE))
						{
							List<QuestionEntity> newQuestions = new ArrayList<QuestionEntity>();
							List<HashMap<String, List<CommentsEntity>>> newComments = new ArrayList<HashMap<String, List<CommentsEntity>>>();
							// A successful answer without an ITEMLIST is treated like a failure
							// (message 0). When this happens after a header refresh, the lists
							// are cleared as well.
							if(!object.has("ITEMLIST")||"".equals(object.get("ITEMLIST").toString()))
							{
								applyResult(newQuestions, newComments, 0);
								return;
							}
							JSONArray jsonArray=object.getJSONArray("ITEMLIST");
							new QuestionEntity();
							for(int i=0;i<jsonArray.length();i++)
							{	
								// 解析数据，数据添加到实体中
								QuestionEntity mTopicEntity=gson.fromJson(jsonArray.get(i).toString(), QuestionEntity.class);
								newQuestions.add(mTopicEntity);
								
								// A question whose REPLY is missing, empty or an empty array still
								// gets a map holding null, which keeps the two lists aligned.
								if(!((JSONObject)jsonArray.get(i)).has("REPLY")||"".equals(((JSONObject)jsonArray.get(i)).get("REPLY").toString()))
								{
									HashMap<String, List<CommentsEntity>> hm = new HashMap<String, List<CommentsEntity>>();
									hm.put("comments", null);
									newComments.add(hm);
									continue;
								}
								
							    JSONArray jsonArray2=((JSONObject)jsonArray.get(i)).getJSONArray("REPLY");
								if(jsonArray2.length()>0)
								{		
									List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
									if (commentsList != null)
									{
										commentsList.clear();
									}
									for (int j = 0; j < jsonArray2.length(); j++)
									{
										new CommentsEntity();
										CommentsEntity mPraiseEntity = gson.fromJson(jsonArray2.get(j).toString(), CommentsEntity.class);
									
										commentsList.add(mPraiseEntity);
									}
									HashMap<String, List<CommentsEntity>> hm = new HashMap<String, List<CommentsEntity>>();
									hm.put("comments", commentsList);
									newComments.add(hm);
								}
								else
								{
									HashMap<String, List<CommentsEntity>> hm = new HashMap<String, List<CommentsEntity>>();
									hm.put("comments", null);
									newComments.add(hm);
									
								}
							}
							applyResult(newQuestions, newComments, 1);
						}
						// 没有数据或者服务器错误
						else
						{
							mHandler.sendEmptyMessage(0);
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
				else
				{
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	
	
	private void applyResult(final List<QuestionEntity> questions, final List<HashMap<String, List<CommentsEntity>>> comments, final int what)
	{
		// Posting to mHandler runs the list changes on the handler's thread, where the adapter
		// reads the same lists.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isHeaderRefresh)
				{
					isHeaderRefresh=false;
					mQuestionList.clear();
					mCommentsList.clear();
				}
				mQuestionList.addAll(questions);
				mCommentsList.addAll(comments);
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				// dispatchMessage runs handleMessage right away inside this runnable, so messages
				// 0 and 1 see the merged lists. For example, an empty ITEMLIST after a header
				// refresh first clears both lists, and message 0 then shows the no-content page.
				mHandler.dispatchMessage(mHandler.obtainMessage(what));
			}
		});
	}

	private DialogOnClickInterface moreDialogOnClick=new DialogOnClickInterface()
	{
		@Override
		public void onConfirmClick(String result) 
		{
			moreDialog.dismiss();
			// Choosing the save-image entry only closes the dialog.
			if("save_image".equals(result))
			{
				
			}
			else if("delet".equals(result))
			{
				tipsDialog = new TipsDialog(mContext, mDialogOnClick, "del_question");
				tipsDialog.show();
			}
			else
			{
				
				String title="加入柠檬美食，记录你的吃货人生！";
				String USERID="";
				if(GlobalInfo.getInstance().mAccountInfo!=null)
				{
					USERID=GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				else
				{
					USERID=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				// Any result other than save_image and delet is treated as a share target. The
				// question ID and user ID are encrypted into the t parameter of the answer page
				// link.
				String str="ID="+id+"&"+"USERID="+USERID;
				String str2="";
				try {
					// A '+' in the encrypted text would be read as a space in a query string, so
					// it is sent as %2B. If encryption throws, weburl keeps its previous value.
					str2 = MD5Util.encryptAES(str).replace("+", "%2B");
					weburl=GlobalInfo.getDomain()+"AnswerDetail.aspx?t="+str2;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// content, imageurl and id were filled from the tapped question by message 5 in
				// mHandler.
				new Share(mContext,paListener,"question",result, title, content, imageurl, weburl);
			}
		}
	};
	
	
	private DialogOnClickInterface mDialogOnClick=new DialogOnClickInterface()
	{
		@Override
		public void onConfirmClick(String result) 
		{
			tipsDialog.dismiss();
			if ("del_question".equals(result)) {
				// Deletes the question whose id was stored when the more dialog was opened.
				postData();
			}
			
		}
	};

	
	/**
	 * 
	* @Title: postData 
	* @Description: 提交删除问题
	* @return void    返回类型 
	* @throws
	 */
	private void postData()
	{
		if(GlobalInfo.getInstance().mAccountInfo!=null)
		{
			USERID=GlobalInfo.getInstance().mAccountInfo.USERID+"";
		}
		else
		{
			USERID=GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		// Deletion goes through the question-insert endpoint with OperateType Delete. The empty
		// CONTENT, PHOTOPATH and WIDTH fields are sent along with it.
		String url="Ajax/MobileFile.ashx";
		Map<String, String> params=new HashMap<String, String>();	
		params.put("TYPE", "InsertQuestions");
		
		params.put("OperateType", "Delete");
		params.put("USERID", USERID);
		params.put("CONTENT", "");
		params.put("ID", id);
		params.put("TOP", "0");
		params.put("PHONEMODEL", "Android");
		params.put("PHOTOPATH", "");
		params.put("WIDTH", "");
		// This fragment receives both callbacks: onResponse for a reply and onErrorResponse for a
		// failed request.
		VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url, params, this, this);	
	}

	
	/**
	 * Share results are ignored; all three callbacks are empty.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() 
	{
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			
		}
		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			
		}
		@Override
		public void onCancel(Platform arg0, int arg1) {
			
		}
	};
	
	
	@Override
	public void onResponse(JSONObject arg0) {
		try
		{
			BaseCommDataParser bcdp=new BaseCommDataParser();
			// A non-zero parse state uses the parser's message; otherwise RETURNVALUE "0" means
			// success (message 2), and anything else means failure.
			int rusultState=bcdp.parse(arg0);
			if(rusultState!=0)
			{
				RETURNMESSAGE=bcdp.getMessage();
				mHandler.sendEmptyMessage(0);
					
			}
			else
			{
				String RETURNVALUE=arg0.get("RETURNVALUE").toString();
				// 判断返回值
				if("0".equals(RETURNVALUE))
				{
					RETURNMESSAGE="提交成功";
					mHandler.sendEmptyMessage(2);
				}
				else 
				{
					RETURNMESSAGE="提交失败";
					mHandler.sendEmptyMessage(0);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			RETURNMESSAGE="提交失败";
			mHandler.sendEmptyMessage(0);
		}
		
	}
	@Override
	public void onErrorResponse(VolleyError arg0) 
	{
		arg0.printStackTrace();
		RETURNMESSAGE="提交失败";
		mHandler.sendEmptyMessage(0);
		
	}
	
	/**
	 * Created with no looper argument, so it runs on the thread that built the fragment. It
	 * receives load results (0, 1), delete results (0, 2) and taps forwarded by the adapter (5).
	 */
	Handler mHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 0:
				isGetData=true;
				lilyt_loading.setEnabled(true);
				list.onRefreshComplete();
				// On the first page an empty list shows the no-content page; on later pages only
				// the footer state changes, and loaded items stay as they are.
				if(pageNo == 1)
				{
					if(mQuestionList.size()==0)
					{
						startAnima("no_content");
					}
					
				}
				else
				{
					mFooterView.setState(3);
				}
				break;
			case 1:
				isGetData=true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				list.onRefreshComplete();
				if(pageNo==1&&adapter==null)
				{
					adapter=new QuestionAdapter(mContext, mQuestionList,mCommentsList,mHandler);
					list.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
				if(mQuestionList.size()>0)
				{
					// The last question's ID becomes the cursor sent as ID in the next request.
					ID=mQuestionList.get(mQuestionList.size()-1).ID;
				}
				// For example, 7 loaded questions give pageNo 8, which is below 10, so the footer
				// is set to state 3; 25 questions give 26, and the footer is left unchanged.
				pageNo = mQuestionList.size() + 1;
				if(pageNo<10)
				{
					mFooterView.setState(3);
				}
				break;
			case 2:
				MyToast.makeText(mContext, RETURNMESSAGE,  2 * 1000).show();
				// position comes from the last message 5. The size checks skip a removal when the
				// list has shrunk since then, for example after a refresh.
				if(mQuestionList.size()>position)
				{
					mQuestionList.remove(position);
				}
				if(mCommentsList.size()>position)
				{
					mCommentsList.remove(position);
				}

				adapter.notifyDataSetChanged();
				break;

			case 5:
				// Sent by the adapter: arg1 is the row index, and the data bundle carries "tag"
				// (share or convertView) and "type". The stored position is reused later when a
				// delete succeeds.
				position=msg.arg1;
				tag=msg.getData().getString("tag");
				OperateType=msg.getData().getString("type");
				if("share".equals(tag))
				{
					
					id=mQuestionList.get(msg.arg1).ID;
					content=mQuestionList.get(msg.arg1).CONTENT;
					imageurl=mQuestionList.get(msg.arg1).PHOTOPATH;
					String USERID=mQuestionList.get(msg.arg1).USERID;
					String string="question";
					// The "question_mine" dialog is used only when a logged-in account's USERID
					// matches the question's owner; every other case gets "question".
					if(Tools.isLogined()&&GlobalInfo.getInstance().mAccountInfo!=null)
					{
						String logingUserid=GlobalInfo.getInstance().mAccountInfo.USERID+"";
						if(logingUserid.equals(USERID))
						{
							string="question_mine";
						}
						else
						{
							string="question";
						}
					}
					moreDialog = new MoreDialog(mContext, moreDialogOnClick, string);
					moreDialog.show();
				}
				else if("convertView".equals(tag))
				{
					intent(position);
				}
				break;
				
			}
		}

	};

}
