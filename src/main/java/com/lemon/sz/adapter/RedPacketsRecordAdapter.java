/*
 * Lists red-packet records in a ListView in one of three modes chosen by the type string:
 * "details", "get" or "send". getView fills each row from a RedPacketsEntity and decides its text,
 * its colours and which of the explanation, count and time views appear, based on the mode and on
 * whether the row belongs to the signed-in user. The current user ID comes from GlobalInfo's
 * account info, or from the saved "uid" preference when no account is loaded, and is kept in the
 * shared USERID field. In details mode, tapping the explanation on the user's own row with no
 * comment posts a message to the Handler given to the constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.RedPacketsEntity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.List;

public class RedPacketsRecordAdapter extends BaseAdapter {
	Context mContext;
	Handler mHandler;
	/**
	 * Mode string; only "details", "get" and "send" change what a row shows.
	 */
	String type = "";
	List<RedPacketsEntity> list;
	private LayoutInflater lInflater;
	/**
	 * Overwritten on each bind and each tap, so it holds the user ID from the most recent lookup.
	 */
	String USERID = "";

	public RedPacketsRecordAdapter(Context mContext, String type,
			List<RedPacketsEntity> list, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.type = type;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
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
		// The new holder is replaced by the one stored in the view tag whenever a row view is
		// reused.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.redpacketsrecord_item,
					parent, false);
			viewholder.lilyt_view = (LinearLayout) convertView.findViewById(R.id.redpacketsrecord_item_lilyt);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.redpacketsrecord_item_content);
			viewholder.tv_explain = (TextView) convertView
					.findViewById(R.id.redpacketsrecord_item_explain);
			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.redpacketsrecord_item_time);
			viewholder.tv_point = (TextView) convertView
					.findViewById(R.id.redpacketsrecord_item_point);
			viewholder.tv_count = (TextView) convertView
					.findViewById(R.id.redpacketsrecord_item_count);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The name check runs only when a user entity is loaded and its PICTURE is not empty; in
		// details mode a row whose GREETING equals the user's own is drawn orange, and every other
		// case uses the normal content colour.
		if (GlobalInfo.getInstance().mAccountInfo != null
				&& GlobalInfo.getInstance().mAccountInfo.userEntity != null
				&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
			String nickname = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
			if (nickname.equals(list.get(position).GREETING)) {
				if ("details".equals(type))
					viewholder.tv_content.setTextColor(mContext
							.getResources()
							.getColor(
									com.photoselector.R.color.tvcolor_orange));
				else
					viewholder.tv_content.setTextColor(mContext
							.getResources().getColor(
									com.photoselector.R.color.tvcolor_contnet));
			} else {
				viewholder.tv_content.setTextColor(mContext.getResources()
						.getColor(com.photoselector.R.color.tvcolor_contnet));
			}
		}

		// 显示积分
		viewholder.tv_point.setText(list.get(position).POINTS);
		// 显示描述
		if ("details".equals(type)) {
			viewholder.tv_content.setText(list.get(position).GREETING);
			viewholder.tv_count.setVisibility(View.GONE);
			// A non-empty explanation is shown in the hint colour together with the time; an empty
			// one goes on to the own-row check below.
			if (!"".equals(list.get(position).EXPLAIN)){
				viewholder.tv_explain.setText(list.get(position).EXPLAIN);
				viewholder.tv_explain.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.et_hint));
				viewholder.tv_explain.setVisibility(View.VISIBLE);
				viewholder.tv_time.setVisibility(View.VISIBLE);
			}else {
				//当自己领取时，没有点评，显示“留言”,其他人则不显示
				if (GlobalInfo.getInstance().mAccountInfo != null)
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				else
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				// On the user's own row the time is hidden and a blue "留言" prompt takes its place;
				// on other rows the explanation is hidden and the time is shown.
				if (USERID.equals(list.get(position).USERID)){
					viewholder.tv_explain.setText("留言");
					viewholder.tv_explain.setTextColor(mContext.getResources().getColor(R.color.tvcolor_light_blue));
					viewholder.tv_explain.setVisibility(View.VISIBLE);
					viewholder.tv_time.setVisibility(View.GONE);
				}else{
					viewholder.tv_explain.setVisibility(View.GONE);
					viewholder.tv_time.setVisibility(View.VISIBLE);
				}
			}
		} else if ("get".equals(type)) {
			viewholder.tv_content.setText(list.get(position).GREETING);
			// For example, NUM 3 and ALLNUM 10 render as "已领3/10个".
			viewholder.tv_count.setText("已领" + list.get(position).NUM + "/"
					+ list.get(position).ALLNUM + "个");
			viewholder.tv_count.setVisibility(View.VISIBLE);
		} else if ("send".equals(type)) {
			// Sent packets show their explanation as the main text, where received ones show the
			// greeting.
			viewholder.tv_content.setText(list.get(position).EXPLAIN);
			viewholder.tv_count.setText("已领" + list.get(position).NUM + "/"
					+ list.get(position).ALLNUM + "个");
			viewholder.tv_count.setVisibility(View.VISIBLE);
		}
		// 显示时间
		viewholder.tv_time.setText(list.get(position).ADDTIME);
		// 根据位置显示不同的颜色
		if ("details".equals(type)) {
			// Details mode puts tag_bg on even rows, while the other modes put white on even rows,
			// so the stripes run the opposite way.
			if (position % 2 == 0) {
				viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
						.getColor(com.photoselector.R.color.tag_bg));
			} else {
				viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
						.getColor(com.photoselector.R.color.white));
			}
		}else{
			if (position % 2 == 0) {
				viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
						.getColor(com.photoselector.R.color.white));
			} else {
				viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
						.getColor(com.photoselector.R.color.tag_bg));
			}
		}

		// 点击事件
		viewholder.tv_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The user ID is looked up again when the tap happens, instead of relying on the
				// field left over from the last bind.
				if (GlobalInfo.getInstance().mAccountInfo != null)
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				else
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");

				//当自己领取时，且没有点评，则可写点评
				if ("".equals(list.get(position).EXPLAIN) && USERID.equals(list.get(position).USERID)) {
					// A message goes to mHandler only from the user's own row with an empty
					// explanation; it carries what 5, arg1 set to the row position, and a "tag" of
					// "write_explain" in its data bundle.
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
					Bundle bundleData = new Bundle();
					bundleData.putString("tag", "write_explain");
					msg.setData(bundleData);
					msg.sendToTarget();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_content,tv_explain, tv_count, tv_time, tv_point;
		LinearLayout lilyt_view;
	}
}
