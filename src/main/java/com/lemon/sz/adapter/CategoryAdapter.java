/*
 * Binds each CategoryEntity to a recycled row of icon and title, loading PICPATH through the
 * shared image loader. The image options show the default logo while loading, for an empty URI and
 * on failure. Each bind attaches a click listener that captures the row index. On a tap it reads
 * that entity again and starts CategoryRecommendActivity with "comefrom" set to "category".
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.CategoryRecommendActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CategoryEntity;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 左侧菜单的分类: icon and name of each category; a tap lists the recommendations of the category.
 */
public class CategoryAdapter extends BaseAdapter {
	Context mContext;
	List<CategoryEntity> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public CategoryAdapter(Context mContext, List<CategoryEntity> list) {
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.showImageOnFail(R.drawable.default_logo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView never reads past the list.
		return list != null && list.size() > 0 ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		// Views are looked up only for a newly inflated row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.category_item, parent, false);
			viewholder.img = (ImageView) convertView.findViewById(R.id.category_item_img);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.category_item_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_title.setText(list.get(position).CLASSNAME);
		// A null or empty PICPATH sets the default logo directly, which also clears a picture left
		// over in a recycled row.
		if (list.get(position).PICPATH != null && !"".equals(list.get(position).PICPATH)) {
			imageLoader.displayImage(list.get(position).PICPATH, viewholder.img, options, animateFirstListener);
		} else {
			viewholder.img.setImageResource(R.drawable.default_logo);
		}
		// The recommendations of a category are found by its LIKENAME, under its name as title.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read when the row is tapped, not at bind time, so the extras come
				// from whatever entity sits at this index at that moment.
				Intent intent = new Intent();
				intent.putExtra("comefrom", "category");
				intent.putExtra("LIKENAME", list.get(position).LIKENAME);
				intent.putExtra("title", list.get(position).CLASSNAME);
				// No new-task flag is added, so the context handed to the constructor must be able
				// to start an activity by itself.
				intent.setClass(mContext, CategoryRecommendActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv_title;
	}
}
