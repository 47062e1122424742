/*
 * Lays out circle entries as equal square cells: entries with images show their first photo, and
 * the others show their title and content as text. The constructor fixes the cell side from the
 * screen width, using four columns on screens wider than 720 pixels and three otherwise. getView
 * applies that size to each cell before binding it. Images load as RGB_565, scaled exactly, with a
 * small square placeholder.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MorePictureAdapter extends BaseAdapter {
	Context mContext;
	List<CircleEntity> list;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * Cell side in pixels; height copies it so that cells are square.
	 */
	int width = 0;
	int screen_width = 0;
	int height = 0;
	int size = 0;
	
	private boolean scrollState = false;

	class ViewHolder {
		RelativeLayout relyt;
		TextView tv_title,tv_content;
		ImageView img;
		LinearLayout lilyt_tv;
	}
	
	public MorePictureAdapter(Context mContext,List<CircleEntity> list) {
		this.mContext = mContext;
		this.list = list;
		this.lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square_small)
		.showImageForEmptyUri(R.drawable.default_square_small)
		.showImageOnFail(R.drawable.default_square_small)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		// When the cached width is 0, the width is measured from the context instead.
		screen_width = Constant.SCREEN_WIDTH;
		if(screen_width==0)
			screen_width = Tools.getScreenWidth(mContext);
		if(screen_width>720){
			// Example: at 1080 px, if 10 dp is 30 px, each cell is (1080 - 30) / 4 = 262 px. The
			// narrow branch subtracts 8 dp and divides by 3.
			width = (screen_width-Tools.dp2px(mContext, 10))/4;
			// Number of rows of four, rounded up: 9 entries give 2 + 1 = 3. This reads
			// list.size(), so the list must be non-null here.
			size = list.size()/4;
			if(list.size()%4>0)
				size = size + 1;
		}else {
			width = (screen_width-Tools.dp2px(mContext, 8))/3;
		}
		height = width;
	}
	
	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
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
		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.morepicture_item, parent, false);
			viewholder.relyt = (RelativeLayout) convertView.findViewById(R.id.morepicture_item_relyt);
			viewholder.img = (ImageView) convertView.findViewById(R.id.morepicture_item_img);
			viewholder.lilyt_tv = (LinearLayout) convertView.findViewById(R.id.morepicture_item_lilyt);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.morepicture_item_title);
			viewholder.tv_content = (TextView) convertView.findViewById(R.id.morepicture_item_content);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The size is reapplied on each bind so recycled cells keep the computed square.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
		viewholder.img.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, height);		
		viewholder.relyt.setLayoutParams(layoutParams2);
		// Only the first image in IMGLIST is shown.
		if(list.get(position).IMGLIST!=null&&list.get(position).IMGLIST.size()>0){
			imageLoader.displayImage(list.get(position).IMGLIST.get(0).PHOTOPATH, viewholder.img, options);	
			viewholder.lilyt_tv.setVisibility(View.GONE);
		}else {
			// Cancelling stops an image load still pending from the cell's previous entry from
			// landing on this text cell.
			imageLoader.cancelDisplayTask(viewholder.img);
			viewholder.img.setImageDrawable(null);
			if(list.get(position).TITLE!=null&&!"".equals(list.get(position).TITLE)){
				// <br> tags in the text become line breaks. CONTENT is used without a null check,
				// so text-only entries need it non-null.
				viewholder.tv_title.setText(list.get(position).TITLE.replaceAll("<br>", "\n"));
				viewholder.tv_title.setVisibility(View.VISIBLE);
			}else {
				viewholder.tv_title.setVisibility(View.GONE);
			}
			viewholder.tv_content.setText(list.get(position).CONTENT.replaceAll("<br>", "\n"));
			viewholder.lilyt_tv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
