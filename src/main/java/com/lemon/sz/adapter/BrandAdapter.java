/*
 * Shows the brand list as a single list row that holds a three-column grid. getCount reports one
 * row whenever the list has entries, and getView fills that row's grid with a new
 * BrandGrideViewAdapter over the same list. A tap on a grid cell is not handled here. It is passed
 * to the Handler given to the constructor as a message that carries the cell's position.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.sz.entity.BrasndEntity;
import com.lemon.sz.view.MyGridView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
	Context mContext;
	List<BrasndEntity> list;
	private LayoutInflater lInflater;
	BrandGrideViewAdapter adapter;
	private ImageLoader imageLoader;
	Handler mHandler;

	public BrandAdapter(Context mContext, List<BrasndEntity> list, Handler mHandler) {
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		this.lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// The whole list is drawn inside one row, so the count is 1 for any non-empty list and 0
		// for a null or empty one, which also hides the heading.
		return (list != null && list.size() > 0) ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.sharelist_item, parent,
					false);
			viewholder.gv = (MyGridView) convertView
					.findViewById(R.id.sharelist_item_gv);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.sharelist_item_tv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The heading text and the grid settings are set again on every bind, so a recycled row
		// always looks the same.
		viewholder.tv_title.setText("热门品牌");
		viewholder.tv_title.setVisibility(View.VISIBLE);
		viewholder.gv.setNumColumns(3);
		viewholder.gv.setHorizontalSpacing(24);
		viewholder.gv.setVerticalSpacing(50);
		// Universal Image Loader pauses image loading while the grid scrolls and while it flings,
		// which saves decode work during fast scrolling.
		viewholder.gv.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		viewholder.gv.setBackgroundColor(mContext.getResources().getColor(
				com.photoselector.R.color.line_lightred));
		viewholder.gv.setSelector(new ColorDrawable(0));
		// A new grid adapter is built on each getView call, so the grid shows the current contents
		// of the shared list object.
		adapter = new BrandGrideViewAdapter(mContext, list);
		viewholder.gv.setAdapter(adapter);
		viewholder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The receiver tells these taps apart by what = 5, reads the tapped cell index
				// from arg1 and the "tag" string from the bundle.
				android.os.Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "convertView");
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});
		return convertView;
	}

	class ViewHolder {
		MyGridView gv;
		TextView tv_look, tv_time, tv_collection, tv_title;
	}
}
