/*
 * Shows user search results with an avatar, GREETING as the name and POINTSNAME as the class line.
 * A check mark shows whether the user's USERID is in the static
 * SendRedPacketsActivity.checkUserList. Tapping the check does not change it here: the tap sends a
 * what = 5 message with tag "check_child", the position in arg1 and the USERID to the Handler. The
 * mark changes only after that shared list is updated and the row is drawn again.
 */
package com.lemon.sz.adapter;

import android.content.Context;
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
import com.lemon.sz.entity.SearchUserEntity;
import com.lemon.sz.usercenter.SendRedPacketsActivity;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	List<SearchUserEntity> list;
	Context mContext;
	Handler mHandler;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	
	String comefrom ;
	String type ;

	public SearchUserAdapter(Context mContext, List<SearchUserEntity> list, Handler mHandler) {
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		this.mHandler = mHandler;
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list.
		return list != null && list.size() > 0 ? list.size() : 0;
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
		// A new row looks up its views once and stores the holder as the view's tag, so a recycled
		// row reuses the same view references.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.frends_child, parent, false);
			viewholder.head = (RoundImageView) convertView.findViewById(R.id.frends_child_head);
			viewholder.tv_username = (TextView) convertView.findViewById(R.id.frends_child_name);
			viewholder.tv_class = (TextView) convertView.findViewById(R.id.frends_child_class);
			viewholder.iv_check = (ImageView) convertView.findViewById(R.id.frends_child_check);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Tags the avatar view with the current picture URL.
		viewholder.head.setTag(list.get(position).PICTURE);
		viewholder.tv_class.setText(list.get(position).POINTSNAME);
		viewholder.tv_username.setText(list.get(position).GREETING);
		// Reads the shared selection on every bind, so a recycled row always shows the mark for
		// the user now in it.
		if(SendRedPacketsActivity.checkUserList.contains(list.get(position).USERID)){
			viewholder.iv_check.setImageResource(R.drawable.red_selected);
			
		}else{
			viewholder.iv_check.setImageResource(R.drawable.red_unselected);
		}
		// Both null and empty picture paths fall back to the head drawable, which replaces a
		// previous user's avatar on a recycled row.
		if (list.get(position).PICTURE != null && !"".equals(list.get(position).PICTURE)) {
			imageLoader.displayImage(list.get(position).PICTURE, viewholder.head, options, animateFirstListener);
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}
		
		// The listener is set again on each bind so it captures the current position. The USERID
		// is also sent, so the receiver does not need to look it up by index.
		viewholder.iv_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = position;
				msg.what = 5;
				Bundle data = new Bundle();
				// 发送数据
				data.putString("tag", "check_child");
				data.putString("USERID", list.get(position).USERID);
				msg.setData(data);
				msg.sendToTarget();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_username, tv_status, tv_class;
		ImageView img, iv_check;
		RoundImageView head;
	}
}
