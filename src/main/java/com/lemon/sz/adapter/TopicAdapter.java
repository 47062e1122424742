/*
 * Binds each TopicEntity to a recycled row of picture, title, join count and time. The constructor
 * works out one picture size from the screen width and reuses it for every row. It also builds
 * image options that show the small default square while loading, for an empty URI and on failure.
 * Each bind attaches a click listener that captures the row index and, on a tap, opens
 * TopicActivity with the topic's ID as "id".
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.TopicEntity;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 话题列表: picture, title, number of joined posts and time of each topic; a tap opens the topic.
 */
public class TopicAdapter extends BaseAdapter {
	Context mContext;
	List<TopicEntity> list;
	int width = 0, height = 0;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public TopicAdapter(Context mContext, List<TopicEntity> list) {
		this.mContext = mContext;
		this.list = list;

		// The picture fills the row less 10dp on each side and keeps the 2:1 ratio of the topic
		// page's head picture, e.g. (1080 - 60) / 2 = 510px high on a 1080px screen at density 3.
		width = Tools.getScreenWidth(mContext) - Tools.dp2px(mContext, 20);
		// Integer arithmetic: width * 320 / 640 halves the width and rounds down, e.g. a width of
		// 1021 gives 326720 / 640 = 510.
		height = width * 320 / 640;

		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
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
		// A null or empty list yields zero rows.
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
			convertView = lInflater.inflate(R.layout.topic_item, parent, false);
			viewholder.img = (ImageView) convertView.findViewById(R.id.topic_item_img);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.topic_item_title);
			viewholder.tv_count = (TextView) convertView.findViewById(R.id.topic_item_count);
			viewholder.tv_time = (TextView) convertView.findViewById(R.id.topic_item_time);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind from the constructor's fixed size, so every row's picture fills the
		// same 2:1 box whatever the size of the loaded picture.
		viewholder.img.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		TopicEntity entity = list.get(position);
		// A null or empty PHOTOPATH sets the default square directly, so a recycled row does not
		// keep another topic's picture.
		if (entity.PHOTOPATH != null && !"".equals(entity.PHOTOPATH)) {
			imageLoader.displayImage(entity.PHOTOPATH, viewholder.img, options, animateFirstListener);
		} else {
			viewholder.img.setImageResource(R.drawable.default_square_small);
		}
		viewholder.tv_title.setText(entity.TITLE);
		// The count is printed as stored followed by the label, e.g. 12 shows as "12人参加".
		viewholder.tv_count.setText(entity.PICTURECOUNT + "人参加");
		viewholder.tv_time.setText(entity.ADDTIME);
		// 点击进入话题
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).ID);
				intent.setClass(mContext, TopicActivity.class);
				// No new-task flag is added, so the context handed to the constructor must be able
				// to start an activity by itself.
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv_title, tv_count, tv_time;
	}
}
