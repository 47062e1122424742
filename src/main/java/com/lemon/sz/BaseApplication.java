package com.lemon.sz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.UEHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application: sets up what the screens expect before the first one opens (the global
 * context and preferences, the image loader, the location client) and keeps the open activities
 * so that they can all be closed at once.
 */
public class BaseApplication extends Application {

	/** 错误日志文件 */
	public static final String PATH_ERROR_LOG = Statics.SD_DIR + "error.log";

	/** The activities opened since start and not yet destroyed, oldest first. */
	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static Context context;

	/** 定位客户端，启动页设置选项并开始定位；得到的位置写入 Constant.Latitude、Longitude。 */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		GlobalInfo.getInstance().setContext(context);
		// 程序崩溃时由 UEHandler 关闭所有界面并结束进程
		Thread.setDefaultUncaughtExceptionHandler(new UEHandler(this));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				Constant.Latitude = location.getLatitude();
				Constant.Longitude = location.getLongitude();
			}
		});
	}

	/** 应用的 Context */
	public static Context getContext() {
		return context;
	}

	public static void addActivity(Activity activity) {
		// Activities destroyed since the last one opened are let go.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	/** 关闭所有打开过的 activity（退出应用） */
	public void removeAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 是否需要退出应用。没有哪里读这个标记，所以不记下。 */
	public void setNeed2Exit(boolean need2Exit) {
	}
}
