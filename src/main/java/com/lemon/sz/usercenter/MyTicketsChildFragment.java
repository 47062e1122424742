/*
 * Shows a pull-to-refresh list of orders fetched from a web service for one status value, given as
 * witch when the fragment is built. Loading starts in initView through isFirstLoad and load, which
 * runs getData on a worker thread; that thread stores the raw reply in result and posts a message
 * to mHandler. On the main thread mHandler parses the reply into mOrderList, binds the adapter and
 * updates the footer and the loading page. The isGetData flag is cleared before a request and set
 * again only by the handler, so pulls, last-item scrolls, retries and the order broadcast never
 * overlap. putData sends an order update the same way and reports back through messages 2 and 3.
 */
package com.lemon.sz.usercenter;

import android.annotation.SuppressLint;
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

/**
 * ILoadMoreInterface supplies loadHeader and loadFooter, and the fragment passes itself as that
 * interface to PullToRefreshUtil; the click listener serves the retry tap on the loading page.
 */
public class MyTicketsChildFragment extends Fragment implements ILoadMoreInterface, View.OnClickListener
{

    private static final String ARG_POSITION = "position";

    private int mPosition;

    private View v;
    private Context context;
    private PullToRefreshListView mListView;

    private List<OrderEntity> mOrderList;   //数据

    private MyTicetAdapter adapter;

    private XListViewFooter mFooterView;

    private View view;

    /**
     * Raw reply of the last list request, written by the worker thread in getData and parsed again
     * by handler case 1 on the main thread.
     */
    private String result = "";
    /**
     * Text shown by the toasts in handler cases 2 and 3; putData sets it before posting either
     * message.
     */
    private String RETURNMESSAGE = "";
    /**
     * Order status sent as STATUS in every list request; only the constructor, the saved arguments
     * or a load call with a value below 4 set it.
     */
    private int witch;
    /**
     * tag and position are filled by handler message 5, and position selects the list item that
     * case 2 marks; ORDERID is the id putData sends.
     */
    private String tag = "";
    private String ORDERID = "";
    private int position = 0;

    /**
     * After each successful load this becomes the list size plus one, so P1 carries one more than
     * the number of orders held, for example 21 after 20 orders; it is reset to 1 on first load
     * and header refresh.
     */
    private int pageNo = 1;// 页码
    private boolean isFirst = true;
    /**
     * In-flight guard: load clears it before starting a request and only handler cases 0 and 1 set
     * it back.
     */
    private boolean isGetData = true;// 是否可以获取消息
    /**
     * Set by loadHeader so the next successful parse replaces the list; getJsonData resets it.
     */
    private  boolean isHeaderRefresh;
    private TipsDialog3 tipsDialog;
    private LinearLayout lilyt_loading;
    private ImageView iv_loading;
    private ImageView iv_back;
    private TextView tv_loadingtips;
    private TextView tv_title;
    private AnimationDrawable animationDrawable;

    public MyTicketsChildFragment()
    {

    }

