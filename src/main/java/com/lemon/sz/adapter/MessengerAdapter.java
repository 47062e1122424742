/*
 * Binds message entries to list rows showing the sender's avatar and name, the message type,
 * optional content, a greeting and title pair, the time, an unread badge and an optional photo.
 * The two sets of display options differ only in their placeholder: options2 shows the head
 * drawable for avatars, and options shows default_square for photos. Tapping the avatar or the
 * sender name opens PersonalInfoActivity for that entry's USERID.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.MessengerEntity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MessengerAdapter extends BaseAdapter {
	private LayoutInflater lInflater;
	Context mContext;
	List<MessengerEntity> list;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	
	class ViewHolder{
		RoundImageView head;
		ImageView img,messenger_new;
		TextView tv_username,tv_type,tv_content,tv_name,tv_remark,tv_time;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if(list != null && list.size() > 0){
			return list.size();
		}
		return 0;
	}
	
	public MessengerAdapter(Context mContext,List<MessengerEntity> list) {
		this.mContext = mContext;
		this.list = list;
		this.lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square)
		.showImageForEmptyUri(R.drawable.default_square)
		.showImageOnFail(R.drawable.default_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		// These are the avatar options: the head drawable stands in while loading, for an empty
		// URI and on failure.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head)
		.showImageForEmptyUri(R.drawable.head)
		.showImageOnFail(R.drawable.head)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself; getItemId uses the position as the id.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Views are found once per inflated row and cached in the tag; recycled rows take them
			// back from there.
			convertView = lInflater.inflate(R.layout.messengerlist_item, arg2, false);
			viewholder.head = (RoundImageView) convertView.findViewById(R.id.messengerlist_item_head);
			viewholder.img = (ImageView) convertView.findViewById(R.id.messengerlist_item_img);
			viewholder.messenger_new = (ImageView) convertView.findViewById(R.id.messengerlist_item_messenger_new);
			viewholder.tv_username = (TextView) convertView.findViewById(R.id.messengerlist_item_username);
			viewholder.tv_type = (TextView) convertView.findViewById(R.id.messengerlist_item_type);
			viewholder.tv_content = (TextView) convertView.findViewById(R.id.messengerlist_item_content);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.messengerlist_item_name);
			viewholder.tv_remark = (TextView) convertView.findViewById(R.id.messengerlist_item_remark);
			viewholder.tv_time = (TextView) convertView.findViewById(R.id.messengerlist_item_time);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Empty content hides the text view rather than leaving a blank line.
		if(!"".equals(list.get(position).CONTENT)){
			viewholder.tv_content.setText(list.get(position).CONTENT);
			viewholder.tv_content.setVisibility(View.VISIBLE);
		}else{
			viewholder.tv_content.setVisibility(View.GONE);
		}
		viewholder.tv_type.setText(list.get(position).TYPE);
		viewholder.tv_username.setText(list.get(position).REPLYNAME);
		viewholder.tv_name.setText(list.get(position).GREETING);
		// The title is prefixed with " :" only when a greeting precedes it. GREETING "Hi" with
		// TITLE "Lunch" reads "Hi" then " :Lunch", while an empty greeting leaves plain "Lunch".
		if(!"".equals(list.get(position).GREETING)&&!"".equals(list.get(position).TITLE)){
			viewholder.tv_remark.setText(" :"+list.get(position).TITLE);
		}else {
			viewholder.tv_remark.setText(list.get(position).TITLE);
		}
		viewholder.tv_time.setText(list.get(position).ADDTIME);
		
		// A READ value of exactly "0" marks the message unread and shows the badge; any other
		// value, including null, hides it.
		if("0".equals(list.get(position).READ)){
			viewholder.messenger_new.setVisibility(View.VISIBLE);
		}else{
			viewholder.messenger_new.setVisibility(View.GONE);
		}
		
		// Without a picture URL the default head is set directly, which also replaces any avatar
		// left on a recycled row.
		if(list.get(position).PICTURE != null && !"".equals(list.get(position).PICTURE)){
			imageLoader.displayImage(list.get(position).PICTURE, viewholder.head, options2, animateFirstListener);
		}else{
			viewholder.head.setImageResource(R.drawable.head);
		}
		// The photo view is hidden entirely when PHOTOPATH is null or empty.
		if(list.get(position).PHOTOPATH != null && !"".equals(list.get(position).PHOTOPATH)){
			imageLoader.displayImage(list.get(position).PHOTOPATH, viewholder.img, options, animateFirstListener);
			viewholder.img.setVisibility(View.VISIBLE);
		}else{
			viewholder.img.setVisibility(View.GONE);
		}
		// Listeners are set on every bind and replace the recycled row's earlier ones, so taps
		// resolve to the current position.
		viewholder.head.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent inte=new Intent();
				inte.putExtra("USERID", list.get(position).USERID);
				inte.setClass(mContext, PersonalInfoActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity
				// context.
				inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(inte);
			}
		});
		// Same navigation as the avatar tap, started from the sender name.
		viewholder.tv_username.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent inte=new Intent();
				inte.putExtra("USERID", list.get(position).USERID);
				inte.setClass(mContext, PersonalInfoActivity.class);
				inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(inte);
			}
		});
		return convertView;
	}
}
