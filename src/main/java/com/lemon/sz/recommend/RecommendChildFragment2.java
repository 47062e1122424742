/*
 * A fragment that shows one tab of a paginated recommendation list and is driven by its parent
 * RecommendFragment. Loading starts at attach and view creation with a page-1 request. getData
 * builds an XML request on a worker thread and reports success or failure to mHandler, which
 * parses the reply on the UI thread, refreshes the adapter and stores the next offset in pageNo.
 * Scrolling to the footer queues later pages. A broadcast, a swipe refresh or a tap on the loading
 * overlay restarts from page 1. Footer state lives in the static RecommendAdapter0.FOOTER_TYPE,
 * and refresh state lives in the parent's static swipeToLoadLayout.
 */
package com.lemon.sz.recommend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseFragment;
import com.lemon.sz.adapter.RecommendAdapter0;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.RecycleViewDivider;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendChildFragment2 extends BaseFragment {
    View view;
    private RecyclerView mRecyclerView;
    /**
     * Flag for running the first load; isFirstLoad sets and clears it in one call.
     */
    private boolean isFirst;
    LinearLayout lilyt_loading;

    ImageView iv_loading;

    TextView tv_loadingtips;
    private AnimationDrawable animationDrawable;

    RecommendAdapter0 mAdapter;
    private List<String> items;
    private List<Map<String, Object>> data = new ArrayList<>();
    private final String SAVED_ITEMS = "saved_items";
    /**
     * Guards scroll-triggered loads: set when a delayed load is queued and cleared when any reply
     * reaches mHandler.
     */
    boolean isLoading;

    SwipeRefreshLayout swipeRefreshLayout;

    String phone = "", password = "";
    String RETURNMESSAGE = "";
    /**
     * result is written by the worker thread in getData and read by mHandler when the success
     * message arrives.
     */
    String result = "", city = "", key = "";
    /**
     * Tab index from the arguments; only tab 0 refreshes the parent banner and reacts to the
     * recommend broadcast.
     */
    private int pageid = 0;

    private List<RecommendEntity> mRecommendList;

    /**
     * Value sent as P1; it is 1 for a fresh load and afterwards holds the loaded item count plus
     * one.
     */
    private int pageNo = 1;

    /**
     * Gate for load(): cleared while a request is in flight and set again by setdata or a failure
     * reply, so repeated load() calls start only one request.
     */
    private boolean isGetData = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initData();
    }

    public void initData() {
        pageid = getArguments().getInt("id");
        city = getArguments().getString("city");
        key = getArguments().getString("key");
        isFirst = true;
        isGetData = true;
        pageNo = 1;
        mRecommendList = new ArrayList<>();
        // The receiver is unregistered in onDestroy; these calls must stay paired.
        registerBoradcastReceiver();//广播刷新
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initView and its listeners run
        // only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_speeddial_layout, container, false);
            initView();
        }
        isFirstLoad();
        // A cached view may still be attached to its previous container; detaching it avoids the
        // exception Android throws when a view with a parent is added again.
        ViewGroup vGroup = (ViewGroup) view.getParent();
        if (vGroup != null) {
            vGroup.removeAllViews();
        }
        return view;
    }

    private void initView() {
        lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
        // Taps on the loading overlay arrive in wigdetOnClick through the BaseFragment listener.
        lilyt_loading.setOnClickListener(this);
        iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
        tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        // 创建一个线性布局管理器
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.VERTICAL, Tools.dp2px(mContext, 7), getResources().getColor(com.photoselector.R.color.bg_lightred)));
        // 设置adapter
        mAdapter = new RecommendAdapter0(getActivity(), mRecommendList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.scrollToPosition(0);//滚动到开始
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll with no vertical movement lets the parent's pull-to-refresh work again,
                // but only while its app bar is open; any vertical scroll disables it and stops a
                // running refresh.
                if (dy == 0) {
                    if (RecommendFragment.isAppBarOpen) {
                        RecommendFragment.swipeToLoadLayout.setRefreshEnabled(true);
                    }
                } else {
                    RecommendFragment.swipeToLoadLayout.setRefreshEnabled(false);
                    RecommendFragment.swipeToLoadLayout.setRefreshing(false);
                }
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // The last adapter position is reached when the final visible item is the footer.
                // A load is queued with a one-second delay, and isLoading stops further scroll
                // events from queueing more until its reply arrives.
                if (lastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
                    boolean isRefreshing = RecommendFragment.swipeToLoadLayout.isRefreshing();
                    if (isRefreshing) {
                        // While the parent is refreshing, no load is queued; a list of 30 or more
                        // items just has its footer marked as finished.
                        if (mRecommendList.size() >= 30) {
                            RecommendAdapter0.FOOTER_TYPE = "end";
                            mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
                        }
                        return;
                    }
                    if (!isLoading) {
                        isLoading = true;
                        // The runnable goes through mHandler, so onDestroy's
                        // removeCallbacksAndMessages also cancels a load still waiting out its
                        // delay.
                        mHandler.postDelayed(new Runnable() {// 延时加载
                            public void run() {
                                RecommendAdapter0.FOOTER_TYPE = "loading";
                                mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
                                // This path calls getData directly and bypasses the isGetData
                                // gate; only isLoading limits it.
                                getData();
                            }
                        }, 1000);
                    }
                }
            }
        });
        // 设置点击事件监听
        mAdapter.setOnItemClickListener(new RecommendAdapter0.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent();
                // The position indexes mRecommendList directly, so the adapter must list entities
                // in the same order with no header rows before them.
                intent.putExtra("id", mRecommendList.get(position).ID);
                intent.setClass(mContext, RecommendDetailsActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.putStringArrayList needs an ArrayList, which is why onSaveInstanceState copies
        // items into a new one.
        if (savedInstanceState != null) {
            items = savedInstanceState.getStringArrayList(SAVED_ITEMS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (items != null) {
            outState.putStringArrayList(SAVED_ITEMS, new ArrayList<String>(items));
        }
    }

    @Override
    public void wigdetOnClick(View v) {
        // A retry from the overlay is ignored while offline, so the no-internet animation stays on
        // screen.
        if (v == lilyt_loading) {
            if (Tools.checkConnection(mContext)) {
                isFirst = true;
                isGetData = true;
                isFirstLoad();
            }
        }
    }

    public void isFirstLoad() {
        // isFirst is set just above the check, so the branch always runs and every call restarts
        // from page 1.
        isFirst = true;
        isGetData = true;
        pageNo = 1;
        if (isFirst) {
            isFirst = false;
            startAnima("getdata");
            load();
        }
    }

    private void startAnima(String type) {
        // The type string picks one of three overlay states: an animated loading image, an
        // animated no-internet image, or a static no-content image.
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
            // The running animation is stopped before its background is replaced so the old frames
            // stop cycling.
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

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The action string must match what senders broadcast; the receiver checks it again in
        // onReceive.
        myIntentFilter.addAction("action.broadcast.recommend");
        // 注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed loads and any reply not yet handled are discarded, so no handler code
        // touches the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mBroadcastReceiver != null)
            mContext.unregisterReceiver(this.mBroadcastReceiver);
    }

    /**
     * 刷新
     */
    public void loadHeader() {
        // Resetting pageNo to 1 makes getjsonData clear the old list when the reply arrives.
        pageNo = 1;
        isGetData = true;
        // The overlay appears only when nothing is shown yet, so existing rows stay visible during
        // a refresh.
        if (mRecommendList.size() == 0) {
            startAnima("getdata");
        }
        load();
    }

    /**
     * 加载数据
     */
    private void load() {
        if (isGetData) {
            if (Tools.checkConnection(getContext())) {
                // The gate is cleared before the request starts and reopened by setdata or a
                // failure reply.
                isGetData = false;
                // Disabling the overlay stops a tap from starting a second request while this one
                // runs.
                lilyt_loading.setEnabled(false);
                getData();//连接服务器获取数据
            } else {
                startAnima("no_internet");
            }
        }
    }

    /**
     * 设置数据
     */
    protected void setdata() {
        // Success reopens the load gate and hides the overlay, since the list now has content.
        isGetData = true;
        lilyt_loading.setEnabled(true);
        lilyt_loading.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        // 30 items is the cut-off: with 30 or more the footer invites another page, with fewer it
        // shows the end of the list.
        if (mRecommendList.size() >= 30) {
            RecommendAdapter0.FOOTER_TYPE = "loading";
            mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
        } else {
            RecommendAdapter0.FOOTER_TYPE = "end";
            mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
        }
        // The parent banner is refreshed only for tab 0 on a page-1 load; mHandler updates pageNo
        // only after this runs.
        if (pageid == 0 && pageNo == 1)
            RecommendFragment.setBannerData();
        RecommendFragment.swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * Created on the UI thread, so messages from the worker thread are handled there. Message 1
     * means the server accepted the request, and message 0 means an empty, invalid or rejected
     * reply.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isLoading = false;
            // A reply that arrives after the fragment has left its activity is dropped, since
            // startAnima's getResources needs the activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // A failure on page 1 replaces the list area with the no-content overlay; on later
                // pages it only marks the footer as the end.
                case 0:
                    isGetData = true;
                    RecommendFragment.swipeToLoadLayout.setRefreshing(false);
                    if (pageNo == 1) {
                        startAnima("no_content");
                    } else {
                        RecommendAdapter0.FOOTER_TYPE = "end";
                        mAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - 1, mAdapter.getItemCount());
                    }
                    break;
                case 1:
                    // getjsonData must run before pageNo is updated because it checks pageNo == 1
                    // to decide whether to clear the list.
                    getjsonData(result);
                    setdata();
                    // The next request asks for an offset, not a page number. For example, a first
                    // reply of 20 items sets pageNo to 21, so the next P1 is 21.
                    pageNo = mRecommendList.size() + 1;
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs the blocking web service call off the UI thread. The JSON is parsed here only to choose
     * message 1 or 0, and mHandler parses result again.
     */
    private void getData() {
        new Thread(new Runnable() {
            public void run() {
                String uid = "";
                // The user id comes from the logged-in account, or from the stored "uid"
                // preference, which falls back to an empty string.
                if (GlobalInfo.getInstance().mAccountInfo!=null)
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
                else
                    uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                String type = "DsRaidersList";
                StringBuffer content = new StringBuffer();
                content.append("<DL0></DL0>");
                content.append("<DL1></DL1>");
                // The city comes from the parent's static RecommendFragment.city, not from the
                // city argument read in initData.
                content.append("<DL2>" + RecommendFragment.city + "</DL2>");
                content.append("<DL3></DL3>");
                content.append("<DL4></DL4>");
                content.append("<ZT>1</ZT>");// 状态
                content.append("<LB>2</LB>");// 类别
                content.append("<UID>" + uid + "</UID>");
                content.append("<PID>0</PID>");
                content.append("<K>" + key + "</K>");//搜索关键字
                // pageNo is read at the moment the request is built, so it must already hold the
                // offset set by the previous reply.
                content.append("<P1>" + pageNo + "</P1>");
                content.append("<SY></SY>");// 筛选
                content.append("<JJ></JJ>");// 筛选
                content.append("<ZD></ZD>");// 筛选
                content.append("<TYPE></TYPE>");
                content.append("<SHOPID></SHOPID>");// 商家id
                content.append("<CHAINED></CHAINED>");//是否连锁店

                result = WebServiceHelper.Xml(type, content.toString());
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        Gson gson = new Gson();
                        String RETURNVALUE = object.get("RETURNVALUE").toString();
                        // Only a RETURNVALUE of "0" counts as success; any other value is reported
                        // to the handler as a failure.
                        if ("0".equals(RETURNVALUE)) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            RETURNMESSAGE = "已经全部加载完毕";
                            mHandler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RETURNMESSAGE = "已经全部加载完毕";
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
     * Parses the server reply on the UI thread and appends the LIST entries to mRecommendList,
     * which is the adapter's backing list. A non-"0" RETURNVALUE or an empty result adds nothing.
     */
    protected void getjsonData(String result) {
        if (result != null && !"".equals(result)) {
            try {
                JSONObject object = new JSONObject(result);
                Gson gson = new Gson();
                String RETURNVALUE = object.get("RETURNVALUE").toString();
                if ("0".equals(RETURNVALUE)) {
                    // On page 1 the old entries are cleared first, so a refresh replaces the list
                    // instead of appending duplicates.
                    if (pageNo == 1) {
                        mRecommendList.clear();
                    }
                    // An empty LIST sends a failure message and returns early; mHandler's success
                    // case then still calls setdata on the unchanged list.
                    if (object.get("LIST") == null || "".equals(object.get("LIST").toString())) {
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    JSONArray jsonArray2 = object.getJSONArray("LIST");
                    RecommendEntity mRecommendEntity = new RecommendEntity();
                    // Each array element is converted back to a string and mapped to a
                    // RecommendEntity by Gson, in server order.
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        mRecommendEntity = gson.fromJson(jsonArray2.get(i).toString(), RecommendEntity.class);
                        mRecommendList.add(mRecommendEntity);
                    }
                    if (pageid == 0 && pageNo == 1) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putCharSequence("recommendlist", result);
                        msg.setData(b);
                        msg.sendToTarget();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RETURNMESSAGE = "数据异常，请重试";
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Listens for the recommend broadcast and reloads page 1 of tab 0 from the top of the list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.broadcast.recommend")) {
                // Other tabs ignore the broadcast, so one broadcast reloads only the first tab.
                if (pageid == 0) {
                    mRecyclerView.scrollToPosition(0);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    loadHeader();
                }
            }
        }
    };

}
