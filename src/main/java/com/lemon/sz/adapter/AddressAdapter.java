package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalor.LemonFood.R;

import java.util.List;

/**
 * Rows of places (saved addresses, place search results, tag and shop name choices): the name and,
 * when there is one, the address below it. Row taps are handled by the list's owner.
 */
public class AddressAdapter extends BaseAdapter {
	List<PoiInfo> list;
	private LayoutInflater lInflater;

	public AddressAdapter(Context mContext, List<PoiInfo> list) {
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any results arrive.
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
		// This fresh holder is used only for a new row; a recycled row brings its own holder from
		// its tag.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.address_item, parent, false);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.address_item_name);
			viewholder.tv_address = (TextView) convertView.findViewById(R.id.address_item_address);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_name.setText(list.get(position).name);
		// Tags found among the existing ones carry an empty address, so the line is hidden.
		if (list.get(position).address != null && !"".equals(list.get(position).address)) {
			viewholder.tv_address.setText(list.get(position).address);
			// Visibility is set on both branches because a recycled row may arrive with the
			// address line hidden.
			viewholder.tv_address.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_address.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_address;
	}
}
