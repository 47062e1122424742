/*
 * Shows a pull-to-refresh list of recommendation entries, with an optional banner pager as a list
 * header, and loads its pages from a web service. Fetches run on a worker thread (getData) or an
 * AsyncTask, which only check RETURNVALUE and then post to mHandler, so parsing and every view
 * change happen on the main thread. getjsonData appends parsed entries to mRecommendList and, for
 * the first page of tab 0, asks the handler to write the raw response to a local cache file, which
 * handler message 3 can read back and show before a fresh fetch. The flags isGetData,
 * isHeaderRefresh and pageNo are shared across these steps and control whether a new request may
 * start and whether old rows are cleared.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.RecommendAdapter;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MyViewPager;
import com.lemon.sz.view.ScrollTabHolderFragment;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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
 * 菜谱列表
 * 
 */
public class RecommendChildFragment extends ScrollTabHolderFragment implements ILoadMoreInterface {

    /**
     * Bundle key under which newInstance stores the tab position.
     */
    private static final String ARG_POSITION = "position";

    private View view;
    ImageView iv_loading;
    private AnimationDrawable animationDrawable;
    TextView tv_loadingtips ;

    // 搜索框
    ImageView iv_search;
    //最左边的菜单按钮
    ImageView iv_toggleMenu;
    // 加载页面图标
    LinearLayout lilyt_loading;
    PullToRefreshListView list;
    
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    
    private MyViewPager mViewPager;//banner页
    /**
     * Set once the banner pager has been added as a list header, so message 4 adds it at most
     * once.
     */
    private boolean isAddHeaderView = false;

    /**
     * Footer view whose state (2 or 3 here) is switched by loadHeader and by handler messages 0
     * and 1.
     */
    private XListViewFooter mFooterView;

    RecommendAdapter adapter;

    // 装载list物件 广告
    private List<BannerItem> mBannerList;
    // 装载list物件 清单
    private List<RecommendEntity> mRecommendList;

    private View placeHolderView;

    /**
     * isFirst gates the first request in isFirstLoad; isHeaderRefresh tells getjsonData to clear
     * the old rows before appending the new ones.
     */
    private boolean isFirst, isHeaderRefresh;

    /**
     * Updated by the scroll listener by comparing first visible positions between scroll-state
     * changes.
     */
    private boolean mIsScrollingUp = true;
    private boolean isAddHead = false;
    /**
     * Set by load from the connection check before each request attempt.
     */
    private boolean is_InternetAvailable = true;

    /**
     * Guard against overlapping requests: load clears it before fetching, and only message 1,
     * loadHeader and isFirstLoad set it back to true.
     */
    private boolean isGetData = true;
    /**
     * Tab index; the banner pager and the local cache are only used when it is 0.
     */
    private int id = 0;
    /**
     * Page number sent as P1 in the request; reset to 1 by isFirstLoad and loadHeader, and
     * recomputed by message 1 from the list size.
     */
    private int pageNo = 1;// 请求页码
    
    int mLastFirstVisibleItem = 0;
    int currentFirstVisibleItem = 0;
    
    String phone = "", password = "";
    /**
     * Status text assigned on each failure path before message 0 is posted.
     */
    String RETURNMESSAGE = "";
    /**
     * Raw response written by the getData worker thread and parsed by handler message 1 on the
     * main thread.
     */
    String result = "";

    /**
     * Sent as DL2 in every request; onAttach fixes its value.
     */
    String city = "";
    private int mPosition = 0;