    @SuppressLint("ValidFragment")
    public MyTicketsChildFragment(int witch)
    {
        this.witch = witch;
        // The status also goes into the arguments, which a fragment recreated by the system keeps.
        Bundle args = new Bundle();
        args.putInt("witch", witch);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Taken before super.onCreate; initView and the receiver registration in initData both use
        // this context.
        context = getContext();
        if (getArguments() != null)
        {
            // Restores the status from the arguments, which also covers a fragment recreated
            // through the empty constructor.
            witch = getArguments().getInt("witch");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and cached; on later calls the cached view is reused and its
        // old parent is emptied so it can be attached again.
        if (view == null)
        {
            view = inflater.inflate(R.layout.orderfregment, null);
            // initData runs first, so it does not reset the in-flight guard of the load that
            // initView starts.
            initData();
            initView(view);
        } else
        {
            ViewGroup vGroup = (ViewGroup) view.getParent();
            if (vGroup != null)
            {
                vGroup.removeAllViews();
            }
        }

        return view;
    }

    /**
     * 初始化视图
     */
    public void initView(View view)
    {
        lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
        lilyt_loading.setOnClickListener(this);
        iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
        tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);
        mListView = (PullToRefreshListView) view.findViewById(R.id.orderfregment_list);
        mFooterView = new XListViewFooter(context);
        mFooterView.setState(2);
        // Added as a non-selectable footer, without data, so taps on it are not treated as item
        // clicks.
        mListView.getRefreshableView().addFooterView(mFooterView, null, false);
        PullToRefreshUtil.initPullToRefresh(context,mListView,PullToRefreshBase.Mode.PULL_FROM_START,this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefreshing is true for a pull from the header, which reloads from page 1; any
                // other refresh appends the next page.
                if (refreshView.isRefreshing()) //header刷新
                    loadHeader();
                else
                    loadFooter();
            }
        });
        //滚动到最后一个Item的监听
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadFooter();
            }
        });
        // Runs the first load only now, after every view used by load and startAnima has been
        // found.
        isFirstLoad();
    }

    public void initData()
    {
        pageNo = 1;
        mOrderList = new ArrayList<OrderEntity>();
        isFirst = true;
        isHeaderRefresh = false;
        isGetData = true;

        // Registered together with the first inflation; onDestroy unregisters it only when view is
        // set, which matches this pairing.
        registerBoradcastReceiver();
    }

    private void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.broadcast.circle.order");
        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy()
    {
        // The receiver is registered only once the view has been inflated.
        if (view != null)
        {
            context.unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 判断是否首次加载
     */
    public void isFirstLoad()
    {
        pageNo = 1;
        // Guards against a second first load; the retry click sets isFirst back to true before
        // calling this.
        if (isFirst == true)
        {
            isFirst = false;
            startAnima("getdata");
            // 5 is not below 4, so load keeps the current witch.
            load(5); // 第一次获取数据
        }
    }

    /**
     * 开始动画
     *
     * @param type 正在加载/链接已断开/无内容
     */
    private void startAnima(String type)
    {
        // The type string picks one of three looks for the loading page; any other string changes
        // nothing.
        if ("getdata".equals(type))
        {
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
            // 正在获取数据
            iv_loading.setBackgroundResource(R.anim.loading_data_gif);
            animationDrawable = (AnimationDrawable) iv_loading.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else if ("no_internet".equals(type))
        {
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
            // Stops the animation started for getdata before its background is replaced by the
            // no-internet animation.
            animationDrawable.stop();
            iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
            animationDrawable = (AnimationDrawable) iv_loading.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }else if ("no_content".equals(type))
        {
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
            // The no-content look is a static drawable, so no animation is started.
            iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
        }
    }

    /**
     * json解析 相关数据
     *
     */
    protected void getJsonData(String result)
    {
        // Called only from handler case 1 on the main thread, so the list is changed on the same
        // thread the adapter reads it from.
        if (result == null || "".equals(result))
        {
            RETURNMESSAGE = "数据异常，请重试"; // 链接不到数据
            mHandler.sendEmptyMessage(0);
        } else
        {
            try
            {
                JSONObject object = new JSONObject(result);
                Gson gson = new Gson();
                String list = object.get("ITEMLIST").toString();
                // An empty ITEMLIST string is treated as no data and posts message 0.
                if (list == null || "".equals(list))
                { // 无数据
                    mHandler.sendEmptyMessage(0);
                } else
                {
                    JSONArray jsonArray = object.getJSONArray("ITEMLIST");
                    // The old list is cleared only once new items have been parsed, so a failed
                    // header refresh keeps what was shown.
                    if (isHeaderRefresh)
                    {
                        isHeaderRefresh = false;
                        mOrderList.clear();
                    }
                    OrderEntity mMyCommentsEntity = new OrderEntity();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        // Each element is turned back into a JSON string and mapped by Gson; items
                        // are appended, so footer loads add to the end.
                        mMyCommentsEntity = gson.fromJson(jsonArray.get(i).toString(), OrderEntity.class);
                        mOrderList.add(mMyCommentsEntity);// 添加到订单数据内
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                // The failure message is queued and handled only after the current case 1 has
                // finished.
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:// 获取失败或无数据
                    isGetData = true;// 释放标志位
                    lilyt_loading.setEnabled(true);
                    mListView.onRefreshComplete();
                    // An empty first page shows the no-content page; otherwise the footer is set
                    // to state 3 and the list stays as it was.
                    if( pageNo == 1 && mOrderList.size() == 0){
                        startAnima("no_content");
                    }else{
                        mFooterView.setState(3);
                    }

                break;
                case 1:// 获取成功
                    isGetData = true;// 释放标志位
                    lilyt_loading.setEnabled(true);
                    lilyt_loading.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                    getJsonData(result);
                    // The adapter is built once over mOrderList itself, so later loads only need
                    // notifyDataSetChanged.
                    if(pageNo == 1 && adapter == null){
                        adapter = new MyTicetAdapter(context, mOrderList);
                        mListView.setAdapter(adapter);
                    }else{
                        mListView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                    }
                    // With 12 orders held, pageNo becomes 13 and is sent as P1 on the next
                    // request.
                    pageNo = mOrderList.size() + 1;//+1计算下一页数
                    // Below 30 the footer moves to state 3; from 29 orders on it keeps state 2,
                    // which load set.
                    if (pageNo < 30){
                        mFooterView.setState(3);
                    }
                break;
                case 2:
                    MyToast.makeText(context, RETURNMESSAGE,
                            2000L).show();
                    OrderEntity mOrderEntity = new OrderEntity();
                    // position comes from message 5; the item's STATUS is set to "4" and it is put
                    // back at the same index before the adapter is notified.
                    mOrderEntity = mOrderList.get(position);
                    mOrderEntity.STATUS = "4";
                    mOrderList.remove(position);
                    mOrderList.add(position, mOrderEntity);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    MyToast.makeText(context, RETURNMESSAGE,
                            2000L).show();
                    break;
                case 5:
                    // Message 5 carries the tag in its data bundle and the item index in arg1.
                    Bundle mBundle = msg.getData();
                    tag = mBundle.getString("tag");
                    position = msg.arg1;
                    break;
            }
        }
    };

    /**
     * Sends an UpdateOrders request on a worker thread with the current ORDERID; USERID is empty
     * when no account is logged in.
     */
    private void putData()
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String USERID = "";
                String type = "UpdateOrders";
                if (GlobalInfo.getInstance().mAccountInfo != null)
                {
                    USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
                }

                StringBuffer content = new StringBuffer();
                content.append("<USERID>" + USERID + "</USERID>");
                content.append("<ORDERID>" + ORDERID + "</ORDERID>");
                content.append("<Type>Android</Type>");
                String result = WebServiceHelper.Xml(type, content.toString());
                if (result == null || "".equals(result))
                {
                    RETURNMESSAGE = "数据异常，请重试"; // 链接不到数据
                    mHandler.sendEmptyMessage(3);
                } else
                {
                    try
                    {
                        JSONObject object = new JSONObject(result);
                        String RETURNVALUE = object.get("RETURNVALUE").toString();
                        // RETURNVALUE "0" posts message 2, which marks the item; any other value
                        // shows the server's RETURNMESSAGE through message 3.
                        if ("0".equals(RETURNVALUE))
                        { // 请求成功
                            RETURNMESSAGE = "退订成功，我们将会在3至7个工作日内给您退款";
                            mHandler.sendEmptyMessage(2);
                        } else
                        { // 请求失败
                            RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
                            mHandler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        RETURNMESSAGE = "数据异常，请重试"; // 链接不到数据
                        mHandler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }

    /**
     * 加载接口
     */
    public void load(int position)
    {
        // Calls made while a request is in flight are dropped; the running request ends the
        // refresh when it replies.
        if (isGetData)
        {
            // Only values below 4 change the status; load(5) keeps the current one.
            if(position < 4)
                this.witch = position;
            mFooterView.setState(2);
            // Without a connection the no-internet page is shown and isGetData stays true, so a
            // later pull or retry can still start a load.
            if (Tools.checkConnection(context) == true)
            {
                isGetData = false;
                // The retry tap on the loading page stays disabled until the handler has processed
                // the reply.
                lilyt_loading.setEnabled(false);
                getData();//数据连接
            } else
            {
                startAnima("no_internet");
            }
        }
    }

    private void getData()
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String USERID = "";
                String type = "DsOrdersList";
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                    USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                }
                StringBuffer content = new StringBuffer();
                content.append("<USERID>" + USERID + "</USERID>");
                content.append("<PAYSTATUS></PAYSTATUS>");
                content.append("<BEGINTIME></BEGINTIME>");
                content.append("<ENDTIME></ENDTIME>");
                // pageNo is read here on the worker thread, so it must be set before load is
                // called.
                content.append("<P1>" + pageNo + "</P1>");
                content.append("<CATEGORY>2</CATEGORY>");
                content.append("<STATUS>" + witch + "</STATUS>");

                // Stored in the field for handler case 1; a null or empty reply posts message 0
                // instead.
                result = WebServiceHelper.Xml(type, content.toString());
                if (result == null || "".equals(result)) {
                    RETURNMESSAGE = "数据异常，请重试"; // 链接不到数据
                    mHandler.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String RETURNVALUE = object.get("RETURNVALUE").toString();
                        // Only RETURNVALUE and ITEMLIST are checked here; the items are parsed on
                        // the main thread when message 1 is handled.
                        if ("0".equals(RETURNVALUE)) { // 请求成功

                            Gson gson = new Gson();
                            String list = object.get("ITEMLIST").toString();
                            if (list == null || "".equals(list)) { // 无数据
                                mHandler.sendEmptyMessage(0);

                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        } else { // 请求失败
                            mHandler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadHeader()
    {
        // While a request is in flight the pull waits for its reply, which ends the refresh. The
        // flag makes the next successful parse replace the list instead of appending to it.
        if (!isGetData)
        {
            return;
        }
        pageNo = 1;
        isHeaderRefresh = true;
        load(5);
    }

    @Override
    public void loadFooter()
    {
        // Relies on the guard in load, so repeated last-item callbacks start at most one request.
        load(5);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.loading_page_lilyt:
                // The retry tap does nothing without a connection; otherwise it resets isFirst so
                // isFirstLoad reloads from page 1.
                if (Tools.checkConnection(context) == true)
                {
                    isFirst = true;
                    isFirstLoad();//执行获取数据
                }
                break;
        }

    }


    // ------------------------------------------广播机制----------------------------------------------------------------

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Matches the action registered in registerBoradcastReceiver; the refresh is skipped
            // if a request is already in flight.
            if (intent.getAction().equals("action.broadcast.circle.order"))
            {
                loadHeader();
            }
        }
    };
}
