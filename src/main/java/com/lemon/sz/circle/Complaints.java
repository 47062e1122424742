/*
 * Lets the user report a piece of content by picking a reason from a fixed list, optionally typing
 * a note, and sending both to the web service. The reason list adapter talks back through mHandler
 * message 5 with the row index, which sets CATEGORY and opens the note panel with the keyboard.
 * Submit, the send button and the keyboard's Go action all call putData, which posts the XML body
 * on a background thread and reports through mHandler messages 0 (toast) or 1 (toast and close).
 * hideSoftInput resets the note panel after each send.
 */
package com.lemon.sz.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.ComplaintsAdapter;
import com.lemon.sz.entity.ScoresEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 举报*/
public class Complaints extends BaseActivity {
	/** 标题 */
	TextView tv_title;
	/** 返回*/
	ImageView iv_back;
	/**提交*/
	TextView tv_right;
	/**发送评论*/
	TextView tv_send;
	/**评分 等级*/
	TextView tv_class,tv_scores;
	/**评论的内容*/
	EditText et_comment;
	/**软键盘覆盖view*/
	LinearLayout lilyt_et;
	int position;
	/**
	 * Labels and ids are parallel arrays: a row index picks both, and the last label maps to id
	 * "0", not "5".
	 */
	private String[] CATEGORYS = new String[] {
            "垃圾营销", "抄袭内容", "血腥暴力","淫秽色情","政治敏感","其它" };
	private String[] CATEGORYS_ID = new String[] {
            "1", "2", "3","4","5","0" };
	/** ListView */
	private ListView mListView;
	/** 数据源 */
	private List<ScoresEntity> mScoresEntityList;
	ComplaintsAdapter adapter;
	/** 原始id*/
	String id = "";
	String name = "";
	String RETURNMESSAGE = "";
	String CATEGORY = "";
	String CONTENT = "";
	/** handler处理消息 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 更新界面
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 only shows the text; message 1 shows it and closes the screen.
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			case 1:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				finish();
				break;
			case 5:
				// arg1 is the row index the adapter sends; it must stay within the arrays' length
				// of six.
				position = msg.arg1;
				CATEGORY = CATEGORYS_ID[position];
				lilyt_et.setVisibility(View.VISIBLE);
				et_comment.setFocusable(true);
				et_comment.setFocusableInTouchMode(true);
				et_comment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) Complaints.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_comment, 0);
				break;
			}
		}
	};
	@Override
	public void initData() {
		// id is sent as both ID and PID in putData, and name is only shown in the title.
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.complaints);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("举报  '"+name+"' 的内容");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(mContext.getResources().getString(R.string.submit));
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		
		lilyt_et = (LinearLayout) findViewById(R.id.complaints_lilyt_et);
		tv_send = (TextView) findViewById(R.id.complaints_send);
		tv_send.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.complaints_et);
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action sends; the listener returns false either way, so the editor's
				// default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_GO){
					CONTENT = et_comment.getText().toString();
					// CATEGORY stays "" until a row is picked or submit is pressed, so this guard
					// blocks sending before then.
					if(!"".equals(CATEGORY)){
						//发送
						putData();
						hideSoftInput();
					}else{
						MyToast.makeText(mContext, "请输入举报类型！", 2000).show();
					}
				}
				return false;
			}
		});
		mListView = (ListView) findViewById(R.id.scores_list);

		adapter = new ComplaintsAdapter(getApplicationContext(), CATEGORYS,mHandler);
		mListView.setAdapter(adapter);
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		}else if(v == tv_right){
			// position starts at 0, so submitting before any row is picked reports with id "1".
			CATEGORY = CATEGORYS_ID[position];
			CONTENT = et_comment.getText().toString();
			if(!"".equals(CATEGORY)){
				putData();
				hideSoftInput();
			}else{
				MyToast.makeText(mContext, "请输入举报类型！", 2000).show();
			}
		}else if(v == tv_send){
			CONTENT = et_comment.getText().toString();
			if(!"".equals(CATEGORY)){
				//发送
				putData();
				hideSoftInput();
			}else{
				MyToast.makeText(mContext, "请输入举报类型！", 2000).show();
			}
		}
	}
	 /**
     * 隐藏软键盘
     */
    private void hideSoftInput(){
    	// Besides hiding the keyboard, this clears CONTENT, restores the hint and hides the note
    	// panel, ready for the next report.
    	InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    im.hideSoftInputFromWindow(et_comment.getWindowToken(), 0); //隐藏键盘
	    CONTENT = "";
	    et_comment.setHint(getResources().getString(R.string.report_tips));
	    lilyt_et.setVisibility(View.GONE);
    }

    /** 转义用户输入中的XML特殊字符 */
    private static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		// "&" is replaced first so the entities added after it are not escaped again, e.g. "a<b"
		// gives "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
    
    private void putData() {
		// The note is copied now because hideSoftInput clears CONTENT right after this call, while
		// the thread sends later; CATEGORY and id are still read when the thread runs.
		final String words = CONTENT;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				String type = "InsertComplaints";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					// With no signed-in account, USERID is sent empty.
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<ID>" + id + "</ID>");
				content.append("<CONTENT>" + escapeXml(words) + "</CONTENT>");
				content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
				content.append("<PID>" + id + "</PID>");
				content.append("<OperateType>Insert</OperateType>");
				content.append("<Type>Android</Type>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// The reply is read as JSON; a RETURNVALUE of "0" means success and uses the
				// server's own message. A null or empty reply or a JSON error shows nothing.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE").toString();
						if("0".equals(RETURNVALUE)){
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(1);
						}else{
							RETURNMESSAGE = "举报失败!";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
		}).start();
	}
}
