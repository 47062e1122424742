/*
 * Shows the signed-in user's level page: level name and number, a progress bar toward the next
 * level and today's growth entries, with a second tab for growth history and level rules.
 * initWidget binds the views and calls load, which starts getData on a worker thread when a
 * connection exists. getData sends a GetDayGrow request, fills the level strings and three entity
 * lists from the JSON reply, then posts what 1. mHandler answers by hiding the loading panel and
 * calling setData on the main thread; any failure posts 0 and shows the no-content state. Message
 * 2 scrolls the page to the top and follows setData and each tab switch.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.GrowAdapter;
import com.lemon.sz.adapter.RuleGrowAdapter;
import com.lemon.sz.adapter.TodayGrowAdapter;
import com.lemon.sz.entity.GrowEntity;
import com.lemon.sz.entity.RuleGrowEntity;
import com.lemon.sz.entity.TodayGrowEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelActivity extends BaseActivity{
	
	ImageView iv_back,iv_level;
	TextView tv_title,tv_level_name,tv_level,tv_current_grow,tv_total_grow,tv_today_score,tv_grow_detail,tv_rule;
	ListView mListView,mListView2,mListView3;
	LinearLayout lilyt_loading,lilyt_today,lilyt_rule;//加载动画
	private AnimationDrawable animationDrawable;
	ImageView iv_loading;
	TextView tv_loadingtips;
	ProgressBar pb;
	ScrollView scroll;
	
	//异步加载用
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * These strings are written by getData's worker thread before it posts message 1, and setData
	 * reads them only when handling that message.
	 */
	String LEVELNAME = ""; //等级名
	String LV = ""; //当前等级
	String GROW = ""; //已获得成长值
	String TOTALGROW = "" ;//升级需要成长值
	String PICPATH = "";//图片地址
	
	List<TodayGrowEntity> mTodayGrowList;
	List<GrowEntity> mGrowList; //成长详情
	List<RuleGrowEntity> mRuleGrowList;//升级规则
	
	TodayGrowAdapter adapter;
	GrowAdapter adapter2;
	RuleGrowAdapter adapter3;
	
	

	@Override
	public void initData() {
		mTodayGrowList = new ArrayList<TodayGrowEntity>();
		mGrowList = new ArrayList<GrowEntity>();
		mRuleGrowList = new ArrayList<RuleGrowEntity>();
		
		 imageLoader = ImageLoader.getInstance();
		 // Shows default_medal while loading, for an empty URI and on failure, and caches images
		 // in memory and on disk.
		 options = new DisplayImageOptions.Builder()
	    		.showImageOnLoading(R.drawable.default_medal)
	    		.showImageForEmptyUri(R.drawable.default_medal)
	    		.showImageOnFail(R.drawable.default_medal).cacheInMemory(true)
	    		.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.level);
		
		lilyt_loading = (LinearLayout) this.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		
		iv_back = (ImageView)findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的等级");
		
		iv_level = (ImageView)findViewById(R.id.level_img);
		tv_level_name = (TextView)findViewById(R.id.level_name);
		tv_level = (TextView)findViewById(R.id.level_level);
		tv_current_grow = (TextView)findViewById(R.id.level_grow_current);
		tv_total_grow = (TextView)findViewById(R.id.level_grow_total);
		tv_today_score = (TextView)findViewById(R.id.level_today_score);
		tv_grow_detail = (TextView)findViewById(R.id.level_grow_detail);
		tv_grow_detail.setOnClickListener(this);
		tv_rule = (TextView)findViewById(R.id.level_rule);
		tv_rule.setOnClickListener(this);
		
		lilyt_today = (LinearLayout)findViewById(R.id.level_today_lilyt);
		lilyt_rule = (LinearLayout)findViewById(R.id.level_rule_lilyt);
		pb = (ProgressBar)findViewById(R.id.level_progressBar);
		scroll = (ScrollView)findViewById(R.id.level_scroll);
		mListView = (ListView)findViewById(R.id.level_today_list);
		mListView2 = (ListView)findViewById(R.id.level_grow_list);
		mListView3 = (ListView)findViewById(R.id.level_rule_list);
		
		// There is no first-load flag here, so every call to load sends a new request, including a
		// retry from a tap on the loading panel.
		load();
	}

	
	 /**
	  * Must run on the main thread; it is only called from mHandler after message 1.
	  */
	 protected void setData() {
		 tv_level_name.setText(LEVELNAME); //等级名
		 tv_level.setText(LV);//当前等级
		 int totalGrow = 0;
		 int i = 0;
		 // Sums GROW over today's entries and skips empty strings; for example, "5", "" and "3"
		 // show "+8". Each non-empty GROW must be a plain integer string, since parseInt throws
		 // NumberFormatException otherwise.
		 for(i=0;i<mTodayGrowList.size();i++){
			 if(!"".equals(mTodayGrowList.get(i).GROW)){
				 int j = Integer.parseInt(mTodayGrowList.get(i).GROW);
				 totalGrow = totalGrow + j;
			 }
		 }
		 
		 tv_today_score.setText("+"+totalGrow);//今日所得成长值合计
		 
		 
		 // i is reused to hold the growth already earned, and it stays 0 when GROW is empty.
		 i = 0;
		 if(!"".equals(GROW)){
			 tv_current_grow.setText(GROW+"成长");
			 i = Integer.parseInt(GROW); //已获得成长值
		 }else{
			 tv_current_grow.setText("");
		 }
		 
		 if(!"".equals(TOTALGROW)){
			 int j = Integer.parseInt(TOTALGROW);//升级需要成长值
			 // The remaining growth is the target minus what was earned. With GROW "30" and
			 // TOTALGROW "100", the label reads 升级还需70成长 and the bar shows 30 of a maximum of 100.
			 // An empty GROW leaves i at 0, so the remaining growth equals the whole target.
			 int k = j - i;//还需成长值
			 tv_total_grow.setText("升级还需"+k+"成长");
			 
			 pb.setMax(j);
			 pb.setProgress(i);
		 }else{
			 tv_total_grow.setText("");
		 }
		 
		 if(!"".equals(PICPATH)){
			 // Loads the level picture asynchronously, and options supply the default medal while
			 // loading or on failure.
			 imageLoader.displayImage(PICPATH,iv_level,options);//勋章图
		 }else{
			 iv_level.setImageResource(R.drawable.default_medal);
		 }
		 
		 
		 //今日成长
		 if(adapter == null){
			 adapter = new TodayGrowAdapter(mContext, mTodayGrowList);
			 mListView.setAdapter(adapter);
		 }else{
			 adapter.notifyDataSetChanged();
		 }
		 
		
		 // Queued instead of scrolling directly, so the scroll to the top runs as its own message
		 // after the current one finishes.
		 mHandler.sendEmptyMessage(2);
	}


	@Override
     public void widgetOnClick(View v) {
          Intent intent = new Intent();
          if(v == iv_back){  
             //结束当前activity  
        	 finish();
         }else if(v == tv_grow_detail){
        	 //成长详情
        	 tv_grow_detail.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.tag_bg));
        	 tv_rule.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.white));
        	 lilyt_today.setVisibility(View.VISIBLE);
        	 lilyt_rule.setVisibility(View.GONE);
        	 mHandler.sendEmptyMessage(2);
         }else if(v == tv_rule){
        	 //升级规则
        	 tv_grow_detail.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.white));
        	 tv_rule.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.tag_bg));
        	 lilyt_today.setVisibility(View.GONE);
        	 lilyt_rule.setVisibility(View.VISIBLE);
        	 
        	//成长详情
			 if(adapter2 == null){
				 adapter2 = new GrowAdapter(mContext, mGrowList);
				 mListView2.setAdapter(adapter2);
			 }else{
				 adapter2.notifyDataSetChanged();
			 }
			 
			 //升级规则
			 if(adapter3 == null){
				 adapter3 = new RuleGrowAdapter(mContext, mRuleGrowList);
				 mListView3.setAdapter(adapter3);
			 }else{
				 adapter3.notifyDataSetChanged();
			 }
			 
			 mHandler.sendEmptyMessage(2);
         }else if(v == lilyt_loading){
        	 // Retries only when a connection exists; load then disables the panel again while the
        	 // request runs.
        	 if(Tools.checkConnection(mContext)){
        		 load();
        	 }
         }
      }
	 
	 /**
	  * "getdata" and "no_internet" each load an animation background, re-read it as
	  * animationDrawable and start it. "no_content" sets a static image instead.
	  */
	 private void startAnima(String type) {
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
				// 无网络时首次加载尚未启动过动画
				if (animationDrawable != null) {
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
	 
	 /*
		 * 全量加载
		 */
		private void load(){
			// The panel is disabled to block repeat taps until mHandler re-enables it, and the
			// loading animation shows before the worker starts.
			if(Tools.checkConnection(mContext)){
				lilyt_loading.setEnabled(false);
				 startAnima("getdata");
				getData();
			}else{
				startAnima("no_internet");
			}
		}
		 
		
		 /**
		 * 获取信息
		 */
		private void getData() {
			// The request and parsing run on a worker thread; the UI is updated only from
			// mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String type = "GetDayGrow";
					String uid = "0";

					// Prefers the in-memory account's USERID and otherwise falls back to the
					// stored "uid" preference, with "" passed as the default.
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					} else {
						uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
					}

					StringBuffer content = new StringBuffer();
					content.append("<USERID>" + uid + "</USERID>");	
					final String result = WebServiceHelper.Xml(type, content.toString());
					
					if (result != null && !"".equals(result)) {
						JSONObject object = null;
						try {
							object = new JSONObject(result);
							
							// Only RETURNVALUE "0" counts as success. Any other value, or a
							// missing key (a JSONException from get), posts message 0.
							String RETURNVALUE = object.get("RETURNVALUE").toString();
							if("0".equals(RETURNVALUE)){
								Gson gson = new Gson();
								LEVELNAME = object.get("LEVELNAME").toString();//等级名
								LV = object.get("LV").toString(); //等级
								GROW = object.get("GROW").toString(); //成长值
								TOTALGROW =  object.get("TOTALGROW").toString(); //升级需要经验
								PICPATH = object.get("PICPATH").toString();//图片地址
								
								String list = object.get("GROWLIST").toString();
								// GETGROW and LEVELLIST are read only when GROWLIST's text is
								// non-empty. An empty array still passes, since its text is "[]".
								// If GETGROW or LEVELLIST is missing, the JSONException comes
								// after earlier lists were partly filled, and message 0 is posted.
								if(list != null && !"".equals(list)){
									//今日成长
									JSONArray jsonArray = object.getJSONArray("GROWLIST");
									TodayGrowEntity mTodayGrowEntity = new TodayGrowEntity();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Gson fills each TodayGrowEntity by matching JSON key
										// names; the same approach builds the other two lists
										// below.
										mTodayGrowEntity = gson.fromJson(jsonArray.get(i).toString(), TodayGrowEntity.class);
										mTodayGrowList.add(mTodayGrowEntity);
									}
									
									//成长详情
									JSONArray jsonArray2 = object.getJSONArray("GETGROW");
									GrowEntity mGrowEntity  = new GrowEntity();
									for (int i = 0; i < jsonArray2.length(); i++) {
										mGrowEntity = gson.fromJson(jsonArray2.get(i).toString(), GrowEntity.class);
										mGrowList.add(mGrowEntity);
									}
									
									//升级规则
									JSONArray jsonArray3 = object.getJSONArray("LEVELLIST");
									RuleGrowEntity mRuleGrowEntity  = new RuleGrowEntity();
									for (int i = 0; i < jsonArray3.length(); i++) {
										mRuleGrowEntity = gson.fromJson(jsonArray3.get(i).toString(), RuleGrowEntity.class);
										mRuleGrowList.add(mRuleGrowEntity);
									}
									
									
									mHandler.sendEmptyMessage(1);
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
					}else{
						mHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
		
		/**
		 * Created during activity construction on the main thread, so its messages run there: 0
		 * means failure, 1 means data ready, 2 means scroll to top.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
		    		 lilyt_loading.setEnabled(true);
		    		 startAnima("no_content");
					break;
				case 1:
					lilyt_loading.setEnabled(true);
					lilyt_loading.setVisibility(View.GONE); 
					
					setData();
					
					break;
					
				case 2:
					// fullScroll with FOCUS_UP moves the ScrollView to its top edge.
					scroll.fullScroll(ScrollView.FOCUS_UP);
					break;
				}
			}

		};

}
