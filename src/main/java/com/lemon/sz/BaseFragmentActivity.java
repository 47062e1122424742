/*
 * Base for fragment-hosting activities: onCreate hides the title bar, registers the activity with
 * BaseApplication, then calls initData before initWigdet, and every click is passed to
 * wigdetOnclick.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	public Activity mActivity = null;
	public Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede any setContentView, so subclasses set their layout in the init hooks.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		mContext = this; // 获取上下文对象 相当于 Activity.this
		BaseApplication.addActivity(this);

		initData();
		initWigdet();
	}

	@Override
	public void onClick(View arg0) {
		wigdetOnclick(arg0);

	}

	public abstract void wigdetOnclick(View view);

	public abstract void initWigdet();

	public abstract void initData();
}
