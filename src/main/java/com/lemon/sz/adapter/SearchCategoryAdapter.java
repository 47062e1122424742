/*
 * Lists category names from a TagEntity list and highlights the row whose position equals the
 * static current_position, with a white background and orange text. All other rows get a light red
 * background and gray text. checkView only moves the stored position, so the new highlight appears
 * once the list redraws its rows.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.TagEntity;
import com.prilalor.LemonFood.R;

import java.util.List;

public class SearchCategoryAdapter extends BaseAdapter {
	List<TagEntity> list;
	Context mContext;
	/**
	 * Static, so every instance shares one selection. It starts at 0, which highlights the first
	 * row.
	 */
	public static int current_position = 0;
	private LayoutInflater lInflater;

	public SearchCategoryAdapter(Context mContext, List<TagEntity> list) {
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	public static void checkView(int position) {
		current_position = position;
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
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.searchcategory, parent, false);
			viewholder.lilyt = (LinearLayout) convertView.findViewById(R.id.searchcategory_lilyt);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.searchcategory_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// A row is drawn with the name and then its colors, so a recycled row always has its
		// colors reset to match its position.
		viewholder.tv_title.setText(list.get(position).CLASSNAME);
		if (current_position == position) {// 在这里判断当前点击的位置，和当前item真实的位置，看是否相等

			viewholder.lilyt.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.white));
			viewholder.tv_title.setTextColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_orange));
		} else {
			viewholder.lilyt.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.bg_lightred));
			viewholder.tv_title.setTextColor(mContext.getResources().getColor(R.color.tvclor_category_gray));
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout lilyt;
		TextView tv_title;
	}

}
