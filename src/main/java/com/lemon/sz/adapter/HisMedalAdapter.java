/*
 * Binds each MedalEntity to a recycled grid cell, showing NAME and loading PICPATH through the
 * shared image loader. The options show the default medal while loading, for an empty URI and on
 * failure, and cache in memory and on disc. Unlike the other list adapters they set no bitmap
 * config or displayer, so the loader's defaults apply. This adapter sets no click handling on its
 * cells.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.MedalEntity;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Grid of the medals another user has earned: medal picture and name.
 */
public class HisMedalAdapter extends BaseAdapter {
	List<MedalEntity> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public HisMedalAdapter(Context mContext, List<MedalEntity> list) {
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_medal)
				.showImageForEmptyUri(R.drawable.default_medal)
				.showImageOnFail(R.drawable.default_medal)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero cells.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		// Only a new cell is inflated and has its views looked up; a recycled cell brings back its
		// holder through the tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.hismedal_item, parent, false);
			viewholder.iv_medal = (ImageView) convertView.findViewById(R.id.hismedal_item_img);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.hismedal_item_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_name.setText(list.get(position).NAME);
		// A null or empty PICPATH sets the default medal directly, so a recycled cell does not
		// keep another medal's picture.
		if (list.get(position).PICPATH != null && !"".equals(list.get(position).PICPATH)) {
			imageLoader.displayImage(list.get(position).PICPATH, viewholder.iv_medal, options, animateFirstListener);
		} else {
			viewholder.iv_medal.setImageResource(R.drawable.default_medal);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_medal;
		TextView tv_name;
	}
}
