package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Grid of the local pictures of a post being shared, with one trailing add-picture cell while
 * there are fewer than 9 (the most that can be picked). Taps are handled by the grid's owner.
 */
public class PicturesGridViewAdapter extends BaseAdapter {
	List<String> imagePathList;
	int width = 0;

	private LayoutInflater lInflater;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public PicturesGridViewAdapter(Context mContext, List<String> imagePathList) {
		this.imagePathList = imagePathList;
		// Square cells of four columns with three 8dp gaps and two 12dp side margins, the grid
		// that the sharing screen sets up.
		width = (Tools.getScreenWidth(mContext) - Tools.dp2px(mContext, 8) * 3 - Tools.dp2px(mContext, 12) * 2) / 4;
		lInflater = LayoutInflater.from(mContext);
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		// Fewer than 9 pictures leave one extra add cell, e.g. 8 pictures give 9 cells; 9 pictures
		// give just 9.
		if (imagePathList.size() < 9) {
			return imagePathList.size() + 1;
		}
		return imagePathList.size();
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
			convertView = lInflater.inflate(R.layout.pictures_gv_item, parent, false);
			viewholder.img = (ImageView) convertView.findViewById(R.id.pictures_gv_item_img);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind; the params type must match the image's parent in pictures_gv_item.
		viewholder.img.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		// Position equal to size is the add cell, e.g. with 3 pictures cell 3.
		if (position == imagePathList.size()) {
			// Cancel first, so that a load still pending for the cell's earlier picture cannot
			// replace the add icon.
			ImageLoader.getInstance().cancelDisplayTask(viewholder.img);
			viewholder.img.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			ImageLoader.getInstance().displayImage("file://" + imagePathList.get(position), viewholder.img, options,
					animateFirstListener);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}
}
