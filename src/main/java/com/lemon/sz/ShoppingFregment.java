/*
 * Builds a tabbed page with one CouponFregment per category in a ViewPager, a row of title
 * TextViews above it and a thin cursor image that slides under the selected title. onAttach seeds
 * the category list, onCreate replaces it from saved state, and onCreateView calls addcategory to
 * build the pages and titles once the views exist. Title clicks and page swipes both go through
 * setSelectColor, which restyles the titles and calls currentItem to animate the cursor. The
 * fields bmpW, offset and preX are shared by these methods and change meaning when there are more
 * than six tabs.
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
import com.lemon.sz.panicbuying.CouponFregment;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShoppingFregment extends BaseFragment implements View.OnClickListener {
	private ViewPager mViewPager;
	private List<String> mTitleList;
	private List<Fragment> mFragmentList;
	private TextView mTitleTextView;
	private HorizontalScrollView mScrollView;
	private LinearLayout mTitleLayout;
	private ImageView mCursorImageView;
	/**
	 * Cursor width in pixels; addcategory sets it, and currentItem uses it to place the cursor.
	 */
	private int bmpW;
	/**
	 * Horizontal margin around each cursor slot when there are six or fewer tabs; it is 50 from
	 * onAttach and becomes 30 once addcategory picks the 120 px cursor.
	 */
	private int offset = 0;
	/**
	 * Last target passed to currentItem: a tab index when there are six or fewer tabs, a pixel x
	 * when there are more.
	 */
	private float preX = 0;
	private float x;
	private int titleWidth;
	private TextView mTextViews[];
	private TabFragmentAdapter adapter;
	private LinearLayout lilyt_search;
	private List<ReommendCategoryEntity> category_list;
	/**
	 * Static, so the last selected page index is shared by every instance and survives recreation
	 * of this fragment.
	 */
	public static int preSelect = 0;
	private int width;
	ImageView iv_search;
	ImageView iv_toggleMenu;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Seeds a single category on every attach; onCreate runs after onAttach and replaces the
		// list when saved state exists.
		category_list = new ArrayList<ReommendCategoryEntity>();
		ReommendCategoryEntity entity = new ReommendCategoryEntity();
		entity.id = 1;
		entity.categoryName = "优惠";
		category_list.add(entity);
		mTitleList = new ArrayList<String>();
		mFragmentList = new ArrayList<Fragment>();
		offset = 50;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds for the list itself because category_list is only ever created as an
		// ArrayList.
		outState.putSerializable("category_list",
				(Serializable) category_list);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			category_list = new ArrayList<ReommendCategoryEntity>();
			if (savedInstanceState.getSerializable("category_list") != null) {
				category_list.addAll((Collection<? extends ReommendCategoryEntity>) savedInstanceState
						.getSerializable("category_list"));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shopping, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.home_viewpager);
		mScrollView = (HorizontalScrollView) v
				.findViewById(R.id.home_title_scrollview);
		mTitleLayout = (LinearLayout) v.findViewById(R.id.home_title_layout);
		mCursorImageView = (ImageView) v.findViewById(R.id.home_cursor);

		mViewPager.setOnPageChangeListener(onPageChange);
		// Titles and pages are built only when there is at least one category.
		if (category_list!=null&&category_list.size()>0) {
			addcategory();
		}
		return v;
	}

	@Override
	public void wigdetOnClick(View v) {
		if (v == lilyt_search) {
			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			startActivity(intent);
		}else if (v == iv_toggleMenu) {
			Intent mIntent = new Intent("action.broadcast.openmenu");
			mContext.sendBroadcast(mIntent);
		}else if (v instanceof TextView) {
			// Title views carry their position as their id (set in addcategory), so the id picks
			// both the page and the title to highlight.
			mViewPager.setCurrentItem(v.getId());
			setSelectColor(v.getId());
		}
	}

	@SuppressLint("NewApi")
	private void setSelectColor(int index) {

		// With more than six tabs the cursor goes to the title's pixel x, centred when the title
		// is wider than the cursor: x 300, title 160 and cursor 100 give 330. Otherwise the index
		// is passed as a slot number.
		if (mFragmentList.size() > 6) {
			x = mTextViews[index].getX();
			titleWidth = mTextViews[index].getWidth();
			if (titleWidth > bmpW) {
				x = x + (titleWidth - bmpW) / 2;
			}
			currentItem(x);
		} else {
			currentItem(index);
		}

		// Every title is reset to 14 sp in the alpha_white_70 colour before the selected one is
		// set to 18 sp white.
		for (int i = 0; i < mTextViews.length; i++) {
			mTextViews[i].setTextSize(14);
			mTextViews[i].setTextColor(getResources().getColor(
					com.photoselector.R.color.alpha_white_70));
		}
		mTextViews[index].setTextColor(getResources().getColor(com.photoselector.R.color.white));
		mTextViews[index].setTextSize(18);
	}


	private void currentItem(float x) {
		Animation animation = null;
		if (mFragmentList.size() > 6) {
			// Pixel mode is a plain move from the previous x to the new x.
			animation = new TranslateAnimation(preX, x, 0, 0);
		} else {
			// In slot mode the end is x * (bmpW + 2 * offset) + offset; with bmpW 120 and offset
			// 30, index 0 ends at 30 and index 2 at 390.
			animation = new TranslateAnimation(preX * bmpW + offset, x
					* (bmpW + offset * 2) + offset, 0, 0);
		}

		// Fill-after keeps the cursor at the end of the 300 ms move, and preX records that end so
		// the next animation starts from it.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorImageView.startAnimation(animation);
		preX = x;
	}


	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			setSelectColor(arg0);

			width = mTextViews[arg0].getWidth();
			// Moving forward scrolls the title strip only from index 4 on, so the first four
			// titles stay in place; moving back always scrolls left by the selected title's width.
			if (arg0 > preSelect) {
				if (arg0 < 4) {
				} else {
					mScrollView.scrollBy(width, 0);
				}

			} else if (arg0 < preSelect) {
				mScrollView.scrollBy(-width, 0);
			}
			preSelect = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private void addcategory() {
		// Refreshes the shared screen width from which the title and cursor sizes below are
		// computed.
		Constant.SCREEN_WIDTH = Tools.getScreenWidth(mContext);
		mFragmentList.clear();
		mTitleList.clear();
		mTextViews = new TextView[category_list.size()];
		for (int i = 0; i < category_list.size(); i++) {
			TextView tv = new TextView(mContext);
			ReommendCategoryEntity entity = category_list.get(i);


			CouponFregment childFragment = new CouponFregment();

			Bundle bundle = new Bundle();
			// Each page receives the category name under "city" and its list position, not
			// entity.id, under "id".
			bundle.putString("city", entity.categoryName);

			bundle.putInt("id", i);
			childFragment.setArguments(bundle);

			mFragmentList.add(childFragment);
			mTitleList.add(entity.categoryName);
			tv.setText(entity.categoryName);
			tv.setTextSize(18);
			tv.setTextColor(getResources().getColor(com.photoselector.R.color.white));
			tv.setId(i);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);

			// With six or fewer tabs the titles share the screen width minus 500 px on screens
			// wider than 720 px, or minus 300 px otherwise; for example, 720 px with one tab gives
			// 420 px. With more tabs the titles keep their text width.
			if (category_list.size() <= 6) {
				if (Constant.SCREEN_WIDTH > 720) {
					tv.setWidth((Constant.SCREEN_WIDTH - 500)
							/ category_list.size());
				} else {
					tv.setWidth((Constant.SCREEN_WIDTH - 300)
							/ category_list.size());
					bmpW = 120;
				}
			}
			mTextViews[i] = tv;
			mTitleLayout.addView(tv);
		}

		if (mFragmentList.size() > 0) {
			adapter = new TabFragmentAdapter(getChildFragmentManager(),
					mTitleList, mFragmentList);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
			// With more than six tabs the cursor width is (screen - 700) / tab count. Otherwise,
			// unless bmpW already exceeds 720, the cursor is fixed at 120 px with a 30 px offset.
			if (mFragmentList.size() > 6) {
				bmpW = (Constant.SCREEN_WIDTH - 700) / mFragmentList.size();
			} else {
				if (bmpW > 720) {
					bmpW = (Constant.SCREEN_WIDTH - 700) / mFragmentList.size()
							- offset * 2;
				} else {
					offset = 30;
					bmpW = 120;
				}
			}
			LinearLayout.LayoutParams cursorparams = new LinearLayout.LayoutParams(
					bmpW, getResources()
					.getDimensionPixelSize(R.dimen.dp_1));
			mCursorImageView.setLayoutParams(cursorparams);

			// Places the cursor under the first tab, matching setCurrentItem(0) above; in slot
			// mode it ends at offset, which is 30 px.
			currentItem(0);
		}
	}
}
