/*
 * Shows a grid of medals for another user, or for the signed-in user when comefrom is "0".
 * initWidget binds the views and calls isFirstLoad, which shows the loading animation and calls
 * load. If a connection exists, load starts getData on a worker thread. That thread sends a
 * GetMedalInfo request with CATEGORY 2, parses the JSON reply into mMedalList and signals mHandler
 * with what 1 on success or 0 on any failure. mHandler then either hides the loading panel and
 * attaches a HisMedalAdapter, or shows the no-content state.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.HisMedalAdapter;
import com.lemon.sz.entity.MedalEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Tools;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisMedalActivity extends BaseActivity {
	
	GridView gv;
	ImageView iv_back;//返回键
	TextView tv_namme;
	TextView tv_title ;
	TextView tv_count; //总数
	 
	
	/**
	 * Only "0" makes getData use the signed-in user's id; any other value makes it use USERID from
	 * the intent.
	 */
	String comefrom = "";//0 代表 自己
	String name = "";
	String MEDALCOUNT = ""; //总共获得的勋章数
	String USERID = "";   // 对方的userid
	
	private List<MedalEntity> mMedalList;
	HisMedalAdapter adapter;
	
	LinearLayout lilyt_loading;//加载动画
	private AnimationDrawable animationDrawable;
	ImageView iv_loading;
	TextView tv_loadingtips;
	/**
	 * isFirstLoad proceeds only while this is true and clears it at once, so a retry must first
	 * set it back to true, as the loading-panel click does.
	 */
	private boolean isFirst = true;
	private boolean isGetData = true;
	private boolean isHeaderRefresh;
	
	@Override
	public void initData() {
		// Null when the launching intent has no "USERID" extra; string concatenation in getData
		// would then send the text "null" as the id.
		USERID=getIntent().getStringExtra("USERID");
		
		mMedalList = new ArrayList<MedalEntity>();
		
		isFirst = true;
		
		isHeaderRefresh = false;
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.hismedal);
		lilyt_loading = (LinearLayout) this.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView)findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("Ta的勋章");
		gv = (GridView)findViewById(R.id.hismedal_gv);
		isFirstLoad();
	}
	
	 @Override
     public void widgetOnClick(View v) {
          Intent intent = new Intent();
          if(v == iv_back){  
             //结束当前activity  
        	  Bundle b=new Bundle();  
             b.putString("tag", "fresh");  
             intent.putExtras(b);  
			// Hands result code 1 with the extra tag=fresh back to whichever activity started this
			// one for a result.
			setResult(1,intent);  
        	 finish();
         }else if(v == lilyt_loading){
        	 // Without a connection the tap is ignored and the panel keeps its current state.
        	 if(Tools.checkConnection(mContext)){
        		 isFirst = true;
        		 isFirstLoad();
        	 }
         }
      }
	 
	 /**
	  * Switches the shared loading panel between three states. Each animated state replaces
	  * iv_loading's background and re-reads it as the AnimationDrawable to start. "no_content"
	  * sets a static drawable instead.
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
				// Stops the animation left by the "getdata" state. isFirstLoad always shows
				// "getdata" before load can reach this branch, so animationDrawable is already
				// set.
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
		 *	 首次进入时开始load data
		 */
		public void isFirstLoad(){
			if(isFirst){
				isFirst = false;
				startAnima("getdata");
				load();
			}
		}
		
		/*
		 * 全量加载
		 */
		private void load(){
			// Disabling the panel blocks taps on it until mHandler re-enables it, so a retry can't
			// start while a request is in flight.
			if(Tools.checkConnection(mContext)){
				lilyt_loading.setEnabled(false);
				getData();
			}else{
				startAnima("no_internet");
			}
		}
	    
	    /**
		 * 获取列表信息
		 */
		private void getData() {
			// The network call runs off the main thread, and results reach the UI only through
			// mHandler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String type = "GetMedalInfo";
					String uid = "0";

					if ("0".equals(comefrom)) {
						if (GlobalInfo.getInstance().mAccountInfo != null) {
							uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
						} else {
							uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
						}
					} else {
						uid = USERID;
					}

					StringBuffer content = new StringBuffer();
					// The request body is an XML fragment; with uid 42 it reads
					// <USERID>42</USERID><CATEGORY>2</CATEGORY>.
					content.append("<USERID>" + uid + "</USERID>");	
					content.append("<CATEGORY>2</CATEGORY>");
					final String result = WebServiceHelper.Xml(type, content.toString());
					if (result != null && !"".equals(result)) {

						JSONObject object = null;
						try {
							object = new JSONObject(result);
							Gson gson = new Gson();
							
							// A missing MEDALCOUNT or MEDALLIST key makes get throw JSONException,
							// which falls into the catch and posts message 0.
							MEDALCOUNT = object.get("MEDALCOUNT").toString(); //总共获得的勋章数
							String list = object.get("MEDALLIST").toString();
							
							// An empty JSON array still passes this check because its text is
							// "[]", so it posts message 1 and shows an empty grid. Only an
							// empty-string MEDALLIST takes the else branch.
							if(list != null && !"".equals(list)){
								JSONArray jsonArray = object.getJSONArray("MEDALLIST");
								if (isHeaderRefresh) {
									isHeaderRefresh = false;
									mMedalList.clear();
								}

								MedalEntity mMedalEntity = new MedalEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each element is turned back into text and handed to Gson,
									// which fills MedalEntity fields by matching JSON key names.
									mMedalEntity = gson.fromJson(jsonArray.get(i).toString(), MedalEntity.class);
									mMedalList.add(mMedalEntity);
								}
								mHandler.sendEmptyMessage(1);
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
		 * The Handler is created during activity construction on the main thread, so handleMessage
		 * runs there and can touch views that the worker thread must not.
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
					//给GridView 设置adapter
					adapter = new HisMedalAdapter(mContext, mMedalList);
					gv.setAdapter(adapter);
					break;

				}
			}

		};
}
