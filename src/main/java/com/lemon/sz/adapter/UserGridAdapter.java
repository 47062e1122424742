/*
 * The adapter never changes the selection itself. It reads PerfectInformationActivity.mUserList on
 * every bind and reports taps only as handler messages, so a check mark changes only after that
 * list changes and getView runs again. Recycled cells keep their views in a ViewHolder stored in
 * the tag. Heads load through the shared image loader, with R.drawable.head as the fallback in
 * every case.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.usercenter.PerfectInformationActivity;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Grid of users offered to follow after sign-up: head, name and a check mark on the chosen ones.
 * The choice is PerfectInformationActivity.mUserList (user ids); a tap sends what = 4 with the
 * cell in arg1 to the screen's handler, which toggles it and redraws the grid.
 */
public class UserGridAdapter extends BaseAdapter {
	Context mContext;
	List<AttentionEntity> list;
	Handler mHandler;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public UserGridAdapter(Context mContext, List<AttentionEntity> list, Handler mHandler) {
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// R.drawable.head covers loading, an empty URI and failure. It matches the fallback set
		// directly when PICTURE is null or empty.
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
		// A null or empty list yields 0 cells, so getView never indexes into it.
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
		// This holder is used only for a newly inflated view. A recycled view's holder comes from
		// its tag instead.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.usergrid_item, parent, false);
			viewholder.head = (RoundImageView) convertView.findViewById(R.id.usergrid_item_head);
			viewholder.iv_check = (ImageView) convertView.findViewById(R.id.usergrid_item_check);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.usergrid_item_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_name.setText(list.get(position).GREETING);
		if (list.get(position).PICTURE != null && !"".equals(list.get(position).PICTURE)) {
			imageLoader.displayImage(list.get(position).PICTURE, viewholder.head, options, animateFirstListener);
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}
		// Membership is tested with equals on USERID. Two cells for the same user therefore always
		// show the same check state. A cell not in the list has its mark set to GONE, so a
		// recycled cell does not keep an old check.
		if (PerfectInformationActivity.mUserList.contains(list.get(position).USERID)) {
			viewholder.iv_check.setVisibility(View.VISIBLE);
		} else {
			viewholder.iv_check.setVisibility(View.GONE);
		}
		// 点击关注用户
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage takes a pooled Message already targeted at mHandler. sendToTarget
				// then delivers it on that handler's thread.
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				// arg1 is the index in this adapter's list, not a user id. The receiver must
				// resolve it against the same list that is passed to this adapter.
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				// The bundle carries "tag" = "choose" along with what = 4.
				bundleData.putString("tag", "choose");
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});
		return convertView;
	}

	class ViewHolder {
		RoundImageView head;
		ImageView iv_check;
		TextView tv_name;
	}
}
