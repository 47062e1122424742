/*
 * Shows a paged, pull-to-refresh list of the user's ticket orders for one status, fetched from a
 * web service on background threads. load checks the isGetData guard and the connection, then
 * getData sends an XML request with the user id, page number and status and posts a code to
 * mHandler. On the main thread the handler parses the stored reply into mOrderList, binds or
 * refreshes the adapter, and updates the loading page and footer. Header pulls, footer pulls,
 * reaching the last row and the "action.broadcast.circle.order" broadcast all lead into load, and
 * putData sends an order update whose success sets that entry's status to "4".
 */
package com.lemon.sz.talent;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.adapter.MyTicetAdapter;
import com.lemon.sz.entity.OrderEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsChildFragment extends Fragment implements ILoadMoreInterface, View.OnClickListener {
    private static final String ARG_POSITION = "position";
    /**
     * view is the root kept across onCreateView calls; onDestroy also uses it to tell whether the
     * receiver was registered.
     */
    private View view, v;
    private Context context;
    private ImageView iv_back;
    private TextView tv_title;

    private TipsDialog3 tipsDialog;
    /**
     * Written by the getData worker thread before it posts message 1, and read by the handler's
     * case 1 after that message arrives.
     */
    private String result = "";
    private String RETURNMESSAGE = "", tag = "", ORDERID = "";
    /**
     * List index set by message 5 and used by message 2 to update that order.
     */
    private int position = 0;

    /**
     * Sent as P1 in each request; set to 1 for first and header loads, and after a successful
     * reply set to the list size plus one.
     */
    private int pageNo = 1;
    /**
     * Lets isFirstLoad start the initial load only once; the retry click sets it back to true.
     */
    private boolean isFirst = true;
    // 刷新Header
    private boolean isHeaderRefresh, isGetData = true;
    /**
     * STATUS value sent with each request; load(5) leaves it unchanged because only arguments
     * below 4 overwrite it.
     */
    private int witch;
    // 滚动条尾部
    private XListViewFooter mFooterView;
    // 加载进度条
    private LinearLayout lilyt_loading;
    private AnimationDrawable animationDrawable;
    private ImageView iv_loading;
    private TextView tv_loadingtips;

    private List<OrderEntity> mOrderList;
    private MyTicetAdapter adapter;
    private PullToRefreshListView mListView;
    private int mPosition;

    /**
     * The system recreates fragments through the public no-argument constructor, so the status
     * then comes only from the arguments read in onCreate.
     */
    public MyTicketsChildFragment() {
    }

    public MyTicketsChildFragment(int witch) {
        this.witch = witch;
        // The status also goes into the arguments, which a fragment recreated by the system keeps.
        Bundle args = new Bundle();
        args.putInt("witch", witch);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getContext();
        // Arguments take priority over the field, so a recreated fragment gets its status back.
        if (getArguments() != null) {
            witch = getArguments().getInt("witch");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before initView so the list exists and the receiver is registered before
        // initView starts the first load; a cached view is detached from its old parent so it can
        // be returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.orderfregment, null);
            initData();
            initView(view);
        } else {
            ViewGroup vGroup = (ViewGroup) view.getParent();
            if (vGroup != null) {
                vGroup.removeAllViews();
            }
        }
        return view;
    }


    public void initView(View view) {

        lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
        lilyt_loading.setOnClickListener(this);
        iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
        tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
        mListView = (PullToRefreshListView) view.findViewById(R.id.orderfregment_list);
        mFooterView = new XListViewFooter(context);
        mFooterView.setState(2);
        // Added as a non-selectable footer; load sets state 2 and the handler sets state 3.
        mListView.getRefreshableView().addFooterView(mFooterView, null, false);
        PullToRefreshUtil.initPullToRefresh(context, mListView, PullToRefreshBase.Mode.PULL_FROM_START, this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both the pull-down path and the load-more path pass through the isGetData guard
                // in load.
                if (refreshView.isRefreshing()) {
                    // 下拉刷新事件
                    loadHeader();
                } else {
                    // 上拉加载更多事件
                    loadFooter();
                }
            }
        });

        // Repeated callbacks while a request is in flight do nothing, because load returns while
        // isGetData is false.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 上拉加载更多事件
                loadFooter();
            }
        });
        // initData runs before initView, so this first load's in-flight guard is not reset after it
        // starts.
        isFirstLoad();

    }

    /**
     * Runs only on the first inflate, so the receiver is registered once and paging starts from
     * page 1 with an empty list.
     */
    public void initData() {
        pageNo = 1;
        mOrderList = new ArrayList<OrderEntity>();
        isFirst = true;
        isHeaderRefresh = false;
        isGetData = true;
        registerBoradcastReceiver();
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.broadcast.circle.order");
        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Unregistering pairs with the registerReceiver call in initData.
     */
    @Override
    public void onDestroy() {
        // The receiver is registered only once the view has been inflated.
        if (view != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so loadHeader can touch the views and flags
            // directly.
            if (intent.getAction().equals("action.broadcast.circle.order")) {
                loadHeader();
            }
        }
    };

    public void isFirstLoad() {
        // pageNo is reset even when isFirst is false, in which case no request is made.
        pageNo = 1;
        if (isFirst) {
            isFirst = false;
            startAnima("getdata");
            // 5 is not below 4, so witch keeps the value from the constructor or the arguments.
            load(5);
        }
    }

    /**
     * The "no_internet" branch stops the animationDrawable that an earlier "getdata" call assigned
     * before it switches images; "no_content" sets a static drawable and leaves any earlier
     * animation object as it is.
     */
    private void startAnima(String type) {
        if ("getdata".equals(type)) {
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
            iv_loading.setBackgroundResource(R.anim.loading_data_gif);
            animationDrawable = (AnimationDrawable) iv_loading
                    .getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else if ("no_internet".equals(type)) {
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(
                    R.string.loading_no_internet));
            animationDrawable.stop();
            iv_loading
                    .setBackgroundResource(R.anim.loading_no_internet_gif);
            animationDrawable = (AnimationDrawable) iv_loading
                    .getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else if ("no_content".equals(type)) {
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(
                    R.string.loading_no_content));
            iv_loading
                    .setBackgroundResource(R.drawable.nodata_no_content);
        }
    }


    /**
     * Runs on the main thread from handler case 1; each ITEMLIST element is turned into an
     * OrderEntity and appended in reply order. For example, 10 rows plus a 10-item reply gives 20
     * rows.
     */
    protected void getJsonData(String result) {
        if (result == null || "".equals(result)) {
            RETURNMESSAGE = "数据异常，请重试";
            mHandler.sendEmptyMessage(0);
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            Gson gson = new Gson();
            // object.get throws JSONException when ITEMLIST is missing, and the catch turns that
            // into message 0.
            String list = object.get("ITEMLIST").toString();
            if (list == null || "".equals(list)) {
                mHandler.sendEmptyMessage(0);
                return;
            }
            JSONArray jsonArray = object.getJSONArray("ITEMLIST");
            // The list is cleared only after the reply has parsed, so old rows stay on screen
            // during a header refresh.
            if (isHeaderRefresh) {
                isHeaderRefresh = false;
                mOrderList.clear();
            }
            OrderEntity mMyCommentsEntity = new OrderEntity();
            // Each element is turned back into a JSON string and mapped by Gson to an OrderEntity.
            for (int i = 0; i < jsonArray.length(); i++) {
                mMyCommentsEntity = gson.fromJson(jsonArray.get(i).toString(),
                        OrderEntity.class);
                mOrderList.add(mMyCommentsEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(0);
            return;
        }
    }

    /**
     * Sends an "UpdateOrders" request for ORDERID; RETURNVALUE "0" posts message 2, while any
     * other value, an empty reply or unparsable JSON posts message 3, which only shows a toast.
     */
    private void putData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String uid = "", type = "UpdateOrders";
                // uid stays empty when no account is logged in.
                if (GlobalInfo.getInstance().mAccountInfo != null)
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                StringBuffer content = new StringBuffer();
                content.append("<USERID>"
                        + uid + "</USERID>");
                content.append("<ORDERID>"
                        + ORDERID + "</ORDERID>");
                content.append("<Type>Android</Type>");
                String result = WebServiceHelper.Xml(type,
                        content.toString());
                if (result == null || "".equals(result)) {
                    RETURNMESSAGE = "数据异常，请重试";
                    mHandler.sendEmptyMessage(3);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String RETURNVALUE = (object.get("RETURNVALUE")
                            .toString());
                    if ("0".equals(RETURNVALUE)) {
                        RETURNMESSAGE = "退订成功，我们将会在3至7个工作日内给您退款";
                        mHandler.sendEmptyMessage(2);
                    } else {
                        RETURNMESSAGE = object.get("RETURNMESSAGE")
                                .toString();
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    RETURNMESSAGE = "数据异常，请重试";
                    mHandler.sendEmptyMessage(3);
                    return;

                }
            }
        }).start();
    }

    /**
     * Clearing isGetData before the thread starts makes later calls skip until handler case 0 or 1
     * sets it back; disabling lilyt_loading ignores retry taps meanwhile.
     */
    public void load(int position) {
        if (isGetData) {
            if (position < 4) {
                witch = position;
            }
            mFooterView.setState(2);
            if (Tools.checkConnection(context)) {
                isGetData = false;
                lilyt_loading.setEnabled(false);
                getData();
            } else {
                // isGetData stays true here, so the next pull or retry tries again.
                startAnima("no_internet");
            }
        }
    }

    /**
     * Runs the list request off the main thread and keeps the raw reply in result; it posts
     * message 1 only when RETURNVALUE is "0" and ITEMLIST is non-empty, and message 0 otherwise.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = "";

                String type = "DsOrdersList";
                if (GlobalInfo.getInstance().mAccountInfo != null)
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                StringBuffer content = new StringBuffer();
                content.append("<USERID>"
                        + uid + "</USERID>");
                content.append("<PAYSTATUS></PAYSTATUS>");
                content.append("<BEGINTIME></BEGINTIME>");
                content.append("<ENDTIME></ENDTIME>");
                // pageNo and witch are read when the thread runs, not when load was called.
                content.append("<P1>" + pageNo + "</P1>");
                content.append("<CATEGORY>2</CATEGORY>");
                content.append("<STATUS>" + witch + "</STATUS>");
                result = WebServiceHelper.Xml(type, content.toString());
                if (result == null || "".equals(result)) {
                    RETURNMESSAGE = "数据异常，请重试";
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String RETURNVALUE = (object.get("RETURNVALUE").toString());
                    if ("0".equals(RETURNVALUE)) {
                        Gson gson = new Gson();
                        String list = object.get("ITEMLIST").toString();
                        if (list == null || "".equals(list))
                            mHandler.sendEmptyMessage(0);
                        else
                            mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }).start();
    }

    /**
     * Created on the fragment's thread, whose Looper the no-argument Handler uses, so
     * handleMessage can update the views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 数据请求失败
                    isGetData = true;
                    lilyt_loading.setEnabled(true);
                    mListView.onRefreshComplete();
                    // An empty list on page 1 shows the no-content page; otherwise only the footer
                    // changes state.
                    if (pageNo == 1 && mOrderList.size() == 0) {
                        startAnima("no_content");
                    } else {
                        mFooterView.setState(3);
                    }
                    break;
                case 1:// 请求成功
                    isGetData = true;
                    lilyt_loading.setEnabled(true);
                    lilyt_loading.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                    getJsonData(result);
                    // The adapter is created on the first successful reply and shares mOrderList,
                    // which is never replaced, so later replies only need notifyDataSetChanged.
                    if (pageNo == 1 && adapter == null) {
                        adapter = new MyTicetAdapter(context, mOrderList);
                        mListView.setAdapter(adapter);
                    } else {
                        mListView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                    }

                    // With 12 rows pageNo becomes 13, which is below 30, so the footer goes to
                    // state 3; with 30 rows pageNo becomes 31 and the footer keeps state 2 from
                    // load.
                    pageNo = mOrderList.size() + 1;
                    if (pageNo < 30)
                        mFooterView.setState(3);
                    break;
                case 2:// 退订成功
                    MyToast.makeText(context, RETURNMESSAGE, 2000L).show();
                    OrderEntity mOrderEntity = new OrderEntity();
                    // The entry at position is changed in place and put back at the same index, so
                    // row order is kept.
                    mOrderEntity = mOrderList.get(position);
                    mOrderEntity.STATUS = "4";
                    mOrderList.remove(position);
                    mOrderList.add(position, mOrderEntity);
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    // Message 5 carries a tag in its data bundle and the list index in arg1; it
                    // has to arrive before message 2 uses position.
                    tag = msg.getData().getString("tag");
                    position = msg.arg1;
                    break;
                case 3:
                    MyToast.makeText(context, RETURNMESSAGE, 2000L).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };


    @Override
    public void loadHeader() {
        // While a request is in flight the pull waits for its reply, which ends the refresh;
        // otherwise pageNo goes back to 1 for a new request from the start.
        if (!isGetData) {
            return;
        }
        pageNo = 1;
        // Makes the next successful parse clear the old rows before appending the first page.
        isHeaderRefresh = true;
        load(5);

    }

    @Override
    public void loadFooter() {
        // pageNo is left as the last reply set it, so the request continues after the rows already
        // shown.
        load(5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_lilyt:

                // A tap when the connection check passes sets isFirst back to true, so isFirstLoad
                // shows the loading animation and requests page 1 again.
                if (Tools.checkConnection(context)) {
                    isFirst = true;

                    isFirstLoad();

                }
                break;

            default:
                break;
        }

    }
}
