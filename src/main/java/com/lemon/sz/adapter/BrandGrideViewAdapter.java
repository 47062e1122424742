/*
 * Backs the brand grid, with one cell per entry showing a square logo, the brand name and a
 * popularity line. The constructor works out the cell's side length once from the screen width. It
 * also builds shared Universal Image Loader options, which show a default logo while loading, for
 * an empty URL and on failure. getView then sizes each logo to that square and hands the entry's
 * LOGO URL to the loader. Memory and disc caching are on, and RGB_565 uses half the bitmap memory
 * of ARGB_8888.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.BrasndEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BrandGrideViewAdapter extends BaseAdapter {
	Context mContext;
	List<BrasndEntity> list;
	int width = 0, screen_width = 0, height = 0, size = 0;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private boolean scrollState = false;

	public BrandGrideViewAdapter(Context mContext, List<BrasndEntity> list) {
		this.mContext = mContext;
		this.list = list;

		// 屏幕宽度
		screen_width = Constant.SCREEN_WIDTH;
		// A Constant.SCREEN_WIDTH of 0 counts as not yet known, and the width is then measured
		// through Tools.getScreenWidth.
		if (0 == screen_width) {
			screen_width = Tools.getScreenWidth(mContext);
		}

		// Three cells share whatever width is left after subtracting the value Tools.dp2px returns
		// for 100. With a 1080 px screen and a return value of 300, each side is (1080 - 300) / 3
		// = 260. Integer division drops any remainder.
		width = (screen_width - Tools.dp2px(mContext, 100)) / 3;
		// Equal height and width keep every logo square.
		height = width;

		this.lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.showImageOnFail(R.drawable.default_logo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells, so getView is never called and never reads list.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.brand_item, parent, false);
			viewholder.img = (RoundImageView) convertView
					.findViewById(R.id.brand_item_img);
			viewholder.lilyt_tv = (LinearLayout) convertView
					.findViewById(R.id.brand_item_lilyt);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.brand_item_title);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.brand_item_content);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Fresh LayoutParams are set on every bind, so a recycled cell always gets the computed
		// square size.
		android.widget.LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				width, height);
		viewholder.img.setLayoutParams(layoutParams2);
		// The loader shows default_logo until the image arrives and keeps it if the URL is empty
		// or the load fails.
		imageLoader
				.displayImage(list.get(position).LOGO, viewholder.img, options);
		// Any "<br>" in a brand name becomes a space, so the break markup never shows in the
		// title.
		viewholder.tv_title.setText(list.get(position).BRAND.replaceAll("<br>",
				" "));
		// The popularity line is a fixed label followed by the entry's BROWSE value.
		viewholder.tv_content.setText("人气" + list.get(position).BROWSE);
		return convertView;
	}

	class ViewHolder {
		RoundImageView img;
		LinearLayout lilyt_tv;
		TextView  tv_title, tv_content;
	}
}
