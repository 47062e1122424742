/*
 * Builds and drives a user-center screen: it binds the profile header, counters and menu rows from
 * one layout, fills them from a UserEntity, and sends each tapped row to its own activity. On
 * creation it first paints the row stored in UserTable for the current uid. When logged in and
 * online, it then fetches fresh data on a worker thread, stores it in both GlobalInfo and
 * UserTable, and hands control back to the main thread through mHandler. The entity field,
 * GlobalInfo's account and filePath are shared between worker threads and handler messages.
 * setdata reads the account from GlobalInfo, so that account must be set before setdata runs. A
 * pull on the header, the 'action.usercenter.user' broadcast, the retry page or a 'fresh' result
 * from the profile editor each start a new fetch.
 */
package com.lemon.sz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.usercenter.AttentionActivity;
import com.lemon.sz.usercenter.ExchangeListActivity;
import com.lemon.sz.usercenter.LevelActivity;
import com.lemon.sz.usercenter.LuckDrawActivity;
import com.lemon.sz.usercenter.MedalActivity;
import com.lemon.sz.usercenter.MessengerActivity;
import com.lemon.sz.usercenter.MyCollectActivity;
import com.lemon.sz.usercenter.MyCommentActivity;
import com.lemon.sz.usercenter.MyOrderActivity;
import com.lemon.sz.usercenter.MyShareActivity;
import com.lemon.sz.usercenter.MyTicketsActivity;
import com.lemon.sz.usercenter.RedPacketsActivity;
import com.lemon.sz.usercenter.RuleActivity;
import com.lemon.sz.usercenter.ScoresActivity;
import com.lemon.sz.usercenter.SettingActivity;
import com.lemon.sz.usercenter.UserInfoActivity;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.OverScrollView;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.RoundProgressBarWidthNumber;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both over-scroll listener interfaces so the one OverScrollView reports pull distance,
 * release and header or footer pulls back to this fragment.
 */
public class UserCenterFregment2 extends BaseFragment implements OverScrollView.OverScrollListener, OverScrollView.OverScrollTinyListener {
	RelativeLayout relyt_my_share;
	RelativeLayout relyt_my_collect;
	RelativeLayout relyt_my_messenger;
	RelativeLayout relyt_my_score;
	RelativeLayout relyt_my_order;
	RelativeLayout relyt_my_reviews;
	RelativeLayout relyt_scores_exchange;
	RelativeLayout relyt_my_lemon_ticket;
	RelativeLayout relyt_my_redpackets;
	LinearLayout lilyt_my_share;
	LinearLayout lilyt_my_order;
	LinearLayout lilyt_my_reviews;
	LinearLayout lilyt_my_collect;
	LinearLayout lilyt_my_praise;
	LinearLayout lilyt_my_comment;
	LinearLayout lilyt_my_system;
	LinearLayout lilyt_lemon_ticket;
	LinearLayout lilyt_lemon_coins;
	LinearLayout lilyt_lemon_redpacktes;
	LinearLayout lilyt_punch_card;
	LinearLayout lilyt_lemon_shop;
	LinearLayout lilyt_askfor_talent;
	LinearLayout lilyt_loading;
	ImageView iv_loading;
	TextView tv_loadingtips;
	ImageView iv_bg_head;
	ImageView iv_talent;
	TextView tv_name;
	ImageView img_setting;
	ImageView img_mggrade;
	RoundProgressBarWidthNumber mRoundProgressBar;
	/**
	 * maxProgress mirrors TOTALGROW and chooses the count-up step size; currentProgress mirrors
	 * GROW and is where the count-up stops. Both start at 0 and keep their last values when the
	 * entity leaves those fields empty.
	 */
	int maxProgress;
	int currentProgress;
	RoundImageView img_head;
	ImageView iv_level;
	TextView tv_level;
	TextView tv_level_count;
	TextView tv_signature;
	LinearLayout lilyt_level;
	LinearLayout lilyt_medal;
	LinearLayout lilyt_attention;
	LinearLayout lilyt_attentioned;
	LinearLayout lilyt_head;
	TextView tv_medal;
	TextView tv_attentioned;
	TextView tv_attention;
	TextView tv_share;
	TextView tv_messenger;
	TextView tv_my_share_count;
	TextView tv_my_order_count;
	TextView tv_my_reviews_count;
	TextView tv_my_collect_count;
	TextView tv_my_comment_count;
	TextView tv_my_praise_count;
	TextView tv_my_system_count;
	TextView tv_scores;
	TextView tv_setting_userinfo;
	TextView tv_talent_title;
	public static List<CircleEntity> mCircleList;
	private ImageLoader imageLoader;
	/**
	 * options uses the head drawable while loading, for an empty address and on failure; options2
	 * does the same with the level drawable. Both cache in memory and on disc.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener;
	private AnimationDrawable animationDrawable;
	// 我的分享数量 订单数量 点评数量 收藏数量
	String my_share_count = "";
	String my_order_count = "";
	String my_reviews_count = "";
	String my_collect_count = "";
	String my_comment_count = "";
	String my_praise_count = "";
	String my_system_count = "";
	/**
	 * Current profile data, replaced by getDataFromTable, setdata, onActivityResult and the fetch
	 * thread in getData, and read by the click handler and mHandler.
	 */
	UserEntity entity;
	private LoadingDialog loadDialog;
	/**
	 * Folder that saveHead writes head.jpg into; filePath holds the full path only after
	 * saveHead's thread has run.
	 */
	private String head_dir = Statics.SD_DIR_HEAD;
	/**
	 * Written on the fetch thread just before message 0 is posted, so the toast in mHandler shows
	 * this text.
	 */
	String RETURNMESSAGE = "";
	String filePath = "";

