/*
 * Binds a list of PanicBuyingEntity items into exchange rows and opens PanicBuyingDetailsActivity
 * for the tapped item. getView reuses a row through the ViewHolder kept in its tag and writes the
 * name, level requirement and price. It then derives the remaining stock from two count strings
 * and picks a ticket background from the item's level. That background is replaced when the
 * logged-in user's LEVEL in GlobalInfo is lower. The list is held by reference, so changes the
 * caller makes to it appear once the adapter is refreshed.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.PanicBuyingEntity;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.List;

public class ExchangeAdapter extends BaseAdapter {
	Context mContext;
	List<PanicBuyingEntity> list;
	private LayoutInflater lInflater;

	public ExchangeAdapter(Context context, List<PanicBuyingEntity> list) {
		mContext = context;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can be given this adapter before any data
		// arrives.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The new holder is kept only for a freshly inflated row; a recycled row swaps it for the
		// holder stored in its tag.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.exchange_item, parent,
					false);
			viewholder.lilyt_scores = (LinearLayout) convertView
					.findViewById(R.id.exchange_item_scores_lilyt);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.exchange_item_title);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.exchange_item_content);
			viewholder.tv_count = (TextView) convertView
					.findViewById(R.id.exchange_item_counts);
			viewholder.tv_scores = (TextView) convertView
					.findViewById(R.id.exchange_item_scores);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_title.setText(list.get(position).SERVICENAME);
		viewholder.tv_content.setText("(≥Lv." + list.get(position).USERLEVEL
				+ "可兑换)");
		viewholder.tv_scores.setText(list.get(position).UNITPRICE);
		// An empty count string is read as 0; otherwise each is parsed as a decimal int. For
		// ALLCOUNT "10" and SALECOUNT "7", count is 3 and the row reads 还剩3份. With SALECOUNT "10",
		// count is 0 and the row reads 已售完, as it does for any negative result.
		int allcount = 0;
		int salecount = 0;
		if (!"".equals(list.get(position).ALLCOUNT))
			allcount = Integer.parseInt(list.get(position).ALLCOUNT);
		if (!"".equals(list.get(position).SALECOUNT))
			salecount = Integer.parseInt(list.get(position).SALECOUNT);
		int count = allcount - salecount;
		if (count > 0)
			viewholder.tv_count.setText("还剩" + count + "份");
		else
			viewholder.tv_count.setText("已售完");

		// An empty USERLEVEL leaves level at 0, which falls in none of the bands below. The bands
		// are 1–4, 5–8, 9–12, and 13 or above sharing one drawable; USERLEVEL "6" selects the 5–8
		// ticket.
		int level = 0;
		if (!"".equals(list.get(position).USERLEVEL))
			level = Integer.parseInt(list.get(position).USERLEVEL);
		if (level >= 1 && level <= 4) {
			viewholder.lilyt_scores
					.setBackgroundResource(R.drawable.bg_ticket_1_4);
		} else if (level >= 5 && level <= 8) {
			viewholder.lilyt_scores
					.setBackgroundResource(R.drawable.bg_ticket_5_8);
		} else if (level >= 9 && level <= 12) {
			viewholder.lilyt_scores
					.setBackgroundResource(R.drawable.bg_ticket_9_12);
		} else if (level >= 13) {
			viewholder.lilyt_scores
					.setBackgroundResource(R.drawable.bg_ticket_13_14);
		}
		// Runs after the level band so that, for a logged-in user whose LEVEL is below the item's
		// level, the "unexchange" background replaces the band background. A user without a LEVEL
		// is not blocked by level, as on the details screen.
		if (GlobalInfo.getInstance().mAccountInfo != null
				&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
			String myLevel = GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL;
			if (myLevel != null && !"".equals(myLevel) && Integer.parseInt(myLevel)<level) {
				viewholder.lilyt_scores
				.setBackgroundResource(R.drawable.bg_ticket_unexchange);
			}
		}

		// A new listener is set on every bind, so a recycled row always opens the item at its
		// current position; the position is captured as a final parameter for the anonymous class.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "2");
				intent.putExtra("CATEGORY", "2");
				intent.putExtra("SERVICENAME", list.get(position).SERVICENAME);
				intent.putExtra("SERVICEID", list.get(position).SERVICEID);
				intent.setClass(mContext, PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout lilyt_scores;
		TextView tv_title, tv_content, tv_count, tv_scores;
	}
}
