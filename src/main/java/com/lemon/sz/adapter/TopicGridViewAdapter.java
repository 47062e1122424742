/*
 * Binds a list of TopicEntity to grid cells, reusing recycled cells through a ViewHolder kept in
 * each view's tag. Pictures go through the shared universal-image-loader instance with one set of
 * display options built in the constructor. Each getView call also attaches a fresh click
 * listener, so a cell always opens the entry it currently shows.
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

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.TopicEntity;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 热门话题 grid at the head of the topic list: picture and title; a tap opens the topic.
 */
public class TopicGridViewAdapter extends BaseAdapter {
	Context mContext;
	List<TopicEntity> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public TopicGridViewAdapter(Context mContext, List<TopicEntity> list) {
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The same default square is used while loading, for an empty URI and on failure, so a
		// cell never shows blank. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		// Images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 cells, so getView is never asked for a position in that
		// case.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so nothing here looks entries up through
		// the adapter. getView reads them straight from list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This new holder is filled only when a view is inflated. For a recycled view it is
		// replaced by the holder stored in the tag.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.topic_gv_item, parent, false);
			viewholder.img = (ImageView) convertView.findViewById(R.id.topic_gv_item_img);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.topic_gv_item_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// A null or empty PHOTOPATH skips the loader and sets the default drawable directly. This
		// also keeps a recycled cell from showing the previous entry's picture.
		if (list.get(position).PHOTOPATH != null && !"".equals(list.get(position).PHOTOPATH)) {
			imageLoader.displayImage(list.get(position).PHOTOPATH, viewholder.img, options, animateFirstListener);
		} else {
			viewholder.img.setImageResource(R.drawable.default_square_small);
		}
		viewholder.tv_title.setText(list.get(position).TITLE);
		// 点击进入话题
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// position is captured at bind time. The listener is replaced on every bind, so
				// the ID sent is that of the entry now shown, passed under "id".
				intent.putExtra("id", list.get(position).ID);
				intent.setClass(mContext, TopicActivity.class);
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
