/*
 * Builds a scrollable row of category tabs over a ViewPager, with one child page per category. The
 * categories are taken from MainActivity on attach and restored from saved state on recreation.
 * addcategory creates a TextView and a child fragment for each category, sizes the tabs and the
 * underline cursor, and installs the pager adapter. Tab taps and page swipes both go through
 * setSelectColor, which restyles the tabs and calls currentItem to slide the cursor; preX keeps
 * the cursor's last position between calls. Swipes also scroll the tab strip and ask the shown
 * child page to load.
 */
package com.lemon.sz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import java.util.Collection;
import java.util.List;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {
	private ViewPager mViewPager;
	ImageView iv_search,iv_toggleMenu;
	private TextView mTitleTextView;
	private HorizontalScrollView mScrollView;
	private LinearLayout mTitleLayout;
	private TabFragmentAdapter adapter;
	private ImageView mCursorImageView;
	private LinearLayout lilyt_search;
	private List<ReommendCategoryEntity> category_list;
	private List<Fragment> mFragmentList;
	private List<String> mTitleList;
	private TextView[] mTextViews;
	/**
	 * preX holds the cursor's last position: a pixel x with more than six tabs, a tab index
	 * otherwise; offset and bmpW are the cursor's side margin and width, set in onAttach and
	 * addcategory.
	 */
	private float preX=0.0f;
	private int offset=0;
	private int titleWidth, bmpW;
	private float x;
	private int width;
	/**
	 * Static, so the last selected page is shared by every instance; onPageSelected compares
	 * against it to choose the scroll direction.
	 */
	public static int preSelect=0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		category_list=MainActivity.category_list;
		mTitleList = new ArrayList<String>();
		mFragmentList = new ArrayList<Fragment>();
		offset=50;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("category_list", (Serializable) category_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on recreation is the list rebuilt from the saved copy, replacing the one taken from
		// MainActivity in onAttach, which runs first.
		if (savedInstanceState != null) {
			category_list=new ArrayList<ReommendCategoryEntity>();
			if (savedInstanceState.getSerializable("category_list")!=null) {
				category_list.addAll((Collection<? extends ReommendCategoryEntity>) savedInstanceState.getSerializable("category_list"));
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.recommend, container, false);
		mTitleTextView=(TextView)v.findViewById(R.id.recommend_title);
		mViewPager=(ViewPager)v.findViewById(R.id.home_viewpager);
		mScrollView=(HorizontalScrollView)v.findViewById(R.id.home_title_scrollview);
		mTitleLayout=(LinearLayout)v.findViewById(R.id.home_title_layout);
		mCursorImageView=(ImageView)v.findViewById(R.id.home_cursor);
		mTitleTextView.setText(getResources().getString(R.string.recommd_title));
		mViewPager.setOnPageChangeListener(onPageChange);
		lilyt_search=(LinearLayout)v.findViewById(R.id.recommend_search_lilyt);
		lilyt_search.setOnClickListener(this);
		iv_search=(ImageView)v.findViewById(R.id.recommend_search);
		iv_search.setOnClickListener(this);
		iv_toggleMenu=(ImageView)v.findViewById(R.id.recommend_togglemenu);
		iv_toggleMenu.setOnClickListener(this);
		// Tabs and pages are built only when categories exist; otherwise the pager gets no
		// adapter.
		if (category_list!=null&&category_list.size()>0) {
			addcategory();
		}
		return v;
	}
	@Override
	public void wigdetOnClick(View v) {
		if(v==lilyt_search||v==iv_search){
			Intent intent=new Intent();
			intent.setClass(mContext, SearchActivity.class);
			startActivity(intent);
		}else if(v==iv_toggleMenu){
			Intent mIntent=new Intent("action.broadcast.openmenu");
			mContext.sendBroadcast(mIntent);
		}else if(v instanceof TextView){
			mViewPager.setCurrentItem(v.getId());
			setSelectColor(v.getId());
			((RecommendChildFragment) mFragmentList.get(v.getId())).goTotop();
		}
	}
	@SuppressLint("NewApi")
	private void setSelectColor(int index) {
		// With more than six tabs the cursor follows the tab's real x and is centred when the tab
		// is wider than the cursor; for example, a tab at x 300 with width 200 and bmpW 100 puts
		// the cursor at 350.
		if (mFragmentList.size() > 6) {
			x = mTextViews[index].getX();
			titleWidth = mTextViews[index].getWidth();
			if (titleWidth > bmpW) {
				x += (titleWidth - bmpW) / 2;
			}
			currentItem(x);
		} else {// 平分效果
			currentItem(index);
		}
		// All tabs are reset to the unselected size and colour before the chosen one is enlarged
		// and whitened, so exactly one tab stays highlighted.
		for (int i = 0; i < mTextViews.length; i++) {
			mTextViews[i].setTextSize(12f);
			mTextViews[i].setTextColor(getResources()
					.getColor(com.photoselector.R.color.alpha_white_70));
		}
		mTextViews[index].setTextColor(getResources().getColor(com.photoselector.R.color.white));
		mTextViews[index].setTextSize(16f);
	}
	/**
	 * 当前item
	 * 
	 * @param x
	 */
	private void currentItem(float x) {
		Animation animation;
		// In the equal-width layout each slot is bmpW plus two offsets wide, so index 2 with bmpW
		// 120 and offset 30 ends at (120+60)*2+30 = 390.
		if (mFragmentList.size() > 6) {
			animation = new TranslateAnimation(preX, x, 0, 0);
		} else {
			animation = new TranslateAnimation(bmpW * preX+ this.offset,  (this.bmpW + this.offset * 2) * x + offset, 0, 0);
		}
		// setFillAfter keeps the cursor at its end position, and each animation starts from preX
		// so that consecutive moves chain.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorImageView.startAnimation(animation);
		preX = x;
	}
	/**
	 * 动态添加TextView 并添加对应的fragment
	 */
	private void addcategory() {
		// The screen width is stored globally before any tab is sized, because the width rules
		// below read it.
		Constant.SCREEN_WIDTH=Tools.getScreenWidth(mContext);
		mFragmentList.clear();
		mTitleList.clear();
		mTextViews=new TextView[category_list.size()];
		for(int i = 0; i < category_list.size(); i++) {
			ReommendCategoryEntity entity=category_list.get(i);
			RecommendChildFragment childFragment = new RecommendChildFragment();
			Bundle bundle = new Bundle();
			bundle.putString("city", entity.categoryName);
			bundle.putInt("id", i);
			childFragment.setArguments(bundle);
			mFragmentList.add(childFragment);
			mTitleList.add(entity.categoryName);
			TextView tv=new TextView(mContext);
			tv.setText(entity.categoryName);
			if(i==0){
				tv.setTextSize(16f);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.white));
			}else{
				tv.setTextSize(12f);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.alpha_white_70));
			}
			tv.setPadding(15, 15, 15, 15);
			// The id is the tab index that wigdetOnClick reads back.
			tv.setId(i);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);
			// Six or fewer tabs share the screen width less 700 on wide screens, so 1080 px and 4
			// tabs gives 95 each; narrower screens use 120 per tab. More tabs keep their text
			// width and scroll.
			if (category_list.size()<=6) {
				if(Constant.SCREEN_WIDTH>720){
					tv.setWidth((Constant.SCREEN_WIDTH-700)/category_list.size());
				}else {
					tv.setWidth(120);
				}
			}
			mTextViews[i]=tv;
			mTitleLayout.addView(tv);
		}
		//加入适配器
		if(mFragmentList.size()>0){
			adapter=new TabFragmentAdapter(getFragmentManager(), mTitleList, mFragmentList);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
			// With more than six tabs the cursor width is the same share of the screen, so 1440 px
			// and 8 tabs gives 92.
			if(mFragmentList.size()>6){
				bmpW=(Constant.SCREEN_WIDTH-700)/mFragmentList.size();
			}else{
				// On screens wider than 720 the cursor is the tab width less two offsets.
				// Otherwise offset is set to 30 and bmpW to 120.
				if(Constant.SCREEN_WIDTH>720){
					bmpW=(Constant.SCREEN_WIDTH-700)/mFragmentList.size()-(offset*2);
				}else{
					offset=30;
					bmpW=120;
				}
			}
			// The cursor is dp_1 tall and bmpW wide; currentItem(0) then moves it under the first
			// tab.
			LinearLayout.LayoutParams cursorparams=new LinearLayout.LayoutParams(bmpW, getResources().getDimensionPixelSize(R.dimen.dp_1));
			mCursorImageView.setLayoutParams(cursorparams);
			currentItem(0);
		}
	}
	
	private ViewPager.OnPageChangeListener onPageChange=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int pos) {
			setSelectColor(pos);
			width=mTextViews[pos].getWidth();
			// Moving forward scrolls the strip by the selected tab's width only from the fifth tab
			// on, while moving back always scrolls back by that width.
			if(pos>preSelect){
				if(pos>=4){
					mScrollView.scrollBy(width, 0);
				}
			}else if(pos<preSelect){
				mScrollView.scrollBy(0-width, 0);
			}
			// After recording the page, the newly shown child page is asked to run its first load.
			preSelect=pos;
			((RecommendChildFragment) mFragmentList.get(pos)).isFirstLoad();
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
}
