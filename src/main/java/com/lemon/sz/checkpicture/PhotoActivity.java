package com.lemon.sz.checkpicture;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.MyPageAdapter;
import com.lemon.sz.showpicture.SubmitPicturesActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览分享前选好的图片（"images"，从第 "ID" 张起），可删除当前这张：删除直接改
 * SubmitPicturesActivity 的图片列表，删完最后一张即关闭。
 */
public class PhotoActivity extends BaseActivity {

	ImageView iv_back;
	TextView tv_title, tv_delete;
	ViewPager pager;
	List<String> images;
	List<View> views;
	int current = 0;

	@Override
	public void initData() {
		images = getIntent().getStringArrayListExtra("images");
		// "ID" is the starting index into images and defaults to 0.
		current = getIntent().getIntExtra("ID", 0);
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.photo);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_delete = (TextView) findViewById(R.id.tv_right);
		tv_delete.setText("删除");
		tv_delete.setVisibility(View.VISIBLE);
		tv_delete.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The shown page is tracked so that the title and a deletion both use it.
				current = position;
				showPosition();
			}
		});

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true).build();
		views = new ArrayList<View>();
		for (String path : images) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// These options cache in memory and apply EXIF orientation. They set no disk cache.
			ImageLoader.getInstance().displayImage("file://" + path, iv, options);
			views.add(iv);
		}
		showPages();
	}

	/** 页数变了就重设适配器，再回到 current 这一页。 */
	private void showPages() {
		pager.setAdapter(new MyPageAdapter(views));
		pager.setCurrentItem(current);
		showPosition();
	}

	private void showPosition() {
		tv_title.setText((current + 1) + "/" + views.size());
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_delete) {
			// Both lists must stay index-aligned, so the same current index is removed from each.
			SubmitPicturesActivity.deletePic(current);
			views.remove(current);
			if (views.isEmpty()) {
				finish();
				return;
			}
			// Example: with 3 pages showing page 2, deleting leaves 2 views and current equals 2.
			// It steps back to 1, and the title reads "2/2".
			if (current == views.size()) {
				current--;
			}
			showPages();
		}
	}
}