	/**
	 * Binds every view and registers this fragment as their click listener, then builds the two
	 * image option sets. Start-up runs in a fixed order: reset the header padding, register the
	 * refresh receiver, paint cached data from the local table, and only then start a network
	 * fetch or show the offline page. lilyt_loading is both the full-page overlay and its retry
	 * button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usercenterfregment2, container, false);

		lilyt_loading = (LinearLayout) v.findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);
		iv_bg_head = (ImageView) v.findViewById(R.id.usercenterfregment_bg_head);
		iv_talent = (ImageView) v.findViewById(R.id.usercenterfregment_head_talent);
		tv_name = (TextView) v.findViewById(R.id.usercenterfregment_name);
		img_setting = (ImageView) v.findViewById(R.id.usercenterfregment_setting);
		img_setting.setOnClickListener(this);
		img_mggrade = (ImageView) v.findViewById(R.id.usercenterfregment_mygrade);
		img_mggrade.setOnClickListener(this);
		mRoundProgressBar = (RoundProgressBarWidthNumber) v.findViewById(R.id.usercenterfregment_grow_progress);
		img_head = (RoundImageView) v.findViewById(R.id.usercenterfregment_head);
		img_head.setOnClickListener(this);
		iv_level = (ImageView) v.findViewById(R.id.usercenterfregment_level_img);
		tv_level = (TextView) v.findViewById(R.id.usercenterfregment_level_name);
		tv_level_count = (TextView) v.findViewById(R.id.usercenterfregment_level_tv);
		tv_signature = (TextView) v.findViewById(R.id.usercenterfregment_signature);
		tv_signature.setOnClickListener(this);
		lilyt_level = (LinearLayout) v.findViewById(R.id.usercenterfregment_level_lilyt);
		lilyt_level.setOnClickListener(this);
		lilyt_medal = (LinearLayout) v.findViewById(R.id.usercenterfregment_lilyt_medal);
		lilyt_medal.setOnClickListener(this);
		lilyt_attention = (LinearLayout) v.findViewById(R.id.usercenterfregment_lilyt_attention);
		lilyt_attention.setOnClickListener(this);
		lilyt_attentioned = (LinearLayout) v.findViewById(R.id.usercenterfregment_lilyt_attentioned);
		lilyt_attentioned.setOnClickListener(this);
		tv_medal = (TextView) v.findViewById(R.id.usercenterfregment_medal_count);
		tv_attentioned = (TextView) v.findViewById(R.id.usercenterfregment_attentioned_count);
		tv_attention = (TextView) v.findViewById(R.id.usercenterfregment_attention_count);
		tv_share = (TextView) v.findViewById(R.id.usercenterfregment_share_count);
		tv_messenger = (TextView) v.findViewById(R.id.usercenterfregment_messenger_count);

		relyt_my_share = (RelativeLayout) v.findViewById(R.id.usercenterfregment_share);
		relyt_my_collect = (RelativeLayout) v.findViewById(R.id.usercenterfregment_collect);
		relyt_my_messenger = (RelativeLayout) v.findViewById(R.id.usercenterfregment_messenger);
		relyt_my_score = (RelativeLayout) v.findViewById(R.id.usercenterfregment_score);
		relyt_my_order = (RelativeLayout) v.findViewById(R.id.usercenterfregment_order);
		relyt_my_reviews = (RelativeLayout) v.findViewById(R.id.usercenterfregment_reviews);
		relyt_scores_exchange = (RelativeLayout) v.findViewById(R.id.usercenterfregment_scores_exchange);
		relyt_my_lemon_ticket = (RelativeLayout) v.findViewById(R.id.usercenterfregment_my_lemon_ticket);
		relyt_my_redpackets = (RelativeLayout) v.findViewById(R.id.usercenterfregment_my_redpackets);
		relyt_my_share.setOnClickListener(this);
		relyt_my_collect.setOnClickListener(this);
		relyt_my_messenger.setOnClickListener(this);
		relyt_my_score.setOnClickListener(this);
		relyt_my_order.setOnClickListener(this);
		relyt_my_reviews.setOnClickListener(this);
		relyt_scores_exchange.setOnClickListener(this);
		relyt_my_lemon_ticket.setOnClickListener(this);
		relyt_my_redpackets.setOnClickListener(this);

		lilyt_my_share = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_share);
		lilyt_my_order = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_order);
		lilyt_my_reviews = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_reviews);
		lilyt_my_collect = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_collect);
		lilyt_my_share.setOnClickListener(this);
		lilyt_my_order.setOnClickListener(this);
		lilyt_my_reviews.setOnClickListener(this);
		lilyt_my_collect.setOnClickListener(this);

		tv_my_share_count = (TextView) v.findViewById(R.id.usercenter_footer_my_share_count);
		tv_my_order_count = (TextView) v.findViewById(R.id.usercenter_footer_my_order_count);
		tv_my_reviews_count = (TextView) v.findViewById(R.id.usercenter_footer_my_reviews_count);
		tv_my_collect_count = (TextView) v.findViewById(R.id.usercenter_footer_my_collect_count);

		lilyt_my_comment = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_comment);
		lilyt_my_praise = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_praise);
		lilyt_my_system = (LinearLayout) v.findViewById(R.id.usercenter_footer_my_system);
		lilyt_my_comment.setOnClickListener(this);
		lilyt_my_praise.setOnClickListener(this);
		lilyt_my_system.setOnClickListener(this);

		tv_my_comment_count = (TextView) v.findViewById(R.id.usercenter_footer_my_comment_count);
		tv_my_praise_count = (TextView) v.findViewById(R.id.usercenter_footer_my_praise_count);
		tv_my_system_count = (TextView) v.findViewById(R.id.usercenter_footer_my_system_count);
		// The three message badges start at "0" and hidden; setdata shows one only when its count
		// is non-zero.
		tv_my_comment_count.setText("0");
		tv_my_praise_count.setText("0");
		tv_my_system_count.setText("0");
		tv_my_comment_count.setVisibility(View.GONE);
		tv_my_praise_count.setVisibility(View.GONE);
		tv_my_system_count.setVisibility(View.GONE);

		lilyt_lemon_coins = (LinearLayout) v.findViewById(R.id.usercenter_footer_lemon_coins);
		lilyt_lemon_ticket = (LinearLayout) v.findViewById(R.id.usercenter_footer_lemon_ticket);
		lilyt_lemon_redpacktes = (LinearLayout) v.findViewById(R.id.usercenter_footer_lemon_redpacktes);
		lilyt_punch_card = (LinearLayout) v.findViewById(R.id.usercenter_footer_punch_card);
		lilyt_lemon_coins.setOnClickListener(this);
		lilyt_lemon_ticket.setOnClickListener(this);
		lilyt_lemon_redpacktes.setOnClickListener(this);
		lilyt_punch_card.setOnClickListener(this);
		lilyt_lemon_shop = (LinearLayout) v.findViewById(R.id.usercenter_footer_lemon_shop);
		lilyt_lemon_shop.setOnClickListener(this);
		lilyt_askfor_talent = (LinearLayout) v.findViewById(R.id.usercenter_footer_askfor_talent);
		lilyt_askfor_talent.setOnClickListener(this);
		tv_talent_title = (TextView) v.findViewById(R.id.usercenter_footer_askfor_talent_tltle);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_level).showImageForEmptyUri(R.drawable.default_level)
				.showImageOnFail(R.drawable.default_level).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		OverScrollView scrollView = (OverScrollView) v.findViewById(R.id.usercenterfregment_scroll);
		scrollView.setOverScrollListener(this);
		scrollView.setOverScrollTinyListener(this);
		// Applies the resting negative padding before any scroll event, so the header image starts
		// in its pulled-in state.
		scrollLoosen();
		registerBoradcastReceiver();
		// Runs before load so the stored profile is on screen while the network request is in
		// flight.
		getDataFromTable();
		// Without a login no fetch starts and the offline page is shown; tapping that page later
		// retries through wigdetOnClick.
		if (Tools.isLogined()) {
			load();
		} else {
			startAnima("no_internet");
		}

		return v;
	}

	/**
	 * Looks up the stored user row for the current uid and publishes it as the global account
	 * before calling setdata. The uid comes from the account in GlobalInfo if there is one,
	 * otherwise from the "uid" preference. setdata reads that global account rather than the
	 * entity field, so the assignment must come first.
	 */
	private void getDataFromTable() {
		String uid = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		entity = new UserEntity();
		UserTable table = UserTable.getInstence(mContext);
		entity = table.search(uid);
		GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
		info.USERID = entity.USERID;
		info.userEntity = entity;
		GlobalInfo.getInstance().mAccountInfo = info;
		setdata();
	}

