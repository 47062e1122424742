/*
 * Shows a list of suggested users, each with an avatar, name, level, food label, talent badge and
 * follow button. getView reuses rows through a holder stored in the view tag and binds the entry
 * at the given position. Tapping the avatar or the name opens that user's profile. The follow
 * button does not follow by itself: for a logged-in user it sends a message carrying the row
 * position to the Handler passed in, and for a logged-out user it opens the login screen.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class RecommendUserAdapter extends BaseAdapter {
	Context mContext;
	List<AttentionEntity> list;
	/**
	 * All start at 0. The constructor sets width and height to 40 dp converted to pixels, while
	 * screen_width and size stay 0.
	 */
	int width = 0,screen_width  = 0,height = 0,size = 0;
	

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	/**
	 * Receives the follow requests posted from the attention button, so it must be non-null
	 * whenever a logged-in user can tap follow.
	 */
	Handler mHandler;

	public RecommendUserAdapter(Context mContext,
			List<AttentionEntity> list,Handler mHandler) {
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		
		width = Tools.dp2px(mContext, 40.0F);
		height = width;

		lInflater = LayoutInflater.from(mContext);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Avatar options use the default head image for loading, empty URI and failure. RGB_565
		// uses two bytes per pixel instead of four for ARGB_8888, and the simple displayer sets
		// the bitmap without animation.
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
		// A null list counts as empty, so the list shows no rows.
		return null!=list&&list.size()>0?list.size():0;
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
		// This holder is stored as the tag only on first inflation. A recycled row supplies its
		// existing holder, so view lookups happen once per row view.
		ViewHolder viewholder = new ViewHolder();
		if (null == convertView) {
			convertView = lInflater.inflate(R.layout.recommenduser_item,
					parent, false);
			viewholder.head = (RoundImageView) convertView
					.findViewById(R.id.recommend_user_head);
			viewholder.talent = (ImageView) convertView
					.findViewById(R.id.recommend_user_talent);
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.recommend_user_name);
			viewholder.tv_level = (TextView) convertView
					.findViewById(R.id.recommend_user_level);
			viewholder.tv_tag = (TextView) convertView
					.findViewById(R.id.recommend_user_tag);
			viewholder.tv_attention = (TextView) convertView
					.findViewById(R.id.recommend_user_attention);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_name.setText(list.get(position).GREETING);
		// The level is prefixed with "Lv.", so a level of 3 shows as "Lv.3".
		viewholder.tv_level.setText("Lv."+list.get(position).LEVEL);
		viewholder.tv_tag.setText(list.get(position).FOODLABEL);
		// The badge and the follow label depend on flags equal to the string "1". Each branch sets
		// the view explicitly, so a recycled row never keeps the previous user's state.
		if("1".equals(list.get(position).TALENT)){
			viewholder.talent.setVisibility(View.VISIBLE);
		}else{
			viewholder.talent.setVisibility(View.GONE);
		}
		if("1".equals(list.get(position).GUANZHU)){
			// The label reads "followed" when GUANZHU is "1" and "follow" otherwise.
			viewholder.tv_attention.setText("已关注");
		}else{
			viewholder.tv_attention.setText("关注");
		}
		// The picture URL goes to the loader without a check. A null or empty URL falls back to
		// the head image configured for empty URIs.
		imageLoader.displayImage(list.get(position).PICTURE,
				viewholder.head, options);
		/**
		 * item 点击事件
		 */
		viewholder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		viewholder.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		viewholder.tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to login. A logged-in user who already follows gets a 2000
				// ms toast meaning "already followed". Otherwise a follow request is sent.
				if(Tools.isLogined()){
					if("1".equals(list.get(position).GUANZHU))
						MyToast.makeText(mContext, "已经关注了", 2000L).show();
					else{
						// obtainMessage targets mHandler, so sendToTarget delivers it there. what
						// 12, arg1 holding the row position and a "tag" of "attention" let the
						// receiver tell which entry to act on.
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = 12;
						msg.arg1 = position;
						Bundle bundleData = new Bundle();
						bundleData.putString("tag", "attention");
						msg.setData(bundleData);
						msg.sendToTarget();
					}
				}else{
					Intent intnet = new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		RoundImageView head;
		ImageView talent;
		TextView tv_name, tv_level, tv_tag, tv_attention;
	}

}
