/*
 * Binds recommendation entries to compact list rows, each with a thumbnail, a title and a content
 * text. Tapping a row opens the details screen for that entry. The constructor prepares shared
 * image options and a size. getView reuses rows through a holder kept in the view tag and fills
 * them from the entry at the given position.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class RecommendAdapter1 extends BaseAdapter{
	Context mContext;
	List<RecommendEntity> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	int screen_width,width,height;

	public RecommendAdapter1(Context mContext,
			List<RecommendEntity> list) {
		this.mContext = mContext;
		this.list = list;

		lInflater = LayoutInflater.from(mContext);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The loading, empty-URI and failure placeholder is the small square drawable, the same
		// one set directly below when there is no path.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		
		// Falls back to measuring the screen when the cached width is still 0.
		screen_width = Constant.SCREEN_WIDTH;
		if(0 == screen_width){
			screen_width = Tools.getScreenWidth(mContext);
		}
		width = screen_width;
		// Width and height follow a 248:130 ratio, so a 1080-pixel screen gives 1080*130/248 = 566
		// after integer truncation.
		height = width*130/248;
	}

	@Override
	public int getCount() {
		return null == list||list.size()==0?0:list.size();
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
		// Filled and stored as the tag only for a freshly inflated row. A recycled row supplies
		// its own holder, so each lookup runs once per row view.
		ViewHolder viewholder = new ViewHolder();
		if (null == convertView) {
			convertView = lInflater.inflate(R.layout.recommendchild_item,
					parent, false);
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.recommendchild_item_img);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.recommendchild_item_title);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.recommendchild_item_content);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// A non-empty path is loaded asynchronously. A null or empty one gets the placeholder at
		// once, so a recycled row never shows the previous entry's picture.
		if (null != list
				.get(position).PHOTOPATH
				&& !"".equals(list
						.get(position).PHOTOPATH))
			imageLoader.displayImage(list
							.get(position).PHOTOPATH,
							viewholder.img,
							options,
							animateFirstListener);
		else {
			viewholder.img
					.setImageResource(R.drawable.default_square_small);
		}
		// Title and content are set on every bind, which overwrites whatever a recycled row
		// showed.
		viewholder.tv_title.setText(list.get(position).TITLE);
		viewholder.tv_content.setText(list.get(position).CONTENT);
		/**
		 * item 点击事件
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			// Reads the ID at tap time using the position captured when the row was bound, and
			// passes it as the "id" extra to the details screen.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).ID);
				intent.setClass(mContext, RecommendDetailsActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the picture and the two text views found once per inflated row.
	 */
	class ViewHolder {
		ImageView img;
		LinearLayout lilyt_title;
		TextView tv_title,tv_content;
	}

}