	/**
	 * Shrinks the header image's negative padding as the view is pulled past its top. Only pulls
	 * with movement (totalDistance at or below 0, tinyDistance non-zero) change it. Once the
	 * bottom padding reaches 0 it is left alone until scrollLoosen resets it. Example:
	 * totalDistance -60 gives -100 + 30 = -70, and totalDistance -250 gives -100 + 125 = 25, which
	 * is clamped to 0.
	 */
	@Override
	public void scrollDistance(int tinyDistance, int totalDistance) {
		if (totalDistance <= 0 && tinyDistance != 0 && iv_bg_head.getPaddingBottom() != 0) {
			int padding = PADDING - (int) (totalDistance / 2);
			if (padding > 0) {
				padding = 0;
			}
			iv_bg_head.setPadding(padding, 0, padding, padding);
		}

	}

	/**
	 * Resting padding for the left, right and bottom of the header image; scrollDistance moves it
	 * toward 0 during a pull.
	 */
	private static final int PADDING = -100;

	/**
	 * Restores the resting padding so the next pull starts again from -100; called from
	 * onCreateView and by the scroll view.
	 */
	@Override
	public void scrollLoosen() {
		iv_bg_head.setPadding(PADDING, 0, PADDING, PADDING);
	}

	/**
	 * A header pull refetches only when logged in, showing a short toast first; when logged out
	 * the pull does nothing.
	 */
	@Override
	public void headerScroll() {
		if (Tools.isLogined()) {
			MyToast.makeText(mContext, "正在刷新...", 2000L).show();
			load();
		}
	}

