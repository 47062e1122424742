/*
 * Binds recommendation entries to large banner-style list rows. Each row has a picture as wide as
 * the screen, hot and new badges, an optional title bar, a like count and a view count. The
 * constructor fixes one picture size for all rows and builds a shared image-loading configuration.
 * getView reuses inflated rows through a holder stored in the view tag, fills the row from the
 * entry at that position, and attaches a tap handler that opens the details screen with that
 * entry's ID. The list is kept by reference, so the owner's later changes show after
 * notifyDataSetChanged.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class RecommendAdapter extends BaseAdapter{
	Context mContext;
	List<RecommendEntity> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	int screen_width,width,height;

	public RecommendAdapter(Context mContext,
			List<RecommendEntity> list) {
		this.mContext = mContext;
		this.list = list;
		

		lInflater = LayoutInflater.from(mContext);

		// Image loading uses the library's process-wide singleton. The options show the default
		// square while loading, for an empty URI and on failure, and cache results in memory and
		// on disk.
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		
		// Uses the cached screen width and measures the screen only when the cache still holds 0.
		screen_width = Constant.SCREEN_WIDTH;
		if(0 == screen_width){
			screen_width = Tools.getScreenWidth(mContext);
		}
		width = screen_width;
		// Keeps a 750:380 aspect ratio with integer division, so a 1080-pixel screen gives
		// 1080*380/750 = 547 pixels of height.
		height = width*380/750;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return null == list||list.size()==0?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This holder is stored as the row's tag on first inflation. A recycled row swaps it for
		// the holder it already carries, so the view lookups run once per row view.
		ViewHolder viewholder = new ViewHolder();
		if (null == convertView) {
			convertView = lInflater.inflate(R.layout.recommendchild_item2,
					parent, false);
			viewholder.relalyt = (RelativeLayout) convertView
					.findViewById(R.id.recommendchild_item2_relalyt);
			viewholder.img_shadow = (ImageView) convertView
					.findViewById(R.id.recommendchild_item2_img_shadow);
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.recommendchild_item2_img);
			viewholder.hot = (ImageView) convertView
					.findViewById(R.id.recommendchild_item2_hot);
			viewholder.isnew = (ImageView) convertView
					.findViewById(R.id.recommendchild_item2_new);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.recommendchild_item2_title);
			viewholder.tv_praise = (TextView) convertView
					.findViewById(R.id.recommendchild_item2_praise);
			viewholder.tv_look = (TextView) convertView
					.findViewById(R.id.recommendchild_item2_look);
			viewholder.lilyt_title = (LinearLayout) convertView
					.findViewById(R.id.recommendchild_item2_lilyt_title);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		if (null != list && list.size()>0) {
			viewholder.img.setTag(list.get(position).PHOTOPATH);
			// Badges and the title bar appear only when the flag is exactly the string "1". Any
			// other value, null included, sets GONE, so a recycled row never keeps the previous
			// entry's badge or title.
			if ("1".equals(list.get(position).NEW)) {
				viewholder.isnew.setImageResource(R.drawable.isnew);
				viewholder.isnew.setVisibility(View.VISIBLE);
			} else {
				viewholder.isnew.setVisibility(View.GONE);
			}
			if ("1".equals(list.get(position).HOT)) {
				viewholder.hot.setImageResource(R.drawable.hot);
				viewholder.hot.setVisibility(View.VISIBLE);
			} else {
				viewholder.hot.setVisibility(View.GONE);
			}
			if ("1".equals(
					list.get(position).JJ)) {
				viewholder.tv_title
						.setText(list.get(position).TITLE);
				viewholder.lilyt_title.setVisibility(View.VISIBLE);
			}else{
				viewholder.lilyt_title.setVisibility(View.GONE);
			}
			// The counts get suffixes meaning "likes" and "views" appended to the raw values.
			viewholder.tv_praise.setText(list.get(
					position).PRAISE+"个赞");
			viewholder.tv_look.setText(list.get(
					position).READS+"次浏览");
			// Every bind forces the container, picture and shadow to the size computed in the
			// constructor, so all rows share one height whatever the image's own size.
			LinearLayout.LayoutParams  layoutParams0 = new LinearLayout.LayoutParams(
					width,
					height);
			viewholder.relalyt.setLayoutParams(layoutParams0);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					width,
					height);
			viewholder.img.setLayoutParams(layoutParams);
			viewholder.img_shadow.setLayoutParams(layoutParams);
			// Only a non-null, non-empty path goes to the loader. Otherwise the placeholder is set
			// directly, which also replaces any picture left on a recycled row.
			if (null != list
					.get(position).PHOTOPATH
					&& !"".equals(list
							.get(position).PHOTOPATH))
				imageLoader.displayImage(list
								.get(position).PHOTOPATH,
								viewholder.img,
								options,
								animateFirstListener);
			else {
				viewholder.img
						.setImageResource(R.drawable.default_square);
			}
		}
		/**
		 * item 点击事件
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			// position is captured as final when the row is bound, but the list is read at tap
			// time, so the entry must still sit at that index.
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).ID);
				intent.setClass(mContext, RecommendDetailsActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_shadow, img, hot, isnew;
		LinearLayout lilyt_title;
		TextView tv_title, tv_praise, tv_look;
		RelativeLayout relalyt;
	}

}
