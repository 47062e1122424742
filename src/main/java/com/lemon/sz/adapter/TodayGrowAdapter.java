/*
 * Lists growth records as rows showing a total (TOTALGROW) and a gain written as "+" plus GROW,
 * with alternating background colours. The gain is orange for any value other than "0" and in the
 * normal content colour for "0".
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.entity.TodayGrowEntity;
import com.prilalor.LemonFood.R;

import java.util.List;

public class TodayGrowAdapter extends BaseAdapter {
	Context mContext;
	List<TodayGrowEntity> list;

	private LayoutInflater lInflater;

	public TodayGrowAdapter(Context context, List<TodayGrowEntity> list) {

		super();
		this.mContext = context;
		this.list = list;

		lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		int count = list != null && list.size() > 0 ? list.size() : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed: getItem always returns null and getItemId always returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.today_grow_item, parent,
					false);
			viewholder.lilyt_view = (RelativeLayout) convertView
					.findViewById(R.id.today_grow_item_relyt);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.today_grow_item_title);
			viewholder.tv_score = (TextView) convertView
					.findViewById(R.id.today_grow_item_score);
			// Keeping the holder in the tag spares recycled rows the three lookups.
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.tv_title.setText(list.get(position).TOTALGROW);
		// Both branches write the same "+" text and differ only in colour: a GROW of "5" shows
		// "+5" in orange, and "0" shows "+0" in the content colour.
		if (!"0".equals(list.get(position).GROW)) {
			viewholder.tv_score.setText("+" + list.get(position).GROW);
			viewholder.tv_score.setTextColor(mContext.getResources().getColor(
					R.color.tvcolor_orange));
		} else {
			viewholder.tv_score.setText("+" + list.get(position).GROW);
			viewholder.tv_score.setTextColor(mContext.getResources().getColor(
					R.color.tvcolor_contnet));
		}
		
		// Even positions get tag_bg and odd ones white, so row 0 is tinted, row 1 white and row 2
		// tinted. Both branches are needed because a recycled row keeps the colour of its previous
		// position.
		if(position%2==0){
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources().getColor(
					R.color.tag_bg));
		}else{
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}
		

		return convertView;

	}

	class ViewHolder {
		RelativeLayout lilyt_view;
		TextView tv_title;
		TextView tv_score;

	}

}
