/*
 * Lists daily tasks with name, points and count in three text views, and alternates row
 * backgrounds between two colors by position parity.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.DailyTasksEntity;
import com.prilalor.LemonFood.R;

import java.util.List;

public class DailyTasksAdapter extends BaseAdapter {

	Context mContext;
	List<DailyTasksEntity> list;
	private LayoutInflater lInflater;

	public DailyTasksAdapter(Context context, List<DailyTasksEntity> lists) {
		mContext = context;
		list = lists;
		lInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (list != null && list.size() > 0) ? list.size() : 0;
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
		// Views are inflated and looked up only when no recycled row is given; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.daily_tasks_item, parent, false);
			viewholder.lilyt_view = (LinearLayout) convertView.findViewById(R.id.daily_tasks_item_lilyt);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.daily_tasks_item_title);
			viewholder.tv_score = (TextView) convertView.findViewById(R.id.daily_tasks_item_score);
			viewholder.tv_count = (TextView) convertView.findViewById(R.id.daily_tasks_item_count);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		viewholder.tv_title.setText(list.get(position).NAME);
		viewholder.tv_score.setText(list.get(position).POINTS);
		viewholder.tv_count.setText(list.get(position).COUNT);

		// The background is set on every bind because a recycled row may come from a position of
		// opposite parity; e.g. row 3 is odd and gets tag_bg, row 4 gets white.
		if(position%2==0){
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.white));
		}else{
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.tag_bg));
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout lilyt_view;
		TextView tv_title;
		TextView tv_score;
		TextView tv_count;
	}

}
