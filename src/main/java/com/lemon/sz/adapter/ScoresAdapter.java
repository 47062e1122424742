/*
 * Lists point records in a ListView, one row per ScoresEntity, each with a description, a time and
 * a signed point value. Each "<br>" in the description becomes a line break. Positive point values
 * are coloured orange and all others use the normal content colour. Row backgrounds alternate
 * between white and tag_bg.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.ScoresEntity;
import com.prilalor.LemonFood.R;

import java.util.List;

public class ScoresAdapter extends BaseAdapter {
	Context mContext;
	List<ScoresEntity> list;
	private LayoutInflater lInflater;

	public ScoresAdapter(Context mContext, List<ScoresEntity> list) {
		this.mContext = mContext;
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The new holder is replaced by the tagged one whenever a row view is reused.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.scoreslist_item, parent,
					false);
			viewholder.lilyt_view = (LinearLayout) convertView.findViewById(R.id.scoreslist_item_lilyt);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.scoreslist_item_content);
			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.scoreslist_item_time);
			viewholder.tv_point = (TextView) convertView
					.findViewById(R.id.scoreslist_item_point);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 显示描述
		viewholder.tv_content.setText(list.get(position).COMMENTS.replace("<br>","\n"));
		// 显示时间
		viewholder.tv_time.setText(list.get(position).ADDTIME);
		// 显示积分
		if (!"".equals(list.get(position).POINTS)) {
			// The plus sign is stripped before parsing, so "+5" becomes 5 and turns orange, while
			// "-3" or "0" keep the content colour; the text itself is shown as received, sign
			// included.
			if (Integer.parseInt(list.get(position).POINTS.replace("+", ""))>0)
				viewholder.tv_point.setTextColor(mContext.getResources()
						.getColor(com.photoselector.R.color.tvcolor_orange));
			else
				viewholder.tv_point.setTextColor(mContext.getResources()
						.getColor(com.photoselector.R.color.tvcolor_contnet));
			viewholder.tv_point.setText(list.get(position).POINTS);
		}

		// 根据位置显示不同的颜色 交替显示
		if (position % 2 == 0) {
			// Even positions get white and odd ones get tag_bg, the same striping as the
			// growth-level list.
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.white));
		} else {
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.tag_bg));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_content, tv_time, tv_point;
		LinearLayout lilyt_view;
	}
}
