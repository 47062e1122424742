/*
 * Feeds a horizontal strip of local image thumbnails and appends one extra "add picture" cell
 * while fewer than nine paths are held. getCount decides whether that extra cell exists. getView
 * recognises it as the position equal to the list size and draws an icon there instead of loading
 * a file. setSelectIndex stores one position, which getView paints with an orange background;
 * callers must refresh the list themselves for a new selection to show.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter{
	private DisplayImageOptions options;
	List<String> imagePathList;
	private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectIndex is called.
	 */
	private int selectIndex = -1;
	Context context;
	
	public HorizontalListViewAdapter(Context context, List<String> imagePathList){
		this.context = context;
		mInflater=LayoutInflater.from(context);
		this.imagePathList=imagePathList;
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square)
		.showImageForEmptyUri(R.drawable.default_square)
		.showImageOnFail(R.drawable.default_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}
	
	/**
	 * 正常情况下imagePathList 不等于0且少于9，那么+1，
	 */
	@Override
	public int getCount() {
		// Example: 3 paths give 4 cells, the fourth being the add cell; 9 or more paths give
		// exactly the path count; an empty list gives 0, so no add cell appears either.
		int count = imagePathList.size();
		if (imagePathList.size()>0) {
			if (imagePathList.size()<9) {
				count = imagePathList.size()+1;
			}
		}else {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Only indexes below the list size have a path here; the trailing add cell has none.
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	private static class ViewHolder{
		private ImageView im;
		private TextView title;
		private TextView time;
		LinearLayout relayt;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.horizontallistview_item, null);
			viewHolder.relayt = (LinearLayout)convertView.findViewById(R.id.rl);
			viewHolder.im = (ImageView)convertView.findViewById(R.id.iv_pic);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// The index one past the last path is the add cell that getCount added.
		if (position == imagePathList.size()) {
			viewHolder.im.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_addpic_unfocused));
		}
		else {
			if(imagePathList.get(position) != null){
				ImageLoader.getInstance().displayImage("file://"+imagePathList.get(position), viewHolder.im, options);
			}
			else {
				viewHolder.im.setImageDrawable(context.getResources().getDrawable(R.drawable.default_square));
			}
		}
		if (position == selectIndex) {
			viewHolder.relayt.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.bg_img_orange)));
		}
		else {
			viewHolder.relayt.setBackgroundDrawable((context.getResources().getDrawable(com.photoselector.R.color.transparent)));
		}

		return convertView;
	}
	
	public void setSelectIndex(int i){
		selectIndex = i;
	}

}
