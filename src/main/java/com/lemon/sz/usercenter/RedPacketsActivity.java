/*
 * Red packets screen: initWidget sets the layout and title, shows the "红包记录" link and wires the
 * back icon, link, question text and send button to this activity. widgetOnClick then routes taps:
 * back ends the screen with a result, the link opens the records, and the button opens the sending
 * screen.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.prilalor.LemonFood.R;

/**
 * 红包
 *
 */
public class RedPacketsActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_title,tv_right,tv_question;
	private Button btn_send_redpackets;

	@Override
	public void initData() {

	}

	@Override
	public void initWidget() {
		setContentView(R.layout.redpackets);

		iv_back = (ImageView)findViewById(R.id.img_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.lemonfood_red_packets));
		tv_right.setText("红包记录");
		
		tv_question = (TextView)findViewById(R.id.redpackets_question);
		tv_question.setOnClickListener(this);
		
		btn_send_redpackets = (Button)findViewById(R.id.redpackets_send_redpackets);
		btn_send_redpackets.setOnClickListener(this);
	}

	
	@Override
	public void widgetOnClick(View v) {
		// One Intent is built for each tap and used by whichever branch matches.
		Intent intent = new Intent();
		if(v == iv_back){
			Bundle bundle = new Bundle();
			bundle.putString("tag", "unfinish");
			intent.putExtras(bundle);
			// Result code 1 with tag "unfinish" goes back to the caller before the screen closes.
			setResult(1, intent);
			finish();
		}else if(v == tv_right){
			intent.setClass(this, RedPacketsRecordActivity.class);
			startActivity(intent);
		}else if(v == btn_send_redpackets){
			intent.setClass(this, SendRedPacketsActivity.class);
			startActivity(intent);
		}
	}

}
