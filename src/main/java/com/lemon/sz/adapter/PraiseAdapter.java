/*
 * Binds each PraiseEntity to a recycled row, with GREETING as the name, POINTSNAME as the level
 * name, ADDTIME as the time and PICTURE as the head. The image options fall back to the default
 * head while loading, for an empty URI and on failure. They also decode as RGB_565 and cache in
 * memory and on disc. Each bind sets a click listener that captures the row index and, on a tap,
 * opens PersonalInfoActivity with the USERID of that row.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * User rows (the users who praised a post, or found users): head, name, level name and time; a
 * tap opens the user's page.
 */
public class PraiseAdapter extends BaseAdapter {
	Context mContext;
	List<PraiseEntity> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public PraiseAdapter(Context mContext, List<PraiseEntity> list) {
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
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
		// Views are looked up only when a row is first inflated; a recycled row brings back its
		// holder through the view tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.praise_item, parent, false);
			viewholder.head = (RoundImageView) convertView.findViewById(R.id.praise_item_head);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.praise_item_name);
			viewholder.tv_class = (TextView) convertView.findViewById(R.id.praise_item_class);
			viewholder.tv_time = (TextView) convertView.findViewById(R.id.praise_item_time);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		PraiseEntity entity = list.get(position);
		viewholder.tv_name.setText(entity.GREETING);
		viewholder.tv_class.setText(entity.POINTSNAME);
		viewholder.tv_time.setText(entity.ADDTIME);
		// A null or empty PICTURE sets the default head directly, which also replaces a head left
		// over in a recycled row.
		if (entity.PICTURE != null && !"".equals(entity.PICTURE)) {
			imageLoader.displayImage(entity.PICTURE, viewholder.head, options, animateFirstListener);
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}
		// 点击进入用户详情. The praise list hands in the application context, so the screen is
		// started in a new task.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// USERID is read at tap time from the entity now at this index, and it is the only
				// extra the user screen receives.
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		RoundImageView head;
		TextView tv_name, tv_class, tv_time;
	}
}
