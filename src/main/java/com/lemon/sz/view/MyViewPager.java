/*
 * Shows a banner carousel. setData turns a list of BannerItem into full-size image pages plus a
 * row of dot indicators, and a background thread advances the pager on a timer. That thread never
 * touches views. It posts message 2 with a target index to a Handler, which calls setCurrentItem.
 * The page-change listener then rewrites the shared counter, redraws the dots and posts message 1
 * so that iViewPagerIndex follows the visible page. Touches pause advancing, and a single tap
 * opens a destination chosen by the current item's CLASS.
 */
package com.lemon.sz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.sz.CategoryRecommendActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.ViewPagerAdapter;
import com.lemon.sz.baidumap.FoodMapActivity;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.BannerItem;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.usercenter.RuleActivity;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
@SuppressLint({ "HandlerLeak", "NewApi" })
public class MyViewPager extends LinearLayout implements View.OnTouchListener,
		ChildViewPager.OnSingleTouchListener {
	private Context mContext;
	private ChildViewPager mViewPager;
	private LinearLayout lilyt_bottom;
	private LinearLayout mGroupLayout;
	private List<View> mViewList;
	private ViewPagerAdapter mPageAdapter;
	private RelativeLayout mLayout;
	private List<BannerItem> mBannerItems;
	private ImageView[] imageViews = null;
	// Index of the next page the slide thread will request. It is shared with
	// ViewPageOnPagerChanger, which overwrites it on every page selection.
	private AtomicInteger what = new AtomicInteger(0);
	// Updated only through handler message 1. onSingleTouch uses it to pick the tapped BannerItem.
	private int iViewPagerIndex = 0;
	// Written by onTouch and read by the slide thread. It is false while a finger is down or
	// moving on the pager.
	private boolean isContinue = true;
	// Makes the first setData start the slide thread. After that, only onAttachedToWindow starts
	// new ones.
	private boolean isFirst = true;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	String type="";

	// A Handler built with no Looper argument runs handleMessage on the thread that created this
	// view. That keeps setCurrentItem and the index update off the slide thread.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iViewPagerIndex = msg.arg1;
				break;
			case 2:
				mViewPager.setCurrentItem(msg.arg1);
				break;
			}
		}
	};

	// Auto-advances the banner every two seconds while the user is not touching it
	public Runnable slideRunnable = new Runnable() {

		@Override
		public void run() {

			// This loop runs until the thread is interrupted when the view leaves the window.
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					// The counter is read before whatOption advances it, so each message carries
					// the page to show now.
					Message msg = handler.obtainMessage();
					msg.arg1 = what.get();
					msg.what = 2;
					handler.sendMessage(msg);
					whatOption();
				}
			}
		}
	};

	public MyViewPager(Context context) {
		super(context);
		mContext = context;
		isFirst = true;
		initWidget();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initWidget();
	}

	// The adapter wraps mViewList, which setData later refills in place before calling
	// notifyDataSetChanged. The image options use one placeholder drawable for loading, empty and
	// failed images, and cache in memory and on disc.
	protected void initWidget() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_layout, null);
		addView(view);
		mViewPager = (ChildViewPager) view
				.findViewById(R.id.viewpager_layout_viewpager);
		lilyt_bottom = (LinearLayout) view
				.findViewById(R.id.viewpager_layout_bottom);
		mGroupLayout = (LinearLayout) view
				.findViewById(R.id.viewpager_layout_viewGroup);
		mLayout = (RelativeLayout) view
				.findViewById(R.id.viewpager_layout_layout);
		mBannerItems = new ArrayList<BannerItem>();
		mViewList = new ArrayList<View>();
		mPageAdapter = new ViewPagerAdapter(mViewList);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnTouchListener(this);
		mViewPager.setOnSingleTouchListener(this);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	// Rebuilds the pages and indicators from list. The items are copied into mBannerItems, so
	// later changes to the caller's list do not reach the pager.
	public void setData(String type,List<BannerItem> list) {
        this.type=type;
        // "recommend" uses the banner-bottom background and the "2" dot drawables. Every other
        // type gets a transparent background with 10 pixels of bottom padding.
        if("recommend".equals(type))
        {
        	lilyt_bottom.setBackground(mContext.getResources().getDrawable(R.drawable.bg_banner_bottom));
        }else {
			lilyt_bottom.setBackground(mContext.getResources().getDrawable(com.photoselector.R.drawable.transparent));
			lilyt_bottom.setPadding(0, 0, 0, 10);
		}
       mBannerItems.clear();
       mBannerItems.addAll(list);
        
		mViewList.clear();
		for (int i = 0; (mBannerItems != null) && (i < mBannerItems.size()); i++) {
			ImageView view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(R.drawable.default_square_small);
			mViewList.add(view);

			// A null or empty PICPATH keeps the placeholder. Otherwise the image loader fills the
			// view asynchronously.
			if ((mBannerItems.get(i).PICPATH != null)
					&& !"".equals(mBannerItems.get(i).PICPATH)) {
				imageLoader.displayImage(mBannerItems.get(i).PICPATH, view,
						options, animateFirstListener);
			} else {
				view.setImageResource(R.drawable.default_square_small);
			}
		}
		mPageAdapter.notifyDataSetChanged();

		mGroupLayout.removeAllViews();
		// There is one dot per page. Dot 0 starts as "on" to match the first page.
		imageViews = new ImageView[mViewList.size()];
		for (int i = 0; i < mViewList.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 0, 5, 0);
			imageViews[i] = imageView;
             if("recommend".equals(type))
             {
            	 if (i == 0) {
 					imageViews[i]
 							.setImageResource(R.drawable.gallery_radio_on2);
 				} else {
 					imageViews[i]
 							.setImageResource(R.drawable.gallery_radio_off2);
 				}
             }else {
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.gallery_radio_on);
				} else {
					imageViews[i]
							.setImageResource(R.drawable.gallery_radio_off);
				}
			}
			

			mGroupLayout.addView(imageViews[i]);
		}
		
		// With one page or none the dot row is hidden.
		if(mViewList.size()>1)
		{
			mGroupLayout.setVisibility(VISIBLE);
		}else {
			mGroupLayout.setVisibility(GONE);
		}

		// A new listener is built each call so that it holds the freshly created imageViews array.
		mViewPager.setOnPageChangeListener(new ViewPageOnPagerChanger(what,
				imageViews, handler));

		// Later setData calls reuse the running thread. whatOption reads imageViews.length on
		// every step, so a new page count takes effect on the next advance.
		if (isFirst) {
			isFirst = false;
			slideThread = new Thread(slideRunnable);
			slideThread.start();
		}
	}

	private Thread slideThread;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts advancing after a detach, but only once setData has run and no thread is alive.
		if (!isFirst && slideThread == null) {
			slideThread = new Thread(slideRunnable);
			slideThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Interrupting ends the run loop. removeMessages(2) drops page moves still queued from the
		// old thread.
		if (slideThread != null) {
			slideThread.interrupt();
			slideThread = null;
		}
		handler.removeMessages(2);
		super.onDetachedFromWindow();
	}

	// The counter wraps by subtracting the page count. With 3 pages, 2 becomes 3, and since 3 is
	// greater than 2 it drops back to 0. Catching the interrupt re-sets the flag so the run loop
	// sees it and exits.
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > (imageViews.length - 1)) {
			what.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// A non-static inner class, so it reads the outer type field to choose between the two dot
	// styles.
	public class ViewPageOnPagerChanger implements ViewPager.OnPageChangeListener {
		private AtomicInteger mWhat;
		private ImageView[] mImageViews;
		private Handler mHandler;

		public ViewPageOnPagerChanger(AtomicInteger what,
				ImageView[] imageViews, Handler handler) {
			mWhat = what;
			mImageViews = imageViews;
			mHandler = handler;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Records the selected page in the shared counter, whether the change came from a
			// swipe or from the slide thread.
			if (mWhat != null) {
				mWhat.getAndSet(index);
			}

			// Marks the selected dot on and every other dot off. With 3 dots and index 1, dots 0
			// and 2 end up off.
			for (int i = 0; (mImageViews != null) && i < mImageViews.length; i++) {
				if("recommend".equals(type))
				{
					mImageViews[index]
							.setImageResource(R.drawable.gallery_radio_on2);
					if (index != i) {
						mImageViews[i]
								.setImageResource(R.drawable.gallery_radio_off2);
					}
				}else {
					mImageViews[index]
							.setImageResource(R.drawable.gallery_radio_on);
					if (index != i) {
						mImageViews[i]
								.setImageResource(R.drawable.gallery_radio_off);
					}
				}

			}
			// Message 1 carries the index in arg1 so iViewPagerIndex is updated on the handler's
			// thread.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(1, index, 0);
				mHandler.sendMessage(msg);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (R.id.viewpager_layout_viewpager == v.getId()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			case MotionEvent.ACTION_UP:
				isContinue = true;
				break;
			default:
				isContinue = true;
				break;
			}
		}
		return false;
	}

	@Override
	public void onSingleTouch() {

		// Opens a screen chosen by CLASS "1" to "9". Depending on the class, ID is passed as "id",
		// "SERVICEID", "url" or "title". Class "6" and unknown values do nothing, and class "8"
		// sends a broadcast instead of starting a screen.
		BannerItem item = mBannerItems.get(iViewPagerIndex);
		if ("1".equals(item.CLASS)) {
			Intent intent = new Intent();
			intent.putExtra("id", item.ID);
			intent.setClass(mContext, RecommendDetailsActivity.class);
			mContext.startActivity(intent);
		} else if ("2".equals(item.CLASS)) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "banner");
			intent.putExtra("id", item.ID);
			intent.putExtra("CATEGORY", "3");
			intent.setClass(mContext, CircleDetailsActivity.class);
			mContext.startActivity(intent);
		} else if ("3".equals(item.CLASS)) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "banner");
			intent.putExtra("id", item.ID);
			intent.setClass(mContext, TopicActivity.class);
			mContext.startActivity(intent);
		} else if ("4".equals(item.CLASS)) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "1");
			intent.putExtra("SERVICEID", item.ID);
			intent.setClass(mContext, PanicBuyingDetailsActivity.class);
			mContext.startActivity(intent);
		} else if ("5".equals(item.CLASS)) {

			// An empty ID opens nothing for class "5". Otherwise ID is passed as the page URL.
			if (!"".equals(item.ID)) {
				Intent intent = new Intent(mContext, RuleActivity.class);
				intent.putExtra("comefrom", "banner");
				intent.putExtra("title", item.TITLE);
				intent.putExtra("url", item.ID);
				mContext.startActivity(intent);
			}

		} else if ("6".equals(item.CLASS)) {

		} else if ("7".equals(item.CLASS)) {

			Intent intent = new Intent();
			intent.putExtra("comefrom", "banner");
			intent.putExtra("LIKENAME", item.TITLE);
			intent.putExtra("title", item.TITLE);
			intent.setClass(mContext, CategoryRecommendActivity.class);
			// Class "7" alone adds FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else if ("8".equals(item.CLASS)) {
			Intent mIntent = new Intent("action.broadcast.panicbuyinglist");
			mContext.sendBroadcast(mIntent);
		} else if ("9".equals(item.CLASS)) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "banner");
			intent.putExtra("title", item.ID);
			intent.setClass(getContext(), FoodMapActivity.class);
			mContext.startActivity(intent);
		}
	}
}
