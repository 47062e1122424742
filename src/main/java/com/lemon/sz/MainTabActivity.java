/*
 * Runs the app's main screen: a bottom bar of radio buttons and image buttons that swaps tab
 * fragments inside one container by hiding the current fragment and then showing or adding the
 * target. On creation it restores the signed-in account from preferences and the local user table,
 * enables push and registers an alias, then fetches version and profile data on worker threads
 * that hand results to mHandler. Other screens steer it through broadcasts, which
 * mBroadcastReceiver turns into handler messages, so tab switches and dialogs run on the main
 * thread. currentIndex holds the tab being selected and preIndex the last tab actually shown, so a
 * cancelled login can restore the earlier tab.
 */
package com.lemon.sz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.jpush.ExampleUtil;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.swiptoloadlayout.NavJDFragment;
import com.lemon.sz.usercenter.LevelActivity;
import com.lemon.sz.usercenter.LuckDrawActivity;
import com.lemon.sz.usercenter.MedalActivity;
import com.lemon.sz.usercenter.MyTicketsActivity;
import com.lemon.sz.usercenter.PerfectInformationActivity;
import com.lemon.sz.usercenter.RuleActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.NewUserDialog;
import com.lemon.sz.view.RedPacketsDialog;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.volley.ImageFileCacheUtils;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener {

	SlidingMenu menu;

	/**
	 * The "login_flag" extra returned by LoginActivity is compared against LOGIN_ERROR in
	 * onActivityResult. LOGIN_REQUEST equals the request code 1 passed when LoginActivity is
	 * started.
	 */
	public static final String LOGIN_SUCCESS = "success";
	public static final String LOGIN_ERROR = "error";
	public static final int LOGIN_REQUEST = 1;
	public static final int LOGIN_RESULT = 2;

	// 推享 start
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * isOpendApp turns true in initData. isForeground is true only between onResume and onPause.
	 * Both are static, so other classes can read them without a reference to this activity.
	 */
	public static boolean isOpendApp = false;
	public static boolean isForeground = false;

	BaseApplication baseApplication;

	private int mComunityIndex = 0;
	private RadioGroup rGroup;
	/**
	 * recommendFragment and circleFregment are created up front in initData and share one Bundle.
	 * The shopping and user-centre fragments are created lazily on first selection.
	 */
	RecommendChildFragment recommendChildFragment;
	NavJDFragment recommendFragment;
	CircleFregment circleFregment;
	ShoppingFregment panicBuyingFregment;
	UserCenterFregment2 userCenterFregment;

	RadioButton rb_recommend;
	RadioButton rb_circle;
	RadioButton rb_pannicbuy;
	RadioButton rb_usercenter;

	private Fragment mCurrentFragment;

	private Bundle bundle;

	/**
	 * Tab indexes used here are 0 recommend, 1 circle, 3 shopping and 4 user centre; index 2 has
	 * no fragment in this class.
	 */
	private int currentIndex;
	private int preIndex;

	/**
	 * Four first-tap flags for the image buttons, in positions 0 to 3 for recommend, circle,
	 * shopping and user centre. The shopping tab uses position 2 even though its tab index is 3. A
	 * tab's first tap only switches to it; every later tap on that tab also sends its refresh
	 * broadcast.
	 */
	private List<Boolean> isFirstCheck;
	Context mContext;
	private PushAgent mPushAgent;
	/**
	 * Reused field; switchContent begins a fresh transaction for every switch rather than reusing
	 * a committed one.
	 */
	private FragmentTransaction transaction;

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;

	// 获取版本信息
	String VERSION;
	/**
	 * Filled by getData on a worker thread before it posts message 2. The handler and
	 * mDialogOnClick read these values afterwards.
	 */
	String UPDATE;
	String UPDATEVERSION;
	String VERSIONCONTENT;
	String MESSAGECOUNT;
	String URL;
	String MOBILE;
	/**
	 * The dialogs are kept in fields so that their click listeners can dismiss them.
	 */
	TipsDialog3 tipsDialog3;

	String SERVICENAME;
	NewUserDialog newUserDialog;

	/**
	 * Shared by the handler's dialog cases and mDialogOnClick2. For a medal dialog, title holds
	 * the broadcast CATEGORY, which the listener compares with "100".
	 */
	String title;
	String confirmtext;

	// 分享图片用 START
	ImageView img_recommend;
	ImageView img_circle;
	ImageView img_pannicbuy;
	ImageView img_usercenter;
	ImageView img_photograph;

	/**
	 * uid is set by updateStatus and passed on to MedalActivity. name is the stored user's
	 * GREETING. ID and CATEGORY come from the medal broadcast and are read later by handler case
	 * 6.
	 */
	String uid = "";
	String name = "";
	String ID = "";
	String CATEGORY = "";

	// 分享图片用 END

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which is called inside
		// initWigdet. initData must also run first, because initWigdet adds the recommendFragment
		// that initData creates.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int color = Color.parseColor("#ffb400");
		BaseActivity.initSystemBar(this, color);
		initData();
		initWigdet();
	}

	/**
	 * Prepares state before any view exists. It restores the account, starts push and alias
	 * registration, registers both receivers and launches the background fetches.
	 */
	public void initData() {
		isOpendApp = true;
		baseApplication = (BaseApplication) getApplication();
		baseApplication.setNeed2Exit(false);
		mContext = this;
		preIndex = 0;
		currentIndex = 0;
		bundle = new Bundle();
		recommendFragment = new NavJDFragment();
		recommendFragment.setArguments(bundle);
		circleFregment = new CircleFregment();
		circleFregment.setArguments(bundle);

		isFirstCheck = new ArrayList<Boolean>();
		// One flag per image tab, all starting true. checkedView reads and clears them by
		// position.
		for (int i = 0; i < 4; i++) {
			isFirstCheck.add(true);
		}

		registerBoradcastReceiver();
		// Only runs when a uid is stored. The AccountInfo is rebuilt from the local UserTable row
		// for that uid. The stored uid is expected to be a decimal string, because parseInt runs
		// here without a catch.
		if (!"".equals(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""))) {
			GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
			UserTable table = UserTable.getInstence(mContext);
			UserEntity mUserInfo = new UserEntity();
			mUserInfo = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
			mInfo.userEntity = mUserInfo;
			mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
			GlobalInfo.getInstance().mAccountInfo = mInfo;
			// Kept so the medal dialog can pass the user's greeting to MedalActivity.
			name = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
		}
		mPushAgent = PushAgent.getInstance(this);
		// mPushAgent is assigned before updateStatus, which reads it.
		mPushAgent.enable(mRegisterCallback);
		updateStatus();
		registerMessageReceiver();
		// getData always runs. getUserInfo runs only while no phone is stored; it saves the phone
		// on success, so later launches skip the fetch.
		getData();
		MOBILE = GlobalInfo.getInstance().getSharePreferenceUtil().getString("phone", "");
		if ("".equals(MOBILE)) {
			getUserInfo();
		}
		// Called for its side effect on the cache singleton; the returned instance is not kept.
		ImageFileCacheUtils.getInstance();
	}

	/**
	 * Adds a push alias only when the push agent reports it is registered. The uid comes from the
	 * in-memory account if there is one; otherwise it comes from preferences after setting the
	 * context. An empty uid adds no alias, and any exception is printed and ignored.
	 */
	private void updateStatus() {
		boolean isRegistered;
		isRegistered = mPushAgent.isRegistered();
		try {
			if (isRegistered) {
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					GlobalInfo.getInstance().setContext(mContext);
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				if (!"".equals(uid)) {
					new AddAliasTask(uid, "prilalor").execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the layout and wires both sets of bottom controls to this class. The radio group
	 * also reports check changes through listener.
	 */
	public void initWigdet() {
		setContentView(R.layout.main_tab);
		rGroup = (RadioGroup) findViewById(R.id.main_tab_menugroup);
		rGroup.setOnCheckedChangeListener(listener);

		rb_recommend = (RadioButton) findViewById(R.id.main_tab_recommend);
		rb_recommend.setOnClickListener(this);

		rb_circle = (RadioButton) findViewById(R.id.main_tab_circle);
		rb_circle.setOnClickListener(this);

		rb_pannicbuy = (RadioButton) findViewById(R.id.main_tab_panic_buying);
		rb_pannicbuy.setOnClickListener(this);

		rb_usercenter = (RadioButton) findViewById(R.id.main_tab_usercenter);
		rb_usercenter.setOnClickListener(this);

		// Adds the first tab under the tag "recommend" with a back-stack entry. mCurrentFragment
		// is then set, so the first switchContent call knows which fragment to hide.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack("recommend");
		transaction.add(R.id.main_tab_container, recommendFragment, "recommend").commit();

		mCurrentFragment = recommendFragment;
		// 分享图片用 START
		img_photograph = (ImageView) findViewById(R.id.main_tab_photograph);
		img_photograph.setOnClickListener(this);
		img_recommend = (ImageView) findViewById(R.id.main_recommend);
		img_recommend.setOnClickListener(this);
		img_circle = (ImageView) findViewById(R.id.main_circle);
		img_circle.setOnClickListener(this);
		img_pannicbuy = (ImageView) findViewById(R.id.main_panic_buying);
		img_pannicbuy.setOnClickListener(this);
		img_usercenter = (ImageView) findViewById(R.id.main_usercenter);
		img_usercenter.setOnClickListener(this);
		// 分享图片用 END

		// 异常统计
		CrashReport.setUserSceneTag(mContext, 2);// 上报后的Crash会显示该标签

	}

	@Override
	public void onClick(View v) {
		// The photo button needs a login. Without one, LoginActivity starts with request code 1,
		// and onActivityResult then returns to currentIndex or preIndex.
		if (v == img_photograph) {
			if (!Tools.isLogined()) {
				// 切换到登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				// These globals mark the upcoming image share as a circle post with brand "0"
				// before the picker starts.
				GlobalInfo.brandId = "0";
				GlobalInfo.shareType = "circle";
				// 启动拍照获取图片
				boolean showCamera = true;// 是否显示调用相机拍照
				int selectedMode = MultiImageSelectorActivity.MODE_MULTI;// 图片选择模式:单选或者多选,MultiImageSelectorActivity.MODE_SINGLE
				int maxNum = 9;// 最大图片选择数量
				ArrayList<String> mSelectPath = null;// 默认选择
				Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
				// 是否显示调用相机拍照
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
				// 最大图片选择数量
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
				// 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或 多选/MultiImageSelectorActivity.MODE_MULTI)
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
				// 默认选择
				if (mSelectPath != null && mSelectPath.size() > 0) {
					intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
				}
				// Request code 2 is handled in onActivityResult. The picker allows the camera and
				// up to 9 images in multi-select mode.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_bottom_in_2, R.anim.push_up_out2);
			}
		} else if (v == rb_recommend) {
			// Tapping an already checked radio button raises no check change, so only this click
			// runs. The recommend and circle actions are also caught by this activity's own
			// receiver, which re-selects that tab through the handler. "action.usercenter.user" is
			// not in this activity's filter.
			Intent mIntent = new Intent("action.broadcast.recommend");
			sendBroadcast(mIntent);
		} else if (v == rb_circle) {
			Intent mIntent = new Intent("action.broadcast.circle.share");
			sendBroadcast(mIntent);
		} else if (v == rb_usercenter) {
			Intent mIntent = new Intent("action.usercenter.user");
			sendBroadcast(mIntent);
		} else if (v == img_recommend) {
			checkedView(v);
		} else if (v == img_circle) {
			checkedView(v);
		} else if (v == img_pannicbuy) {
			checkedView(v);
		} else if (v == img_usercenter) {
			checkedView(v);
		}

	}

	// 底部图标的选中切换
	private void checkedView(View v) {
		// Each branch sets currentIndex, updates the icons, switches the fragment and records
		// preIndex. On a repeat tap it also broadcasts that tab's refresh action.
		if (v == img_recommend) {
			currentIndex = 0;
			checkImage(currentIndex);
			if (recommendFragment == null) {
				recommendFragment = new NavJDFragment();
			}
			// 切换
			switchContent(recommendFragment);
			preIndex = currentIndex;
			// Example: on the second tap of the circle image, switchContent does nothing because
			// circle is already current, and the flag is false. The broadcast
			// "action.broadcast.circle.share" reaches mBroadcastReceiver, which posts what=1 with
			// arg1=1, and swith2Fragment(1) re-checks the circle tab.
			if (isFirstCheck.get(0)) {
				isFirstCheck.set(0, false);
			} else {
				Intent mIntent = new Intent("action.broadcast.recommend");
				sendBroadcast(mIntent);
			}
		} else if (v == img_circle) {
			currentIndex = 1;
			checkImage(currentIndex);
			if (circleFregment == null) {
				circleFregment = new CircleFregment();
			}
			// 切换
			switchContent(circleFregment);
			preIndex = currentIndex;
			if (isFirstCheck.get(1)) {
				isFirstCheck.set(1, false);
			} else {
				Intent mIntent = new Intent("action.broadcast.circle.share");
				sendBroadcast(mIntent);
			}
		} else if (v == img_pannicbuy) {
			// The shopping tab uses index 3 for icons and fragments but flag position 2.
			currentIndex = 3;
			checkImage(currentIndex);
			if (panicBuyingFregment == null) {
				panicBuyingFregment = new ShoppingFregment();
			}
			// 切换
			switchContent(panicBuyingFregment);
			preIndex = currentIndex;
			if (isFirstCheck.get(2)) {
				isFirstCheck.set(2, false);
			} else {
				Intent mIntent = new Intent("action.broadcast.coupon");
				sendBroadcast(mIntent);
			}
		} else if (v == img_usercenter) {
			currentIndex = 4;
			checkImage(currentIndex);
			// The user-centre icon is marked selected before the login check, and preIndex stays
			// at the old tab. A cancelled login therefore lets onActivityResult restore that old
			// tab.
			if (!Tools.isLogined()) {
				// 切换到登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				if (userCenterFregment == null) {
					userCenterFregment = new UserCenterFregment2();
				}
				// 切换
				switchContent(userCenterFregment);
				preIndex = currentIndex;
				if (isFirstCheck.get(3)) {
					isFirstCheck.set(3, false);
				} else {
					Intent mIntent = new Intent("action.usercenter.user");
					sendBroadcast(mIntent);
				}
			}
		}
	}

	/**
	 * Marks exactly one icon as selected for indexes 0, 1, 3 and 4. Index 2, or any other value,
	 * leaves the icons unchanged.
	 */
	private void checkImage(int currentIndex) {
		if (currentIndex == 0) {
			img_recommend.setImageResource(R.drawable.main_rb1_true);
			img_circle.setImageResource(R.drawable.main_rb2_false);
			img_pannicbuy.setImageResource(R.drawable.main_rb3_false);
			img_usercenter.setImageResource(R.drawable.main_rb5_false);
		} else if (currentIndex == 1) {
			img_recommend.setImageResource(R.drawable.main_rb1_false);
			img_circle.setImageResource(R.drawable.main_rb2_true);
			img_pannicbuy.setImageResource(R.drawable.main_rb3_false);
			img_usercenter.setImageResource(R.drawable.main_rb5_false);
		} else if (currentIndex == 2) {

		} else if (currentIndex == 3) {
			img_recommend.setImageResource(R.drawable.main_rb1_false);
			img_circle.setImageResource(R.drawable.main_rb2_false);
			img_pannicbuy.setImageResource(R.drawable.main_rb3_true);
			img_usercenter.setImageResource(R.drawable.main_rb5_false);

		} else if (currentIndex == 4) {
			img_recommend.setImageResource(R.drawable.main_rb1_false);
			img_circle.setImageResource(R.drawable.main_rb2_false);
			img_pannicbuy.setImageResource(R.drawable.main_rb3_false);
			img_usercenter.setImageResource(R.drawable.main_rb5_true);
		}
	}

	/**
	 * Runs for radio check changes and from swith2Fragment. Unlike checkedView, it does not touch
	 * the icons or the first-tap flags.
	 */
	private void switchChecked(int id) {
		switch (id) {
		case R.id.main_tab_recommend:
			currentIndex = 0;
			if (recommendFragment == null) {
				recommendFragment = new NavJDFragment();
			}
			// 切换
			switchContent(recommendFragment);
			preIndex = currentIndex;
			break;

		case R.id.main_tab_circle:
			if (circleFregment == null) {
				circleFregment = new CircleFregment();
			}
			currentIndex = 1;
			// 切换
			switchContent(circleFregment);
			preIndex = currentIndex;
			break;
		case R.id.main_tab_panic_buying:
			if (panicBuyingFregment == null) {
				panicBuyingFregment = new ShoppingFregment();
			}
			currentIndex = 3;
			switchContent(panicBuyingFregment);
			preIndex = currentIndex;
			break;
		case R.id.main_tab_usercenter: {
			// Without a login, it leaves through break before currentIndex changes. The login
			// result then decides which tab is shown.
			if (!Tools.isLogined()) {
				// 切换到登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
			// The refresh broadcast is sent before the user-centre fragment is shown or created.
			Intent mIntent = new Intent("action.usercenter.user");
			mContext.sendBroadcast(mIntent);
			currentIndex = 4;
			if (userCenterFregment == null) {
				userCenterFregment = new UserCenterFregment2();
			}

			// 切换
			switchContent(userCenterFregment);
			preIndex = currentIndex;
			break;
		}
		}
	}

	/**
	 * Fires only when the checked button actually changes. swith2Fragment's setChecked can
	 * therefore call switchChecked a second time, and switchContent ignores that call because the
	 * fragment is already current.
	 */
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switchChecked(checkedId);
		}
	};

	/**
	 * Receives the login result (code 1) and the image-picker result (code 2); other request codes
	 * are ignored.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (LOGIN_REQUEST == arg0) {
			String resultString = arg2.getExtras().getString("login_flag");
			// Any flag other than null or LOGIN_ERROR counts as success. Example: on circle
			// (preIndex 1), tapping user centre sets currentIndex to 4; success shows tab 4, while
			// a cancel or error calls swith2Fragment(1).
			if ((resultString != null) && (!LOGIN_ERROR.equals(resultString))) {
				swith2Fragment(currentIndex);
			} else {
				// 切换之前的状态
				swith2Fragment(preIndex);
			}
		} else if (arg0 == 2) {
			// The picker's paths are joined one per line and shown in a toast for 2000 ms.
			if (arg1 == RESULT_OK) {
				// 获取图片
				ArrayList<String> mSelectPath = arg2.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				StringBuilder sb = new StringBuilder();
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}
				MyToast.makeText(getApplicationContext(), sb.toString(), 2000L).show();
			}
		}
	}

	private void swith2Fragment(int index) {
		// Syncs the icons and the fragment, then checks the RadioGroup child at the same position
		// as index. That child position is what ties the radio bar to the tab index.
		checkImage(index);
		switch (index) {
		case 0:
			switchChecked(R.id.main_tab_recommend);
			break;
		case 1:
			switchChecked(R.id.main_tab_circle);
			break;
		case 2:
			break;
		case 3:
			switchChecked(R.id.main_tab_panic_buying);
			break;
		case 4:
			switchChecked(R.id.main_tab_usercenter);
			break;
		default:
			break;
		}
		((RadioButton) rGroup.getChildAt(index)).setChecked(true);
	}

	// 替换Fragment
	private void switchContent(Fragment fragment) {
		// Does nothing when the target is already current. A fragment's first use adds it, tagged
		// and back-stacked under its simple class name, and later uses only hide the old fragment
		// and show the new one.
		if (mCurrentFragment != fragment) {
			transaction = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				transaction.addToBackStack(fragment.getClass().getSimpleName());
				// commitAllowingStateLoss lets switches that come from broadcasts or activity
				// results commit even after state has been saved, where a plain commit would throw
				// IllegalStateException.
				transaction.hide(mCurrentFragment)
						.add(R.id.main_tab_container, fragment, fragment.getClass().getSimpleName()).show(fragment)
						.commitAllowingStateLoss();
			} else {
				transaction.hide(mCurrentFragment).show(fragment).commitAllowingStateLoss();
			}
			mCurrentFragment = fragment;
		}
	}

	// 注册广播
	private void registerBoradcastReceiver() {
		// Receives the tab, logout and push-event actions sent by other screens. It is registered
		// on this activity and unregistered in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.login");
		myIntentFilter.addAction("action.broadcast.logout");
		myIntentFilter.addAction("action.broadcast.recommend");
		myIntentFilter.addAction("action.broadcast.circle.share");
		myIntentFilter.addAction("action.broadcast.panicbuyinglist");
		myIntentFilter.addAction("action.broadcast.openmenu");
		myIntentFilter.addAction("action.broadcast.jpush.redpacket");
		myIntentFilter.addAction("action.broadcast.jpush.luckdraw");
		myIntentFilter.addAction("action.broadcast.jpush.medal");
		// 达人
		myIntentFilter.addAction("action.broadcast.talent");
		// 注册广播
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 注册Jpush广播
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority affects only ordered broadcasts. It lets this receiver run ahead of
		// lower-priority receivers for the message action.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	/**
	 * Marks the activity as visible for code that reads isForeground.
	 */
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	/**
	 * Clears isForeground as soon as the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	// 其他Fragment通过广播处理
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Runs on the main thread and turns each action into a handler message or a dialog. Tab
		// actions send what=1 with the tab index in arg1: recommend and logout use 0, circle uses
		// 1, panicbuyinglist uses 3. The openmenu and login actions do nothing.
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("action.broadcast.recommend")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 0;
				msg.sendToTarget();
			} else if (action.equals("action.broadcast.circle.share")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 1;
				msg.sendToTarget();
			} else if (action.equals("action.broadcast.panicbuyinglist")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 3;
				msg.sendToTarget();
			} else if (action.equals("action.broadcast.openmenu")) {
			} else if (action.equals("action.broadcast.jpush.redpacket")) {
				// A red-packet push opens its dialog immediately, using status "10", empty points
				// and the broadcast extras. The dialog is skipped when ID or GREETING is an empty
				// string.
				String status = "10";
				String POINTS = "";
				String id = intent.getStringExtra("ID");
				String url = intent.getStringExtra("URL");
				String GREETING = intent.getStringExtra("GREETING");
				String CATEGORY = intent.getStringExtra("CATEGORY");
				String content = intent.getStringExtra("content");
				if (!"".equals(id) && !"".equals(GREETING)) {
					RedPacketsDialog redpacketsdialog = new RedPacketsDialog(mContext, status, GREETING, content, url,
							id, CATEGORY, POINTS);
					redpacketsdialog.show();
				}
			} else if (action.equals("action.broadcast.jpush.luckdraw")) {

				mHandler.sendEmptyMessage(5);

			} else if (action.equals("action.broadcast.jpush.medal")) {
				// ID and CATEGORY are stored in fields first because message 6 reads them only
				// later on the handler.
				ID = intent.getStringExtra("ID");
				CATEGORY = intent.getStringExtra("CATEGORY");
				mHandler.sendEmptyMessage(6);
			} else if (action.equals("action.broadcast.talent")) {
				mHandler.sendEmptyMessage(7);
			} else if (action.equals("action.broadcast.logout")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 0;
				msg.sendToTarget();
			} else if (action.equals("action.broadcast.login")) {
			}
		}
	};

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread. That lets the worker threads in getData hand their results to the UI through
	 * it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 1 switches to the tab in arg1 and makes it the restore point. Cases 2 and 4 to
			// 8 show dialogs or screens using the fields set beforehand.
			switch (msg.what) {
			case 1:
				currentIndex = msg.arg1;
				swith2Fragment(currentIndex);
				preIndex = currentIndex;
				break;
			case 2:
				// UPDATE "1" makes the update dialog non-cancelable. The dialog appears only when
				// UPDATEVERSION is "1", which also sets Constant.isNew.
				Boolean cancelable = true;
				if ("1".equals(UPDATE)) {
					cancelable = false;
				} else {
					cancelable = true;
				}
				if ("1".equals(UPDATEVERSION)) {
					Constant.isNew = true;
					tipsDialog3 = new TipsDialog3(mContext, cancelable, mDialogOnClick, "版本更新提示", VERSIONCONTENT, "下次再说",
							"立即更新");
					tipsDialog3.show();
				}
				break;
			// The new-user dialog uses the server's SERVICE text as its title, with empty content.
			case 4:
				title = SERVICENAME;
				String cotent = "";
				confirmtext = "立即查看";
				newUserDialog = new NewUserDialog(mContext, true, mDialogOnClick2, "newuser", title, cotent,
						confirmtext);
				newUserDialog.show();
				break;
			case 5:
				title = "打卡成功";
				SERVICENAME = "恭喜你完成了今天的任务\n获得了一次抽奖机会";
				confirmtext = "立即抽奖";
				newUserDialog = new NewUserDialog(mContext, true, mDialogOnClick2, "luckdraw", title, SERVICENAME,
						confirmtext);
				newUserDialog.show();
				break;
			// The medal dialog takes CATEGORY as its title and ID as its body.
			case 6:
				title = CATEGORY;
				SERVICENAME = ID;
				confirmtext = "立即查看";
				newUserDialog = new NewUserDialog(mContext, true, mDialogOnClick2, "medal", title, SERVICENAME,
						confirmtext);
				newUserDialog.show();
				break;
			case 7:
				title = "恭喜！您已成为达人";
				SERVICENAME = "";
				confirmtext = "立即查看";
				newUserDialog = new NewUserDialog(mContext, true, mDialogOnClick2, "talent", title, SERVICENAME,
						confirmtext);
				newUserDialog.show();
				break;
			// The "perfectinformation" preference is written before PerfectInformationActivity
			// starts. Once it holds "1", later USERSTATUS signals no longer open the screen.
			case 8:
				GlobalInfo.getInstance().setContext(mContext);
				SharedPreferencesUtil mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
				String perfectinformation = mSharedPreferencesUtils.getString("perfectinformation", "");
				if ("".equals(perfectinformation)) {
					mSharedPreferencesUtils.commitString("perfectinformation", "1");
					Intent intent = new Intent(mContext, PerfectInformationActivity.class);
					intent.putExtra("comefrom", "main");
					startActivity(intent);
				}
				break;
			}
		};
	};

	/**
	 * Unregisters both receivers registered in initData and stops ShareSDK.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mBroadcastReceiver);
		// 注销JPUSH
		unregisterReceiver(mMessageReceiver);
		ShareSDK.stopSDK(mContext);
	}

	/**
	 * Holds the time of the last back press that showed the exit prompt.
	 */
	private long firstime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeated key events are ignored. The first back press shows a prompt, records the
		// time and is consumed. A second press within 2000 ms clears the image memory cache,
		// closes all activities, and then falls through to default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long secondtime = System.currentTimeMillis();
			// Example: a press at time t shows the prompt; the next press at t+1500 gives 1500,
			// which is not over 2000, so the app exits. A press at t+2500 prompts again.
			if (secondtime - firstime > 2000) {
				MyToast.makeText(mContext, "再按一次返回键退出", 2000L).show();
				firstime = System.currentTimeMillis();
				return true;
			} else {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				BaseApplication baseApplication = new BaseApplication();
				baseApplication.removeAllActivity();

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取版本信息
	 * 
	 * */
	private void getData() {
		// Fetches version data off the main thread and posts results to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GetCurrentVer";
				// The preferences uid is used first, then the in-memory account. If both are
				// empty, the request still goes out with an empty USERID.
				String uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				if ("".equals(uid)) {
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					}
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					result.replaceAll("<br>", "\n").replaceAll("\t", "&nbsp");
					try {
						JSONObject object = new JSONObject(result.toString());
						// get throws JSONException for a missing key. That skips every later step,
						// including message 2, so for example a reply without URL shows no update
						// dialog.
						VERSION = object.get("VERSION").toString();
						UPDATE = object.get("UPDATE").toString();
						UPDATEVERSION = object.get("UPDATEVERSION").toString();
						VERSIONCONTENT = object.get("VERSIONCONTENT").toString();
						VERSIONCONTENT = VERSIONCONTENT.replaceAll("<br>", "\n");
						MESSAGECOUNT = object.get("MESSAGECOUNT").toString();
						URL = object.get("URL").toString();
						// The fields are assigned before this send, so case 2 sees the new values.
						mHandler.sendEmptyMessage(2);
						if (object.has("SERVICE")) {
							if (!"".equals(object.get("SERVICE"))) {
								SERVICENAME = object.get("SERVICE").toString().replaceAll("<br>", "\n");
								mHandler.sendEmptyMessage(4);
							}
						}
						// 完善信息
						if (object.has("USERSTATUS")) {
							// A USERSTATUS of "1" posts message 8, which can open the
							// profile-completion screen once.
							if (!"".equals(object.get("USERSTATUS"))) {
								String USERSTATUS = object.get("USERSTATUS").toString();
								if ("1".equals(USERSTATUS)) {
									mHandler.sendEmptyMessage(8);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 获取用户的个人信息
	 * 
	 * */
	private void getUserInfo() {
		// Loads the user's profile off the main thread, stores it and caches the phone number.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "UserInfo";
				String uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				if ("".equals(uid)) {
					if (GlobalInfo.getInstance().mAccountInfo != null) {
						uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					}
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result.toString());
						Gson gson = new Gson();
						// Gson maps the whole JSON into UserEntity. USERID is then read explicitly
						// and copied into the entity.
						UserEntity mUserInfo = gson.fromJson(object.toString(), UserEntity.class);
						UserTable table = UserTable.getInstence(mContext);
						GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
						info.USERID = object.getInt("USERID");
						info.userEntity = mUserInfo;
						info.userEntity.USERID = info.USERID;
						GlobalInfo.getInstance().mAccountInfo = info;
						// The table is cleared with delete() before the fresh entity is inserted.
						table.delete();
						table.insert(info.userEntity);
						// A missing MOBILE key throws after the account and table are already
						// updated. The phone then stays unsaved, and the fetch runs again on the
						// next launch.
						MOBILE = object.getString("MOBILE").toString();
						GlobalInfo.getInstance().getSharePreferenceUtil().commitString("phone", MOBILE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// Any button dismisses the update dialog. "yes" opens URL with ACTION_VIEW.
			tipsDialog3.dismiss();
			if ("yes".equals(result)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(URL));
				startActivity(intent);
				// When UPDATE is "1", the update is mandatory, so both buttons close all
				// activities.
				if ("1".equals(UPDATE)) {
					BaseApplication baseApplication = new BaseApplication();
					baseApplication.removeAllActivity();
				}
			} else {
				// 强制升级
				if ("1".equals(UPDATE)) {
					BaseApplication baseApplication = new BaseApplication();
					baseApplication.removeAllActivity();
				}
			}

		}

	};
	private DialogOnClickInterface mDialogOnClick2 = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			// result is the tag the handler passed to NewUserDialog, and it decides which screen
			// opens.
			newUserDialog.dismiss();
			if ("newuser".equals(result)) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyTicketsActivity.class);
				startActivity(intent);
			} else if ("luckdraw".equals(result)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LuckDrawActivity.class);
				startActivity(intent);
			} else if ("medal".equals(result)) {
				// title still holds the CATEGORY from the last medal broadcast. "100" opens
				// LevelActivity; anything else opens MedalActivity with the stored name and uid.
				if ("100".equals(title)) {
					Intent intent = new Intent();
					intent.setClass(mContext, LevelActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "0");
					intent.putExtra("name", name);
					intent.putExtra("USERID", uid);
					intent.setClass(mContext, MedalActivity.class);
					startActivity(intent);
				}
			} else if ("talent".equals(result)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "askfor_talent");
				intent.setClass(mContext, RuleActivity.class);
				startActivity(intent);
			}
		}

	};

	/**
	 * 推享功能中jpush配置
	 */
	public class MessageReceiver extends BroadcastReceiver {

		/**
		 * Handles only MESSAGE_RECEIVED_ACTION. The extras line is appended only when
		 * ExampleUtil.isEmpty reports the extras as not empty.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	// -------------------------------推享start-------------------------------//
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		// The registration callback posts its work to mHandler, so the push-agent calls run on the
		// main thread.
		@Override
		public void onRegistered(final String registrationId) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mPushAgent.isRegistered()) {
						mPushAgent.getRegistrationId();
					}
				}
			});
		}
	};

	// 添加自定义的alias
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The alias string and alias type are fixed at construction and passed unchanged to
		 * addAlias.
		 */
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			this.alias = aliasString;
			this.aliasType = aliasTypeString;
		}

		/**
		 * addAlias runs off the main thread. An exception is printed and reported as false, the
		 * same as a failed add.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;
			try {
				isSuccess = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (Boolean.TRUE.equals(isSuccess)) {

			} else {

			}
		}
	}
	// -------------------------------推享end-------------------------------//

}
