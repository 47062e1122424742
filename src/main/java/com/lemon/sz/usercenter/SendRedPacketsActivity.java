/*
 * Lets the user send coins as a red packet to friends picked on a separate screen, whose ids are
 * read from the static checkUserList. A click on the send button copies the form into the
 * activity's string fields (POINTS, NUM, TOUSERID, CATEGORY, EXPLAIN) and checks the amount
 * against the cached account balance. It then starts petData on a worker thread, which reads those
 * same fields to build an XML request for WebServiceHelper.Xml. The result comes back as message 0
 * or 1 to mHandler on the main thread. On success the handler deducts the amount from the cached
 * balance and closes the screen.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.showpicture.AddressActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketsActivity extends BaseActivity {
	
	/**
	 * Static and public, so it outlives this instance and other classes can reach it. This class
	 * only creates it and reads its size and entries.
	 */
	public static List<String> checkUserList;
	/**
	 * Filled with three false entries in initData and not read again in this class.
	 */
	public static List<Boolean> isCheckList;
	private ImageView iv_back;
	private TextView tv_title,tv_right,tv_persons;
	private Button btn_send_redpackets;
	private EditText et_coins,et_blessing;
	
	LinearLayout lilyt_check_persons;
	
	String POINTS="";
	String TOUSERID="";
	String CATEGORY="";
	String EXPLAIN="";
	String RETURNMESSAGE="";
	int NUM = 0;

	@Override
	public void initData() {
		// A fresh list on every initData, so friends picked on an earlier visit do not carry over.
		checkUserList=new ArrayList<String>();
		if(checkUserList!=null)
		{
			checkUserList.clear();
		}
		
		isCheckList = new ArrayList<Boolean>();
		for (int i = 0; i < 3; i++)
		{
			isCheckList.add(false);
		}
		
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.send_redpackets);
		
		iv_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.lemonfood_red_packets));
		
		tv_persons = (TextView) findViewById(R.id.send_redpackets_persons);
		btn_send_redpackets = (Button) findViewById(R.id.send_redpackets_confirm);
		btn_send_redpackets.setOnClickListener(this);
		lilyt_check_persons = (LinearLayout) findViewById(R.id.send_redpackets_check_persons);
		lilyt_check_persons.setOnClickListener(this);
		et_coins = (EditText) findViewById(R.id.send_redpackets_coins_et);
		et_blessing = (EditText) findViewById(R.id.send_redpackets_blessing);
	}

	@Override
	public void widgetOnClick(View v) {
		Intent intent = new Intent();
		if (v==iv_back) {//点击返回键，回到来自哪里就跳转到哪里去
				Bundle b = new Bundle();
				b.putString("tag", "unfinish");// 未结束跳转到的页面
				intent.putExtras(b);
				setResult(1, intent);
				finish();
		} else if(v==tv_right)//点击 选择地址
		{
			intent.setClass(this, AddressActivity.class);
			startActivity(intent);
		}else if(v==lilyt_check_persons)//选择好友
		{
			intent.setClass(this, FreindsActivity.class);
			startActivityForResult(intent, 1);
		}else if(v==btn_send_redpackets)//点击  发送红包
		{
			// These fields are read later by the worker thread in petData and by the handler, so
			// they must be set before petData starts.
			POINTS = et_coins.getText().toString();
			EXPLAIN = et_blessing.getText().toString();
			NUM = checkUserList.size();
			if (NUM>0) {
				TOUSERID = "";
				// Joins the ids with commas and then cuts the trailing comma. For example,
				// ["7","9"] becomes "7,9," and then "7,9".
				for (int i = 0; i < NUM; i++) {
					TOUSERID = TOUSERID+checkUserList.get(i)+",";
				}
				TOUSERID = TOUSERID.substring(0,TOUSERID.lastIndexOf(","));
				if(NUM == 1)//判断选择了几个好友
				{
					CATEGORY = "2";//1：群红包，2：定向红包
				}else {
					CATEGORY = "1";
				}
			}else {
				TOUSERID = "";
				CATEGORY = "";
			}
			if("".equals(EXPLAIN))
			{
				EXPLAIN = "恭喜发财，大吃特吃";
			}
			if((!"".equals(TOUSERID))&&(!"".equals(POINTS)))
			{
				int total_poins = 0;
				int poins = Integer.parseInt(POINTS);
				if (GlobalInfo.getInstance().mAccountInfo != null
						&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
					// The balance stays 0 when the account, its user entity or its POINTS value is
					// missing or empty, so any positive amount is then rejected.
					if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS)) {
						total_poins = Integer
								.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS);
					}
				}else {
					total_poins = 0;
				}
				// The amount must lie between the friend count and the balance, so each friend can
				// get at least one coin. With 3 friends and a balance of 10, an amount of 5 passes
				// and 2 fails.
				if(poins<=total_poins) 
				{
					if(poins>=NUM)
					{
						MyToast.makeText(SendRedPacketsActivity.this,"已发送，请稍候...",2000L).show();
						// Disabled until mHandler handles the reply, which blocks a second send
						// while the request is in flight.
						btn_send_redpackets.setEnabled(false);
						petData();
					}else {
						MyToast.makeText(SendRedPacketsActivity.this,"输入柠檬币数量不能少于选择好友数量",3500).show();
					}
				}else {
					MyToast.makeText(SendRedPacketsActivity.this,"输入柠檬币数量不能大于您的柠檬币总数量"+ total_poins,3500).show();
				}
			}else {
				// Missing friends is reported before a missing amount, and only one prompt is
				// shown.
				if("".equals(TOUSERID))
				{
					MyToast.makeText(SendRedPacketsActivity.this,"请选择好友",2000L).show();
				}else if("".equals(POINTS))
				{
					MyToast.makeText(SendRedPacketsActivity.this,"输入柠檬币数量",2000L).show();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the friend picker started on a click of lilyt_check_persons. The
		// selection is read from the static list, not from the returned Intent.
		if (requestCode == 1)// 选择好友
		{
			if(checkUserList.size()>0)
			{
				tv_persons.setText(checkUserList.size()+"");
				POINTS = et_coins.getText().toString();
				
				int total_poins = 0;
				if (GlobalInfo.getInstance().mAccountInfo != null
						&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
					if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS)) {
						total_poins = Integer
								.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS);
					}
				}else {
					total_poins = 0;
				}
				
				if(!"".equals(POINTS)) 
				{
					int poins = Integer.parseInt(POINTS);
					// Keeps the typed amount only if it is above the friend count and within the
					// balance; otherwise the box is reset to the friend count. With 4 friends and
					// a balance of 6, typing 10 gives "4", and typing 3 also gives "4".
					if(poins>checkUserList.size()) {//输入的柠檬币比人数多，则可以将柠檬币赋值给输入框，
							if(poins<=total_poins)
							{
								et_coins.setText(poins+"");
							}else {
								et_coins.setText(checkUserList.size()+"");//若输入框的柠檬币比账户数多，则以选择的好友数作为赠送柠檬币的数量
							}
					}else {
						et_coins.setText(checkUserList.size()+"");
					}
				}else {
					et_coins.setText(checkUserList.size()+"");
				}
			}else {
				tv_persons.setText("");
			}
		}
	}
	
	/**
	 * post数据并解析
	 */
	private void petData() {
		// The blocking web call runs off the main thread. RETURNMESSAGE is written before the
		// message is sent, so the handler shows the matching text.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid ;
				// Prefers the in-memory account id and falls back to the "uid" preference.
				if(GlobalInfo.getInstance().mAccountInfo!=null)
				{
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String type = "InsertRedpackets ";
				StringBuffer content = new StringBuffer();
				
				content.append("<ID></ID>");
				content.append("<POINTS>" + POINTS + "</POINTS>");
				content.append("<NUM>" + NUM + "</NUM>");
				content.append("<TOUSERID>" + TOUSERID + "</TOUSERID>");
				// 祝福语为用户输入，需转义后再放入XML
				content.append("<EXPLAIN>" + TextUtils.htmlEncode(EXPLAIN) + "</EXPLAIN>");
				content.append("<USERID>" + uid+ "</USERID>");
				content.append("<CATEGORY>" + CATEGORY+ "</CATEGORY>");
				content.append("<OperateType>" + "Insert" + "</OperateType>");
				content.append("<Type>android</Type>");
				String result = WebServiceHelper.Xml(type, content.toString());
				
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						// A RETURNVALUE of "0" is treated as success (message 1). Any other value,
						// a JSON error or an empty reply gives message 0.
						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE = object.get("RETURNMESSAGE")+ "";
							mHandler.sendEmptyMessage(1);
						} else {
							RETURNMESSAGE = object.get("RETURNMESSAGE")+ "";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "数据异常";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "数据异常";
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor on the activity's thread, so handleMessage runs on
	 * the main looper where views may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				btn_send_redpackets.setEnabled(true);
				break;
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 3000).show();
				btn_send_redpackets.setEnabled(true);
				// Deducts the sent amount from the cached balance only when the balance covers it,
				// so it never goes negative here.
				int poins = Integer.parseInt(POINTS);
				//设置新的账户金额
				if (GlobalInfo.getInstance().mAccountInfo != null
						&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
					if (!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS)) {
						int total_poins = Integer
								.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.POINTS);
						if(total_poins>=poins)
						{
							total_poins -=poins;
							UserEntity userEntity = GlobalInfo.getInstance().mAccountInfo.userEntity;
							userEntity.POINTS = total_poins+"";
						}
					}
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
}
