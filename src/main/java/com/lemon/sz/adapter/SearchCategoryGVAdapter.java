/*
 * Binds each string of the list to the title of a recycled grid cell. getItem returns null, so the
 * owner's tap handler has to read the key from its own list by position.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalor.LemonFood.R;

import java.util.List;

/**
 * Grid of the search keys of one category; a tap (handled by the grid's owner) searches the key.
 */
public class SearchCategoryGVAdapter extends BaseAdapter {
	List<String> list;
	private LayoutInflater lInflater;

	public SearchCategoryGVAdapter(Context mContext, List<String> list) {
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero cells.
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
		// Only a new cell is inflated and looked up; a recycled cell brings back its holder
		// through the tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.searchcategory_gv_item, parent, false);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.searchcategory_gv_item_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_title.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
	}
}