	@Override
	public void footerScroll() {

	}

	/**
	 * Click dispatch for every view registered in onCreateView, matched by identity. USERID and
	 * name come from the global account when present; otherwise USERID falls back to the "uid"
	 * preference and name stays empty. Request codes tell onActivityResult what to clear: 1 for
	 * the profile editor and both attention lists, 2 for the messenger row, and 3, 4 and 5 for the
	 * reply, praise and system badges.
	 */
	@Override
	public void wigdetOnClick(View v) {
		String USERID = "";
		String name = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			name = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		Intent intent = new Intent();
		if (v == img_setting) {
			intent.setClass(mContext, SettingActivity.class);
			startActivity(intent);
		} else if (v == img_head) {
			intent.setClass(mContext, UserInfoActivity.class);
			startActivityForResult(intent, 1);
		} else if (v == tv_signature) {
			intent.setClass(mContext, UserInfoActivity.class);
			startActivityForResult(intent, 1);
		} else if (v == img_mggrade) {
			intent.setClass(mContext, LevelActivity.class);
			startActivity(intent);
		} else if (v == lilyt_medal) {
			intent.putExtra("comefrom", "0");
			intent.putExtra("name", name);
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, MedalActivity.class);
			startActivity(intent);

		} else if (v == lilyt_attention) {
			intent.putExtra("comefrom", "0");
			intent.putExtra("type", "0");
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, AttentionActivity.class);
			startActivityForResult(intent, 1);

		} else if (v == lilyt_attentioned) {
			intent.putExtra("comefrom", "0");
			intent.putExtra("type", "1");
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, AttentionActivity.class);
			startActivityForResult(intent, 1);

		} else if (v == relyt_my_messenger) {
			intent.putExtra("CATEGORY", "1");
			String MESSAGEREPLYCOUNT = "0";
			String MESSAGEPRAISECOUNT = "0";
			String MESSAGESYSTEMCOUNT = "0";
			String MESSAGETYPE = "1";
			if (entity != null && !"".equals(entity)) {
				MESSAGEREPLYCOUNT = entity.MESSAGEREPLYCOUNT;
				MESSAGEPRAISECOUNT = entity.MESSAGEPRAISECOUNT;
				MESSAGESYSTEMCOUNT = entity.MESSAGESYSTEMCOUNT;
				MESSAGETYPE = entity.MESSAGETYPE;
			}
			intent.putExtra("MESSAGEREPLYCOUNT", MESSAGEREPLYCOUNT);
			intent.putExtra("MESSAGEPRAISECOUNT", MESSAGEPRAISECOUNT);
			intent.putExtra("MESSAGESYSTEMCOUNT", MESSAGESYSTEMCOUNT);
			intent.putExtra("CATEGORY", MESSAGETYPE);
			intent.setClass(mContext, MessengerActivity.class);
			startActivityForResult(intent, 2);

		} else if (v == relyt_my_score) {
			intent.setClass(mContext, ScoresActivity.class);
			startActivity(intent);
		} else if (v == lilyt_my_share) {
			intent.setClass(mContext, MyShareActivity.class);
			startActivity(intent);

		} else if (v == lilyt_my_order) {
			intent.setClass(mContext, MyOrderActivity.class);
			startActivity(intent);

		} else if (v == lilyt_my_reviews) {
			intent.setClass(mContext, MyCommentActivity.class);
			startActivity(intent);

		} else if (v == lilyt_my_collect) {
			intent.putExtra("comefrom", "mycollect");
			intent.setClass(mContext, MyCollectActivity.class);
			startActivity(intent);

		} else if (v == lilyt_my_comment) {
			intent.putExtra("CATEGORY", "1");
			String MESSAGEREPLYCOUNT = "0";
			String MESSAGEPRAISECOUNT = "0";
			String MESSAGESYSTEMCOUNT = "0";
			if (entity != null && !"".equals(entity)) {
				MESSAGEREPLYCOUNT = entity.MESSAGEREPLYCOUNT;
				MESSAGEPRAISECOUNT = entity.MESSAGEPRAISECOUNT;
				MESSAGESYSTEMCOUNT = entity.MESSAGESYSTEMCOUNT;
				String MESSAGETYPE = entity.MESSAGETYPE;
			}
			intent.putExtra("MESSAGEREPLYCOUNT", MESSAGEREPLYCOUNT);
			intent.putExtra("MESSAGEPRAISECOUNT", MESSAGEPRAISECOUNT);
			intent.putExtra("MESSAGESYSTEMCOUNT", MESSAGESYSTEMCOUNT);
			intent.setClass(mContext, MessengerActivity.class);
			startActivityForResult(intent, 3);

		} else if (v == lilyt_my_praise) {
			intent.putExtra("CATEGORY", "2");
			String MESSAGEREPLYCOUNT = "0";
			String MESSAGEPRAISECOUNT = "0";
			String MESSAGESYSTEMCOUNT = "0";
			if (entity != null && !"".equals(entity)) {
				MESSAGEREPLYCOUNT = entity.MESSAGEREPLYCOUNT;
				MESSAGEPRAISECOUNT = entity.MESSAGEPRAISECOUNT;
				MESSAGESYSTEMCOUNT = entity.MESSAGESYSTEMCOUNT;
				String MESSAGETYPE = entity.MESSAGETYPE;
			}
			intent.putExtra("MESSAGEREPLYCOUNT", MESSAGEREPLYCOUNT);
			intent.putExtra("MESSAGEPRAISECOUNT", MESSAGEPRAISECOUNT);
			intent.putExtra("MESSAGESYSTEMCOUNT", MESSAGESYSTEMCOUNT);
			intent.setClass(mContext, MessengerActivity.class);
			startActivityForResult(intent, 4);
		} else if (v == lilyt_my_system) {
			intent.putExtra("CATEGORY", "3");
			String MESSAGEREPLYCOUNT = "0";
			String MESSAGEPRAISECOUNT = "0";
			String MESSAGESYSTEMCOUNT = "0";
			if (entity != null && !"".equals(entity)) {
				MESSAGEREPLYCOUNT = entity.MESSAGEREPLYCOUNT;
				MESSAGEPRAISECOUNT = entity.MESSAGEPRAISECOUNT;
				MESSAGESYSTEMCOUNT = entity.MESSAGESYSTEMCOUNT;
				String MESSAGETYPE = entity.MESSAGETYPE;
			}
			intent.putExtra("MESSAGEREPLYCOUNT", MESSAGEREPLYCOUNT);
			intent.putExtra("MESSAGEPRAISECOUNT", MESSAGEPRAISECOUNT);
			intent.putExtra("MESSAGESYSTEMCOUNT", MESSAGESYSTEMCOUNT);
			intent.setClass(mContext, MessengerActivity.class);
			startActivityForResult(intent, 5);
		} else if (v == lilyt_lemon_coins) {
			intent.putExtra("comefrom", "scores");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		} else if (v == lilyt_lemon_ticket) {
			intent.setClass(mContext, MyTicketsActivity.class);
			startActivity(intent);
		} else if (v == lilyt_lemon_redpacktes) {
			intent.setClass(mContext, RedPacketsActivity.class);
			startActivity(intent);
		} else if (v == lilyt_punch_card) {
			intent.setClass(mContext, LuckDrawActivity.class);
			startActivity(intent);
		} else if (v == lilyt_lemon_shop) {
			intent.setClass(mContext, ExchangeListActivity.class);
			startActivity(intent);
		} else if (v == lilyt_askfor_talent) {
			intent.putExtra("comefrom", "askfor_talent");
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
		} else if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				startAnima("getdata");
				load();
			} else {
				startAnima("no_internet");
			}
		}
	}

	/**
	 * resultCode is not checked; only requestCode, plus the "tag" extra for code 1, decides what
	 * happens. Code 1 with tag "fresh" repaints the name and head from the global account and
	 * refetches. Codes 2 to 5 zero the counts the messenger screen has shown. Code 2 clears all
	 * three counts and hides its badge with GONE. Codes 3 to 5 clear one count each and use
	 * INVISIBLE, which keeps the badge's space.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (data != null) {
				Bundle b = data.getExtras();
				String tag = b.getString("tag");
				if ("fresh".equals(tag)) {
					entity = new UserEntity();
					entity = GlobalInfo.getInstance().mAccountInfo.userEntity;
					if (!"".equals(entity.GREETING)) {
						tv_name.setText(entity.GREETING);
					} else if (!"".equals(entity.NAME)) {
						tv_name.setText(entity.NAME);
					}
					// Reuses the head.jpg path from the last saveHead run; when no such file
					// exists the head is left as is here. getData below repaints it anyway through
					// message 1, setdata and saveHead.
					File file = new File(filePath);
					if (file.exists()) {// 保存在本地文件夹
						if (ImageUtils.getBitmapByPath(filePath) != null) {// 有缓存文件
							img_head.setImageBitmap(ImageUtils.getBitmapByPath(filePath));
						} else {// 无文件缓存
							imageLoader.displayImage(entity.PICTURE, img_head, options, animateFirstListener);
						}
					}
					getData();
				}
			}
		} else if (requestCode == 2) {
			if (entity != null && !"".equals(entity)) {
				entity.MESSAGEREPLYCOUNT = "0";
				entity.MESSAGEPRAISECOUNT = "0";
				entity.MESSAGESYSTEMCOUNT = "0";
			}
			tv_messenger.setText("0");
			tv_messenger.setVisibility(View.GONE);
		} else if (requestCode == 3) {
			if (entity != null && !"".equals(entity)) {
				entity.MESSAGEREPLYCOUNT = "0";
			}
			tv_my_comment_count.setText("0");
			tv_my_comment_count.setVisibility(View.INVISIBLE);
		} else if (requestCode == 4) {
			if (entity != null && !"".equals(entity)) {
				entity.MESSAGEPRAISECOUNT = "0";
			}
			tv_my_praise_count.setText("0");
			tv_my_praise_count.setVisibility(View.INVISIBLE);
		} else if (requestCode == 5) {
			if (entity != null && !"".equals(entity)) {
				entity.MESSAGESYSTEMCOUNT = "0";
			}
			tv_my_system_count.setText("0");
			tv_my_system_count.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Listens for the "action.usercenter.user" broadcast on the host activity; paired with the
	 * unregister call in onDestroy.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.usercenter.user");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Any broadcast carrying that action calls load, which fetches only when a connection is
	 * available.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.usercenter.user")) {
				load();
			}
		}
	};

	/**
	 * Fetches on a worker thread when Tools.checkConnection passes, otherwise shows the offline
	 * page.
	 */
	private void load() {
		if (Tools.checkConnection(mContext)) {
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	/**
	 * Switches the full-page overlay between three states keyed by type. "getdata" loops the
	 * loading frame animation, "no_internet" stops the running animation and loops the offline
	 * one, and "no_content" shows a still image. Any other type leaves the overlay unchanged. Only
	 * message 1 in mHandler hides the overlay again.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false); // 设置是否只露面一次
			animationDrawable.start();

		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			// animationDrawable is null until the first animation has started, hence the check.
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false); // 设置是否只露面一次
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}

	}

	/**
	 * Repaints every profile view from the account in GlobalInfo, then starts two follow-ups.
	 * saveHead fetches the head picture on a worker thread and posts message 2, and message 3
	 * starts the level count-up from 0. It runs on the main thread, from getDataFromTable and from
	 * message 1.
	 */
	protected void setdata() {
		entity = new UserEntity();
		entity = GlobalInfo.getInstance().mAccountInfo.userEntity;
		// TALENT "1" shows the talent badge and one title; any other value, null included, hides
		// the badge and shows the other title.
		if (!"1".equals(entity.TALENT)) {
			tv_talent_title.setText("达人投稿");
		} else {
			tv_talent_title.setText("申请达人");
		}
		// GREETING wins over NAME; when both are empty the name view keeps its earlier text.
		if (!"".equals(entity.GREETING)) {
			tv_name.setText(entity.GREETING);
		} else if (!"".equals(entity.NAME)) {
			tv_name.setText(entity.NAME);
		}
		if ("1".equals(entity.TALENT)) {
			iv_talent.setVisibility(View.VISIBLE);
		} else {
			iv_talent.setVisibility(View.GONE);
		}
		tv_level_count.setText("Lv." + entity.LEVEL);
		tv_level.setText(entity.POINTSNAME);
		if (!"".equals(entity.SIGNATURE)) {
			tv_signature.setText(entity.SIGNATURE);
		} else {
			tv_signature.setText("快去设置个性签名吧");
		}
		// Each footer count shows the server value unless it is null, empty or "0"; all three of
		// those display as "0".
		if (entity.SHARECOUNT != null && !"".equals(entity.SHARECOUNT) && !"0".equals(entity.SHARECOUNT)) {
			tv_my_share_count.setText(entity.SHARECOUNT);
		} else {
			tv_my_share_count.setText("0");
		}
		if (entity.ORDERS != null && !"".equals(entity.ORDERS) && !"0".equals(entity.ORDERS)) {
			tv_my_order_count.setText(entity.ORDERS);
		} else {
			tv_my_order_count.setText("0");
		}
		if (entity.COMMENT != null && !"".equals(entity.COMMENT) && !"0".equals(entity.COMMENT)) {
			tv_my_reviews_count.setText(entity.COMMENT);
		} else {
			tv_my_reviews_count.setText("0");
		}
		if (entity.FAVORITE != null && !"".equals(entity.FAVORITE) && !"0".equals(entity.FAVORITE)) {
			tv_my_collect_count.setText(entity.FAVORITE);
		} else {
			tv_my_collect_count.setText("0");
		}
		// A badge becomes visible only with a non-zero count; otherwise it turns INVISIBLE and
		// keeps its old text.
		if (entity.MESSAGEREPLYCOUNT != null && !"".equals(entity.MESSAGEREPLYCOUNT) && !"0".equals(entity.MESSAGEREPLYCOUNT)) {
			tv_my_comment_count.setText(entity.MESSAGEREPLYCOUNT);
			tv_my_comment_count.setVisibility(View.VISIBLE);
		} else {
			tv_my_comment_count.setVisibility(View.INVISIBLE);
		}
		if (entity.MESSAGEPRAISECOUNT != null && !"".equals(entity.MESSAGEPRAISECOUNT) && !"0".equals(entity.MESSAGEPRAISECOUNT)) {
			tv_my_praise_count.setText(entity.MESSAGEPRAISECOUNT);
			tv_my_praise_count.setVisibility(View.VISIBLE);
		} else {
			tv_my_praise_count.setVisibility(View.INVISIBLE);
		}
		if (entity.MESSAGESYSTEMCOUNT != null && !"".equals(entity.MESSAGESYSTEMCOUNT) && !"0".equals(entity.MESSAGESYSTEMCOUNT)) {
			tv_my_system_count.setText(entity.MESSAGESYSTEMCOUNT);
			tv_my_system_count.setVisibility(View.VISIBLE);
		} else {
			tv_my_system_count.setVisibility(View.INVISIBLE);
		}
		// The red-packet and check-in rows show only for the exact value "1"; null, empty or any
		// other value hides them.
		if (entity.SHOWPACKAGE != null && !"".equals(entity.SHOWPACKAGE)) {
			if ("1".equals(entity.SHOWPACKAGE)) {// 是否显示红包
				lilyt_lemon_redpacktes.setVisibility(View.VISIBLE);
			} else {
				lilyt_lemon_redpacktes.setVisibility(View.GONE);
			}
		} else {
			lilyt_lemon_redpacktes.setVisibility(View.GONE);
		}
		if (entity.SHOWROTARY != null && !"".equals(entity.SHOWROTARY)) {
			if ("1".equals(entity.SHOWROTARY)) {// 是否显示签到
				lilyt_punch_card.setVisibility(View.VISIBLE);
			} else {
				lilyt_punch_card.setVisibility(View.GONE);
			}
		} else {
			lilyt_punch_card.setVisibility(View.GONE);
		}
		// These three counts are set directly, with no default for missing values.
		tv_medal.setText(entity.MEDALCOUNT);
		tv_attention.setText(entity.GUANZHUCOUNT);
		tv_attentioned.setText(entity.BGUANZHUCOUNT);
		// The level icon loads through options2, so the default level drawable stands in while
		// loading or on failure.
		if (!"".equals(entity.PICPATH)) {
			imageLoader.displayImage(entity.PICPATH, iv_level, options2, animateFirstListener);

		}
		// GROW is the count-up's target and TOTALGROW the bar's maximum (100 when missing); the
		// count-up starts from 0.
		if (entity.GROW != null && !"".equals(entity.GROW)) {
			// Integer.parseInt needs decimal digits here; any other text throws
			// NumberFormatException.
			currentProgress = Integer.parseInt(entity.GROW);
		}
		if (entity.TOTALGROW != null && !"".equals(entity.TOTALGROW)) {
			maxProgress = Integer.parseInt(entity.TOTALGROW);
			mRoundProgressBar.setMax(maxProgress);
		} else {
			mRoundProgressBar.setMax(100);
		}
		// Resetting to 0 makes every setdata replay the count-up from the start.
		mRoundProgressBar.setProgress(0);
		saveHead();
		mHandler.sendEmptyMessage(3);
	}

	/**
	 * On a new thread, sets filePath to head_dir plus "head.jpg" and creates head_dir when it is
	 * missing. It then passes entity.PICTURE and that file to ImageUtils.getBitmapByUri and posts
	 * message 2, so the main thread loads the head view. filePath is written here and read by
	 * mHandler and onActivityResult.
	 */
	private void saveHead() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				filePath = head_dir + "head.jpg";
				File file = new File(filePath);
				if (!FileUtils.isFileExists(head_dir)) {
					FileUtils.createDirMul(head_dir);
				}
				ImageUtils.getBitmapByUri(entity.PICTURE, file);
				mHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	Bitmap bitmap;

	/**
	 * Requests the member record for the current uid from the web service on a new thread, sending
	 * type "DsMenberInfo" and a body of the form <USERID>uid</USERID>. A non-empty reply is mapped
	 * to UserEntity with Gson and published as the global account. It is then written to UserTable
	 * under that USERID before message 1 asks the main thread to repaint. An empty or null reply
	 * posts message 0 with an error text. A JSONException is only printed, so nothing is posted
	 * and the page stays as it was.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String type = "DsMenberInfo";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						// Building a JSONObject first makes a malformed reply fail with
						// JSONException before Gson sees it.
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						entity = new UserEntity();
						entity = gson.fromJson(object.toString(), UserEntity.class);
						GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
						info.USERID = entity.USERID;
						info.userEntity = entity;
						GlobalInfo.getInstance().mAccountInfo = info;
						UserTable table = UserTable.getInstence(mContext);
						// Updating the row under the new USERID lets the next getDataFromTable
						// show this data without a connection.
						table.update(info.userEntity, GlobalInfo.getInstance().mAccountInfo.USERID + "");
						mHandler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	int roundProgress;
	/**
	 * Bound to the looper of the thread that creates the fragment; worker threads hand results
	 * back through it. Message 0 shows the error toast, 1 hides the overlay and repaints, 2 shows
	 * the head picture, and 3 advances the level count-up by one step.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 1:
				lilyt_loading.setVisibility(View.GONE);
				setdata();
				break;
			// Prefers the decoded head.jpg. When that file is missing or does not decode, it loads
			// entity.PICTURE through imageLoader with options, skipping an empty address.
			case 2:
				File file = new File(filePath);
				if (file.exists()) {// 保存在本地文件夹
					if (ImageUtils.getBitmapByPath(filePath) != null) {// 有缓存文件
						img_head.setImageBitmap(ImageUtils.getBitmapByPath(filePath));
					} else {// 无文件缓存
						if (!"".equals(entity.PICTURE)) {
							imageLoader.displayImage(entity.PICTURE, img_head, options, animateFirstListener);
						}
					}
				} else {
					if (!"".equals(entity.PICTURE)) {
						imageLoader.displayImage(entity.PICTURE, img_head, options, animateFirstListener);
					}
				}
				break;
			// The size of maxProgress sets the largest step allowed, and each tick takes the
			// largest step that does not pass currentProgress, down to 1. Example: with
			// maxProgress 1500 and currentProgress 1234, twelve steps of 100 reach 1200, three of
			// 10 reach 1230, then four of 1 reach 1234. That takes 19 ticks of about 10 ms. With a
			// maximum below 100 every step is 1.
			case 3:
				// Reads the bar's own progress each tick, so the bar itself holds the counter
				// between messages.
				int roundProgress = mRoundProgressBar.getProgress();
				if (maxProgress >= 10000) {
					if ((roundProgress + 1000) <= currentProgress) {
						roundProgress += 1000;
					} else if ((roundProgress + 100) <= currentProgress) {
						roundProgress += 100;
					} else if ((roundProgress + 10) <= currentProgress) {
						roundProgress += 10;
					} else {
						roundProgress += 1;
					}
				} else if (maxProgress >= 1000) {
					if ((roundProgress + 100) <= currentProgress) {
						roundProgress += 100;
					} else if ((roundProgress + 10) <= currentProgress) {
						roundProgress += 10;
					} else {
						roundProgress += 1;
					}
				} else if (maxProgress >= 100) {
					if ((roundProgress + 10) <= currentProgress) {
						roundProgress += 10;
					} else {
						roundProgress += 1;
					}
				} else {
					roundProgress += 1;
				}
				mRoundProgressBar.setProgress(roundProgress);
				// The next tick is queued before the stop check, so removeMessages(3) also cancels
				// that just-queued tick once the target is reached. With currentProgress 0 the
				// first tick moves to 1 and stops.
				mHandler.sendEmptyMessageDelayed(3, 10);
				// The count-up also ends at the bar's maximum, where the bar's progress stops.
				if (roundProgress >= currentProgress || roundProgress >= mRoundProgressBar.getMax()) {
					mHandler.removeMessages(3);
				}
				break;
			}
		};
	};
}
