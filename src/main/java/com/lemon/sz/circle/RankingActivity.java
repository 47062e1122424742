/*
 * Shows a ranking screen: a row of title tabs above a ViewPager of RankingFragment pages, with an
 * animated underline cursor. onCreate first builds two fixed categories in initData, then finds
 * the views. If any categories exist, addcategory creates one fragment and one TextView tab per
 * category, sizes the tabs and cursor from Constant.SCREEN_WIDTH, and attaches the adapter. Tab
 * taps (onClick) and page swipes (onPageSelected) both lead to setSelectColor, which restyles the
 * tabs and calls currentItem to slide the cursor. addcategory sets bmpW, offset and preX, which
 * these later steps rely on, so it must run before any selection.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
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

/** 
 * @Desc 排行榜
 */
public class RankingActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Of these strings, only the three badge counts are read, in addcategory. A tab shows a dot
	 * only when its count is non-null, non-empty, and neither "0" nor "null".
	 */
	String result = "";
	String RETURNMESSAGE = "";
	String CATEGORY = "";
	String MESSAGEREPLYCOUNT = "";
	String MESSAGEPRAISECOUNT = "";
	String MESSAGESYSTEMCOUNT = "";
	String MESSAGETYPE = "";
	String status = "";
	String POINTS = "";
	String id = "";
	String GREETING = "";
	String title = "";
	String CONTENT = "";
	String url = "";
	MessengerAdapter adapter;
	Context mContext;
	ImageView iv_back,iv_loading;
	TextView tv_title,tv_loadingtips;
	private PullToRefreshListView mListView;
	private XListViewFooter mFooterView;
	private List<MessengerEntity> mMessengerEntityList;
	private int pageNo = 1;
	private boolean isHeaderRefresh;
	private boolean isFirst = true;
	private boolean isGetData = true;
	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	private List<ReommendCategoryEntity> category_list;
	private int width;
	private HorizontalScrollView mScrollView;
	private LinearLayout mTitleLayout;
	private List<String> mTitleList;
	private List<Fragment> mFragmentList;
	private TextView mTextViews[];
	private ViewPager mViewPager;
	private int bmpW;// 游标宽度
	private float x;
	private ImageView mCursorImageView;
	private TabFragmentAdapter fragmentadapter;
	private int titleWidth;
	/**
	 * Last argument passed to currentItem. It is a tab index when there are six tabs or fewer,
	 * otherwise a pixel x, and the next cursor animation starts from it.
	 */
	private float preX = 0;
	/**
	 * Page index last handled by onPageSelected, compared with the new page to tell which way the
	 * user moved.
	 */
	private int preSelect = 0;
	/**
	 * Gap in pixels on each side of the cursor within its tab. It is 50 by default and is lowered
	 * to 30 in addcategory on screens 720 px wide or less.
	 */
	private int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messenger);
		// Runs before addcategory, which reads category_list and the two lists created here.
		initData();
		iv_back = (ImageView)findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		mScrollView = (HorizontalScrollView) findViewById(R.id.home_title_scrollview);
		mTitleLayout = (LinearLayout) findViewById(R.id.home_title_layout);
		mCursorImageView = (ImageView) findViewById(R.id.home_cursor);
		mViewPager = (ViewPager) findViewById(R.id.circlechild_viewpager);
		mViewPager.setOnPageChangeListener(onPageChange);
		mViewPager.setCurrentItem(0);
		// addcategory adds tabs to mTitleLayout and sets the cursor and pager, so it runs only
		// after those views are found.
		if (category_list != null && category_list.size() > 0) {
			addcategory();
		}
	}

	/**
	 * Tints the system bar, then builds two fixed categories. Their ids 1 and 2 reach each
	 * RankingFragment as category_id, and their names become the tab labels.
	 */
	public void initData() {
		int color = Color.parseColor("#ffb400");
		BaseActivity.initSystemBar(this, color);
		mContext = getApplicationContext();
        mTitleList = new ArrayList<String>();
        mFragmentList = new ArrayList<Fragment>();
        offset = 50;
        
        category_list = new ArrayList<ReommendCategoryEntity>();
        final String[] title = {"近七天排行", "上月排行"};
		final int[] id = {1, 2};
		for (int i = 0; i < title.length; i++) {
			ReommendCategoryEntity entity = new ReommendCategoryEntity();
			entity.categoryName = title[i];
			entity.id = id[i];
			category_list.add(entity);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back image is checked first. Tab TextViews carry their index as their id (set in
		// addcategory), so the id doubles as the page number.
		if (v == iv_back) {
			finish();
		} else if (v instanceof TextView) {
			mViewPager.setCurrentItem(v.getId());
			setSelectColor(v.getId());
        } 
	}

	private int pageid = 0;
	private int page_positon = 0;
    /**
     * For each category, creates a RankingFragment whose arguments hold its index as pageid and
     * its id as category_id, plus a matching tab. It then sizes the cursor, places it under
     * page_positon, and hands the fragments to the ViewPager.
     */
    private void addcategory() {
      mTextViews = new TextView[category_list.size()];
      for (int i = 0; i < category_list.size(); i++) {
          final ReommendCategoryEntity entity = category_list.get(i);
          RankingFragment child_fragment = new RankingFragment();
          Bundle b = new Bundle();
          b.putInt("pageid", i);
          b.putInt("category_id", entity.id);
          child_fragment.setArguments(b);
          mFragmentList.add(child_fragment);
          mTitleList.add(entity.categoryName);
          
          final TextView tv = new TextView(mContext);
          tv.setText(entity.categoryName);
          tv.setTextSize(18);
          if (i == 0) {
              tv.setTextSize(18.0f);
              tv.setTextColor(this.getResources().getColor(com.photoselector.R.color.white));
              // Tab 0 is checked against the reply count, tab 1 the praise count and tab 2 the
              // system count. The dot is drawn at the tab's right edge.
              if (null != MESSAGEREPLYCOUNT && !"".equals(MESSAGEREPLYCOUNT)
                      && !"0".equals(MESSAGEREPLYCOUNT)
                      && !"null".equals(MESSAGEREPLYCOUNT)) {
                  Drawable drawable = this.getResources().getDrawable(R.drawable.circle_deep_orange);
                  // 这一步必须要做,否则不会显示.
                  drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                  tv.setCompoundDrawables(null, null, drawable, null);
              } else {
                  tv.setCompoundDrawables(null, null, null, null);
              }
          } else {
        	  if(1 == i) {
        		  if (null != MESSAGEPRAISECOUNT && !"".equals(MESSAGEPRAISECOUNT)
                          && !"0".equals(MESSAGEPRAISECOUNT)
                          && !"null".equals(MESSAGEPRAISECOUNT)) {
                      Drawable drawable = this.getResources().getDrawable(R.drawable.circle_deep_orange);
                      // 这一步必须要做,否则不会显示.
                      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                      tv.setCompoundDrawables(null, null, drawable, null);
                  } else {
                      tv.setCompoundDrawables(null, null, null, null);
                  }
        	  } else if(2 == i) {
        		  if (null != MESSAGESYSTEMCOUNT && !"".equals(MESSAGESYSTEMCOUNT)
                          && !"0".equals(MESSAGESYSTEMCOUNT)
                          && !"null".equals(MESSAGESYSTEMCOUNT)) {
                      Drawable drawable = this.getResources().getDrawable(R.drawable.circle_deep_orange);
                      // 这一步必须要做,否则不会显示.
                      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                      tv.setCompoundDrawables(null, null, drawable, null);
                  } else {
                      tv.setCompoundDrawables(null, null, null, null);
                  }
        	  }
              // Tabs after the first start small and translucent; setSelectColor later swaps these
              // styles as the selection moves.
              tv.setTextSize(14.0f);
              tv.setTextColor(this.getResources().getColor(com.photoselector.R.color.alpha_white_70));
          }
          tv.setPadding(15, 15, 15, 15);
          tv.setId(i);
          tv.setGravity(Gravity.CENTER);
          tv.setOnClickListener(this);
          // Six tabs or fewer share the screen minus a 400 px margin (300 px at 720 px or less).
          // For example, 1080 px and two tabs gives (1080 - 400) / 2 = 340 px each. More tabs
          // split the full width.
          if (category_list.size() <= 6) {
              if(Constant.SCREEN_WIDTH > 720) {
        		  tv.setWidth((Constant.SCREEN_WIDTH - 400) / category_list.size());
              } else {
        		  tv.setWidth((Constant.SCREEN_WIDTH - 300) / category_list.size());
              }
          } else {
              tv.setWidth(Constant.SCREEN_WIDTH / category_list.size());
          }
          mTextViews[i] = tv;
          mTitleLayout.addView(tv);
      }
      if (mFragmentList.size() > 0) {
    	  // With six tabs or fewer, the cursor is a tab's width minus offset on each side, so it
    	  // sits centred under its tab. At 1080 px that is 340 - 2 * 50 = 240 px; at 720 px it is
    	  // (720 - 300) / 2 - 2 * 30 = 150 px.
    	  if(mFragmentList.size() > 6) {
    		  bmpW = (Constant.SCREEN_WIDTH - 400) / mFragmentList.size();
    	  } else {
    		  if(Constant.SCREEN_WIDTH > 720) {
        		  bmpW = ((Constant.SCREEN_WIDTH - 400) / mFragmentList.size()) - offset * 2;
    		  } else {
        		  offset = 30;
        		  bmpW = ((Constant.SCREEN_WIDTH - 300) / mFragmentList.size()) - offset * 2;
    		  }
    	  }
          // The cursor is bmpW wide and one dp tall, converted to pixels.
          LinearLayout.LayoutParams cursorparams = 
        		  new LinearLayout.LayoutParams(bmpW, 
        				  getResources().getDimensionPixelSize(R.dimen.dp_1));
          mCursorImageView.setLayoutParams(cursorparams);
          // Puts the cursor under the starting page before the adapter is attached.
          currentItem(page_positon);
          fragmentadapter = new TabFragmentAdapter(getSupportFragmentManager(),
                  mTitleList, mFragmentList);
          mViewPager.setAdapter(fragmentadapter);
          mViewPager.setCurrentItem(page_positon);
      }
  }
  private int pisotion = 0;

  private OnPageChangeListener onPageChange = new OnPageChangeListener() {

      // Keeps the tab strip in step with the pages. Moving right to page 4 or beyond scrolls the
      // strip right by the selected tab's width; moving left always scrolls it back by that width.
      // preSelect is updated last, so the next call compares against this page.
      @Override
      public void onPageSelected(int position) {
          setSelectColor(position);
          width = mTextViews[position].getWidth();
          if (position > preSelect) {
              if (position >= 4) {
                  mScrollView.scrollBy(width, 0);
              }
          } else if (position < preSelect) {
              mScrollView.scrollBy(-width, 0);
          }
          preSelect = position;
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int position) {
      }
  };
  
  /**
   * Moves the cursor, then resets every tab to 14sp translucent before making the chosen one 18sp
   * white, so exactly one tab looks selected. Badges are cleared on the chosen tab and always on
   * tab 0.
   */
  @SuppressLint("NewApi")
  private void setSelectColor(int index) {
      // 游标滑动
      if(mFragmentList.size() > 6) {
          // With more than six tabs, the cursor follows the tab's actual x, shifted right by half
          // the spare width to centre it. For example, a 200 px tab with a 150 px cursor adds 25
          // px.
          x = mTextViews[index].getX();
          titleWidth = mTextViews[index].getWidth();

          if (titleWidth > bmpW) {
              x += (titleWidth - bmpW) / 2;
          }
          currentItem(x);
      } else {
          currentItem(index);
      }
      for (int i = 0; i < mTextViews.length; i++) {
          mTextViews[i].setTextSize(14.0f);
          mTextViews[i].setTextColor(this.getResources().getColor(com.photoselector.R.color.alpha_white_70));
      }
      mTextViews[index].setTextSize(18.0f);
      mTextViews[index].setTextColor(this.getResources().getColor(com.photoselector.R.color.white));
      mTextViews[index].setCompoundDrawables(null, null, null, null);
      mTextViews[0].setCompoundDrawables(null, null, null, null);
  }
  
  /**
   * Slides the cursor from preX to x over 300 ms, and setFillAfter keeps it drawn at the end
   * point. With six tabs or fewer, x is an index mapped to pixels as (bmpW + 2 * offset) * x +
   * offset. With bmpW 240 and offset 50, page 1 lands at 390 px and page 0 at 50 px.
   */
  private void currentItem(float x) {
      Animation animation;
      if(mFragmentList.size() > 6) {
          animation = new TranslateAnimation(preX, x, 0, 0);
      } else {
          animation = new TranslateAnimation((bmpW+offset*2)*preX+offset, (bmpW+offset*2)*x+offset, 0, 0);    
      }
      
      animation.setFillAfter(true);
      animation.setDuration(300);
      mCursorImageView.startAnimation(animation);
      // Saved so the next slide starts where this one ends.
      preX = x;
  }

}
