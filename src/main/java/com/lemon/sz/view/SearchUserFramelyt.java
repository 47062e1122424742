/*
 * A full-screen search overlay that is attached to and removed from the activity's rootView frame
 * and found again by its view_tag_picker_dlg id. It reports the typed text to a
 * SearchCategoryListener on confirm, cancel or back. Pressing Go, or opening with the static type
 * "search" and a preset key, calls putData, which sends a DsSearch request on a worker thread and
 * passes the parsed users to mHandler. mHandler fills userlist with a new SearchUserAdapter and
 * handles that adapter's what=5 messages by toggling a user ID in
 * SendRedPacketsActivity.checkUserList. The static mContext and type are shared by all instances;
 * the showDlg overload taking comefrom sets them before the constructor reads them.
 */
package com.lemon.sz.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.lemon.sz.adapter.SearchUserAdapter;
import com.lemon.sz.entity.SearchUserEntity;
import com.lemon.sz.usercenter.FreindsActivity;
import com.lemon.sz.usercenter.SendRedPacketsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserFramelyt extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private FrameLayout rootView;
	private EditText et_search;
	private ListView list;
	/**
	 * Static, so each call to the showDlg overload taking comefrom replaces it for every instance;
	 * the toasts use it.
	 */
	static Context mContext;
	private List<String> tags = null;
	private String content = "";
	public static List<String> checkUserList = new ArrayList<String>();
	private boolean[] selected;
	private SearchCategoryListener l;
	private boolean cancelAble = true;
	/**
	 * Static and not reset by the constructor, so the showDlg overload without comefrom reuses
	 * whatever value was set last.
	 */
	private static String type="";
	/**
	 * While true, afterTextChanged leaves KEYS alone, so the preset key put in by the constructor
	 * is not overwritten. It turns false when the preset search starts or when no preset search
	 * runs.
	 */
	private boolean isFirst = true;
    PoiSearch mPoiSearch;
    private LoadingDialog loadDialog;
    SearchUserAdapter adapter;
    List<SearchUserEntity> userlist = new ArrayList<SearchUserEntity>();
    String RETURNMESSAGE="";
    String CATEGORY = "0";
    String KEYS = "";
    String tag = "";
    ImageView iv_clear;
    int position = 0;
    /**
     * Sent as P1 in every request; each text change and Go press sets it back to 0.
     */
    int pageNo = 0;
	/**
	 * category is the last non-empty trimmed search text, and isConfirm is true only when the
	 * confirm button was pressed.
	 */
	public interface SearchCategoryListener{
		void onSearchCategoryClicked(String category, boolean isConfirm);
	}
    
	public SearchUserFramelyt(Context context){
		super(context);
		mContext = context;
	}
	
	@SuppressWarnings("static-access")
	public SearchUserFramelyt(String tags, Activity a, SearchCategoryListener l, boolean cancelAble){
		super(a);
		// The tags argument is the preset search key, not a list of tags.
		KEYS = tags;
		pageNo = 0;
		
		LayoutInflater.from(a).inflate(R.layout.tag_picker_view, this, true);
		this.et_search = (EditText)this.findViewById(R.id.editText);
		iv_clear = (ImageView)this.findViewById(R.id.clear);
		iv_clear.setVisibility(View.GONE);
		iv_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_search.setText("");
        		HideKeyboard(et_search);
			}
		});
		
		list = (ListView)this.findViewById(R.id.myList);
		list.setOnItemClickListener(this);
		this.findViewById(R.id.bnConfirm).setOnClickListener(this);
		this.findViewById(R.id.bnCancel).setOnClickListener(this);
		this.cancelAble = cancelAble;
		// Stays hidden until show() attaches it to the root frame.
		setVisibility(View.GONE);
		// This resolves to the static getRootView(Activity) helper, which returns the activity's
		// R.id.rootView frame, not View.getRootView.
		this.rootView = getRootView(a);
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		// This id lets the static getDlgView find the overlay from the activity alone.
		this.setId(R.id.view_tag_picker_dlg);
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The clear icon is visible only while the box holds text.
				if(arg0.length()>0){
					iv_clear.setVisibility(View.VISIBLE);
				}else{
					iv_clear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				pageNo=0;
				// After the first search, KEYS follows the box, and emptying it drops the adapter
				// so that old results disappear.
				if(!isFirst){
					KEYS = et_search.getText().toString();
					if(KEYS.length()<=0){
						KEYS="";
						list.setAdapter(null);
					}
				}
			}
		});
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
            	// Only the Go action searches, and an empty key shows a toast instead of sending a
            	// request. Returning false leaves the editor's default handling in place.
            	if(actionId == EditorInfo.IME_ACTION_GO){
            		pageNo=0;
            		KEYS = et_search.getText().toString();
            		if(!"".equals(KEYS)){
            			putData();
            		}else{
                		MyToast.makeText(mContext, "请输入搜索内容！", 2000).show();
            		}
            	}
            	return false;
            }
        });
		
		// With type "search" and a preset key, the key is shown, one search starts and a loading
		// dialog stays up until mHandler gets message 0 or 2. The reply is queued on this thread,
		// so it is handled after the dialog is shown. Otherwise the box is focused, the keyboard
		// toggled and the text cleared.
		if(type!=null&&type.equals("search")){
    		if(KEYS!=null&&!"".equals(KEYS)){
    			this.et_search.setText(KEYS);
    			if(isFirst){
            		isFirst = false;
    				putData();
    			}
    			if(loadDialog==null){
    				loadDialog = new LoadingDialog(getContext());
    				loadDialog.setMsg("正在搜索，请稍后...");
    			}
    			loadDialog.show();
    		}else{
        		et_search.setFocusable(true);
        		et_search.setFocusableInTouchMode(true);
        		et_search.requestFocus();   
        		final InputMethodManager m = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    			this.et_search.setText("");
    		}
		}else{
    		isFirst = false;
    		et_search.setFocusable(true);
    		et_search.setFocusableInTouchMode(true);
    		et_search.requestFocus();   
    		final InputMethodManager m = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			this.et_search.setText("");
		}
		
		this.l = l;
	}
	
    /**
     * The keyboard is hidden only when the input method manager reports itself active.
     */
    public static void HideKeyboard(View v)    
    {   
      InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
      if (imm.isActive())    
      {   
    	  imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
      }   
    }
	
	public void setPositiveBnText(String text){
		((TextView)findViewById(R.id.bnConfirm)).setText(text);
	}
	
	public void setNegativeBnText(String text){
		((TextView)this.findViewById(R.id.bnCancel)).setText(text);
	}
	
	@SuppressWarnings("static-access")
	public static SearchUserFramelyt showDlg(String search, Activity a, SearchCategoryListener l, boolean cancelAble) {
		SearchUserFramelyt dlg = new SearchUserFramelyt(search, a, l, cancelAble);
		dlg.show();
		return dlg;
	}
	
	public static SearchUserFramelyt showDlg(String comefrom, String search, Activity a, SearchCategoryListener l) {
		
        mContext = a.getApplicationContext();
        
        type=comefrom;
		return showDlg(search, a, l, true);
	}
	
	/**
	 * Looks up the overlay in the given activity rather than using this instance. It returns true
	 * whenever the overlay is showing, so back is consumed even when cancelAble is false, in which
	 * case nothing is dismissed or reported.
	 */
	public boolean onBackPressed(Activity a)
	{
		boolean ret = false;
		SearchUserFramelyt dlg = getDlgView(a);
		if(dlg != null && dlg.isShowing()){
			if(dlg.cancelAble){
				dlg.dismiss();
				dlg.l.onSearchCategoryClicked(content, false);
			}
			ret = true;
		}
		
		return ret;
	}
	
	public static boolean hasDlg(Activity a) {
		SearchUserFramelyt dlg = getDlgView(a);

		return dlg != null;
	}
	
	public static boolean isShowing(Activity a)
	{
		SearchUserFramelyt dlg = getDlgView(a);
		return dlg != null && dlg.isShowing();
	}
	
	@SuppressLint("WrongViewCast")
	public static SearchUserFramelyt getDlgView(Activity a)
	{
		return (SearchUserFramelyt)getRootView(a).findViewById(R.id.view_tag_picker_dlg);
	}
	
	private static FrameLayout getRootView(Activity a) {
		return (FrameLayout)a.findViewById(R.id.rootView);
	}

	/**
	 * Showing means visible; show pairs attaching with VISIBLE and dismiss pairs GONE with
	 * detaching.
	 */
	public boolean isShowing() {
		return this.getVisibility() == View.VISIBLE;
	}
	
	public void show() {
		// The parent check keeps the view from being added twice, which addView would reject with
		// an IllegalStateException.
		if(this.getParent() == null){
			this.rootView.addView(this);
			this.setVisibility(View.VISIBLE);
		}
	}
	
	public void dismiss() {
		if(this.getParent() != null){
			this.setVisibility(View.GONE);
			this.rootView.removeView(this);
		}
	}

	/**
	 * Returning true consumes touches that no child handles, so they do not reach views beneath
	 * the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}
	
	private void confirm(String str){
		l.onSearchCategoryClicked(str, true);
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Both buttons end here. content only takes non-empty trimmed text, so pressing a button
		// with an empty box reports the previous content, which is "" at first.
		dismiss();
		if(!TextUtils.isEmpty(this.et_search.getText().toString().trim()))
			content = this.et_search.getText().toString().trim();
		
		this.l.onSearchCategoryClicked(content, v.getId() == R.id.bnConfirm);
	}
	
	/**
	 * Runs the request on a new thread. The results replace userlist on the handler's thread.
	 * pageNo is sent but never raised here.
	 */
	private void putData() {
		 new Thread(new Runnable() {
	      	
		 @Override
		 public void run() {
			 String USERID = "";
				if(GlobalInfo.getInstance().mAccountInfo != null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				String type = "DsSearch";
				StringBuffer content = new StringBuffer();
				// KEYS is HTML-encoded so that characters such as < or & cannot break the XML
				// fragment; for example "a&b" is sent as "a&amp;b".
				content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
				content.append("<KEYS>" + TextUtils.htmlEncode(KEYS) + "</KEYS>");
				content.append("<P1>" + pageNo + "</P1>");
				String result = WebServiceHelper.Xml(type,  content.toString());
	      	// A null or empty reply, a RETURNVALUE other than "0" and a JSON error all end as
	      	// message 0 with the same RETURNMESSAGE toast.
	      	if (!(result == null || "".equals(result))) {
	      		JSONObject object = null;
					try {
						object = new JSONObject(result);
					    Gson gson = new Gson();
					    String RETURNVALUE = object.get("RETURNVALUE").toString();
					        if("0".equals(RETURNVALUE)){
					        	String USERLIST = "USERLIST";
					        	// JSONObject.get throws on a missing key, so a reply without
					        	// USERLIST goes to the catch, which shows the error toast.
					        	List<SearchUserEntity> newList = new ArrayList<SearchUserEntity>();
					        	// A USERLIST that is an empty string yields an empty list, which
					        	// still goes out as message 2 and clears the shown results.
					        	if(object.get(USERLIST) != null && 
					        			!"".equals(object.get(USERLIST).toString())){
						        	JSONArray jsonArray = object.getJSONArray(USERLIST);
						    		SearchUserEntity mEntity = new SearchUserEntity();
						    		for(int i=0; i< jsonArray.length(); i++){
						    			String json = jsonArray.get(i).toString();
						    			mEntity = gson.fromJson(json, SearchUserEntity.class);
						    			newList.add(mEntity);
						    		}
					        	}
					    		// The list travels as msg.obj, so userlist is only changed on the
					    		// handler's thread.
					    		mHandler.obtainMessage(2, newList).sendToTarget();
					        }else{
					        	// RETURNMESSAGE is written here on the worker thread and read by
					        	// the handler when message 0 arrives.
					        	RETURNMESSAGE = "没有搜索到相关内容";
					        	mHandler.sendEmptyMessage(0);
					        }
						} catch (JSONException e) {
							e.printStackTrace();
							RETURNMESSAGE = "没有搜索到相关内容";
							mHandler.sendEmptyMessage(0);
						}
				}else{
					RETURNMESSAGE = "没有搜索到相关内容";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
     }
	/**
	 * Created as a field during construction without a Looper argument, so it is bound to the
	 * looper of the thread that builds this view, and all list and adapter changes run there.
	 */
	Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(final Message msg) {
	      super.handleMessage(msg);
	      switch (msg.what) {
	      case 0:
      		MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
	    		if(loadDialog!= null && loadDialog.isShowing()){
	    			loadDialog.dismiss();
	    		}
	    		break;
	      case 2:
	    	  if(loadDialog!= null && loadDialog.isShowing()){
	    		  loadDialog.dismiss();
	    		}
	    	  userlist.clear();
	    	  userlist.addAll((List<SearchUserEntity>) msg.obj);
	    	  // Each adapter is given this handler, and case 5 handles the messages it sends back.
	    	  adapter = new SearchUserAdapter(mContext, userlist, mHandler);
	    	  list.setAdapter(adapter);
	    	  break;
	    	  case 5: // 添加转账对象
	    		  // Case 5 expects the row in arg1 and a Bundle with "tag" and "USERID". The ID is
	    		  // added if absent and removed if present, then FreindsActivity.changeCount is
	    		  // called and the rows redraw.
	    		  position = msg.arg1;
	    		  tag = msg.getData().getString("tag");
	    		  String USERID = msg.getData().getString("USERID");
	    		  System.out.println(" USERID="+USERID);
	    		  if(SendRedPacketsActivity.checkUserList.contains(USERID)){
	    			  SendRedPacketsActivity.checkUserList.remove(USERID);
	    		  }else{
	    			  SendRedPacketsActivity.checkUserList.add(USERID);
	    		  }
	    		  FreindsActivity.changeCount();
	    		  adapter.notifyDataSetChanged();
	    		  break;
	      }
	    }
	};
}
