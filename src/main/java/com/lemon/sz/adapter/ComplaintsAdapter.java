/*
 * Shows an array of category strings as a single-choice list in which each row carries a check
 * icon, a title and an edit field. A parallel array, status, holds "0" or "1" per row. Tapping a
 * row sets only that row's entry to "1", sends message what=5 with arg1=position to the handler
 * and calls notifyDataSetChanged, so getView redraws every icon from status.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.entity.CircleEntity;
import com.prilalor.LemonFood.R;

public class ComplaintsAdapter extends BaseAdapter {

	Context mContext;
	String[] list;
	Handler mHandler;
	private LayoutInflater lInflater;
	String[] status;
	Boolean isPraise = false;
	Boolean isAttention = false;
	CircleEntity mCircleEntity;
	String type = "";

	public ComplaintsAdapter(Context context,String[] CATEGORYS,Handler handler) {
		mContext = context;
		list = CATEGORYS;
		mHandler = handler;
		lInflater = LayoutInflater.from(context);
		// status has one slot per category and starts all "0", so no row is selected until the
		// first tap; a null array makes list.length throw here.
		status = new String[list.length];
		for(int i = 0;i < list.length;i++){
			status[i] = "0";
		}
	}

	@Override
	public int getCount() {
		// A null or empty array yields zero rows.
		return (list != null && list.length > 0) ? list.length : 0;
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
		// holder cached in the tag is reused.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.complaints_item, parent,
					false);
			viewholder.relyt_check = (RelativeLayout) convertView
					.findViewById(R.id.complaints_item_relyt_check);
			viewholder.iv_check = (ImageView) convertView
					.findViewById(R.id.complaints_item_check);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.complaints_item_title);
			viewholder.et_content = (EditText) convertView
					.findViewById(R.id.complaints_item_et);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind because it captures this bind's position; a
		// recycled row must report its new position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing every slot first keeps at most one "1"; e.g. tapping row 2 after row 0
				// leaves only status[2] as "1".
				for(int i = 0;i < list.length;i++){
					status[i] = "0";
				}
				status[position] = "1";
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				// The bundle is empty, so the handler learns the tapped row only from arg1.
				msg.setData(bundleData);
				msg.sendToTarget();
				notifyDataSetChanged();
			}
		});

		viewholder.tv_title.setText(list[position]);
		// An unselected row shows the empty icon and hides the edit field; the selected branch
		// changes only the icon.
		if ("0".equals(status[position])) {
			viewholder.iv_check.setImageResource(R.drawable.rb_unchecked);
			viewholder.et_content.setVisibility(View.GONE);
		} else {
			viewholder.iv_check.setImageResource(R.drawable.rb_checked);
		}

		return convertView;
	}

	class ViewHolder {

		RelativeLayout relyt_check;
		ImageView iv_check;
		TextView tv_title;
		TextView tv_name;
		EditText et_content;
	}

}
