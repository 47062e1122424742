/*
 * Builds a horizontal strip of category titles above a ViewPager of child pages, with a thin
 * cursor image that slides under the selected title. initData takes the circle categories from
 * MainActivity's static list and registers a broadcast receiver. onCreateView restores the list
 * from saved state when there is one, then addcategory creates one child fragment and one TextView
 * per category, sizes the cursor and attaches the adapter. Title clicks and page changes both go
 * through setSelectColor, which restyles the titles and animates the cursor; page changes also
 * scroll the strip. The static preSelect keeps the last page across instances.
 */
package com.lemon.sz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.entity.ReommendCategoryEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleFregment extends BaseFragment implements View.OnClickListener {
	private LinearLayout mTitleLayout;
	private ImageView mCursorImageView;

	private TabFragmentAdapter adapter;
	private ViewPager mViewPager;
	private TextView mTitleTextView;
	private TextView[] mTextViews;
	private float x;
	/**
	 * Static, so it is shared by every instance and outlives the fragment; addcategory and the
	 * share broadcast both return the pager to this index.
	 */
	public static int preSelect = 0;
	/**
	 * Side margin in pixels around the cursor when there are six or fewer tabs: 50 from initData,
	 * lowered to 30 on screens up to 720 px wide.
	 */
	private int offset = 0;

	private int bmpW;
	private int titleWidth;
	private HorizontalScrollView mScrollView;
	private List<String> mTitleList;// 栏目名字
	private List<Fragment> mFragmentList;// 栏目fregment
	private List<ReommendCategoryEntity> category_list;
	private int width;
	/**
	 * Start of the next cursor animation: a pixel x when there are more than six tabs, otherwise a
	 * tab index.
	 */
	private float preX = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a re-created fragment rebuild the same tabs in onCreateView.
		outState.putSerializable("category_list", (Serializable) category_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initData must run first so the title and fragment lists exist; saved state then replaces
		// the list taken from MainActivity.
		initData();
		if (savedInstanceState != null) {
			category_list = new ArrayList<>();
			category_list = (List<ReommendCategoryEntity>) savedInstanceState.getSerializable("category_list");
		}
		View v = inflater.inflate(R.layout.cirlefregment, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.circlechild_viewpager);
		mScrollView = (HorizontalScrollView) v
				.findViewById(R.id.home_title_scrollview);
		mTitleLayout = (LinearLayout) v.findViewById(R.id.home_title_layout);

		mCursorImageView = (ImageView) v.findViewById(R.id.home_cursor);
		mViewPager.setOnPageChangeListener(onPageChange);
		// Keeps up to three pages on each side alive, so with four tabs every child fragment stays
		// in memory.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		// With no categories, no tabs, cursor size or adapter are set up and the pager stays
		// empty.
		if (category_list != null && category_list.size() > 0) {
			addcategory();
		}

		return v;
	}

    private void initData() {
        category_list = new ArrayList<>();
        category_list = MainActivity.circle_category;
        mTitleList = new ArrayList<String>();
        mFragmentList = new ArrayList<Fragment>();
        offset = 50;
		// The receiver registered here is unregistered in onDestroy.
		registerBoradcastReceiver();
    }


    @Override
 	public void wigdetOnClick(View v) {
		 if (v instanceof TextView) {
			 // Each title's view id equals its tab index (set in addcategory), so the id selects
			 // both page and title.
			 mViewPager.setCurrentItem(v.getId());
			 setSelectColor(v.getId());
			 // Index 3 holds a TopicFregment and every other index a CircleChildFragment, matching
			 // addcategory; the casts depend on that layout.
			 if(v.getId()==3){
				 ((TopicFregment)mFragmentList.get(v.getId())).isFirstLoad();
			 }else{
				 ((CircleChildFragment)mFragmentList.get(v.getId())).goTotop();
				 ((CircleChildFragment)mFragmentList.get(v.getId())).isFirstLoad();
			 }
		 }
	}



	@SuppressLint("NewApi") private void setSelectColor(int index) {
		 // With more than six tabs the cursor follows the title's pixel position, centred when the
		 // title is wider than the cursor: title at x=300, width 200, bmpW 150 gives x=325.
		 if(mFragmentList.size()>6){
			 x = mTextViews[index].getX();
			 titleWidth = mTextViews[index].getWidth();
			 if(titleWidth>bmpW){
				 x+=(titleWidth-bmpW)/2;
			 }
			 currentItem(x);
		 }else{
			 currentItem(index);
		 }

		// Resets every title to 14sp dimmed, then enlarges and whitens only the selected one.
		for (int i = 0; i < mTextViews.length; i++) {
			mTextViews[i].setTextSize(14);
			mTextViews[i].setTextColor(getResources().getColor(R.color.alpha_white_70));
		}

		mTextViews[index].setTextSize(18);
		mTextViews[index].setTextColor(getResources().getColor(R.color.white));

	}

    private void currentItem(float x) {
        Animation animation;
        if(mFragmentList.size()>6){
            animation = new TranslateAnimation(preX, x, 0, 0);
        }else{
            // Index mode scales the tab index: with bmpW 120 and offset 30, moving to index 2 ends
            // at (120+60)*2+30 = 390 px.
            animation = new TranslateAnimation(bmpW * preX+offset,
                    (bmpW+offset*2) * x+offset, 0, 0);
        }
        // Keeps the cursor drawn at the end position, since the animation does not move the view
        // itself.
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCursorImageView.startAnimation(animation);
        // The end point becomes the start of the next animation.
        preX = x;
    }
	/**
	 * 动态添加栏目
	 */
    private void addcategory(){
        // Screen width is re-read here because title and cursor sizes below depend on it.
        Constant.SCREEN_WIDTH = Tools.getScreenWidth(mContext);
        mTextViews = new TextView[category_list.size()];
        for(int i=0;i<category_list.size();i++){
            ReommendCategoryEntity entity = category_list.get(i);
            // Position 3 becomes a topic page and all others circle child pages; both receive
            // their index and category id as arguments.
            if (i == 3) {
				TopicFregment childFragment = new TopicFregment();
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", i);
				bundle.putInt("category_id", entity.id);
				childFragment.setArguments(bundle);
				mFragmentList.add(childFragment);
			}else{
				CircleChildFragment childFragment = new CircleChildFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", i);
				bundle.putInt("category_id", entity.id);
				childFragment.setArguments(bundle);
				mFragmentList.add(childFragment);
			}
            mTitleList.add(entity.categoryName);
            TextView tv = new TextView(mContext);
            tv.setText(entity.categoryName);
            tv.setTextSize(14);
            if (i == 0) {
                tv.setTextSize(18);
                tv.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv.setTextSize(14);
                tv.setTextColor(getResources().getColor(R.color.alpha_white_70));
            }
            tv.setPadding(15, 15, 25, 15);
            // The id is the tab index read back by wigdetOnClick.
            tv.setId(i);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(this);

			// Six or fewer titles get a fixed width: (width-400)/count on wide screens, e.g.
			// (1080-400)/4 = 170 px, else 120 px; more than six keep their natural width and the
			// strip scrolls.
			if (category_list.size() <= 6) {
				if (Constant.SCREEN_WIDTH > 720) {
					tv.setWidth((Constant.SCREEN_WIDTH - 400)
							/ category_list.size());
				} else {
					tv.setWidth(120);
					bmpW = 120;
				}
			}
            mTextViews[i] = tv;
            mTitleLayout.addView(tv);
        }

        if (mFragmentList.size() > 0) {
			if (mFragmentList.size() > 6) {
				// Example: 800 px screen and 8 tabs gives a 50 px cursor.
				bmpW = (Constant.SCREEN_WIDTH - 400) / mFragmentList.size();
			} else {
				// On screens wider than 720 px the cursor is the title width less the offset on
				// each side; otherwise it is 120 px with offset 30.
				if (Constant.SCREEN_WIDTH > 720) {
					// Example: 1080 px and 4 tabs gives 170 - 100 = 70 px.
					bmpW = ((Constant.SCREEN_WIDTH - 400) / mFragmentList
							.size()) - (offset * 2);
				} else {
					offset = 30;
					bmpW = 120;
				}
			}

			LinearLayout.LayoutParams cursorparams = new LinearLayout.LayoutParams(
					bmpW, getResources().getDimensionPixelSize(R.dimen.dp_1));

			mCursorImageView.setLayoutParams(cursorparams);
			// Places the cursor under the first tab and sets preX to 0 before any selection.
			currentItem(0);
			adapter = new TabFragmentAdapter(getFragmentManager(), mTitleList,
					mFragmentList);
			mViewPager.setAdapter(adapter);
			// Returns to the page last selected by any instance.
			mViewPager.setCurrentItem(preSelect);
		}

    }
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setSelectColor(position);
			// The selected title's width is the scroll step for the strip.
			width = mTextViews[position].getWidth();
			// Moving forward scrolls only from index 4 on; moving back scrolls by one title width
			// on every step.
			if (position > preSelect) {// 下一个
				if (position >= 4) {
					mScrollView.scrollBy(width, 0);
				}
			} else if (position < preSelect) {// 上一个
				mScrollView.scrollBy(-width, 0);
			}
			// Updated after the comparison so the next change knows its direction.
			preSelect = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};


	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.broadcast.circle.share")) {
				mViewPager.setCurrentItem(preSelect);
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.broadcast.circle.share");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made from initData.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
}
