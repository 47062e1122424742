/*
 * Shows the signed-in member's profile header (name, level, message badge, follow counts, avatar)
 * above a four-tab pager, and slides that header up as the current tab's list scrolls. Loading
 * runs on worker threads that post to mHandler: getData fetches member info, stores it in
 * GlobalInfo and UserTable, fills the static circle list and sends message 1; message 1 fills the
 * views through setdata, which starts saveHead, whose message 2 shows the avatar. Message 0 shows
 * the no-content page. Clicks open other screens, and results for request codes 1 and 2 come back
 * through onActivityResult to refresh the profile or clear the badge.
 */
package com.lemon.sz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.usercenter.AttentionActivity;
import com.lemon.sz.usercenter.CollectionFregment;
import com.lemon.sz.usercenter.CommentFregment;
import com.lemon.sz.usercenter.ImageShower;
import com.lemon.sz.usercenter.MessengerActivity;
import com.lemon.sz.usercenter.OrderFregment;
import com.lemon.sz.usercenter.ScoresActivity;
import com.lemon.sz.usercenter.SettingActivity;
import com.lemon.sz.usercenter.ShareFragment;
import com.lemon.sz.usercenter.UserInfoActivity;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.MyImageLoader;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.IconPagerAdapter;
import com.lemon.sz.view.PagerSlidingTabStrip;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.ScrollTabHolder;
import com.lemon.sz.view.ScrollTabHolderFragment;
import com.lemon.sz.view.TabPageIndicator;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFregment extends BaseFragment implements ScrollTabHolder,
		ViewPager.OnPageChangeListener {

	/**
	 * Static, so it is shared by every instance; each successful getData that finds ITEMLIST
	 * replaces it with a new list, and otherwise it keeps its previous value.
	 */
	public static List<CircleEntity> mCircleList;
	private View mHeader;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private PagerAdapter mPagerAdapter;
	TextView tv_name, tv_class, tv_messenger, tv_attention, tv_attentioned,
			tv_setting_userinfo, tv_loadingtips;
	private ImageView img_setting, iv_messenger_new;
	ImageView iv_loading;
	LinearLayout lilyt_head, lilyt_messenger, lilyt_attention, lilyt_attentioned,
			lilyt_loading;
	UserEntity entity;

	RoundImageView img_head;
	private AnimationDrawable animationDrawable;
	Bitmap bitmap;
	private int mMinHeaderHeight;
	private int mHeaderHeight;
	private int mActionBarHeight;
	/**
	 * Negative of the minimum header height: the highest the header may be moved in onScroll, e.g.
	 * a 200px dp_100 lets it rise to -200.
	 */
	private int mMinHeaderTranslation;

	private TypedValue mTypedValue = new TypedValue();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	private String head_dir = Statics.SD_DIR_HEAD;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMinHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.dp_100);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.dp_150);
		mMinHeaderTranslation = -mMinHeaderHeight;
	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usercenterfregment, container, false);

		lilyt_loading = (LinearLayout) v.findViewById(R.id.loading_page_lilyt);
		// Tapping the loading page is a retry; wigdetOnClick handles it by loading again.
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) v.findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) v.findViewById(R.id.loading_page_tv);

		mHeader = v.findViewById(R.id.header);

		lilyt_head = (LinearLayout) v.findViewById(R.id.header_picture);
		tv_name = (TextView) v.findViewById(R.id.usercenterfregment_name);
		tv_setting_userinfo = (TextView) v
				.findViewById(R.id.usercenterfregment_setting_userinfo);
		tv_setting_userinfo.setOnClickListener(this);
		tv_class = (TextView) v.findViewById(R.id.usercenterfregment_class);
		tv_class.setOnClickListener(this);
		lilyt_attention = (LinearLayout) v.findViewById(R.id.usercenterfregment_lilyt_attention);
		lilyt_attention.setOnClickListener(this);
		lilyt_attentioned = (LinearLayout) v.findViewById(R.id.usercenterfregment_lilyt_attentioned);
		lilyt_attentioned.setOnClickListener(this);
		tv_attentioned = (TextView) v
				.findViewById(R.id.usercenterfregment_attentioned);
		tv_attention = (TextView) v
				.findViewById(R.id.usercenterfregment_attention_count);
		tv_messenger = (TextView) v
				.findViewById(R.id.usercenterfregment_messenger_count);
		iv_messenger_new = (ImageView) v
				.findViewById(R.id.usercenterfregment_messenger_new);
		lilyt_messenger = (LinearLayout) v
				.findViewById(R.id.usercenterfregment_lilyt_messenger);
		lilyt_messenger.setOnClickListener(this);
		img_setting = (ImageView) v
				.findViewById(R.id.usercenterfregment_setting);
		img_setting.setOnClickListener(this);

		img_head = (RoundImageView) v
				.findViewById(R.id.usercenterfregment_head);
		img_head.setOnClickListener(this);

		mViewPager = (ViewPager) v.findViewById(R.id.usercenterfregment_pager);

		// ViewPager raises any limit below 1 to its default of 1, so neighbouring tabs are still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mPagerAdapter = new PagerAdapter(getChildFragmentManager());
		// Makes this fragment every tab's ScrollTabHolder, so each tab's list scroll events arrive
		// in onScroll.
		mPagerAdapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(mPagerAdapter);

		// Without a login no fetch starts, so the loading page is not shown and the header fields
		// keep their layout values.
		if (Tools.isLogined()) {
			load();
		}
		TabPageIndicator indicator1 = (TabPageIndicator) v
				.findViewById(R.id.indicator1);
		indicator1.setViewPager(mViewPager);
		indicator1.setVisibility(View.VISIBLE);

		indicator1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// While a page drag is in progress the parent is told not to steal touches,
				// keeping the horizontal gesture with the pager.
				mViewPager.getParent()
						.requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The default head drawable covers loading, an empty URI and failure; images are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void load() {
		// The animated loading page is shown first; if there is no connection it is switched to
		// the no-internet animation in place.
		startAnima("getdata");
		if (Tools.checkConnection(mContext)) {
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips
					.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			// The background is read back after setBackgroundResource so the AnimationDrawable
			// started is the one just inflated; setOneShot(false) makes it loop.
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Expects animationDrawable to have been set by an earlier getdata call, which load
			// always makes first.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	protected void setdata() {
		// The fields are taken from GlobalInfo, which getData has just replaced, so the new
		// UserEntity is immediately overwritten.
		entity = new UserEntity();
		entity = GlobalInfo.getInstance().mAccountInfo.userEntity;
		// GREETING wins over NAME; if both are empty the name view keeps its previous text.
		if (!"".equals(entity.GREETING)) {
			tv_name.setText(entity.GREETING);
		} else if(!"".equals(entity.NAME)){
			tv_name.setText(entity.NAME);
		}

		tv_class.setText(entity.POINTSNAME);
		// "".endsWith(x) is true only for an empty x, and "0".endsWith(x) for "" or "0"; so a
		// count of "3" shows "3" with the new-message dot, while "" or "0" shows "0" and hides it.
		if (!"".endsWith(entity.MESSAGECOUNT)
				&& !"0".endsWith(entity.MESSAGECOUNT)) {
			tv_messenger.setText(entity.MESSAGECOUNT);
			iv_messenger_new.setVisibility(View.VISIBLE);
		} else {
			tv_messenger.setText("0");
			iv_messenger_new.setVisibility(View.GONE);
		}
		tv_attention.setText(entity.GUANZHUCOUNT);
		tv_attentioned.setText(entity.BGUANZHUCOUNT);

		// The avatar is refreshed after the text fields, on its own thread.
		saveHead();
	}

	private void saveHead() {
		// Sets filePath, which message 2 and onActivityResult read later, ensures the head
		// directory exists, hands the avatar URL and target file to ImageUtils, then sends message
		// 2 whatever the download's outcome.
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

	@SuppressWarnings("static-access")
	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("static-access")
	@Override
	public void wigdetOnClick(View v) {
		// The id comes from the in-memory account if present, else from the stored "uid"
		// preference, else stays empty.
		String USERID = "";
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
		} else {
			USERID = GlobalInfo.getInstance().getSharePreferenceUtil()
					.getString("uid", "");
		}
		Intent intent = new Intent();
		if (v == tv_class) {
			intent.setClass(mContext, ScoresActivity.class);
			startActivity(intent);
		} else if (v == lilyt_messenger) {
			intent.setClass(mContext, MessengerActivity.class);
			// Request code 2 makes onActivityResult clear the message badge on return.
			startActivityForResult(intent, 2);
		} else if (v == img_setting) {
			intent.setClass(mContext, SettingActivity.class);
			startActivity(intent);
		} else if (v == tv_setting_userinfo) {
			intent.setClass(mContext, UserInfoActivity.class);
			// Request code 1 makes onActivityResult reload the profile when the result carries tag
			// "fresh".
			startActivityForResult(intent, 1);
		} else if (v == img_head && entity != null) {
			// Drawing cache is switched on only long enough to grab the avatar as shown, which is
			// sent as full-quality JPEG bytes together with its URL; before data loads entity is
			// null and the tap matches no branch.
			img_head.setDrawingCacheEnabled(true);
			bitmap = img_head.getDrawingCache();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			intent.putExtra("bitmap", bitmapByte);
			intent.putExtra("url", entity.PICTURE);
			intent.putExtra("type", "head");
			intent.setClass(mContext, ImageShower.class);
			startActivity(intent);
			img_head.setDrawingCacheEnabled(false);
		} else if (v == lilyt_attention) {
			// Both follow layouts open the same screen with the same user id; only the type extra
			// differs, "0" here and "1" below.
			intent.putExtra("type", "0");
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, AttentionActivity.class);
			startActivityForResult(intent, 1);
		} else if (v == lilyt_attentioned) {
			intent.putExtra("type", "1");
			intent.putExtra("USERID", USERID);
			intent.setClass(mContext, AttentionActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (v == lilyt_loading) {
			// The connection is checked again here even though load checks it too, so an offline
			// retry only refreshes the no-internet page.
			if (Tools.checkConnection(mContext)) {
				load();
			} else {
				startAnima("no_internet");
			}
		}
	}
	
	/**
	 * filePath stays empty until saveHead has run once.
	 */
	String RETURNMESSAGE = "", filePath = "";;
	/**
	 * Bound to the looper of the thread that creates the fragment; the worker threads post here so
	 * every view update happens on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setVisibility(View.GONE);
				setdata();
				Intent mIntent = new Intent("action.usercenter.share");
				// The broadcast goes out after mCircleList has been replaced, so any receiver for
				// this action sees the new list.
				mContext.sendBroadcast(mIntent);
				break;
			case 2:
				File file = new File(filePath);
				if (file.exists()) {
					// The saved file is decoded once to test it and again to display it; when the
					// file is missing or undecodable the network URL is used instead, and an empty
					// URL leaves the current image untouched.
					if (ImageUtils.getBitmapByPath(filePath) != null) {
						img_head.setImageBitmap(ImageUtils
								.getBitmapByPath(filePath));
					} else {
						if (!"".equals(entity.PICTURE)) {
							imageLoader.displayImage(entity.PICTURE, img_head,
									options, animateFirstListener);
						}
					}
				} else {
					if (!"".equals(entity.PICTURE)) {
						imageLoader.displayImage(entity.PICTURE, img_head,
								options, animateFirstListener);
					}
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// On "fresh" the name and cached avatar are updated at once from GlobalInfo, then getData
		// refetches and later repeats this through setdata and saveHead; with no saved file the
		// avatar waits for that refetch.
		if (requestCode == 1) {
			if (data != null) {
				String tag = data.getExtras().getString("tag");
				if ("fresh".equals(tag)) {
					entity = new UserEntity();
					entity = GlobalInfo.getInstance().mAccountInfo.userEntity;
					if (!"".equals(entity.GREETING)) {
						tv_name.setText(entity.GREETING);
					} else if(!"".equals(entity.NAME)){
						tv_name.setText(entity.NAME);
					}

					File file = new File(filePath);
					if (file.exists()) {
						if (ImageUtils.getBitmapByPath(filePath) != null) {
							img_head.setImageBitmap(ImageUtils
									.getBitmapByPath(filePath));
						} else {
							MyImageLoader.getInstance(mContext).load(img_head,
									entity.PICTURE, 100, 100, R.drawable.head);
						}
					}
					getData();
				}
			}
		}
		else if(requestCode==2){
			// Any return from the messenger screen resets the badge, whatever the result code.
			tv_messenger.setText("0");
			iv_messenger_new.setVisibility(View.GONE);
		}
	}

	/**
	 * TITLES and ICONS are index-aligned and TITLES' length sets the page count; each tab fragment
	 * made in getItem is recorded by position and given the listener set through
	 * setTabHolderScrollingContent.
	 */
	public class PagerAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		private ScrollTabHolder mListener;
		private final String[] TITLES = new String[] { "分享", "点评", "收藏", "订单" };

		private int[] ICONS = { R.drawable.img_share,
				R.drawable.img_comment, R.drawable.img_collection,
				R.drawable.img_order };

		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
		}

		public void setTabHolderScrollingContent(ScrollTabHolder listener) {
			mListener = listener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {

			ScrollTabHolderFragment fragment = null;
			if (position == 0) {
				fragment = (ScrollTabHolderFragment) ShareFragment
						.newInstance(position);
			} else if (position == 1) {
				fragment = (ScrollTabHolderFragment) CommentFregment
						.newInstance(position);
			}else if (position == 2) {
				fragment = (ScrollTabHolderFragment) CollectionFregment
						.newInstance(position);
			} else if(position==3){
				fragment = (ScrollTabHolderFragment) OrderFregment
						.newInstance(position);
			}
			else {
				fragment = (ScrollTabHolderFragment) ShareFragment
						.newInstance(position);
			}
			// Recorded by position so onPageSelected can find the tab's holder and sync its
			// scroll.
			mScrollTabHolders.put(position, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}

			return fragment;
		}

		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
			return mScrollTabHolders;
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter
				.getScrollTabHolders();
		// valueAt takes the index in ascending key order, which equals the page position only
		// while every lower position already has a recorded holder.
		ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
		// Passes the header's visible bottom edge: e.g. a 450px header translated by -200 gives
		// 250, so the newly selected list can align its content with what is still showing.
		currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper
				.getTranslationY(mHeader)));
	}

	@Override
	public void adjustScroll(int scrollHeight) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		// Only the visible page's list moves the header, so background tabs scrolling cannot shift
		// it.
		if (mViewPager.getCurrentItem() == pagePosition) {
			int scrollY = getScrollY(view);
			// max keeps the header from rising past mMinHeaderTranslation: scrollY 120 gives -120,
			// while scrollY 400 with a -200 limit gives -200.
			ViewHelper
					.setTranslationY(mHeader, Math.max(-scrollY,
							mMinHeaderTranslation));
		}
	}

	@Override
	public void onHeaderScroll(boolean isRefreashing, int value, int pagePosition) {
	}

	// Estimates the list's scroll offset, adding the header height once the first row is off screen.
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		// An empty list reports 0, which leaves the header fully shown.
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}

		// Assumes every row has the first visible row's height: with first visible position 3, row
		// height 100, top -40 and a 300px header this gives 40 + 300 + 300 = 640.
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	public static float clamp(float value, float max, float min) {
		// The parameter named max is the lower bound and min the upper: clamp(5, 0, 3) takes
		// min(5, 3) = 3, then max(3, 0) = 3.
		return Math.max(Math.min(value, min), max);
	}

	private RectF getOnScreenRect(RectF rect, View view) {
		// Fills the caller's RectF with the view's bounds in its parent's coordinates and returns
		// that same object.
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		return rect;
	}

	@TargetApi(11)
	public int getActionBarHeight() {
		// A cached non-zero height is returned directly; a result of 0 is not treated as cached,
		// so it is recomputed on every call.
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		// Converts whatever complex dimension mTypedValue holds into pixels for the current
		// display metrics.
		this.mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data, getResources().getDisplayMetrics());

		return mActionBarHeight;
	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GetMenberInfo";
				String uid = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				} else {
					uid = GlobalInfo.getInstance().getSharePreferenceUtil()
							.getString("uid", "");
				}
				StringBuffer content = new StringBuffer();
				// The request body is the user id plus a fixed P1 of 1, sent as call type
				// GetMenberInfo.
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<P1>" + 1 + "</P1>");
				String result = WebServiceHelper.Xml(type, content.toString());
				if (null != result && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						entity = new UserEntity();
						entity = gson
								.fromJson(object.toString(), UserEntity.class);

						// The global account is replaced before the table update, so other readers
						// of GlobalInfo see the fetched entity, and UserTable's row is keyed by
						// its USERID.
						GlobalInfo.AccountInfo info = new GlobalInfo.AccountInfo();
						info.USERID = entity.USERID;
						info.userEntity = entity;
						GlobalInfo.getInstance().mAccountInfo = info;

						UserTable table = UserTable
								.getInstence(UserCenterFregment.this.mContext);
						table.update(info.userEntity,
								GlobalInfo.getInstance().mAccountInfo.USERID
										+ "");
						// object.get throws JSONException when ITEMLIST is absent, which skips
						// message 1 and shows the no-content page instead.
						String list = object.get("ITEMLIST").toString();
						// get(...).toString() never returns null, and an empty array yields "[]",
						// so this check passes and mCircleList becomes a new empty list.
						if (null != list && !"".equals(list)) {
							JSONArray jsonArray = object.getJSONArray("ITEMLIST");
							mCircleList = new ArrayList<CircleEntity>();
							CircleEntity mCircleEntity = new CircleEntity();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Gson returns a new object each time, so every list element is
								// distinct despite the single variable.
								mCircleEntity = gson.fromJson(jsonArray.get(i)
										.toString(), CircleEntity.class);
								mCircleList.add(mCircleEntity);
							}
						}
						// Sent only when parsing reached the end; any JSONException above sends 0
						// instead.
						mHandler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				} else {
					// An empty or null response also ends on the no-content page through message
					// 0.
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

}
