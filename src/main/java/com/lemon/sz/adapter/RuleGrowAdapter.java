/*
 * Shows growth levels in a ListView, one row per RuleGrowEntity, each with a level, a name, a
 * growth value and a medal image. Rows reuse their views through a ViewHolder kept in the view
 * tag. Medals load through the shared Universal Image Loader with a default medal placeholder, and
 * row backgrounds alternate between white and tag_bg.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.RuleGrowEntity;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RuleGrowAdapter extends BaseAdapter {
	Context mContext;
	List<RuleGrowEntity> list;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public RuleGrowAdapter(Context mContext, List<RuleGrowEntity> list) {
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_medal) // 占位符，正在加载图片时
				.showImageForEmptyUri(R.drawable.default_medal) // 空URL时的占位符
				.showImageOnFail(R.drawable.default_medal) // 加载失败时的占位符
				.cacheInMemory(true) // 是否缓存在内存中
				.cacheOnDisc(true) // 是否缓存在本地
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No row object or stable ID is exposed; getView reads the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is replaced by the tagged one whenever a row view is reused.
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.rulegrow_item, parent, false);
			viewholder.lilyt_view = (LinearLayout) convertView.findViewById(R.id.rulegrow_item_relyt);
			viewholder.iv_medal = (ImageView) convertView.findViewById(R.id.rulegrow_item_img);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.rulegrow_item_title);
			viewholder.tv_level = (TextView) convertView
					.findViewById(R.id.rulegrow_item_level);
			viewholder.tv_score = (TextView) convertView
					.findViewById(R.id.rulegrow_item_score);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// 显示等级
		viewholder.tv_level.setText(list.get(position).LEVEL);
		// 显示title
		viewholder.tv_title.setText(list.get(position).NAME);
		// 显示成长值
		if(!"".equals(list.get(position).INTEGRAL)){
			// The growth value is written only when INTEGRAL is non-empty.
			viewholder.tv_score.setText(list.get(position).INTEGRAL);
		}

		// 显示图片
		if (list.get(position).PICPATH != null
				&& !"".equals(list.get(position).PICPATH)) {
			// Loads without a display listener, unlike the recommendation cards; a null or empty
			// path sets the default medal directly.
			imageLoader.displayImage(list.get(position).PICPATH,
					viewholder.iv_medal, options);
		} else {
			viewholder.iv_medal.setImageResource(R.drawable.default_medal);
		}
		// 根据位置显示不同的颜色
		if (position % 2 == 0) {
			// Even positions get white and odd ones get tag_bg, so rows 0, 2 and 4 are white.
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.white));
		} else {
			viewholder.lilyt_view.setBackgroundColor(mContext.getResources()
					.getColor(com.photoselector.R.color.tag_bg));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_level, tv_score;
		ImageView iv_medal;
		LinearLayout lilyt_view;
	}
}
