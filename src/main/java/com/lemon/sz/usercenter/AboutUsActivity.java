/*
 * Shows the about screen with a back button, a localized title and the app version label.
 * initWidget builds the views, and a tap on the back button closes the activity.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.util.Constant;
import com.prilalor.LemonFood.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	
	TextView tv_title, tv_version;
	ImageView iv_back;
	
	@Override
	public void initData() {
		
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.aboutus);
		
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.about_us));
		tv_version  = (TextView) findViewById(R.id.aboutus_version);
		// The label is "V" followed by Constant.VERSION_NAME, so a version name of 2.1 shows as
		// V2.1.
		tv_version.setText("V"+Constant.VERSION_NAME);
	}
	
	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if (v == iv_back) {
			finish();
		} 

	}

}
