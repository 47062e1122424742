/*
 * Lists GrowEntity items as rows showing a name, a limit and an optional growth score, with
 * alternate rows shaded. Rows are recycled through a ViewHolder kept in each view's tag, and a
 * null list is treated as empty.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.GrowEntity;
import com.prilalor.LemonFood.R;

import java.util.List;

public class GrowAdapter extends BaseAdapter {
	Context mContext;
	List<GrowEntity> list;
	private LayoutInflater lInflater;

	public GrowAdapter(Context context, List<GrowEntity> list) {
		mContext = context;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater
					.inflate(R.layout.grow_item, parent, false);
			viewholder.lilyt_view = (LinearLayout) convertView
					.findViewById(R.id.grow_item_relyt);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.grow_item_title);
			viewholder.tv_score = (TextView) convertView
					.findViewById(R.id.grow_item_score);
			viewholder.tv_limit = (TextView) convertView
					.findViewById(R.id.grow_item_limit);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_limit.setText(list.get(position).LIMIT);
		viewholder.tv_title.setText(list.get(position).NAME);
		// A non-empty GROW is shown in orange with a leading plus, so "5" becomes +5; an empty
		// GROW leaves the score text blank.
		if (!"".equals(list.get(position).GROW)) {
			viewholder.tv_score.setText("+" + list.get(position).GROW);
			viewholder.tv_score.setTextColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_orange));
		} else {
			viewholder.tv_score.setText("");
		}
		// Zero-based even positions get the tag_bg colour and odd positions get white, so rows 0,
		// 2 and 4 are shaded. Both branches set a colour, so a recycled row never keeps its
		// previous shading.
		if (position % 2 == 0)
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.tag_bg));
		else
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.white));
		return convertView;
	}

	class ViewHolder {
		LinearLayout lilyt_view;
		TextView tv_title, tv_score, tv_limit;
	}
}
