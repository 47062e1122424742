/*
 * Binds each AttentionEntity to a recycled row and turns its taps into messages for the owning
 * screen instead of acting on them itself; the one exception sends logged-out users to login. The
 * constructor keeps the list, the handler and the two mode strings. It also builds image options
 * that show the default head while loading, for an empty URI and on failure. getView fills the row
 * and works out whether the user is already followed from TYPE and the entity's DOUBLE. It
 * captures that value and the row index in the click listeners, and send packs the row and an
 * action tag into a message obtained from the handler.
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
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Rows of followed users or fans: head, talent badge, name, level, food labels and a follow
 * button. Taps go to the owning screen's handler as what = 5, the row in arg1 and a "tag" of
 * "convertView" (open the user), "add_attention" or "remove_attention".
 */
public class AttentionAdapter extends BaseAdapter {
	Context mContext;
	List<AttentionEntity> list;
	Handler mHandler;
	/** "0": the users followed, who all show as followed; else fans, where DOUBLE "1" is followed. */
	String TYPE;
	/** "1": another user's list, which shows no follow button. */
	String comefrom;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public AttentionAdapter(Context mContext, List<AttentionEntity> list, Handler mHandler, String TYPE,
			String comefrom) {
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		this.TYPE = TYPE;
		this.comefrom = comefrom;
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
		// A null or empty list gives no rows, so getView's list.get is only reached for positions
		// below the size.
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
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through the view tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.attention_item, parent, false);
			viewholder.head = (RoundImageView) convertView.findViewById(R.id.attention_item_head);
			viewholder.talent = (ImageView) convertView.findViewById(R.id.attention_item_talent);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.attention_item_name);
			viewholder.tv_level = (TextView) convertView.findViewById(R.id.attention_item_level);
			viewholder.tv_tag = (TextView) convertView.findViewById(R.id.attention_item_tag);
			viewholder.tv_attention = (TextView) convertView.findViewById(R.id.attention_item_attention);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		AttentionEntity entity = list.get(position);
		viewholder.tv_name.setText(entity.GREETING);
		viewholder.tv_level.setText("Lv." + entity.LEVEL);
		viewholder.tv_tag.setText(entity.FOODLABEL);
		// Only TALENT "1" shows the badge; any other value, null included, hides it, and the else
		// branch also resets a recycled row.
		if ("1".equals(entity.TALENT)) {
			viewholder.talent.setVisibility(View.VISIBLE);
		} else {
			viewholder.talent.setVisibility(View.GONE);
		}
		// A null or empty PICTURE sets the default head directly, which also replaces a head left
		// over in a recycled row.
		if (entity.PICTURE != null && !"".equals(entity.PICTURE)) {
			imageLoader.displayImage(entity.PICTURE, viewholder.head, options, animateFirstListener);
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}
		// Example: with TYPE "0" every row counts as followed; with any other TYPE, DOUBLE "1"
		// counts as followed and DOUBLE "0" or null does not.
		final boolean followed = "0".equals(TYPE) || "1".equals(entity.DOUBLE);
		// Both branches set the visibility, so a recycled row never keeps the other mode's state;
		// a GONE button cannot be tapped even though its listener is still set below.
		if ("1".equals(comefrom)) {
			viewholder.tv_attention.setVisibility(View.GONE);
		} else {
			viewholder.tv_attention.setVisibility(View.VISIBLE);
			viewholder.tv_attention.setText(followed ? "已关注" : "关注");
		}
		// Listeners are set anew on every bind so that they capture this position, not the one the
		// recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(position, "convertView");
			}
		});
		viewholder.tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logged-in users can follow; others are sent to the login screen (in a new
				// task, since the screens hand in the application context).
				if (Tools.isLogined()) {
					// The tag comes from the followed state at bind time; this adapter never
					// changes the button text itself, so the new state shows only after the owner
					// changes the data and the list is redrawn.
					send(position, followed ? "remove_attention" : "add_attention");
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private void send(int position, String tag) {
		// obtainMessage binds the message to mHandler, so sendToTarget delivers it on that
		// handler's thread; the owner reads the row from arg1 and the action from the "tag" string
		// in the data bundle.
		Message msg = mHandler.obtainMessage();
		msg.what = 5;
		msg.arg1 = position;
		Bundle bundleData = new Bundle();
		bundleData.putString("tag", tag);
		msg.setData(bundleData);
		msg.sendToTarget();
	}

	class ViewHolder {
		RoundImageView head;
		ImageView talent;
		TextView tv_name, tv_level, tv_tag, tv_attention;
	}
}
