/*
 * Reads the "guide" preference into isFirstLaunch before the user can tap, so the later write of
 * "1" cannot change which path the button takes. initWidget turns each string of the guide_pages
 * array into a centred white text page and hands the list to MyPageAdapter. The page listener
 * shows the start button only while the last page is selected. widgetOnClick stores the flag,
 * opens the main tab screen only on first launch, and closes this screen in both cases.
 */
package com.lemon.sz;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lemon.sz.adapter.MyPageAdapter;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时由启动页打开，设置里也可再看。最后一页的按钮记下 "guide" 偏好；
 * 首次启动时接着打开主界面，从设置打开时（偏好已有值）只关闭本页。
 */
public class GuideActivity extends BaseActivity {

	ViewPager pager;
	TextView tv_start;
	List<View> views;
	/** 偏好里还没有 "guide"，即由启动页在首次启动时打开。 */
	boolean isFirstLaunch;

	@Override
	public void initData() {
		mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
		// Read once here, because the button writes "1" before it branches, so a test at tap time
		// would always see a value.
		isFirstLaunch = "".equals(mSharedPreferencesUtils.getString("guide", ""));
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.guide);
		tv_start = (TextView) findViewById(R.id.guide_start);
		tv_start.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.guide_pager);

		views = new ArrayList<View>();
		// One page per array string, so the page count and the index of the last page follow the
		// array's length.
		for (String text : getResources().getStringArray(R.array.guide_pages)) {
			TextView page = new TextView(mContext);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setTextColor(getResources().getColor(R.color.white));
			page.setText(text);
			views.add(page);
		}
		pager.setAdapter(new MyPageAdapter(views));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 只有最后一页显示开始按钮
				tv_start.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == tv_start) {
			// Written before the branch, so both the first-launch path and the settings path leave
			// the flag set.
			mSharedPreferencesUtils.commitString("guide", "1");
			if (isFirstLaunch) {
				Intent intent = new Intent();
				intent.setClass(mContext, MainTabActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}
}
