/*
 * Shows images full screen in a ViewPager, with one ImageView page per entry of imagelist,
 * starting at position; tapping any page finishes the activity. initData reads the extras and
 * decodes the optional JPEG preview, and initWidget builds the pages from the fields it fills.
 * Every page shows the preview bitmap until the image loader replaces it with the downloaded
 * picture.
 */
package com.lemon.sz.usercenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.MyPageAdapter;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图，点一下关闭。图片来自 "imagelist"（从 "position" 那张起，可左右翻），
 * 或单张的 "url"；"bitmap" 是调用者已显示的那张的 JPEG 字节，在网络图片到达前先显示。
 */
public class ImageShower extends BaseActivity {

	ViewPager pager;
	ArrayList<String> imagelist;
	int position = 0;
	Bitmap bitmap;

	@Override
	public void initData() {
		Bundle b = getIntent().getExtras();
		imagelist = b.getStringArrayList("imagelist");
		position = b.getInt("position");
		// Without a list, a one-entry list holding "url" (possibly null) is built, so there is
		// exactly one page and the pager is never empty.
		if (imagelist == null) {
			// 单张：只有 url，或只有 bitmap（url 为 null）
			imagelist = new ArrayList<String>();
			imagelist.add(b.getString("url"));
		}
		byte[] bytes = b.getByteArray("bitmap");
		if (bytes != null) {
			// decodeByteArray returns null for bytes it cannot decode, which leaves bitmap null
			// and the pages blank until their images load.
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
	}

	@Override
	public void initWidget() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageshower);
		pager = (ViewPager) findViewById(R.id.imageshower_pager);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		List<View> views = new ArrayList<View>();
		for (String url : imagelist) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(this);
			// The same preview bitmap goes on every page, not only the one at position.
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
			// A null or empty url skips loading, so that page keeps only the preview, or nothing.
			if (url != null && !"".equals(url)) {
				ImageLoader.getInstance().displayImage(url, iv, options);
			}
			views.add(iv);
		}
		pager.setAdapter(new MyPageAdapter(views));
		pager.setCurrentItem(position);
	}

	@Override
	public void widgetOnClick(View v) {
		finish();
	}
}
