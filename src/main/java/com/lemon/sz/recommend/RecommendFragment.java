/*
 * Shows the recommendation home screen: a banner pager, a scrollable row of area tiles, and a tab
 * strip with one RecommendChildFragment2 page per food label, all built from one server reply. On
 * start it shows a locally cached, encrypted copy of the last reply, then after a 2000 ms delay
 * fetches a fresh one on a background thread for the current city. Work is handed back to the UI
 * thread through mHandler: message 1 parses the reply into the shared static lists and rebuilds
 * the views, message 2 writes the reply to the cache, and message 0 stops the refresh spinner.
 * Pull-to-refresh, choosing a city, and the "action.broadcast.recommend" broadcast all go through
 * load() again.
 */
package com.lemon.sz.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lemon.sz.SearchActivity;
import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.baidumap.FoodMapActivity;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.CategoryEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.swiptoloadlayout.BaseFragment;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.CheckCityDialog;
import com.lemon.sz.view.MyViewPager;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh, app-bar offset and click listener, so initControls registers
 * this on the swipe layout, app bar and header views.
 */
public class RecommendFragment extends BaseFragment implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * The views and lists below are static so that the static setBannerData can reach them without
     * an instance.
     */
    public static SwipeToLoadLayout swipeToLoadLayout;
    private static LinearLayout lilyt_praise;
    private static MyViewPager mViewPager;
    //标题栏
    private LinearLayout mTitleLayout;
    private ViewPager viewPager;
    private TabLayout tab_FindFragment_title;
    private AppBarLayout appBarLayout;
    private TextView tv_city;
    private LinearLayout lilyt_search;
    ImageView iv_map;
    static HorizontalScrollView hsv;
    ImageButton imgbtn_left;
    ImageButton imgbtn_right;
    static Context context;
    /**
     * City sent in every request and passed to each child page; initData resets it to this default
     * each time the view is created.
     */
    public static String city = "深圳市";
    /**
     * Index of the last selected tab page, written by onPageChange.
     */
    public static int preSelect = 0;
    /**
     * True only while the app bar is fully expanded, as set in onOffsetChanged.
     */
    public static boolean isAppBarOpen = true;
    static TypedArray colors;
    /**
     * Area entries from CITYLIST in the reply; each becomes one clickable tile in lilyt_praise.
     */
    public static List<CategoryEntity> mCityList;
    public static List<BannerItem> mBannerList;
    public static List<String> mTitleList;
    public static List<Fragment> mFragmentList;
    /**
     * Food labels from FOODLABELLIST; each gives one tab title (CLASSNAME) and one child page
     * keyed by LIKENAME.
     */
    public static List<CategoryEntity> mCategoryEntityList;
    /**
     * Sent as the K element of the request; never changed here, so it stays empty.
     */
    String key = "";
    TabFragmentAdapter adapter;
    /**
     * Set to an error text when parsing fails; not read anywhere here.
     */
    String RETURNMESSAGE = "";
    /**
     * Holds the latest raw reply, written by the cache read (message 3) and by load(), and read by
     * message 1.
     */
    String result = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before initData and the cache read, since message 3 can lead to
        // setdata, which uses them.
        initControls(view);
        initData();
        // Shows cached content at once; the network load below runs 2000 ms later.
        mHandler.sendEmptyMessage(3);
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, 2000);
    }

    private void initData() {
        // Kept in a static field because setBannerData and the tile click handlers are static or
        // outlive this call.
        context = getContext();
        city = "深圳市";

        mCityList = new ArrayList<CategoryEntity>();
        mTitleList = new ArrayList<String>();
        mBannerList = new ArrayList<BannerItem>();
        mCategoryEntityList = new ArrayList<CategoryEntity>();
        // Registration happens on every view creation; onDestroy unregisters the receiver.
        registerBoradcastReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so the spinner starts once the layout is attached; message 0 or setdata turns it
        // off.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to the first tab before reloading, so the page index stays valid when the tabs
        // are rebuilt.
        viewPager.setCurrentItem(0);
        load();
    }

    /**
     * Created on the main thread, so its messages run there, which lets the background thread in
     * load() update views through it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent whenever a load fails or the reply is not usable; only the spinner is
                // stopped and the current views stay.
                case 0:
                    swipeToLoadLayout.setRefreshing(false);
                    break;
                // Parses whatever is in result at this point, which is the cached text or the
                // fresh reply.
                case 1:
                    getjsonData(result);
                    setdata();
                    break;
                // load() sends this after message 1, so the reply is shown before it is written to
                // the cache.
                case 2:
                    String recommendlist = msg.getData().getString(
                            "recommendlist");
                    savaData(recommendlist);
                    break;
                case 3:
                    // 读取本地缓存的推荐列表
                    StringBuffer sb = new StringBuffer();
                    // Cache file shared with savaData; if it is missing nothing happens and the
                    // screen waits for the network load.
                    String filePath = Statics.SD_DIR_DATA + "recommendlist.txt";
                    File file = new File(filePath);
                    if (file.exists()) {
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(file));
                            String line = "";
                            for (; ; ) {
                                line = br.readLine();
                                if (line == null) {
                                    break;
                                }
                                sb.append(line);
                            }
                            br.close(); // 关闭文件
                            // The lines are joined with no separator, which is fine because
                            // savaData writes the whole reply with print and no line breaks.
                            result = sb.toString();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (result != null
                                && !"".equals(result)) {
                            try{
                                String sKey = result;
                                // The cache holds MD5Util.encryptAES output, so it must go through
                                // decryptAES before it can be parsed; if that throws, message 1 is
                                // not sent.
                                sKey = MD5Util.decryptAES(sKey);
                                result = sKey;
                                mHandler.sendEmptyMessage(1);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Caches the reply so the next start can show it before the network answers; message 3 reads
     * it back.
     */
    protected void savaData(String recommendlist) {
        try{
            String sKey = recommendlist;
            // If encryption throws, the plain text is written instead, and the later decryptAES on
            // it may then fail and skip the cached display.
            sKey = MD5Util.encryptAES(sKey);
            recommendlist = sKey;
        }catch(Exception e){
            e.printStackTrace();
        }
        PrintStream out = null;
        String filePath = Statics.SD_DIR_DATA + "recommendlist.txt";
        File file = new File(filePath);
        // Creates the data directory first, because FileOutputStream fails on a missing parent
        // directory.
        if (!FileUtils.isFileExists(Statics.SD_DIR_DATA))
            FileUtils.createDirMul(Statics.SD_DIR_DATA);
        try {
            // FileOutputStream without append truncates the file, so the cache only ever holds the
            // last reply.
            out = new PrintStream(new FileOutputStream(file));
            out.print(recommendlist.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Rebuilds the banner, area tiles and tab pages from the lists filled by getjsonData; with an
     * empty label list no tabs or pages are made.
     */
    private void setdata() {
        mFragmentList = new ArrayList<Fragment>();
        setBannerData();
        if (null != mTitleList && mTitleList.size() > 0) mTitleList.clear();
        for (int i = 0; i < mCategoryEntityList.size(); i++) {
            mTitleList.add(mCategoryEntityList.get(i).CLASSNAME);
            // Each page gets its position, the current city and the label's LIKENAME as arguments,
            // for example the third label gets id 2.
            Fragment fragment = new RecommendChildFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("id", i);
            bundle.putString("city", city);
            bundle.putString("key", mCategoryEntityList.get(i).LIKENAME);
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
        }
        // Tabs are added in the same order as mFragmentList, so tab i matches page i.
        for (int i = 0; i < mTitleList.size(); i++) {
            tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(mTitleList.get(i)));
        }
        // The adapter is rebuilt on each call so it holds the new title and page lists.
        adapter = new TabFragmentAdapter(getChildFragmentManager(), mTitleList, mFragmentList);
        viewPager.setOnPageChangeListener(onPageChange);
        viewPager.setAdapter(adapter);/*通过viewpager将fragment加载进tabLayout*/
        viewPager.setCurrentItem(0);  /*查看第一个Fragment*/
        tab_FindFragment_title.setupWithViewPager(viewPager);/*view的设置*/
        // Turns off the spinner started by onActivityCreated, onRefresh, a city change or the
        // broadcast.
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * Sizes the banner to a fixed aspect ratio and rebuilds one square tile per area entry; each
     * tile opens RecommendListActivity for its area.
     */
    public static void setBannerData() {
        int width = Tools.getScreenWidth(context);
        // Keeps a 750:330 ratio, for example a 1080 px wide screen gives (1080 * 330) / 750 = 475
        // px of height.
        int height = (width * 330) / 750;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        mViewPager.setLayoutParams(linearParams);
        mViewPager.setData("recommend", mBannerList);
        lilyt_praise.removeAllViews();
        // Tile text colours come from this array in order, so tile i uses colour i.
        colors = context.getResources().obtainTypedArray(R.array.color_array);

        for (int i = 0; i < mCityList.size(); i++) {
            int count = i;
            if (Tools.getScreenWidth(context) <= 1080 || Tools.getScreenWidth(context) <= 720) {
                count = i;
            }

            // Wide screens (1200 px or more) fit five tiles and the rest fit four, after taking
            // off dp2px(100) plus 80 px. For example, width 1080 with dp2px(100) giving 300 yields
            // (1080 - 380) / 4 = 175 px per tile.
            int tv_width = Tools.getScreenWidth(context);
            if(tv_width >= 1200){//5个tab
                tv_width = (tv_width - (Tools.dp2px(context, 100) + 80)) / 5;
            }else {
                tv_width = (tv_width - (Tools.dp2px(context, 100) + 80)) / 4;
            }
            // Width and height are the same, so tiles are square; each also gets 10 px side
            // margins.
            LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(tv_width, tv_width);
            TextView tv_count = new TextView(context);

            tv_count.setBackgroundResource(R.drawable.area);
            tv_count.setGravity(Gravity.CENTER);
            tv_count.setTextSize(12);
            tv_count.setTextColor(colors.getColor(count, 0));

            tv_count.setText(mCityList.get(i).CLASSNAME);
            tv_count.setPadding(2, 2, 2, 2);

            linearParams1.setMargins(10, 0, 10, 0);
            tv_count.setLayoutParams(linearParams1);

            lilyt_praise.addView(tv_count);
            // Copied to a final local so the anonymous listener can capture the index.
            final int j = count;
            tv_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Only the area is sent, with KEY and SHOPID left empty.
                    intent.putExtra("AREA", mCityList.get(j).LIKENAME);
                    intent.putExtra("KEY", "");
                    intent.putExtra("SHOPID", "");
                    intent.setClass(context, RecommendListActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Finds the views and wires listeners; it must run before anything that touches these fields.
     */
    private void initControls(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        tab_FindFragment_title = (TabLayout) view.findViewById(R.id.recommend_tablayout);

        viewPager = (ViewPager) view.findViewById(R.id.recommend_viewpager);
        // Also set again in setdata before the adapter is attached.
        viewPager.setOnPageChangeListener(onPageChange);

        tab_FindFragment_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        lilyt_praise = (LinearLayout) view.findViewById(R.id.lilyt_praiselist);
        lilyt_praise.setGravity(Gravity.CENTER);
        mViewPager = (MyViewPager) view.findViewById(R.id.viewpager);

        hsv = (HorizontalScrollView) view.findViewById(R.id.recommend_scrollview);
        lilyt_search = (LinearLayout) view.findViewById(R.id.recommend_search_lilyt);
        lilyt_search.setOnClickListener(this);

        tv_city = (TextView) view.findViewById(R.id.recommend_city);
        tv_city.setOnClickListener(this);

        iv_map = (ImageView) view.findViewById(R.id.recommend_food_map);
        iv_map.setOnClickListener(this);

        imgbtn_left = (ImageButton) view.findViewById(R.id.recommend_address_left);
        imgbtn_right = (ImageButton) view.findViewById(R.id.recommend_address_right);

        imgbtn_left.setOnClickListener(this);
        imgbtn_right.setOnClickListener(this);
    }

    /**
     * Views are told apart by identity against the fields set in initControls.
     */
    @Override
    public void onClick(View v) {
        if (v == lilyt_search) {
            Intent intent1 = new Intent();
            intent1.setClass(getContext(), SearchActivity.class);
            startActivity(intent1);
        }else if(v == iv_map){
            Intent intent2 = new Intent();
            intent2.putExtra("comefrom", "main");
            intent2.putExtra("title", "美食地图");
            intent2.setClass(getContext(), FoodMapActivity.class);
            startActivity(intent2);
        }else if(v == tv_city){
            // The dialog gets the current city, and checkCityDialogOnClick receives the chosen
            // one.
            CheckCityDialog checkCityDialog = new CheckCityDialog(getContext(), checkCityDialogOnClick, city);
            checkCityDialog.show();
        }else if(v == imgbtn_left){
            // Scrolls the tile row by the screen width less the 100 dp side space, a positive x
            // offset.
            int tv_width = Tools.getScreenWidth(context);
            tv_width -= Tools.dp2px(context, 100);//留了100的边距
            hsv.smoothScrollBy(tv_width, 0);
        }else if(v == imgbtn_right){
            // Same distance as the other button, but in the negative x direction.
            int tv_width = Tools.getScreenWidth(context);
            tv_width -= Tools.dp2px(context, 100);//留了100的边距
            hsv.smoothScrollBy(-tv_width, 0);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded; pull-to-refresh is allowed only
        // then, so a pull while collapsed does not start a reload.
        if (verticalOffset == 0) {
            swipeToLoadLayout.setRefreshEnabled(true);
            isAppBarOpen = true;
        } else {
            swipeToLoadLayout.setRefreshEnabled(false);
            isAppBarOpen = false;
        }
    }

    /**
     * Empties the banner, tiles and pages before a city change reloads; the banner is redrawn with
     * the empty list so the old images go away.
     */
    protected void clearData() {
        if (null != mBannerList) {
            mBannerList.clear();  //清除数据
            setBannerData();
        }
        lilyt_praise.removeAllViews();
        if (null != mFragmentList) {
            mFragmentList.clear();  //清除数据
            adapter.notifyDataSetChanged();
            viewPager.removeAllViews();
        }
    }

    /**
     * Fetches the recommendation data for city on a new thread and reports back through mHandler
     * messages 0, 1 and 2.
     */
    private void load() {
        new Thread(new Runnable() {
            public void run() {
                // Uses the logged-in account's USERID if there is one, otherwise the uid saved in
                // shared preferences, with an empty string as the default.
                String uid = "";
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                } else {
                    uid = GlobalInfo.getInstance().getSharePreferenceUtil()
                            .getString("uid", "");
                }
                String type = "DsRaidersList";
                // The request body is a run of fixed tagged fields; only DL2 (city), UID and K
                // (key) change between calls.
                StringBuffer content = new StringBuffer();
                content.append("<DL0></DL0>");
                content.append("<DL1></DL1>");
                content.append("<DL2>" + city + "</DL2>");
                content.append("<DL3></DL3>");
                content.append("<DL4></DL4>");
                content.append("<ZT>1</ZT>");
                content.append("<LB>2</LB>");
                content.append("<UID>" + uid + "</UID>");
                content.append("<PID>0</PID>");
                content.append("<K>" + key + "</K>");
                content.append("<P1>1</P1>");
                content.append("<SY></SY>");
                content.append("<JJ></JJ>");
                content.append("<ZD></ZD>");
                content.append("<TYPE></TYPE>");//类型
                content.append("<SHOPID></SHOPID>");
                content.append("<CHAINED></CHAINED>");
                // Stored in the shared field so message 1 on the UI thread can parse the same
                // text.
                result = WebServiceHelper.Xml(type, content.toString());
                if (result != null
                        && !"".equals(result)) {
                    JSONObject jsonobject;
                    try {
                        jsonobject = new JSONObject(result);
                        Gson gson = new Gson();
                        String RETURNVALUE = jsonobject.get("RETURNVALUE").toString();
                        // Only a RETURNVALUE of "0" is shown and cached; any other value, an empty
                        // reply or a parse error just stops the spinner.
                        if ("0".equals(RETURNVALUE)) {
                            mHandler.sendEmptyMessage(1);
                            // The reply also travels in the message bundle, so the cache write
                            // gets it even if result changes before message 2 runs.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("recommendlist", result);
                            msg.setData(bundle);
                            msg.sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(0);
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Fills the banner, area and label lists from a reply whose RETURNVALUE is "0"; for any other
     * value the lists keep their old contents.
     */
    protected void getjsonData(String result) {
        if (result != null
                && !"".equals(result)) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(result);
                Gson gson = new Gson();
                String RETURNVALUE = jsonobject.get("RETURNVALUE").toString();
                if ("0".equals(RETURNVALUE)) {
                    JSONArray jsonArray;
                    // Each list is replaced with a new one, so the views only pick up the data
                    // when setdata runs.
                    mBannerList = new ArrayList<BannerItem>();
                    // JSONObject.get throws when BANNER is absent, so a reply without it goes to
                    // the catch and the area and label lists are not rebuilt.
                    if (jsonobject.get("BANNER") != null
                            && !"".equals(jsonobject.get("BANNER").toString())) {
                        jsonArray = jsonobject.getJSONArray("BANNER");
                        BannerItem info = new BannerItem();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            info = gson.fromJson(jsonArray.get(i).toString(),
                                    BannerItem.class);
                            mBannerList.add(info);
                        }
                    }
                    // CITYLIST and FOODLABELLIST are optional; if one is missing, its list is left
                    // empty.
                    mCityList = new ArrayList<CategoryEntity>();
                    mCityList.clear();
                    if (jsonobject.has("CITYLIST")) {
                        jsonArray = jsonobject.getJSONArray("CITYLIST");
                        CategoryEntity mEntity = new CategoryEntity();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mEntity = gson.fromJson(jsonArray.get(i).toString(),
                                    CategoryEntity.class);
                            mCityList.add(mEntity);
                        }
                    }

                    mCategoryEntityList = new ArrayList<CategoryEntity>();
                    mCategoryEntityList.clear();
                    if (jsonobject.has("FOODLABELLIST")) {
                        jsonArray = jsonobject.getJSONArray("FOODLABELLIST");
                        CategoryEntity mEntity = new CategoryEntity();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mEntity = gson.fromJson(jsonArray.get(i).toString(),
                                    CategoryEntity.class);
                            mCategoryEntityList.add(mEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RETURNMESSAGE = "数据异常，请重试";
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the selection is tracked; the scroll callbacks do nothing.
            preSelect = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 选择城市回调
     */
    private DialogOnClickInterface checkCityDialogOnClick = new DialogOnClickInterface() {
        @Override
        public void onConfirmClick(String args) {
            // The new city is used by the load below and by the child pages built when setdata
            // runs.
            city = args;
            tv_city.setText(city);
            // Old content is cleared first, so the previous city's data is not shown while the new
            // load runs.
            clearData();
            load();
            swipeToLoadLayout.setRefreshing(true);
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filtered to this one action, which is the only action registered in
            // registerBoradcastReceiver.
            if (intent.getAction().equals("action.broadcast.recommend")) {
                // Posted onto the swipe layout so the views are changed on the UI thread before
                // load() starts its worker.
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                        viewPager.setCurrentItem(0);
                        load();
                    }
                });
            }
        }
    };

    /**
     * Registers on the context saved in initData, and onDestroy unregisters it from the same
     * context.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.broadcast.recommend");
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // Without this, the context would keep a reference to this receiver and to the
            // fragment's views after the fragment is gone.
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }
}
