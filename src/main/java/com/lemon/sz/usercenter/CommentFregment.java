/*
 * Shows the signed-in user's comments in a pull-to-refresh list, fetched page by page from the
 * DsRaidersReplyByComment web-service call. Clicking a row opens a detail screen chosen by the
 * row's CATEGORY. onCreateView wires the list once, and load starts getData only while isGetData
 * is true. getData parses results on a worker thread and posts them to mHandler, tagged with the
 * refreshSeq value current when the request began. A header refresh increments refreshSeq and may
 * start while an older request is still running; the handler then drops item replies whose tag no
 * longer matches. The comment list is a static field, so every instance shares it.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.MyCommentAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.entity.MyCommentsEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.ScrollTabHolderFragment;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFregment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, ILoadMoreInterface {

	private static final String ARG_POSITION = "position";

	private int mPosition;

	private PullToRefreshListView mListView;

	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;

	private View v;
	private AnimationDrawable animationDrawable;

	/**
	 * Static and replaced in each onCreate, so a newly created instance of this fragment swaps out
	 * the list any earlier instance was showing.
	 */
	public static List<MyCommentsEntity> mMyCommentsList;
	MyCommentAdapter adapter;
	private boolean isHeaderRefresh;
	/**
	 * Incremented by every header refresh. getData captures it, and item replies carrying an older
	 * value are ignored by the handler.
	 */
	private int refreshSeq;
	UserEntity entity;
	String RETURNMESSAGE = "";
	private int pageNo = 1;
	private boolean isFirst = true;
	private int pageid;
	/**
	 * True while no request is expected to be outstanding. load clears it, while the handler and
	 * loadHeader set it again.
	 */
	private boolean isGetData = true;
	private XListViewFooter mFooterView;

	public static Fragment newInstance(int position) {
		CommentFregment f = new CommentFregment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects creation through newInstance; without arguments getArguments returns null and
		// this line throws.
		mPosition = getArguments().getInt(ARG_POSITION);

		pageNo = 1;
		mMyCommentsList = new ArrayList<MyCommentsEntity>();
		isFirst = true;
		isHeaderRefresh = false;
		isGetData = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once per instance and reused on later onCreateView calls.
		if (v == null) {
			v = inflater.inflate(R.layout.commentfregment, null);

			lilyt_loading = (LinearLayout) v
					.findViewById(R.id.loading_page_lilyt);
			lilyt_loading.setOnClickListener(this);
			iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
			tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);

			mListView = (PullToRefreshListView) v
					.findViewById(R.id.commentfregment_list);
			mListView.setOnScrollListener(this);

			View placeHolderView = inflater.inflate(
					R.layout.view_header_placeholder, null, false);
			mListView.getRefreshableView().addHeaderView(placeHolderView, null,
					false);

			mFooterView = new XListViewFooter(mContext);
			mFooterView.setState(2);
			mListView.getRefreshableView().addFooterView(mFooterView, null,
					false);
			PullToRefreshUtil.initPullToRefresh(mContext, mListView,
					PullToRefreshBase.Mode.PULL_FROM_START, this);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(
						final PullToRefreshBase<ListView> refreshView) {
					// During a pull from the start the list reloads page 1; otherwise the next
					// page is requested.
					if (refreshView.isRefreshing()) {
						loadHeader();

					} else {
						loadFooter();
					}
				}
			});
			mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					loadFooter();
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// list rows start after the header views
					int pisotion = position;
					// Clicks at positions 0 and 1 both read index 0, and from position 2 on two is
					// subtracted, so position 5 reads index 3.
					if (position >= 2) {
						pisotion = position - 2;
					}
					String CATEGORY = mMyCommentsList.get(pisotion).CATEGORY;
					String id2 = mMyCommentsList.get(pisotion).RAIDERSID;

					Intent intent = new Intent();
					intent.putExtra("comefrom", "mycomment");
					// CATEGORY 2 opens the recommendation detail. CATEGORY 3 and 4 open the circle
					// detail and also pass the category along.
					if("2".equals(CATEGORY)) {
						intent.putExtra("id", id2);
						intent.setClass(getActivity(),RecommendDetailsActivity.class);
					} else if("3".equals(CATEGORY)) {
						intent.putExtra("id", id2);
						intent.putExtra("CATEGORY", CATEGORY);
						intent.setClass(getActivity(), CircleDetailsActivity.class);
					} else if("4".equals(CATEGORY)) {
						intent.putExtra("id", id2);
						intent.putExtra("CATEGORY", CATEGORY);
						intent.setClass(getActivity(), CircleDetailsActivity.class);
					} else {
						return;
					}
					// With any other CATEGORY no screen is opened.
					startActivity(intent);
				}
			});

			// Only a fragment created for tab position 1 starts loading when its view is built.
			if (mPosition == 1) {
				isFirstLoad();
			}
		}

		// Android allows a view only one parent, so the reused view is detached from any earlier
		// container before it is returned.
		ViewGroup vGroup = (ViewGroup) v.getParent();
		if (vGroup != null) {
			vGroup.removeAllViews();
		}

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Switches the loading overlay between fetching, offline and empty states; an unrecognised
	 * type changes nothing.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
	  	} 
	}

	/**
	 * Resets pageNo each time, but shows the overlay and fetches only while isFirst is true.
	 */
	public void isFirstLoad() {

		pageNo = 1;
		if (isFirst) {
			isFirst = false;

			startAnima("getdata");
			load();
		}
	}

	private void load() {

		// Does nothing while a request is outstanding, so repeated last-item callbacks start at
		// most one fetch through this check.
		if (isGetData) {
			mFooterView.setState(2);
			if (Tools.checkConnection(mContext)) {
				isGetData = false;
				lilyt_loading.setEnabled(false);
				getData();
			} else {
				// isGetData is left true when offline, so a later call can try again.
				startAnima("no_internet");

			}
		}
	}

	@Override
	public void loadHeader() {
		// Sets isGetData back to true before load, so a pull starts a new page-1 request even
		// while an older one is running. The bump to refreshSeq makes the handler ignore that
		// older request's item reply.
		pageNo = 1;
		isHeaderRefresh = true;
		refreshSeq++;
		isGetData = true;
		load();
	}

	@Override
	public void loadFooter() {
		// Fetches page pageNo as an append, since isHeaderRefresh is left unchanged.
		load();
	}

	private void getData() {

		// Captured before the thread starts, so the reply carries the sequence number of the
		// refresh that started this request.
		final int seq = refreshSeq;
		new Thread(new Runnable() {
			public void run() {

				String uid = "";
				String type = "DsRaidersReplyByComment";

				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}

				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				// The request body is the user ID, empty when no account is signed in, plus P1
				// carrying the current pageNo.
				content.append("<P1>"+ pageNo + "</P1>");
				
				String result = WebServiceHelper.Xml(type,
						content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						// A missing ITEMLIST makes get throw JSONException, which is reported as
						// message 0.
						String list = object.get("ITEMLIST").toString();
						if (list != null && !"".equals(list)) {
							JSONArray jsonArray = object
									.getJSONArray("ITEMLIST");

							final List<MyCommentsEntity> items = new ArrayList<MyCommentsEntity>();
							MyCommentsEntity mMyCommentsEntity = new MyCommentsEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								mMyCommentsEntity = gson.fromJson(
										jsonArray.get(i).toString(),
										MyCommentsEntity.class);
								items.add(mMyCommentsEntity);
							}
							// arg1 carries the captured sequence number so the handler can match
							// the reply to the latest refresh.
							mHandler.obtainMessage(1, seq, 0, items).sendToTarget();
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
	 * Created as a field, so it runs on the looper of the thread that constructs the fragment.
	 * Message 0 reports failure or no data; message 1 carries parsed items.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				isGetData = true;
				lilyt_loading.setEnabled(true);
				mListView.onRefreshComplete();
				// With no rows on page 1 the no_content overlay is shown; in every other case the
				// footer moves to state 3.
				if (pageNo == 1 && mMyCommentsList.size() == 0) {
					startAnima("no_content");
				} else {
					mFooterView.setState(3);
				}

				break;
			case 1:
				// A reply from a request started before the latest header refresh is discarded,
				// leaving the flags as that refresh set them.
				if (msg.arg1 != refreshSeq) {
					break;
				}
				isGetData = true;
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();

				// A header refresh or overlay retry clears the shared list first, so page 1
				// replaces the old rows.
				if (isHeaderRefresh) {
					isHeaderRefresh = false;
					mMyCommentsList.clear();
				}
				mMyCommentsList.addAll((List<MyCommentsEntity>) msg.obj);

				// The adapter is built on the first successful page and holds the shared list, so
				// later replies only notify it.
				if (pageNo == 1 && adapter == null) {
					adapter = new MyCommentAdapter(
							getActivity(), mMyCommentsList);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// For example, 6 rows give pageNo 7, below 10, so the footer goes to state 3; 30
				// rows give 31 and leave the footer in state 2.
				pageNo = (mMyCommentsList.size() + 1);

				if (pageNo < 10) {
					mFooterView.setState(3);
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void wigdetOnClick(View v) {
		if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				isFirst = true;
				// Marks the retry as a header refresh so that a successful reply replaces any rows
				// already in the list.
				isHeaderRefresh = true;
				isFirstLoad();
			}
		}
	}
}
