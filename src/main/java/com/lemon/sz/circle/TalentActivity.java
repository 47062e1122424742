/*
 * Shows a two-tab screen. initData builds the category list, and onCreate hands it to addcategory.
 * addcategory creates one TalentFregment and one tab TextView per category, then sizes an
 * underline cursor. Tab taps and ViewPager page changes both go through setSelectColor, which
 * restyles the tabs and calls currentItem to slide the cursor. The cursor geometry lives in the
 * shared fields bmpW, offset and preX, so addcategory must run before any tab is selected. preX
 * holds a tab index when there are six or fewer tabs, and a pixel position when there are more.
 */
package com.lemon.sz.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.MessengerAdapter;
import com.lemon.sz.adapter.TabFragmentAdapter;
import com.lemon.sz.entity.MessengerEntity;
import com.lemon.sz.entity.ReommendCategoryEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.view.XListViewFooter;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

public class TalentActivity extends FragmentActivity implements View.OnClickListener {
	
	ImageView iv_back;   //返回

	Context mContext;

	String result = "";
	String RETURNMESSAGE = "";
	String CATEGORY = "";

	String MESSAGEREPLYCOUNT = "";
	String MESSAGEPRAISECOUNT = "";
	String MESSAGESYSTEMCOUNT = "";

	String MESSAGETYPE = "";

	MessengerAdapter adapter;
	private PullToRefreshListView mListView;

	private TabFragmentAdapter fragmentadapter;

	private AnimationDrawable animationDrawable;
	ImageView iv_loading;
	TextView tv_loadingtips;

	LinearLayout lilyt_loading;

	String status = "";
	String POINTS = "";
	String id = "";
	String GREETING = "";
	String title = "";
	String CONTENT = "";
	String url = "";

	private List<ReommendCategoryEntity> category_list; // 类别

	private List<String> mTitleList; // Title集合
	private List<Fragment> mFragmentList; // 碎片集合

	/**
	 * Tab views indexed by category position; each view's id is that same index, which onClick
	 * uses as the page number.
	 */
	private TextView[] mTextViews;
	private ImageView mCursorImageView;

	/**
	 * Horizontal inset of the cursor inside its tab, in pixels; it starts at 50, and addcategory
	 * lowers it to 30 on screens 720 pixels wide or less, which also shifts where currentItem
	 * places the cursor.
	 */
	private int offset;
	private int pageid;
	private int pageNo = 1;
	private int pisotion;
	/**
	 * Tab shown first; addcategory moves both the cursor and the pager to it.
	 */
	private int page_positon=0;
	private int titleWidth;
	private int width;

	private float x;
	private boolean isFirst = true;
	private boolean isGetData = true;
	private boolean isHeaderRefresh;

	/**
	 * Position used by the last cursor animation, in the same unit currentItem was given: an index
	 * with six or fewer tabs, otherwise a pixel x.
	 */
	private float preX = 0;
	/**
	 * Previously selected page, compared in onPageSelected to pick the strip's scroll direction.
	 */
	private int preSelect = 0;
	/**
	 * Cursor width in pixels, set once in addcategory and read by setSelectColor and currentItem.
	 */
	private int bmpW;
	private LinearLayout mTitleLayout;
	private HorizontalScrollView mScrollView;
	private ViewPager mViewPager;
	private XListViewFooter mFooterView;

