/*
 * Shows shops on a Baidu map as clustered markers and opens a detail dialog for a tapped shop.
 * onCreate reads the launch extras through intData and sets up the map. When the source is "main"
 * and no position is known yet, it waits for one location fix; otherwise it calls getData at once.
 * getData and getShopdData run the web-service call on a worker thread, fill shared fields (mList,
 * mEntity, mRecommendList, mPicList) and report through mHandler: 0 for failure, 1 for a loaded
 * list, 2 for loaded details. The main thread then draws markers with addMarkers2 or shows the
 * dialog. A tapped marker is enlarged in addInfosOverlay, and the previous one is shrunk back when
 * another marker or the map is tapped.
 */
package com.lemon.sz.baidumap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.ShopInfo;
import com.lemon.sz.entity.ShopList;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.panicbuying.BrandDetailsActivity2;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.MerchantInformationDialog;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMapActivity extends Activity implements BaiduMap.OnMapLoadedCallback, View.OnClickListener{
	MapView mMapView;
	ImageView iv_back,iv_mylocation;
	TextView tv_title;
	LoadingDialog loadingDialog;
	BaiduMap mBaiduMap;
	List<ShopList> mList;
	ShopInfo mEntity;
	/**
	 * The enlarged marker of the selected shop, or null before the first tap; isRemove is true
	 * once it has been removed, so it is never removed twice.
	 */
	Marker marker = null;
	/**
	 * Read by the broadcast receiver to choose the marker style. addMarkers2 uses it as the zoom
	 * target. intData sets it equal to LEVEL.
	 */
	public static float Zoom = 15;
	/**
	 * Snapshot of Constant's position taken in intData; addMarkers2 re-centres on this pair, not
	 * on a later fix.
	 */
	public static double Latitude = 0; //初始化纬度
	public static double Longitude = 0;//初始化经度
	private ClusterManager<MyItem> mClusterManager;
	private String comefrom = "";
	private String title = "";
	private String shopname = "";
	private String SHOPID = "";
	private String SHOPNAME = "";
	private String KEY = "";
	private String CHAINED = "";//品牌id
	/**
	 * "normal" draws the shop name under the icon and "img" draws the icon alone; makeMark turns
	 * this into the "_big" variants for the selected marker.
	 */
	private String marktype = "normal";//标注类型
	Boolean isRemove = false;
	/**
	 * isReset and isEnlarge make the receiver rebuild markers only when Zoom crosses 17, not on
	 * every broadcast.
	 */
	Boolean isReset = false;
	Boolean isEnlarge = false;
	Boolean isFirst = true;
	/**
	 * Sent to the server as LEVEL and used as the map zoom: 15 for "main", 12 for every other
	 * source.
	 */
	public float LEVEL = 15;
	/**
	 * Position of the last selected marker, later put into the navigation intents.
	 */
	double latitude = 0;
	double longitude = 0;
	private List<String> mPicList;
	private List<RecommendEntity> mRecommendList;
	private LocationClient mLocationClient;
	MapStatus ms;
	public MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	/**
	 * Set only after registerReceiver succeeds, so onDestroy never unregisters a receiver that was
	 * not registered.
	 */
	private boolean isReceiverRegistered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the views are filled, because title and comefrom come from it.
		intData();
		// 获取地图控件引用  
		setContentView(R.layout.activity_marker_cluster_demo);
		iv_back = (ImageView)findViewById(R.id.foodmap_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.foodmap_title);
		tv_title.setText(title);
		iv_mylocation = (ImageView)findViewById(R.id.foodmap_mylocation);
		iv_mylocation.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Removes the MapView's child at index 1, relying on the SDK's own child order.
		mMapView.removeViewAt(1);
		ms = new MapStatus.Builder().target(new LatLng(Constant.Latitude, Constant.Longitude)).zoom(LEVEL).build();
	    // 获取BaiduMap实例  
		mBaiduMap = mMapView.getMap();  
	    mBaiduMap.setMyLocationEnabled(true); //打开位置图层 
		mBaiduMap.setOnMapLoadedCallback(this);
		//定位初始化
		MyLocationData locData = new MyLocationData.Builder()  
				.latitude(Constant.Latitude).longitude(Constant.Longitude).build();
		// If Constant has no fix yet (0,0), the location dot sits at 0,0 until MyLocationListener
		// replaces it.
		mBaiduMap.setMyLocationData(locData);
	    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
	    mClusterManager = new ClusterManager<FoodMapActivity.MyItem>(this, mBaiduMap);
	    // Map status changes, such as zoom and pan, are passed straight to the cluster manager.
	    mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
	    
	    mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// A tap on empty map shrinks the selected marker back to the list style. The
				// marker field keeps the removed marker, so isRemove blocks a second removal.
				if (marker != null && !isRemove) {
					isRemove=true;
					marker.remove();
					View view = makeMark(marktype,SHOPNAME);
					Bitmap bitmap = getViewBitmap(view);
					LatLng ll2 = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
					OverlayOptions o2 = new MarkerOptions().position(ll2)
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
							mBaiduMap.addOverlay(o2);
				}
				
			}
		});
	    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
	    	 @Override
	         public boolean onMarkerClick(Marker marker) {
	    		 // Uses the items list that addMarkers2 built. Returning true tells the map that
	    		 // the click was handled.
	    		 addInfosOverlay(items, marker);
				 return true;
			}
	    	});
	    // For "main", the list is fetched only once a position exists; a zero coordinate means no
	    // fix, so a fix is requested first. An unknown comefrom fetches nothing.
	    if ("main".equals(comefrom)) {
	    	if (Constant.Latitude != 0 && Constant.Longitude != 0) {
	    		getData();
			}else {
				MyToast.makeText(getApplicationContext(), "定位中...", 3500L).show();
				// 初始化
				SDKInitializer.initialize(getApplicationContext());
				mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
				mMyLocationListener = new MyLocationListener();
				mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
				initLocation();
				mLocationClient.start();
			}
		}else if ("banner".equals(comefrom)) {
			getData();
		}else if ("push".equals(comefrom)) {
			getData();
		}else if ("brand".equals(comefrom)) {
			getData();
		}
	}
	

	private void intData() {
		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line would throw.
		Bundle b = getIntent().getExtras();
		comefrom = b.getString("comefrom");
		if ("main".equals(comefrom)) {
			title = b.getString("title");
		}else if ("banner".equals(comefrom)) {
			title = b.getString("title");
			// For a banner the title doubles as the server search KEY; for a brand, CHAINED takes
			// the brand id.
			KEY = title;
		}else if ("push".equals(comefrom)) {
			title = b.getString("title");
		}else if ("brand".equals(comefrom)) {
			title = b.getString("title");
			CHAINED = b.getString("id");
		}
		Latitude = Constant.Latitude;
		Longitude = Constant.Longitude;
		if ("main".equals(comefrom)) {
			LEVEL = 15;
			Zoom = LEVEL;
		}else {
			LEVEL = 12;
			Zoom = LEVEL;
		}
		// Starts empty, so addMarkers2 and the click handlers have a list to read before the first
		// fetch finishes.
		mList = new ArrayList<ShopList>();
	}
	
	/**
	 * 初始化定位参数配置
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		option.setLocationMode(tempMode);//设置定位模式：高精度
		option.setCoorType(tempcoor);//设置返回的定位结果坐标系
		int span=1000;
		// Asks for a fix every 1000 ms, but MyLocationListener stops the client after the first
		// result.
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);//gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);//stop时不杀死定位进程
		
		mLocationClient.setLocOption(option);
	}
	/**
	 * 单个聚合点的展示逻辑(点击聚合Mark)
	 * @param items  可以通过getPosition()获取经纬度，通过getBitmapDescriptor()获取bitmap
	 * @param clickMarker
	 */
	public void addInfosOverlay(List<MyItem> items, Marker clickMarker ){
		
		// The click position is copied before clickMarker is removed below.
		LatLng llClick = new LatLng(clickMarker.getPosition().latitude, clickMarker.getPosition().longitude);
		if (marker != null && !isRemove) {
			isRemove=true;
			marker.remove();
			// The previous selection is redrawn small only if it is not the marker just clicked;
			// the clicked marker gets its big version further down.
			if (clickMarker!=marker) {
				View view = makeMark(marktype,SHOPNAME);
				Bitmap bitmap = getViewBitmap(view);
				LatLng ll2 = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
				OverlayOptions o2 = new MarkerOptions().position(ll2)
						.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
						mBaiduMap.addOverlay(o2);
			}
		}
		if (clickMarker != null) {
			clickMarker.remove();
		}
		//将覆盖物显示在中间
		MapStatusUpdate status2 = MapStatusUpdateFactory.newLatLng(llClick);
		mBaiduMap.setMapStatus(status2);
		// Finds the shop by exact coordinate equality. Index i is also used in mList, which works
		// because addMarkers2 builds items in mList order. If several items share the coordinates,
		// each match runs this body, and the last one wins for SHOPID and marker.
		for (int i = 0; i < items.size(); i++) {
			if (clickMarker.getPosition().latitude == items.get(i).getPosition().latitude
					&& clickMarker.getPosition().longitude == items.get(i).getPosition().longitude) {
				//保存被点击的商店ID
				SHOPID = items.get(i).getShopId();
				String shopname = mList.get(i).SHOPNAME;
				this.SHOPNAME = shopname;
				this.shopname = shopname;
				latitude = llClick.latitude;
				longitude = llClick.longitude;
				// Maps the list style to its enlarged style: "normal" gives "normal_big" and "img"
				// gives "img_big"; any other value falls back to "normal_big".
				String mtype = "normal_big";
				if (("normal").equals(marktype)) {
					mtype = "normal_big";
				}else if (("img").equals(marktype)) {
					mtype = "img_big";
				}
				View view = makeMark(mtype,shopname);
				Bitmap bitmap = getViewBitmap(view);
				OverlayOptions ooView = new MarkerOptions()
									.position(llClick)
									.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
									.zIndex((int)LEVEL);
				marker = (Marker) mBaiduMap.addOverlay(ooView);
				// Clearing isRemove lets the next map or marker tap shrink this marker again.
				isRemove = false;
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
					loadingDialog.setMsg("加载数据中...");
				}
				loadingDialog.show();
				// The details request starts 500 ms later, from the main thread; getShopdData
				// itself moves the network call to a worker thread.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getShopdData();
					}
				}, 500);
			}
		}
	}
	
	/**
	 * 跳转到品牌详情
	 */
	private void intent() {
		Intent intent = new Intent();
		// mEntity must already be filled by getShopdData, which happens before the dialog that
		// calls this is shown.
		intent.putExtra("ID", mEntity.CHAINED);
		intent.putExtra("SERVICENAME", mEntity.SHOPNAME);
		intent.setClass(this, BrandDetailsActivity2.class);
		startActivityForResult(intent, 1);
	}
	/**
	 * 判断app是否安装
	 */
	private boolean isInstallByread(String packageName) {
		// Treats an app as installed when its data directory exists on the device.
		return new File("/data/data/" + packageName).exists();
	}
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.map");
		// 注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		isReceiverRegistered = true;
	}

	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finish();
		}else if (v == iv_mylocation) {
			// Re-centres on the latest known position at LEVEL, not at the current zoom.
			LatLng ll = new LatLng(Constant.Latitude,Constant.Longitude);
			ms = new MapStatus.Builder().target(ll).zoom(LEVEL).build();
		    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		}
	}
	@Override
	protected void onPause() {
		// MapView is tied to the activity lifecycle, so pause and resume are forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mLocationClient exists only when the "main" path had to wait for a fix.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
		if ("main".equals(comefrom)) {
			if (mBroadcastReceiver!=null && isReceiverRegistered) {

				// 注销广播        
				unregisterReceiver(mBroadcastReceiver);
			}
		}
		
	}
	
	// 定位监听函数
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The fix is written to Constant's static fields, so getData and later screens see it.
			Constant.Latitude = location.getLatitude();
			Constant.Longitude = location.getLongitude();
			// Stops after the first fix, so each wait for a location yields one getData call.
			mLocationClient.stop();
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			ms = new MapStatus.Builder().target(new LatLng(Constant.Latitude, Constant.Longitude)).zoom(LEVEL).build();
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
			getData();
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "main" maps react to the broadcast; other sources keep the style they were
			// first drawn with.
			if ("main".equals(comefrom)) {
			
				// clear() below removes every overlay, including the selected marker, so it is
				// marked as already removed.
				isRemove = true;
				
				String action = intent.getAction();
				System.out.println("Zoom="+Zoom);
				if (action.equals("action.broadcast.map")) {
					// Below zoom 17 shops show the icon alone; from 17 up they show names. For
					// example, a broadcast at 16 rebuilds once, another at 16.5 does nothing, and
					// one at 17 switches to names.
					if (Zoom < 17) {
						if (!isReset) {
							isReset = true;
							isEnlarge = false;
							// 清除所有Marker  
							mBaiduMap.clear(); 
							marktype = "img";
							addMarkers2();
						}
					}else {
						if (!isEnlarge) {
							isEnlarge = true;
							isReset = false;

							mBaiduMap.clear(); 
							marktype = "normal";
							addMarkers2();
						}
					}
				}
			}
		}
	};
	
	/** 
	 * 利用cluster manager添加商店标注，标注视图转化成bitmap作标识
	 */
	public void addMarkers2() {

		// 添加到地图中  
		mClusterManager.clearItems();
		// A new list replaces the one the marker-click listener reads.
		items = new ArrayList<MyItem>();
		items.clear();
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				double LATITUDE = 0;
				double LONGITUDE = 0;
				// An empty coordinate string becomes 0; any other text goes through
				// Double.parseDouble, which throws on non-numeric input.
				if (!"".equals(mList.get(i).LATITUDE)) {
					LATITUDE = Double.parseDouble(mList.get(i).LATITUDE);
				}
				if (!"".equals(mList.get(i).LONGITUDE)) {
					LONGITUDE = Double.parseDouble(mList.get(i).LONGITUDE);
				}
				LatLng llana = new LatLng(LATITUDE,LONGITUDE);
				
				View view = makeMark(marktype,mList.get(i).SHOPNAME);
				Bitmap bitmap = getViewBitmap(view);
				// The shop id is turned into a string by concatenating it with "".
				items.add(new MyItem(llana,""+mList.get(i).SHOPID,mList.get(i).SHOPNAME,bitmap));
			}
			mClusterManager.addItems(items);
			// After 10 ms the map is animated to Zoom+0.01, for example 15.01. That status change
			// is forwarded to the cluster manager. When mList is empty the items are cleared and
			// nothing is re-animated.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ms = new MapStatus.Builder().target(new LatLng(Latitude,
							Longitude)).zoom(Zoom+0.01f).build();
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
					mMapView.invalidate();
				}
			}, 10);
		}
	}
	
	/**
	 * One cluster entry per shop, holding its pre-rendered marker bitmap; getBitmapDescriptor
	 * builds a new descriptor on every call.
	 */
	public class MyItem implements ClusterItem {
	 
	    private final LatLng mPosition;
	    Bitmap bitmap;
	    String shopId,shopName;
	    
	    public MyItem(LatLng latLng,String shopId,String shopName,Bitmap bitmap) {
	    	mPosition = latLng;
	    	this.shopId=shopId;
	    	this.shopName=shopName;
	    	this.bitmap = bitmap;
	    }
	 
	    @Override
	    public LatLng getPosition() {
	        return mPosition;
	    }
	 
	    @Override
	    public BitmapDescriptor getBitmapDescriptor() {
	        return BitmapDescriptorFactory.fromBitmap(bitmap);
	    }


		@Override
		public String getShopId() {
			return shopId;
		}
		@Override
		public String getShopName() {
			return shopName;
		}  
	}
	/**
	 * Null until the first addMarkers2 call; the marker-click listener reads it.
	 */
	List<MyItem> items;
	
	/**
	 * Created as a field of the activity, so its messages and posted Runnables run on the main
	 * thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 1:
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A freshly loaded list is always drawn in the icon-only style. The receiver is
				// registered one second later and then restyles for the current Zoom.
				marktype = "img";
				addMarkers2();
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						registerBoradcastReceiver();
						
					}
				}, 1000);
				break;
			case 2:
				try {
					if (loadingDialog!=null&&loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Uses the detail fields that getShopdData set on its worker thread before
					// sending message 2.
					MerchantInformationDialog merchantInformationDialog = new MerchantInformationDialog(FoodMapActivity.this,mDialogOnClickInterface, mEntity, mRecommendList,mPicList);
					merchantInformationDialog.show();
				} catch (Exception e) {
				}
				
				break;
				

			default:
				break;
			}
		};
	};
	private DialogOnClickInterface mDialogOnClickInterface = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// "brand" opens the brand page. "address" tries Baidu Map first, then Amap. If neither
			// is installed, nothing happens.
			if ("brand".equals(result)) {
				intent();
			}else if ("address".equals(result)) {
				if (isInstallByread("com.baidu.BaiduMap")) {//百度地图
					try {
						// Intent.getIntent parses the URI string; a malformed string raises
						// URISyntaxException, which is printed and otherwise ignored.
						Intent intent = Intent.getIntent("intent://map/marker?location="+latitude+","+longitude+"&title="+shopname+"&content=&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else  if (isInstallByread("com.autonavi.minimap")) {//高德地图
					try {
						Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication="+"柠檬美食"+"&poiname="+shopname+"&lat="+latitude+"&lon="+longitude+"&dev=0");
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Inflates a fresh marker view for each call. The four types combine big or normal icon with
	 * name shown or hidden; any other type keeps the layout's defaults.
	 */
	private View makeMark(String type,String shopname) {    
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mark, null, false);    
		TextView name = (TextView)view.findViewById(R.id.mark_name); 
		name.setText(shopname);
		ImageView img = (ImageView)view.findViewById(R.id.mark_img);  
		if (("normal_big").equals(type)) {
			img.setImageResource(R.drawable.icon_gcoding_big);
			name.setVisibility(View.VISIBLE);
		}else if (("normal").equals(type)) {
			img.setImageResource(R.drawable.icon_gcoding);
			name.setVisibility(View.VISIBLE);
		}else if (("img").equals(type)) {
			img.setImageResource(R.drawable.icon_gcoding);
			name.setVisibility(View.GONE);
		}else if (("img_big").equals(type)) {
			img.setImageResource(R.drawable.icon_gcoding_big);
			name.setVisibility(View.GONE);
		}

		return view;
	}
	/**
	 * The view is never attached to a window, so it is measured with UNSPECIFIED specs and laid
	 * out by hand; without this its size would be zero and the drawing cache empty.
	 */
	private Bitmap getViewBitmap(View addViewContent) {  
		addViewContent.setDrawingCacheEnabled(true);  
		// 测量视图的实际大小
		addViewContent.measure(  
				View.MeasureSpec.makeMeasureSpec(0,  
						View.MeasureSpec.UNSPECIFIED),  
						View.MeasureSpec.makeMeasureSpec(0,  
								View.MeasureSpec.UNSPECIFIED));  
		// 按测量出的宽高布局
		addViewContent.layout(0, 0,  
				addViewContent.getMeasuredWidth(),  
				addViewContent.getMeasuredHeight());  

		addViewContent.buildDrawingCache();  
		Bitmap cacheBitmap = addViewContent.getDrawingCache();  
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
		return bitmap;  
	}


	@Override
	public void onMapLoaded() {
		// The status has only a zoom, so the centre set in onCreate is kept.
		ms = new MapStatus.Builder().zoom(LEVEL).build();
	    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
	}
	
	
	
	/**
	 * 获取店铺列表信息
	 */
	private void getData() {
		// One LoadingDialog is reused across list and detail loads; mHandler dismisses it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMsg("加载数据中...");
		}
		loadingDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request body is an XML fragment. For "main" at 15 with no key it carries
				// LEVEL 15.0, since LEVEL is a float, plus an empty KEY and CHAINED.
				String type = "DsShopList";
				StringBuffer content = new StringBuffer();
				content.append("<LATITUDE>"+Constant.Latitude+"</LATITUDE>");
				content.append("<LONGITUDE>"+Constant.Longitude+"</LONGITUDE>");
				content.append("<LEVEL>"+LEVEL+"</LEVEL>");
				content.append("<KEY>"+KEY+"</KEY>");
				content.append("<CHAINED>"+CHAINED+"</CHAINED>");
				// A blocking web-service call, which is why this runs on its own thread.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && (!"".equals(result))) {
					try {

						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// mList is replaced from the worker thread; the main thread reads it once
						// message 1 arrives.
						mList = new ArrayList<ShopList>();
						mList.clear();
						// "0" means success and sends message 1 even when ITEMLIST is empty. A
						// missing key makes JSONObject.get throw JSONException, which ends in
						// message 0.
						if ("0".equals(RETURNVALUE)) {
							if (object.get("ITEMLIST") != null
									&& (!"".equals(object.get("ITEMLIST")
											.toString()))) {
								JSONArray array = object
										.getJSONArray("ITEMLIST");
								ShopList mShopList = new ShopList();
								for (int i = 0; i < array.length(); i++) {
									ShopList mShopListEntity = (ShopList) gson
											.fromJson(array.get(i)
													.toString(),
													ShopList.class);
									mList.add(mShopListEntity);
								}
							}
							mHandler.sendEmptyMessage(1);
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
	 * 获取商店详情
	 */
	private void getShopdData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GetShopInfo";
				StringBuffer content = new StringBuffer();
				// SHOPID was stored by addInfosOverlay just before this request was scheduled.
				content.append("<SHOPID>" + SHOPID + "</SHOPID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && (!"".equals(result))) {
					try {

						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						if ("0".equals(RETURNVALUE)) {
							mEntity = new ShopInfo();
							mRecommendList = new ArrayList<RecommendEntity>();
							// The whole response is parsed into ShopInfo, so the top-level fields
							// must match its field names.
							mEntity = (ShopInfo) gson.fromJson(
									object.toString(), ShopInfo.class);
							if (object.get("MAGAZINELIST") != null
									&& (!"".equals(object.get("MAGAZINELIST")
											.toString()))) {
								JSONArray array = object
										.getJSONArray("MAGAZINELIST");
								RecommendEntity mRecommendEntity = new RecommendEntity();
								for (int i = 0; i < array.length(); i++) {
									mRecommendEntity = (RecommendEntity) gson
											.fromJson(array.get(i).toString(),
													RecommendEntity.class);
									mRecommendList.add(mRecommendEntity);
								}
							}
							mPicList = new ArrayList<String>();
							// Photo entries are kept as plain strings. If MAGAZINELIST or
							// SHOPPHOTOLIST is missing, a JSONException is thrown and the dialog
							// is not shown.
							if (object.get("SHOPPHOTOLIST") != null
									&& (!"".equals(object.get("SHOPPHOTOLIST")
											.toString()))) {
								JSONArray array = object
										.getJSONArray("SHOPPHOTOLIST");
								for (int i = 0; i < array.length(); i++) {
									mPicList.add(array.get(i).toString());
								}
							}
							// Message 2 is sent only after every detail field is set, so the
							// dialog sees complete data.
							mHandler.sendEmptyMessage(2);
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

}
