/*
 * Base for the app's plain activities: onCreate hides the title bar, registers the activity with
 * BaseApplication, calls initData and then initWidget, and clicks go to widgetOnClick. Every touch
 * also passes through a GestureDetector whose fling listener calls next or pre, which are empty
 * unless a subclass overrides them. The static initSystemBar tints any activity's status bar.
 */
package com.lemon.sz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.SystemBarTintManager;
import com.lemon.sz.util.Tools;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {

	public Context mContext;
	GestureDetector mGesture = null;
	public SharedPreferencesUtil mSharedPreferencesUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any setContentView, so subclasses set their layout in initData or
		// initWidget, never before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		mContext = this;
		BaseApplication.addActivity(this);
		initData();
		initWidget();
		mGesture = new GestureDetector(this, onGestureListener);
		
		
	}

	public abstract void initWidget();

	public abstract void initData();

	
	@Override
	public void onClick(View arg0) {
		widgetOnClick(arg0);
	}

	public abstract void widgetOnClick(View view);

	/**
	 * 左右滑动
	 * 
	 * @param view
	 */
	public void pre(View view) {
	}

	public void next(View view) {

	}

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = true;
			float oldCurrentX = 0, currentX = 0, oldCurrentY = 0, currentY = 0, move_X = 150, move_Y = 100, speed_S = 50;
			// The horizontal distance needed grows on wide screens: a 200 px drag changes page on
			// a 720 px screen (limit 150) but not on a 1080 px one (limit 300).
			if (Tools.getScreenWidth(mContext) > 720) {
				move_X = 300;
			} else {
				move_X = 150;
			}
			oldCurrentX = e1.getRawX();
			currentX = e2.getRawX();
			if (currentX > oldCurrentX) {
				currentX = e2.getRawX() - e1.getRawX();
			} else {
				currentX = e1.getRawX() - e2.getRawX();
			}
			oldCurrentY = e1.getRawY();
			currentY = e2.getRawY();
			if (currentY > oldCurrentY) {
				currentY = e2.getRawY() - e1.getRawY();
			} else {
				currentY = e1.getRawY() - e2.getRawY();
			}
			// Dragging left calls next and dragging right calls pre, but only while vertical drift
			// stays under 100 px and horizontal speed is above 50 px/s. Anything else falls back
			// to the default, which returns false.
			if (e1.getRawX() - e2.getRawX() > move_X && currentY < move_Y
					&& Math.abs(velocityX) > speed_S) {
				next(null);
			} else if (e2.getRawX() - e1.getRawX() > move_X
					&& currentY < move_Y && Math.abs(velocityX) > speed_S) {
				pre(null);
			} else {
				result = super.onFling(e1, e2, velocityX, velocityY);
			}
			return result;
		}
	};

	public static void initSystemBar(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(color);
	}

	@TargetApi(19)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event is always dispatched normally, so child
		// views still see every touch, flings included.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
