/*
 * Binds a list of flash-sale entries to list rows and runs a one-second countdown for entries that
 * have not started yet. Each row shows either the remaining stock or a status banner, chosen by
 * the entry's TEXT code. It also shows a sized product image, the title, the price and a
 * struck-through original price. The constructor starts a Handler loop that takes one second off
 * every value in times, which matches list by index, and redraws the list; getView turns those
 * seconds into hours, minutes and seconds. Tapping a row opens the details screen for that entry's
 * service.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.PanicBuyingEntity;
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PanicBuyingAdapter extends BaseAdapter {

	private LayoutInflater lInflater;
	List<PanicBuyingEntity> list;
	Context mContext;
	/**
	 * Seconds left before each entry starts, matched to list by index; the handler changes the
	 * values in place, so the caller's list changes too.
	 */
	private ArrayList<Long> times = new ArrayList<Long>();
	/**
	 * Keeps the countdown loop alive: the handler sets it whenever an entry still has time, and
	 * getView clears it when it draws a sold-out, ended or expired row.
	 */
	boolean isNeedCountTime = false;

	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public PanicBuyingAdapter(Context context, List<PanicBuyingEntity> list,
			ArrayList<Long> times) {
		super();
		this.mContext = context;
		this.list = list;
		this.times = times;
		lInflater = LayoutInflater.from(context);
		isNeedCountTime = true;
		// Starts the countdown at once; the handler field already exists here because field
		// initializers run before the constructor body. times must hold at least as many values as
		// list, or the handler's loop throws.
		handler.sendEmptyMessage(1);

		// 初始化图片加载引擎
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// The same placeholder is shown while loading, for an empty address and on failure; images
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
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

		// A fresh holder is made on every call but kept only when a new row is inflated; recycled
		// rows reuse the holder stored in their tag.
		ViewHolder viewholder = new ViewHolder();

		if (convertView == null) {
			convertView = lInflater
					.inflate(R.layout.panicbuyinglist_item, parent, false);

			viewholder.lilyt_up = (LinearLayout) convertView
					.findViewById(R.id.panicbuyinglist_item_lilyt_up);
			viewholder.lilyt_starttime = (LinearLayout) convertView
					.findViewById(R.id.panicbuyinglist_item_lilyt_up_starttime);

			viewholder.tv_status = (TextView) convertView
					.findViewById(R.id.panicbuyinglist_item_status);
			viewholder.tv_starttime = (TextView) convertView
					.findViewById(R.id.panicbuyinglist_item_starttime);

			viewholder.img = (ImageView) convertView
					.findViewById(R.id.panicbuyinglist_item_img);

			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.panicbuyinglist_item_title);
			viewholder.tv_count = (TextView) convertView
					.findViewById(R.id.panicbuyinglist_item_count);

			viewholder.tv_price = (TextView) convertView
					.findViewById(R.id.panicbuyinglist_item_price);
			viewholder.tv_original_price = (TextView) convertView
					.findViewById(R.id.panicbuyinglist_item_original_price);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.img.setTag(list.get(position).PIC);

		int allcount = 0;
		int salecount = 0;

		// Empty counts read as zero; any other text must be a valid integer or parseInt throws.
		// Example: ALLCOUNT "10" and SALECOUNT "4" give 6, shown as "仅剩6份".
		if (!"".equals(list.get(position).ALLCOUNT))
			allcount = Integer.parseInt(list.get(position).ALLCOUNT);
		if (!"".equals(list.get(position).SALECOUNT))
			salecount = Integer.parseInt(list.get(position).SALECOUNT);

		int count = allcount - salecount;

		// TEXT picks the row state: "0" on sale, "1" about to start, "2" ended, "3" sold out; any
		// other value leaves the recycled row's visibility as it was.
		if ("0".equals(list.get(position).TEXT)) {
			viewholder.lilyt_up.setVisibility(View.GONE);
			viewholder.tv_count.setVisibility(View.VISIBLE);

			if (count > 0)
				viewholder.tv_count.setText("仅剩" + count + "份");
			else {
				viewholder.lilyt_up.setVisibility(View.VISIBLE);
				viewholder.lilyt_starttime.setVisibility(View.GONE);
				viewholder.tv_count.setVisibility(View.GONE);
				viewholder.tv_status.setText("已售完");
				isNeedCountTime = false;
			}
		} else if ("1".equals(list.get(position).TEXT)) {
			viewholder.lilyt_up.setVisibility(View.VISIBLE);
			viewholder.lilyt_starttime.setVisibility(View.VISIBLE);
			viewholder.tv_count.setVisibility(View.GONE);

			viewholder.tv_status.setText("即将开始");
			viewholder.tv_starttime.setText(list.get(position).DATEBEGIN);

			// 倒计时显示
			if (times.size() > 0) {
				long diffInSec = times.get(position);
				if (diffInSec > 0) {
					// Splitting the seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as
					// "1小时2分5秒"; 125 gives "2 分 5 秒", 120 gives "2 分 0 秒" and 45 gives "45 秒".
					long hour = diffInSec / 3600;
					long minute = diffInSec / 60 % 60;
					long second = diffInSec / 1 % 60;
					if (hour > 0) {
						viewholder.tv_starttime.setText(hour + "小时" + minute
								+ "分" + second + "秒 ");
					} else if (minute > 0) {
						if (second > 0) {
							viewholder.tv_starttime.setText(minute + " 分 "
									+ second + " 秒 ");
						} else {
							viewholder.tv_starttime.setText(minute + " 分 "
									+ 0 + " 秒 ");
						}
					} else {
						viewholder.tv_starttime.setText(second + " 秒");
					}
				} else {
					// When the countdown reaches zero, the entry switches to the on-sale code, so
					// the next redraw shows its stock instead.
					isNeedCountTime = false;
					list.get(position).TEXT = "0";
				}
			}

		} else if ("2".equals(list.get(position).TEXT)) {
			viewholder.lilyt_up.setVisibility(View.VISIBLE);
			viewholder.lilyt_starttime.setVisibility(View.GONE);
			viewholder.tv_count.setVisibility(View.GONE);
			viewholder.tv_status.setText("已结束");
			isNeedCountTime = false;
		} else if ("3".equals(list.get(position).TEXT)) {
			viewholder.lilyt_up.setVisibility(View.VISIBLE);
			viewholder.lilyt_starttime.setVisibility(View.GONE);
			viewholder.tv_count.setVisibility(View.GONE);
			viewholder.tv_status.setText("已售完");
			isNeedCountTime = false;
		}

		viewholder.tv_title.setText(list.get(position).SERVICENAME);
		viewholder.tv_price.setText(list.get(position).UNITPRICE);

		viewholder.tv_original_price.setText("￥"
				+ list.get(position).ORIPRICE);
		// 在textView中划线
		viewholder.tv_original_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

		// The image spans the screen width less 20dp at a 610:360 ratio; a 610px width gives a
		// 360px height, and integer division rounds down.
		int imgwidth = Constant.SCREEN_WIDTH - Tools.dp2px(mContext, 20.0f);
		int imgheight = imgwidth * 360 / 610;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imgwidth, imgheight);
		viewholder.img.setLayoutParams(layoutParams);

		// 获取图片
		if (!"".equals(list.get(position).PIC)) {
			imageLoader.displayImage(list.get(position).PIC, viewholder.img,
					options, animateFirstListener);// 网络获取
		} else {
			viewholder.img.setImageResource(R.drawable.default_square_small);
		}

		// A new listener is set on every bind, so the captured position matches the entry now
		// drawn; the details screen gets the service name and id, plus comefrom and CATEGORY both
		// set to "1".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("comefrom", "1");

				intent.putExtra("CATEGORY", "1");

				intent.putExtra("SERVICENAME", list.get(position).SERVICENAME);
				intent.putExtra("SERVICEID", list.get(position).SERVICEID);

				intent.setClass(mContext, PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// Walks list.size() values of times, takes one second off each positive value and
				// pins the rest at zero, then redraws all visible rows.
				for (int i = 0; i < list.size(); i++) {
					long leftTime = times.get(i);
					if (leftTime > 0) {
						isNeedCountTime = true;
						times.set(i, leftTime - 1);
					} else {
						times.set(i, 0L);
					}
				}
				notifyDataSetChanged();
				// The next tick is queued a second later only while the flag is set; once it is
				// false the loop stops, and nothing shown here starts it again.
				if (isNeedCountTime) {
					sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView img;
		TextView tv_title;
		TextView tv_count;
		TextView tv_time;

		TextView tv_price;
		TextView tv_original_price;

		TextView tv_status;
		TextView tv_starttime;

		LinearLayout lilyt_up;
		LinearLayout lilyt_starttime;
	}
}