    /**
     * Main-thread dispatcher for load results: 0 failure, 1 fresh data in result, 2 write cache, 3
     * read cache, 4 show banner and rows.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 出错
                    // Re-enable the loading panel so a tap can retry; on the first page only an
                    // empty list shows the no-content state, while later pages only change the
                    // footer.
                    lilyt_loading.setEnabled(true);
                    list.onRefreshComplete();
                    if (pageNo == 1) {
                        if (mRecommendList.size() == 0) {
                            startAnima("no_content");
                        }
                    } else {
                        mFooterView.setState(3);
                    }

                    break;
                case 1:// 有数据/没数据 item
                    // Reopen the isGetData guard so the next load call can start another request.
                    isGetData = true;
                    lilyt_loading.setEnabled(true);
                    lilyt_loading.setVisibility(View.GONE);
                    list.onRefreshComplete();// 刷新完毕

                    // Reads the fragment's result field, which only the getData thread assigns.
                    getjsonData(result);
                    // The adapter is built on the first successful load and reused afterwards,
                    // as in message 4.
                    if (adapter == null) {
                        adapter = new RecommendAdapter(getActivity(), mRecommendList);
                        list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Derived from the row count, not incremented: with 20 rows loaded the next
                    // request asks for page 21.
                    pageNo = mRecommendList.size() + 1;
                    // Fewer than 9 rows loaded (pageNo below 10) switches the footer to state 3.
                    if (pageNo < 10) {
                    	mFooterView.setState(3);
                    }
                    break;
                case 2:// 保存本地缓存
                    // Raw response text bundled by getjsonData or onPostExecute under this key.
                    String recommendlist = msg.getData().getString("recommendlist");
                    savaData(recommendlist);
                    break;
                case 3:// 获取本地缓存
                	// Show the loading animation while the cache file is read.
                	startAnima("getdata");
                	// Local variable, so reading the cache leaves the fragment's result field
                	// untouched.
                	String result = "";
                    StringBuffer sb = new StringBuffer();
                    // Same path that savaData writes to.
                    String filePath = Statics.SD_DIR_DATA + "recommendlist" + ".txt";
                    File file = new File(filePath);
                    // A missing file, an empty file or a read failure all fall back to a network
                    // load, but only for tab 0.
                    if (file.exists()) {
                        // 读出来
                        FileReader fr;
                        try {
                            fr = new FileReader(file);
                            BufferedReader br = new BufferedReader(fr);
                            String line;

                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }

                            br.close();

                            result = sb.toString(); // 加密后的文件
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }

                        // An empty result here means the file was empty or reading threw.
                        if (result == null || "".equals(result)) {
                            // 获取数据
                            if (id == 0) {
                                isFirstLoad();
                            }
                        }
                        else {
                            // The file holds the encrypted text, so it is decrypted before
                            // parsing; if decryption or parsing throws, the exception is only
                            // printed and message 4 is not sent.
                            try {
                                // 解密内容
                                result = MD5Util.decryptAES(result);

                                getjsonData(result);
                                // Message 4 shows the cached rows and then starts a refresh when
                                // the device is online.
                                mHandler.sendEmptyMessage(4);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        // 获取数据
                        if (id == 0) {
                            isFirstLoad();
                        }
                    }

                    break;
                case 4:// 添加广告 刷新list
        	        // Hide the loading panel and stop its animation now that rows can be shown.
        	        lilyt_loading.setVisibility(View.GONE);
        	    	if(animationDrawable != null&&animationDrawable.isRunning()){
        				animationDrawable.stop();
        			}
        	    	//添加广告
        			if(pageNo == 1){
        				// The banner header is only managed on the first page: added once when
        				// banners exist, removed when the new data has none.
        				if(mBannerList.size()>0){
        					if(!isAddHeaderView){
        						isAddHeaderView = true;
        						list.getRefreshableView().addHeaderView(mViewPager, null, false);
        						mViewPager.setData("recommend",mBannerList);
        					}
        				}else{
        					//如果原来有广告　去掉广告
        					if(isAddHeaderView){
        						// Removes the header only if isAddHeaderView records that it was
        						// added.
        						list.getRefreshableView().removeHeaderView(mViewPager);
        					}
        				}
        			}
        			
        			// First display builds the adapter over mRecommendList; later calls only
        			// notify it, since the list object itself stays the same.
        			if(adapter == null){
        			    adapter = new RecommendAdapter(getActivity(), mRecommendList);
        	            list.setAdapter(adapter);
        			}else{
        				adapter.notifyDataSetChanged();
        			}
        			// After cached data is shown, a refresh is started if a connection exists, so
        			// fresh data replaces the cache.
        			if(Tools.checkConnection(mContext))
        				list.setRefreshing(true);
        			break;
            }
        };
    };

    /**
     * Writes the given response text to the cache file, overwriting any earlier content. If
     * encryptAES throws, the exception is printed and the unchanged string is written instead.
     */
    protected void savaData(String recommendlist) {
        try {
            // Inner try keeps an encryption failure from skipping the file write.
            try {
                // 结果加密
                recommendlist = MD5Util.encryptAES(recommendlist);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            
            // Creates the data directory first when it does not exist, since FileOutputStream
            // needs an existing parent directory.
            String filePath = Statics.SD_DIR_DATA + "recommendlist" + ".txt";

            File file = new File(filePath);
            // 判断文件夹否存在
            if (!FileUtils.isFileExists(Statics.SD_DIR_DATA)) {
                // 不存在 创建文件夹
                FileUtils.createDirMul(Statics.SD_DIR_DATA);
            }

            // Closed in finally so the file handle is released even when opening or writing fails.
            PrintStream out = null;
            try {
                // 覆盖写入
                out = new PrintStream(new FileOutputStream(file));
                out.print(recommendlist.toString());
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        finally {
        }
    }

    /**
     * Parses a response into mBannerList and mRecommendList and is only called from the main
     * thread. Nothing is done for a null or empty string or when RETURNVALUE is not "0". A missing
     * LIST key makes get throw, which is caught and reported as message 0, whereas a missing
     * BANNER is read with opt and simply skipped.
     */
    protected void getjsonData(String result) {
        if (result != null && !"".equals(result)) {
            JSONObject object;
            try {
                // {"RETURNVALUE":"0","RETURNTABLE":[]}
                object = new JSONObject(result);
                Gson gson = new Gson();
                
                // Any RETURNVALUE other than "0" leaves both lists and the adapter unchanged.
                String RETURNVALUE = object.get("RETURNVALUE").toString();
                if ("0".equals(RETURNVALUE)) {
                    // A pull-down refresh replaces the rows instead of appending, so both lists
                    // are emptied once before new items are added and the flag is cleared.
                    if (isHeaderRefresh) {
                        isHeaderRefresh = false;
                        mRecommendList.clear();
                        mBannerList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    
                    //获取广告数据列表
                    if (object.opt("BANNER") != null
                            && !"".equals(object.opt("BANNER").toString())) {
                        // A fresh list object replaces mBannerList each time BANNER is present, so
                        // banners are never appended across pages.
                        JSONArray jsonArray = object.getJSONArray("BANNER");
                        mBannerList = new ArrayList<BannerItem>();
                        BannerItem bannerInfo = new BannerItem();
                        
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bannerInfo = gson.fromJson(jsonArray.get(i).toString(), BannerItem.class);
                            mBannerList.add(bannerInfo);
                        }
                    }
        	        
                    //获取主页列表
                    if (object.get("LIST") != null && !"".equals(object.get("LIST").toString())) {
                        // Each element is converted back to a JSON string and mapped by Gson onto
                        // RecommendEntity, then appended after any earlier rows.
                        JSONArray jsonArray2 = object.getJSONArray("LIST");
                        RecommendEntity mRecommendEntity = new RecommendEntity();
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            mRecommendEntity = gson.fromJson(jsonArray2.get(i).toString(),RecommendEntity.class);
                            mRecommendList.add(mRecommendEntity);
                        }
                        // Only the first page of tab 0 is cached, through message 2.
                        if (id == 0 && pageNo == 1) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("recommendlist", result);
                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                        // Returning here skips the failure message below; reaching it means
                        // RETURNVALUE was "0" but LIST was null or empty.
                        return;
                    }
                    mHandler.sendEmptyMessage(0);
                }
            }
            catch (JSONException e) {
                // Malformed JSON, including a missing RETURNVALUE or LIST key, ends here as a
                // failure.
                e.printStackTrace();
                RETURNMESSAGE = "数据异常，请重试";
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Resets all list state whenever the fragment attaches: fixed city, tab 0, empty lists, no
     * adapter and page 1. Also prepares the image loader options and registers the refresh
     * broadcast receiver, which onDestroy unregisters.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The comparison below always matches the value just assigned, so city ends up as the
        // longer form sent in DL2.
        city  = "深圳";
        id = 0;
        if ("深圳".equals(city)) {
            city = "深圳市";
        }

        // New empty lists here mean a re-attached fragment starts without rows and builds a new
        // adapter.
        mBannerList = new ArrayList<BannerItem>();
        mRecommendList = new ArrayList<RecommendEntity>();
        adapter = null;
        pageNo = 1;
        isFirst = true;
        isHeaderRefresh = false;

        // 1. 创建图像加载类参数
        imageLoader = ImageLoader.getInstance();
        // 2. 动画类
        animateFirstListener = new AnimateFirstDisplayListener();
        // 3.图片显示配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head)
                .showImageOnFail(R.drawable.head).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();

        // 注册接收广播
        registerBoradcastReceiver();
    }

    /**
     * Builds the view tree only once and keeps it in view, so the listeners and header setup below
     * run a single time. isFirstLoad still runs on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Screen size is stored in shared constants before the banner height is computed from it.
        Constant.SCREEN_HEIGHT = Tools.getScreenHeight(mContext);
        Constant.SCREEN_WIDTH = Tools.getScreenWidth(mContext);
        // A previously built view is reused as is, so the fields found here stay valid.
        if (view == null) {
            view = inflater.inflate(R.layout.recommendchild, container, false);
           
            iv_toggleMenu = (ImageView)view.findViewById(R.id.recommendchild_togglemenu);
            iv_toggleMenu.setOnClickListener(this);

            lilyt_loading = (LinearLayout) view.findViewById(R.id.loading_page_lilyt);
            lilyt_loading.setOnClickListener(this);
            iv_loading = (ImageView) view.findViewById(R.id.loading_page_gif);
            tv_loadingtips = (TextView) view.findViewById(R.id.loading_page_tv);

            iv_search = (ImageView)view.findViewById(R.id.recommendchild_search);
            iv_search.setOnClickListener(this);

            list = (PullToRefreshListView) view.findViewById(R.id.recommendchild_list);
            
            if (id == 0) {
				mViewPager = new MyViewPager(mContext);
				int width = Constant.SCREEN_WIDTH;
				// Banner height keeps a 640:240 ratio to the screen width, for example 1080 px
				// wide gives 1080 * 240 / 640 = 405 px.
				int height = width * 240 / 640;
				android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height);
				mViewPager.setLayoutParams(params);
			}
            // Footer starts in state 2 and is added as a non-selectable list footer.
            mFooterView = new XListViewFooter(mContext);
            mFooterView.setState(2);
            list.getRefreshableView().addFooterView(mFooterView, null, false);
            
            // Pull-to-refresh is enabled only from the top edge, so pulling down starts a header
            // refresh.
            PullToRefreshUtil.initPullToRefresh(mContext, list,PullToRefreshBase.Mode.PULL_FROM_START, RecommendChildFragment.this);
            
          //下拉刷新监听数据
            list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A refresh that is in progress reloads from page 1; otherwise the callback is
					// treated as a request for the next page.
					if (refreshView.isRefreshing()) {
						loadHeader();
					} else {
						loadFooter();
					}
				}
			});

            // 滑到最后一项时加载更多
            list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					loadFooter();
				}
			});

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Direction is judged only when the scroll state changes: a larger first
                    // visible position than last time means scrolling up, a smaller one means
                    // down, and equal positions leave the flag as it was.
                    if(view.getId() == list.getRefreshableView().getId()) {
                        currentFirstVisibleItem = list.getRefreshableView().getFirstVisiblePosition();
                        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                            mIsScrollingUp = true;
                        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                            mIsScrollingUp = false;
                        }

                        mLastFirstVisibleItem = currentFirstVisibleItem;
                    }    
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Scroll positions are forwarded to the holder together with this fragment's
                    // id so the holder can tell which tab scrolled.
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                                getFragmentId());
                }
            });
            
            list.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
                
                @Override
                public void onHeaderScroll(boolean isRefreashing, boolean istop, int value) {
                    // Header pull distance is forwarded only while the list is at its top.
                    if (mScrollTabHolder != null && istop) {
                    	mScrollTabHolder.onHeaderScroll(isRefreashing, value, getFragmentId());
                    }
                }
            });
        }
        // 初始化
        isFirstLoad();
        
        // A reused view may still sit in an old container, so that container is emptied before the
        // view is returned.
        ViewGroup vGroup = (ViewGroup) view.getParent();
        if (vGroup != null) {
            vGroup.removeAllViews();
        } 
        return view;
    }

    //listView添加头部view
	private void listViewAddHeader() {
		// 第一个item为填充
		placeHolderView = new LinearLayout(getActivity());
		// Placeholder as tall as the max_header_height dimension, added as the list's first
		// header.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.max_header_height));
		placeHolderView.setLayoutParams(params);
		list.getRefreshableView().addHeaderView(placeHolderView);
	}
	
	
	/**
	 * @param type
	 * @todo 动画
	 */
	private void startAnima(String type) {
		// 执行动画
		if ("getdata".equals(type)) {
			// Looping loading animation; the AnimationDrawable is kept so other code can stop it.
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// Stop the running animation before swapping the background, then loop the
			// no-connection frames.
			if(animationDrawable != null&&animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

		} else if ("no_content".equals(type)) {
			// No-content state uses a static drawable and starts no animation; any other type
			// string leaves the views unchanged.
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
		
	}

    //点击事件
    @Override
    public void wigdetOnClick(View v) {
        // Routes taps: the search icon opens SearchActivity, the menu icon sends a broadcast, and
        // the loading panel retries the first load only when a connection exists.
        if (v == iv_search) {
            // 进入搜索
            Intent intent = new Intent();
            intent.setClass(mContext, SearchActivity.class);
            startActivity(intent);
        } else if (v == iv_toggleMenu) {
            // 发送广播 打开菜单
            Intent mIntent = new Intent("action.broadcast.openmenu");
            mContext.sendBroadcast(mIntent);
        }else if (v == lilyt_loading) {
            // 重新加载
            if(Tools.checkConnection(mContext))
            	isFirstLoad();
        }
    }

    /**
     * Jumps the inner list to its first position, the banner header when it is present.
     */
    public void goTotop() {
        list.getRefreshableView().setSelection(0);
    }
    
    //start
    /**
     * 第一次进入此页面 或者更换了导航后第一次进入此页面
     */
    public void isFirstLoad(){
        // 展示等待图标
        // 索取加载
        isFirst = true;
        isGetData = true;
        pageNo = 1;
        // With no rows yet the loading animation is shown and a request sent; with rows present a
        // refresh is started instead, so the refresh listener can route it to loadHeader.
        if (mRecommendList.size() == 0) {
            if (isFirst) {
                isFirst = false;
                // 请求数据并展示
                startAnima("getdata");
                load();
            }
        }
        else {
            // Existing rows stay visible while the list shows its refreshing state.
            list.setRefreshing(true);
        }
    }
    
    /**
     * 总方法
     */
    private void load() {
        //isGetData防止重复加载
	    if (isGetData) {
	    	// Without a connection the guard stays open and the no-connection animation is shown,
	    	// so a later call can try again.
	    	if (Tools.checkConnection(mContext)) {
	    		// Closing the guard before the request keeps repeated last-item callbacks from
	    		// starting parallel fetches.
	    		isGetData = false;
	    		// The loading panel ignores taps while a request is running; messages 0 and 1
	    		// re-enable it.
	    		lilyt_loading.setEnabled(false);
	    		is_InternetAvailable = true;
	    		getData();
	    	}else{
	    		is_InternetAvailable = false;
	    		// 动画
	    		startAnima("no_internet");
	    	}
	    }
	}

    /**
     * 头部
     */
    @Override
    public void loadHeader() {
        // Prepares a reload from page 1 and flags getjsonData to clear the current rows once the
        // response arrives.
        mFooterView.setState(2);
        pageNo = 1;
        isHeaderRefresh = true; 
        isGetData = true;
        // Loading animation only when there is nothing to show; old rows stay visible otherwise.
        if (mRecommendList.size() == 0) {
            // 动画
            startAnima("getdata");
        }
        // The footer is hidden while fewer than 20 rows are loaded and shown from 20 rows on.
        if (mRecommendList.size() < 20) {
        	mFooterView.hide();
        }else{
        	mFooterView.show();
        }
        //头部直接加载
        load();
    }

    /**
     * 尾部
     */
    @Override
    public void loadFooter() {
        //使用标志防止重复进入
        load();
    }

    /**
     * 更新
     */
    private void getData() {
        // Blocking web-service call on a new thread; it only checks RETURNVALUE and posts to
        // mHandler, leaving all parsing and view work to the main thread.
        new Thread(new Runnable() {// 开启子线程进行数据获取工作
            @Override
            public void run() {
                // 1.请求 获取RecommendEntity列表
                String type = "DsRaidersList";
                // 把传入的值组装成xml格式
                // 2.2 组装xml
                StringBuffer content = new StringBuffer();
                content.append("<DL0></DL0>");// 分级menu1
                content.append("<DL1></DL1>");// 分级menu2
                content.append("<DL2>" + city + "</DL2>");// 定位地点
                content.append("<DL3></DL3>");// 偏好menu1
                content.append("<DL4></DL4>");// 偏好menu2
                content.append("<ZT>1</ZT>");// 总体排序
                content.append("<LB>2</LB>");// 其他的排序0默认1人气2排序
                content.append("<UID></UID>");// 用户id
                content.append("<PID>0</PID>");// 列表父id
                content.append("<K></K>");// 关键字
                content.append("<P1>" + pageNo + "</P1>");// 请求的页码数
                content.append("<SY></SY>");// 返回列表是否带上随意排列
                content.append("<JJ></JJ>");// 未用到
                content.append("<ZD></ZD>");// 根据指定id查询 可以获取正详情
                content.append("<TYPE></TYPE>");// 是否属于强制刷新的类型
                
                // 2.3.执行访问
                result = WebServiceHelper
                        .Xml(type,content.toString());
                
                // 3.返回状态
                if (result != null && !"".equals(result)) {
                    // 解析 例子 {"RETURNVALUE":"0","RETURNTABLE":[]}
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        new Gson();
                        String RETURNVALUE = object.get("RETURNVALUE").toString();
                        // RETURNVALUE "0" posts message 1, which parses the result field; any
                        // other value, or JSON that fails to parse, is reported as message 0.
                        if ("0".equals(RETURNVALUE)) {// 返回列表
                            // 界面更新内容 数据在主线程中解析
                            mHandler.sendEmptyMessage(1);
                        }
                        else {
                            RETURNMESSAGE = "已经全部加载完毕";
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        RETURNMESSAGE = "已经全部加载完毕";
                        mHandler.sendEmptyMessage(0);
                    }
                }
                else {
                    // 提示出错
                    RETURNMESSAGE = "数据异常，请重试";
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();// 启动子线程

    }

    //广播start
    // 注册广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Handles only the recommend-refresh action and acts only when this fragment's id equals
        // RecommendFragment.preSelect.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.broadcast.recommend"))// 更新recommend
            {
                // Scrolls to the top and starts a refresh; the scroll is skipped while no adapter
                // exists, but the refresh still starts.
                if (id == RecommendFragment.preSelect) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // 切换到最上面
                        list.getRefreshableView().setSelection(0);
                    }
                    // 启动刷新
                    list.setRefreshing(true);
                }
            }
        }

    };

    /**
     * Registered through mContext in onAttach and unregistered in onDestroy, so the two calls stay
     * paired.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.broadcast.recommend");
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁 广播
        if (mBroadcastReceiver != null) {
            // The receiver field is always set, so the receiver is unregistered on every destroy.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }

    }
    //广播end

    @Override
    public void onResume() {
        super.onResume();

        // mContext is refreshed from the current activity on each resume.
        mContext = getActivity();

    }

    /**
     * The position goes into the fragment's arguments under ARG_POSITION rather than a constructor
     * parameter.
     */
    public static Fragment newInstance(int position) {
        RecommendChildFragment f = new RecommendChildFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
    
    @Override
    public void adjustScroll(int scrollHeight) {
        // A zero scroll height with position 2 or later already at the top leaves the list as it
        // is; every other case puts position 2 at scrollHeight pixels from the top.
        if (scrollHeight == 0 && list.getRefreshableView().getFirstVisiblePosition() >= 2) {
            return;
        } else{
        	list.getRefreshableView().setSelectionFromTop(2, scrollHeight);
        }
        
    }
    
    /**
     * Estimates the list's scroll offset in pixels from its first child view; with no child it
     * returns 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = 0;
        // Position 0 gives -top and position 1 gives top, both from the first child's top edge.
        if (firstVisiblePosition == 0) {
            headerHeight = -top;
        }else if (firstVisiblePosition == 1) {
            headerHeight = top;
        }else{
        	// Later rows count as equal to the first child's height: at position 3 with a 100 px
        	// child and top -20, (3 - 2) * 100 + 683 + 20 = 803.
        	headerHeight = (firstVisiblePosition - 2) * c.getHeight() + 683 - top;
        }
        return headerHeight;
    }

    /**
     * Fetches the same request as getData, but on an AsyncTask, so the result check and the cache
     * message run on the main thread in onPostExecute.
     */
    public class GetDataAsyncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            // 2.1.type
            // 清单解析
            String type = "DsRaidersList";
            // 把传入的值组装成xml格式
            // 2.2 组装xml
            StringBuffer content = new StringBuffer();
            content.append("<DL0></DL0>");// 分级menu1
            content.append("<DL1></DL1>");// 分级menu2
            content.append("<DL2>" + city + "</DL2>");// 定位地点
            content.append("<DL3></DL3>");// 偏好menu1
            content.append("<DL4></DL4>");// 偏好menu2
            content.append("<ZT>1</ZT>");// 总体排序
            content.append("<LB>2</LB>");// 其他的排序0默认1人气2排序
            content.append("<UID></UID>");// 用户id
            content.append("<PID>0</PID>");// 列表父id
            content.append("<K></K>");// 关键字
            content.append("<P1>" + pageNo + "</P1>");// 请求的页码数
            content.append("<SY></SY>");// 返回列表是否带上随意排列
            content.append("<JJ></JJ>");// 未用到
            content.append("<ZD></ZD>");// 根据指定id查询 可以获取正详情
            content.append("<TYPE></TYPE>");// 是否属于强制刷新的类型

            // 2.3.执行访问
            return WebServiceHelper
                    .Xml(type,content.toString());
        }

        /**
         * A non-empty response for the first page of tab 0 is queued for caching before its
         * RETURNVALUE is checked.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // 3.返回状态
            if (result != null && !"".equals(result)) {
                // 首次加载将数据存入本地
                if (id == 0 && pageNo == 1) {
                    // Caches the raw text through message 2 before it is known whether RETURNVALUE
                    // is "0".
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("recommendlist", result);
                    msg.setData(bundle);
                    msg.sendToTarget();
                }
                // 解析 例子 {"RETURNVALUE":"0","RETURNTABLE":[]}
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    new Gson();

                    String RETURNVALUE = object.get("RETURNVALUE").toString();
                    if ("0".equals(RETURNVALUE)) {// 返回列表
                        // Message 1 parses the fragment's result field, which this task does not
                        // assign; its own result is only used for caching and the status check.
                        mHandler.sendEmptyMessage(1);
                    }
                    else {
                        RETURNMESSAGE = "已经全部加载完毕";
                        mHandler.sendEmptyMessage(0);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    RETURNMESSAGE = "已经全部加载完毕";
                    mHandler.sendEmptyMessage(0);
                }
            }
            else {
                // 提示出错
                RETURNMESSAGE = "数据异常，请重试";
                mHandler.sendEmptyMessage(0);
            }
        }

    }

}
