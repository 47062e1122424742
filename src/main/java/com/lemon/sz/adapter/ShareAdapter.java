/*
 * Shows a whole list of CircleEntity items as one picture grid inside a single list row, rather
 * than one row per entry. getView inflates that row, sets the grid's columns from the screen width
 * and hands the full list to a new MorePictureAdapter. A tap on a grid cell is passed to the
 * owning screen as a message through mHandler. setScrollState lets the host rebuild the row once
 * scrolling stops.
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

import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.view.MyGridView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	Context mContext;
	List<CircleEntity> list;
	Handler mHandler;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;// 异步加载图片

	public ShareAdapter(Context context, List<CircleEntity> list,
			Handler mHandler) {

		super();
		this.mContext = context;
		this.list = list;
		this.mHandler = mHandler;

		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// Only 0 or 1 rows: a list with 12 entries still yields one row, whose grid shows all 12,
		// and a null or empty list yields no row.
		int count = list != null && list.size() > 0 ? 1 : 0;
		return count;
	}

	private boolean scrollState = false;

	/**
	 * Passing false rebuilds the row through notifyDataSetChanged, so its grid gets a fresh
	 * MorePictureAdapter; passing true only stores the flag.
	 */
	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
		if (!scrollState) {
			this.notifyDataSetChanged();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		// A SCREEN_WIDTH of 1080 gives 4 columns, while 720 itself gives 3, because the test is
		// strictly greater than 720.
		if (Constant.SCREEN_WIDTH > 720) {
			viewholder.gv.setNumColumns(4);
		} else {
			viewholder.gv.setNumColumns(3);
		}

		// Image loading pauses while the grid scrolls and while it flings.
		viewholder.gv.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
		// A fully transparent selector hides the default highlight on touched cells.
		viewholder.gv.setSelector(new ColorDrawable(0));

		// A new adapter is built on every getView call and replaces the one held in the field.
		adapter = new MorePictureAdapter(mContext, list);
		viewholder.gv.setAdapter(adapter);
		viewholder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridParent, View itemView, int itemPosition,
					long itemId) {
				// Message code 5 carries the tapped cell index in arg1. Its bundle "tag" is the
				// fixed string "convertView", which differs from the tags on the code-5 messages
				// sent by TagAdapter and TalentAdapter.
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = itemPosition;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "convertView");
				msg.setData(bundleData);
				msg.sendToTarget();

			}
		});

		return convertView;

	}

	MorePictureAdapter adapter;

	class ViewHolder {
		MyGridView gv;
		TextView tv_title;
		TextView tv_collection;
		TextView tv_look;
		TextView tv_time;

	}

}
