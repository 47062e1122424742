/*
 * Backs a list view of comment entries. Each row is inflated once, its child views are cached in a
 * ViewHolder stored as the row's tag, and the row is refilled from the shared entity list on every
 * bind. The constructor builds one image loader, one set of display options and one first-display
 * listener, and every row reuses them. A row with a photo path loads the image asynchronously; a
 * row without one hides the image view.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.MyCommentsEntity;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**我的评论列表适配器
 * @ClassName: MyCommentAdapter
 */
public class MyCommentAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference and not copied, so a caller that changes this list must call
	 * notifyDataSetChanged before the list view shows the change.
	 */
	List<MyCommentsEntity> list;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	public MyCommentAdapter(Context mContext, List<MyCommentsEntity>  list){
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The same placeholder covers loading, an empty URI and a failed load. Images are cached
		// in memory and on disk, so rows that scroll back into view need not fetch them again.
		// EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows, so getView is never asked to index into
		// a missing list.
		return (list!=null&&list.size()>0)?list.size():0;
	}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// On a recycled row this new holder is dropped for the one already stored in the
			// view's tag.
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = lInflater.inflate(R.layout.mycommentlist_item, parent,false);
				viewholder.img = (ImageView) convertView.findViewById(R.id.mycommentlist_item_img);
				viewholder.tv_content = (TextView) convertView.findViewById(R.id.mycommentlist_item_content);
				viewholder.tv_name = (TextView) convertView.findViewById(R.id.mycommentlist_item_name);
				viewholder.tv_title = (TextView) convertView.findViewById(R.id.mycommentlist_item_title);
				viewholder.tv_time= (TextView) convertView.findViewById(R.id.mycommentlist_item_time);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			viewholder.img.setTag(list.get(position).PHOTOPATH);
			
			//赋值
			viewholder.tv_content.setText(list.get(position).CONTENT.replaceAll("<br>","\n"));
			viewholder.tv_name.setText(list.get(position).GREETING);
			// Category "2" shows TITLE; "3" and "4" show REMARK with "<br>" turned into line
			// breaks. Any other category sets nothing here, so the view keeps whatever text it
			// already holds.
			if("2".equals(list.get(position).CATEGORY)){
				viewholder.tv_title.setText(" :"+list.get(position).TITLE);
			}else if("3".equals(list.get(position).CATEGORY)){
				viewholder.tv_title.setText(" :"+list.get(position).REMARK.replaceAll("<br>","\n"));
			}else if("4".equals(list.get(position).CATEGORY)){
				viewholder.tv_title.setText(" :"+list.get(position).REMARK.replaceAll("<br>","\n"));
			}
			viewholder.tv_time.setText(list.get(position).ADDTIME);
			
			//设置图片
			if(list.get(position).PHOTOPATH != null && !"".equals(list.get(position).PHOTOPATH)){
				imageLoader.displayImage(list.get(position).PHOTOPATH,viewholder.img,options, animateFirstListener);
				viewholder.img.setVisibility(View.VISIBLE);
			}else{
				viewholder.img.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Lets findViewById run only when a row is first inflated, not on every bind.
		 */
		class ViewHolder {
			ImageView img;
			TextView tv_name;
			TextView tv_title;
			TextView tv_content;
			TextView tv_time;
			TextView tv_remark;
		}
}
