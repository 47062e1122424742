/*
 * Lists users. Each row shows an avatar, GREETING as the name, the level and the follower count.
 * It also shows a badge when TALENT is "1", a follow button while GUANZHU is "0", and a grid of
 * that user's RAIDERSLIST entries through CircleMoreAdapter. Tapping the avatar or name opens
 * PersonalInfoActivity for that USERID, and a grid tap opens CircleDetailsActivity for the tapped
 * entry. The follow button either sends message 5 to mHandler or, when no one is logged in, opens
 * LoginActivity. Every listener, visibility state and grid adapter is set again in each getView
 * call, because rows are recycled.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.entity.TalentEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class TalentAdapter extends BaseAdapter {
	Context mContext;
	List<TalentEntity> list;
	Handler mHandler;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;// 异步加载图片
	private ImageLoadingListener animateFirstListener;// 异步加载图片

	public TalentAdapter(Context context, List<TalentEntity> list,
			Handler mHandler) {

		super();
		this.mContext = context;
		this.list = list;
		this.mHandler = mHandler;

		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// One listener instance is shared by every avatar load in the list.
		animateFirstListener = new AnimateFirstDisplayListener();

		// Avatars show the head drawable while loading, for an empty URI and on failure. They are
		// cached in memory and on disc, with EXIF orientation taken into account.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		// A null or empty list gives no rows; otherwise there is one row per user.
		int count = list != null && list.size() > 0 ? list.size() : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the TalentEntity itself, and it throws for a position
		// outside the list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.talentlist_item, parent,
					false);
			viewholder.gv = (GridView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_gv);
			viewholder.head = (RoundImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_head);
			viewholder.vip = (ImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_vip);
			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_time);
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_name);
			viewholder.tv_level = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_level_tv);
			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_time);
			viewholder.tv_attention = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_attention);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Each listener captures the final position, so it is replaced on every bind to match the
		// user a recycled row now shows.
		viewholder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
				// such as an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		viewholder.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		viewholder.tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a logged-in user can follow; the adapter itself changes nothing and only
				// posts the request.
				if (Tools.isLogined()) {
					
					String type = "Insert";

					// Message code 5 carries the row index in arg1, with tag "attention" and type
					// "Insert" in the bundle.
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
					Bundle bundleData = new Bundle();
					bundleData.putString("tag", "attention");
					bundleData.putString("type", type);
					msg.setData(bundleData);
					msg.sendToTarget();
				} else {
					Intent intnet = new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}

			}
		});

		viewholder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridParent, View itemView, int itemPosition,
					long itemId) {
				// position is the outer user row and itemPosition is the tapped grid cell. The id
				// comes from that cell's RAIDERSLIST entry, and mCircleEntity is sent as null.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "circle");
				bundle.putInt("position", position);
				bundle.putString("id", list.get(position).RAIDERSLIST.get(itemPosition).ID);
				bundle.putSerializable("mCircleEntity", null);
				intent.putExtras(bundle);
				intent.setClass(mContext, CircleDetailsActivity.class);
				mContext.startActivity(intent);

			}
		});
		
		viewholder.tv_name.setText(list.get(position).GREETING);
		viewholder.tv_level.setText("Lv." + list.get(position).LEVEL);
		viewholder.tv_time.setText("共"+list.get(position).FANSCOUNT+"人关注");
		// Both branches set visibility, since a recycled row may still carry the badge or button
		// state of another user.
		if ("1".equals(list.get(position).TALENT)) {
			viewholder.vip.setVisibility(View.VISIBLE);
		} else {
			viewholder.vip.setVisibility(View.GONE);
		}
		
		if ("0".equals(list.get(position).GUANZHU)) {
			viewholder.tv_attention.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_attention.setVisibility(View.GONE);
		}

		// A null or empty PICTURE shows the default head image directly instead of going through
		// the loader.
		if (list.get(position).PICTURE != null
				&& !"".equals(list.get(position).PICTURE)) {
			imageLoader.displayImage(list.get(position).PICTURE,
					viewholder.head, options, animateFirstListener);
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}
		
		// RAIDERSLIST must be non-null. 2 or 4 entries give 2 columns, a 2x2 square for 4. 3, 5 or
		// more give 3 columns, so 5 entries fill two lines. 0 or 1 entries leave the column count
		// as it was, which may come from a recycled row.
		int count = list.get(position).RAIDERSLIST.size();
		if (count == 2 || count == 4) {
			viewholder.gv.setNumColumns(2);
		} else if (count >= 3) {
			viewholder.gv.setNumColumns(3);
		}

		// A fresh CircleMoreAdapter is built on each bind, holding only this user's entries.
		CircleMoreAdapter adapter = new CircleMoreAdapter(mContext,
				list.get(position).RAIDERSLIST);
		viewholder.gv.setAdapter(adapter);
		return convertView;

	}

	class ViewHolder {

		TextView tv_name;
		TextView tv_time;
		TextView tv_level;
		TextView tv_attention;
		RoundImageView head;
		ImageView vip;
		GridView gv;

	}

	private DisplayImageOptions options;

	private DisplayImageOptions options2;
}
