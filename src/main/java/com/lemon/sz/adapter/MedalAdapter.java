/*
 * Binds medal entries to list rows that show a picture, a description, three threshold bars and
 * one progress bar for the current count. The comma-separated NUMBER field holds one to three
 * integer thresholds. getView reads it twice: once to configure the seek bars and numbered bars,
 * and once to take the last threshold as the maximum of pb_current, whose progress comes from
 * COUNT. Rows alternate white and tag_bg backgrounds, and a recycled row's holder is reused
 * through the view tag.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.MedalEntity;
import com.lemon.sz.view.HorizontalProgressBarWithNumber;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MedalAdapter extends BaseAdapter {
	private LayoutInflater lInflater;
	private Context mContext;
	private List<MedalEntity> list;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	public class ViewHolder {
		ProgressBar pb_current;
		TextView tv_title, tv_content;
		HorizontalProgressBarWithNumber textpb_1,textpb_2,textpb_3;
		SeekBar sb_1,sb_2,sb_3;
		ImageView iv_medal;
		LinearLayout lilyt_view,lilyt_progress;
	}

	public MedalAdapter(Context mContext, List<MedalEntity> list) {
		this.mContext = mContext;
		this.list = list;
		this.lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_medal)
		.showImageForEmptyUri(R.drawable.default_medal)
		.showImageOnFail(R.drawable.default_medal)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads row data from the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder viewholder;
		// A fresh row is inflated against the parent without being attached, and its child views
		// are looked up once and kept in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.medal_item, arg2, false);
			viewholder.lilyt_view = (LinearLayout) convertView.findViewById(R.id.medal_item_lilyt);
			viewholder.iv_medal = (ImageView) convertView.findViewById(R.id.medal_item_img);
			viewholder.tv_content = (TextView) convertView.findViewById(R.id.medal_item_content);
			viewholder.pb_current = (ProgressBar) convertView.findViewById(R.id.medal_item_progressBar);
			viewholder.textpb_1 = (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.medal_item_horizontaltextprogressBar1);
			viewholder.textpb_2 = (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.medal_item_horizontaltextprogressBar2);
			viewholder.textpb_3 = (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.medal_item_horizontaltextprogressBar3);
			viewholder.sb_1 = (SeekBar) convertView.findViewById(R.id.medal_item_seekbar1);
			viewholder.sb_2 = (SeekBar) convertView.findViewById(R.id.medal_item_seekbar2);
			viewholder.sb_3 = (SeekBar) convertView.findViewById(R.id.medal_item_seekbar3);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_content.setText(list.get(position).DESCRIPTION);
		// A null or empty PICPATH shows default_medal without starting a load.
		if(list.get(position).PICPATH != null && !"".equals(list.get(position).PICPATH)){
			imageLoader.displayImage(list.get(position).PICPATH, viewholder.iv_medal, options);
		}
		else {
			viewholder.iv_medal.setImageResource(R.drawable.default_medal);
		}
		// Even positions get white and odd ones tag_bg, which gives striped rows.
		if(position%2==0)
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.white));
		else {
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources().getColor(com.photoselector.R.color.tag_bg));
		}
		// Disabled so the seek bars only display thresholds and cannot be dragged.
		viewholder.sb_1.setEnabled(false);
		viewholder.sb_2.setEnabled(false);
		viewholder.sb_3.setEnabled(false);
		if(list.get(position).NUMBER != null && !"".equals(list.get(position).NUMBER)){
			// Each part goes through Integer.parseInt, so a part that is not an integer throws
			// NumberFormatException out of getView.
			String[] temp = list.get(position).NUMBER.split(",");
			int max1 = 0;
			int max2 = 0;
			int max3 = 0;
			// With one threshold, sb_3 and textpb_1 are shown full, at value out of value; sb_1,
			// sb_2 and the other numbered bars are hidden.
			if(temp.length==1){
				max1 = Integer.parseInt(temp[0]);
				viewholder.sb_3.setMax(max1);
				viewholder.sb_3.setProgress(max1);
				viewholder.sb_1.setVisibility(View.GONE);
				viewholder.sb_2.setVisibility(View.GONE);
				viewholder.sb_3.setVisibility(View.VISIBLE);
				viewholder.textpb_1.setMax(max1);
				viewholder.textpb_1.setProgress(max1);
				viewholder.textpb_1.setVisibility(View.VISIBLE);
				viewholder.textpb_2.setVisibility(View.GONE);
				viewholder.textpb_3.setVisibility(View.GONE);
			}else if(temp.length==2){
				max1 = Integer.parseInt(temp[0]);
				max2 = Integer.parseInt(temp[1]);
				viewholder.sb_1.setMax(max2);
				viewholder.sb_2.setMax(max2);
				viewholder.sb_1.setProgress(max1);
				viewholder.sb_2.setProgress(max2);
				viewholder.sb_1.setVisibility(View.VISIBLE);
				viewholder.sb_2.setVisibility(View.VISIBLE);
				viewholder.sb_3.setVisibility(View.GONE);
				viewholder.textpb_1.setMax(max2);
				viewholder.textpb_2.setMax(max2);
				viewholder.textpb_1.setProgress(max1);
				viewholder.textpb_2.setProgress(max2);
				viewholder.textpb_1.setVisibility(View.VISIBLE);
				viewholder.textpb_2.setVisibility(View.VISIBLE);
				viewholder.textpb_3.setVisibility(View.GONE);
			}else if(temp.length==3){
				max1 = Integer.parseInt(temp[0]);
				max2 = Integer.parseInt(temp[1]);
				max3 = Integer.parseInt(temp[2]);
				viewholder.sb_1.setMax(max3);
				viewholder.sb_2.setMax(max3);
				viewholder.sb_3.setMax(max3);
				viewholder.sb_1.setProgress(max1);
				viewholder.sb_2.setProgress(max2);
				viewholder.sb_3.setProgress(max3);
				viewholder.sb_1.setVisibility(View.VISIBLE);
				viewholder.sb_2.setVisibility(View.VISIBLE);
				viewholder.sb_3.setVisibility(View.VISIBLE);
				viewholder.textpb_1.setMax(max3);
				viewholder.textpb_2.setMax(max3);
				viewholder.textpb_3.setMax(max3);
				viewholder.textpb_1.setProgress(max1);
				viewholder.textpb_2.setProgress(max2);
				viewholder.textpb_3.setProgress(max3);
				viewholder.textpb_1.setVisibility(View.VISIBLE);
				viewholder.textpb_2.setVisibility(View.VISIBLE);
				viewholder.textpb_3.setVisibility(View.VISIBLE);
			}
		}else{
			// Without NUMBER every threshold bar is hidden, and pb_current keeps the default scale
			// of 100 set below.
			viewholder.sb_1.setVisibility(View.GONE);
			viewholder.sb_2.setVisibility(View.GONE);
			viewholder.sb_3.setVisibility(View.GONE);
			viewholder.textpb_1.setVisibility(View.GONE);
			viewholder.textpb_2.setVisibility(View.GONE);
			viewholder.textpb_3.setVisibility(View.GONE);
		}
		// This is the default scale when NUMBER is missing; current stays 0 when COUNT is missing.
		int max = 100;
		int current = 0;
		if(list.get(position).NUMBER != null && !"".equals(list.get(position).NUMBER)){
			String[] temp = list.get(position).NUMBER.split(",");
			// The last threshold becomes the scale: NUMBER "20,50" with COUNT "30" sets pb_current
			// to 30 of 50.
			if(temp.length==1)
				max = Integer.parseInt(temp[0]);
			else if(temp.length==2)
				max = Integer.parseInt(temp[1]);
			else if(temp.length==3)
				max = Integer.parseInt(temp[2]);
		}
		// COUNT also goes through parseInt, so it must be an integer string.
		if(list.get(position).COUNT != null && !"".equals(list.get(position).COUNT))
			current = Integer.parseInt(list.get(position).COUNT);
		viewholder.pb_current.setMax(max);
		viewholder.pb_current.setProgress(current);
		return convertView;
	}

}