	private List<MessengerEntity> mMessengerEntityList;

	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messenger);
		initData();
		iv_back = (ImageView) findViewById(R.id.img_back);//返回
		iv_back.setOnClickListener(this);
		mScrollView = (HorizontalScrollView) findViewById(R.id.home_title_scrollview);
		mTitleLayout = (LinearLayout) findViewById(R.id.home_title_layout);
		mCursorImageView = (ImageView) findViewById(R.id.home_cursor);
		mViewPager = (ViewPager) findViewById(R.id.circlechild_viewpager);
		mViewPager.setOnPageChangeListener(onPageChange);
		mViewPager.setCurrentItem(0);
		// initData always fills two categories, so this passes; with an empty list no tabs,
		// fragments or cursor would be set up.
		if (category_list != null&&category_list.size()>0) addcategory();

	}

	/**
	 * Colors the system bar and builds the fixed category list of two entries with ids 1 and 2,
	 * whose names become the tab titles; it must run before addcategory, which reads
	 * category_list, mTitleList and mFragmentList.
	 */
	public void initData() {
		int color = Color.parseColor("#ffb400");
		BaseActivity.initSystemBar(TalentActivity.this, color);
		
		mContext = getApplicationContext();
		mTitleList = new ArrayList<String>();
		mFragmentList = new ArrayList<Fragment>();
		offset = 50;
		category_list = new ArrayList<ReommendCategoryEntity>();
		String[] title={"新鲜达人","达人之星"};
        int[] id={1,2};     
        for(int i=0;i<title.length;i++){
        	ReommendCategoryEntity reommendCategoryEntity= new ReommendCategoryEntity();
        	reommendCategoryEntity.categoryName=title[i];
        	reommendCategoryEntity.id=id[i];
        	category_list.add(reommendCategoryEntity);
        }

	}

	@Override
	public void onClick(View v) {
		// The back ImageView is matched first because any TextView clicked here is treated as a
		// tab whose id is its page index.
		if (v == iv_back) {
			finish();
		} else if (v instanceof TextView) {
			mViewPager.setCurrentItem(v.getId());
			setSelectColor(v.getId());
		} 
	}

	/* 动态添加类别 */
	@SuppressWarnings("deprecation")
	private void addcategory() {
		mTextViews = new TextView[category_list.size()];
		for (int i = 0; i < category_list.size(); i++) {
			ReommendCategoryEntity entity = category_list.get(i);
			TalentFregment childFragment = new TalentFregment();
			Bundle bundle = new Bundle();
			// pageid is the tab position and category_id the entity id (1 or 2 here), both passed
			// to the fragment as arguments.
			bundle.putInt("pageid", i);
			bundle.putInt("category_id", entity.id);
			childFragment.setArguments(bundle);
			mFragmentList.add(childFragment);
			mTitleList.add(entity.categoryName);

			TextView tv = new TextView(mContext);
			tv.setText(entity.categoryName);
			tv.setTextSize(18f);

			if (i == 0) {
				tv.setTextSize(18f);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.white));
				// A badge dot is drawn only when the matching count string is non-empty and not
				// "0" or "null"; tab 0 uses the reply count, tab 1 the praise count, tab 2 the
				// system count, and later tabs get no badge.
				if (MESSAGEREPLYCOUNT != null
						&& !"".equals(MESSAGEREPLYCOUNT)
						&& !"0".equals(MESSAGEREPLYCOUNT)
						&& !"null".equals(MESSAGEREPLYCOUNT)) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.circle_deep_orange);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv.setCompoundDrawables(null, null, drawable, null);
				} else {
					tv.setCompoundDrawables(null, null, null, null);
				}
			} else {
				if (1 == i) {
					if (MESSAGEPRAISECOUNT != null
							&& !"".equals(MESSAGEPRAISECOUNT)
							&& !"0".equals(MESSAGEPRAISECOUNT)
							&& !"null".equals(MESSAGEPRAISECOUNT)) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.circle_deep_orange);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						tv.setCompoundDrawables(null, null, drawable, null);
						
					} else {
						tv.setCompoundDrawables(null, null, null, null);
					}
				} else if (2 == i) {
					if (MESSAGESYSTEMCOUNT != null
							&& !"".equals(MESSAGESYSTEMCOUNT)
							&& !"0".equals(MESSAGESYSTEMCOUNT)
							&& !"null".equals(MESSAGESYSTEMCOUNT)) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.circle_deep_orange);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						tv.setCompoundDrawables(null, null, drawable, null);
					} else {
						tv.setCompoundDrawables(null, null, null, null);
					}
				}
				// Every tab but the first starts unselected, with smaller text and translucent
				// white.
				tv.setTextSize(14f);
				tv.setTextColor(getResources().getColor(com.photoselector.R.color.alpha_white_70));
			}

			tv.setPadding(15, 15, 15, 15);
			// The id equals the index, which is how onClick maps a tapped tab back to its page.
			tv.setId(i);
			tv.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			tv.setOnClickListener(this);

			/**
			 * *******适配*********
			 */
			if (category_list.size() <= 6) {
				// With up to six tabs, the screen width less 400 (or less 300 at 720 pixels and
				// under) is split evenly; for example, 1080 wide with 2 tabs gives (1080-400)/2 =
				// 340 each. With more than six tabs, the full width is split instead.
				if (Constant.SCREEN_WIDTH > 720) {
					tv.setWidth((Constant.SCREEN_WIDTH - 400)
							/ category_list.size());
				} else {
					tv.setWidth((Constant.SCREEN_WIDTH - 300)
							/ category_list.size());
				}
			} else {
				tv.setWidth(Constant.SCREEN_WIDTH / category_list.size());
			}
			mTextViews[i] = tv;
			mTitleLayout.addView(tv);
		}

		if (mFragmentList.size() > 0) {
			// The cursor is the tab width minus the inset on both sides: 1080 wide with 2 tabs
			// gives 340 - 2*50 = 240, and at 720 wide the inset becomes 30, giving (720-300)/2 -
			// 60 = 150. Above six tabs it is (width-400)/n with no inset.
			if (mFragmentList.size() > 6) {
				bmpW = (Constant.SCREEN_WIDTH - 400) / mFragmentList.size();
				
			} else {
				if(Constant.SCREEN_WIDTH>720){
					 bmpW = (Constant.SCREEN_WIDTH - 400) / mFragmentList.size() - offset  * 2;
				}else{
					offset=30;
					bmpW = (Constant.SCREEN_WIDTH - 300) / mFragmentList.size()
							- offset * 2;
				}
			}
			LinearLayout.LayoutParams cursorparams = new LinearLayout.LayoutParams(bmpW,
					getResources().getDimensionPixelSize(R.dimen.dp_1));
			mCursorImageView.setLayoutParams(cursorparams);

			// bmpW and offset must already be set here because currentItem reads them to place the
			// cursor under the starting tab.
			currentItem(page_positon);
			fragmentadapter = new TabFragmentAdapter(
					getSupportFragmentManager(), mTitleList, mFragmentList);
			mViewPager.setAdapter(fragmentadapter);
			mViewPager.setCurrentItem(page_positon);
		}

	}

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			setSelectColor(arg0);
			// The selected tab's width is the scroll step for the title strip.
			width = mTextViews[arg0].getWidth();
			// Moving right scrolls the strip only from index 4 onward, so early tabs stay in view;
			// moving left always scrolls back one tab width.
			if (arg0 > preSelect) {
				if (arg0 >= 4) {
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
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	@SuppressLint("NewApi")
	private void setSelectColor(int index) {
		// With more than six tabs, the cursor goes to the tab's real x, shifted right by half the
		// spare width to center it (a 200-pixel tab with a 150-pixel cursor adds 25). Otherwise
		// the index is passed, and currentItem computes the position.
		if (mFragmentList.size() > 6) {
			x = mTextViews[index].getX();
			titleWidth = mTextViews[index].getWidth();
			if (titleWidth > bmpW) {
				x += (titleWidth - bmpW) / 2;
			}
			currentItem(x);
		} else {
			currentItem(index);
		}

		// Every tab is reset to the unselected style before the chosen one is highlighted.
		for (int i = 0; i < mTextViews.length; i++) {
			mTextViews[i].setTextSize(14f);
			mTextViews[i]
					.setTextColor(getResources().getColor(
							com.photoselector.R.color.alpha_white_70));
		}
		mTextViews[index].setTextSize(18f);
		mTextViews[index].setTextColor(getResources().getColor(
				com.photoselector.R.color.white));
		// Selecting a tab clears its badge, and the first tab's badge is cleared on any selection.
		mTextViews[index].setCompoundDrawables(null, null, null, null);
		mTextViews[0].setCompoundDrawables(null, null, null, null);
	}

	private void currentItem(float x) {

		Animation animation;
		if (mFragmentList.size() > 6) {
			// Here preX and x are pixel positions taken from setSelectColor.
			animation = new TranslateAnimation(preX, x, 0, 0);
		} else {
			// The end point is (bmpW + 2*offset) * index + offset, the tab's left edge plus the
			// inset; with bmpW 240 and offset 50, index 1 ends at 340 + 50 = 390.
			animation = new TranslateAnimation(bmpW * preX + offset, (bmpW + offset*2)
					* x + offset, 0, 0);
		}
		// A TranslateAnimation does not move the view's layout, so setFillAfter is what keeps the
		// cursor drawn at the end point after the 300 ms run.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorImageView.startAnimation(animation);
		// Stored so the next call animates from this position.
		preX = x;
	}

}
