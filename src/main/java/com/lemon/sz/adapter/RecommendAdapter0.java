/*
 * Feeds a RecyclerView with recommendation cards taken from a list of RecommendEntity, and adds
 * one extra footer row once the list holds three or more entries. getItemCount and getItemViewType
 * together decide whether the last position is that footer. onCreateViewHolder then inflates the
 * matching layout, and onBindViewHolder fills either a card or the footer. Each card is sized to
 * the full screen width with a fixed 380:750 aspect ratio, and that size is computed once in the
 * constructor. The static FOOTER_TYPE flag picks whether the footer shows a loading row or the end
 * text.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.SetTextUtility;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Every card uses the width and height that the constructor computes, so the constructor has to
 * finish before any ItemViewHolder is created.
 */
public class RecommendAdapter0 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * These two values are the only view types that onCreateViewHolder and onBindViewHolder
	 * handle.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	// loading 显示加载更多布局  其他值 显示全部加载完成....
	public static String FOOTER_TYPE="loading";
	private Context context;
	private List<RecommendEntity> list;
	// 图片加载器
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	// 为图片加载器配置图片选项
	private DisplayImageOptions options;

	SetTextUtility setTextUtility;
	// 屏幕宽度
	int screen_width;
	// 图片默认高宽
	 int width,height;

	// 定义点击reclerview的接口(单击长按)
	public static interface OnItemClickListener {
		/**
		 * The position comes from getLayoutPosition at the moment of the event, not from the index
		 * that was bound.
		 */
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}
	private OnItemClickListener onItemClickListener;
	/**
	 * Listeners are only attached during binding, so a listener set here reaches rows that are
	 * already on screen only when those rows are bound again.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {
		// The footer is counted as an extra row, so five entries give 6 rows, while two entries
		// give 2 rows and no footer.
		int i = list.size();
		if(i>=3){i++;} // 显示加载更多   少于3条时不显示加载更多
		return i;
	}
    // 设置item类型
	@Override
	public int getItemViewType(int position) {
		// The list-size check keeps this rule in line with getItemCount, so position 5 of 6 rows
		// is the footer, but no position is a footer when there are fewer than three entries.
		if (position + 1 == getItemCount()&&list.size()>=3) { // 手动添加底部 用于加载更多  少于3条时不显示加载更多
			return TYPE_FOOTER;
		} else {// item正常样式
			return TYPE_ITEM;
		}
	}
	
	
	/**
	 * The list is kept by reference, so changes the caller makes to it show up on the next count
	 * or bind.
	 */
	public RecommendAdapter0(Context context, List<RecommendEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// 设置一些图片显示属性
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_square) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_square) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();// 构建完成
		
		// 获取屏幕宽度
		screen_width=Constant.SCREEN_WIDTH; // 全局变量
		// 确保screen_width 不为0
		if(screen_width == 0){ 
			// This falls back to measuring the screen when the global width has not been set yet.
			screen_width = Tools.getScreenWidth(context);
		}

		width = screen_width;
		// Integer math keeps the 380:750 ratio, so a 1080-pixel width gives 1080*380/750 = 547
		// pixels of height.
		height = width*380/750;
		
		
	}
	
	
	
	/**
	 * 创建新View，被LayoutManager所调用
	 */
	@Override
	public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		View view;
		RecyclerView.ViewHolder holder = null;
		// The holder stays null for any view type other than the two constants.
		if (viewType == TYPE_ITEM) {
			view = LayoutInflater.from(context).inflate(R.layout.recommendchild_item2, viewGroup, false); // TALENT 达人,VIDEO 视频,HOT 热版,NEW 新的
			holder = new ItemViewHolder(view);
		} else if (viewType == TYPE_FOOTER) {
			view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, viewGroup, false);
			holder = new FootViewHolder(view);
		}
		return holder;
	}

	
	/**
	 * 数据的绑定
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int i) {
		
		// 如果点击侦听器不为空，对每个View设置监听器
		if (viewholder instanceof ItemViewHolder) {
			// A fresh pair of listeners is attached on every bind whenever a callback is set.
			if (onItemClickListener != null) {
				// 为View设置点击事件
				viewholder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取当前点击 item 在RecyclerView中的位置
						int position = viewholder.getLayoutPosition();  
						onItemClickListener.onItemClick(viewholder.itemView, position); 
					}
				});
				// 为View设置长按事件
				viewholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int position = viewholder.getLayoutPosition(); 
						onItemClickListener.onItemLongClick(viewholder.itemView, position);
						return false;
					}
				});
			}
			
			// Every item position is below list.size(), because the footer only occupies the
			// position after the last entry.
			if(list!=null&&list.size()>0){

				if("1".equals(list.get(i).TALENT)){// 1达人
					((ItemViewHolder) viewholder).tv_talent.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).tv_talent.setVisibility(View.GONE);
				}
				if("1".equals(list.get(i).VIDEO)){// 1视频
					((ItemViewHolder) viewholder).iv_video.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).iv_video.setVisibility(View.GONE);
				}
				
				if("1".equals(list.get(i).HOT)){// 1热门
					((ItemViewHolder) viewholder).hot.setImageResource(R.drawable.hot);
					((ItemViewHolder) viewholder).hot.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).hot.setVisibility(View.GONE);
				}
				// When NEW is "1", the hot badge is hidden again, so a card marked both hot and
				// new shows only the new badge.
				if("1".equals(list.get(i).NEW)){// 1最新
					((ItemViewHolder) viewholder).isnew.setImageResource(R.drawable.isnew);
					((ItemViewHolder) viewholder).isnew.setVisibility(View.VISIBLE);
					((ItemViewHolder) viewholder).hot.setVisibility(View.GONE);
				}else{
					((ItemViewHolder) viewholder).isnew.setVisibility(View.GONE);
				}
				// The title row appears only when JJ is "1", and the text is set only in that
				// case.
				if("1".equals(list.get(i).JJ)){// 1精选
					((ItemViewHolder) viewholder).tv_title.setText(list.get(i).TITLE);
					((ItemViewHolder) viewholder).lilyt_title.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).lilyt_title.setVisibility(View.GONE);
				}
				((ItemViewHolder) viewholder).tv_praise.setText(list.get(i).PRAISE);
				((ItemViewHolder) viewholder).tv_look.setText(list.get(i).READS);

				// 加载图片
				if(list.get(i).PHOTOPATH != null && !"".equals(list.get(i).PHOTOPATH)){
					imageLoader.displayImage(list.get(i).PHOTOPATH, ((ItemViewHolder) viewholder).img, options, animateFirstListener);
				}else{
					((ItemViewHolder) viewholder).img.setImageResource(R.drawable.default_square);
				}
			}
			
		}else if (viewholder instanceof FootViewHolder) {
			// Because FOOTER_TYPE is static, every instance of this adapter shares it; "loading"
			// shows the loading row, and any other value shows the end text.
			if("loading".equals(FOOTER_TYPE)){
				((FootViewHolder) viewholder).lilyt_lodaing.setVisibility(View.VISIBLE);
				((FootViewHolder) viewholder).tv_end.setVisibility(View.GONE);
			}else{
				((FootViewHolder) viewholder).lilyt_lodaing.setVisibility(View.GONE);
				((FootViewHolder) viewholder).tv_end.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * The view references are looked up once per inflated card and reused on each bind.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder  {
		RelativeLayout relalyt;
		ImageView img,img_shadow;
		ImageView hot,isnew,iv_video;
		TextView tv_title,tv_talent,tv_praise,tv_look;
		LinearLayout lilyt_title;
		
		public ItemViewHolder(View convertView) {
			super(convertView);
			relalyt = (RelativeLayout) convertView.findViewById(R.id.recommendchild_item2_relalyt);
			img_shadow = (ImageView) convertView.findViewById(R.id.recommendchild_item2_img_shadow);
			img = (ImageView) convertView.findViewById(R.id.recommendchild_item2_img);

			hot = (ImageView) convertView.findViewById(R.id.recommendchild_item2_hot);
			isnew = (ImageView) convertView.findViewById(R.id.recommendchild_item2_new);
			iv_video = (ImageView) convertView.findViewById(R.id.recommendchild_item2_video);

			tv_title = (TextView) convertView.findViewById(R.id.recommendchild_item2_title);
			tv_talent = (TextView) convertView.findViewById(R.id.recommendchild_item2_talent);
			
			tv_praise = (TextView) convertView.findViewById(R.id.recommendchild_item2_praise);
			tv_look = (TextView) convertView.findViewById(R.id.recommendchild_item2_look);

			lilyt_title = (LinearLayout) convertView.findViewById(R.id.recommendchild_item2_lilyt_title);

			// 设置relalyt的初始宽高
			LinearLayout.LayoutParams layoutParams0=new LinearLayout.LayoutParams(width,height);
			relalyt.setLayoutParams(layoutParams0);
			// 设置图片的初始宽高
			FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width,height);
			img.setLayoutParams(layoutParams);
			img_shadow.setLayoutParams(layoutParams);
		}
	}
	/**
	 * The footer holder keeps the loading row and the end text, and binding toggles which of the
	 * two is visible.
	 */
	class FootViewHolder extends  RecyclerView.ViewHolder  {
		LinearLayout lilyt_lodaing;
		TextView tv_end;
		public FootViewHolder(View view) {
			super(view);
			lilyt_lodaing = (LinearLayout) view.findViewById(R.id.xlistview_footer_loading);
			tv_end = (TextView) view.findViewById(R.id.xlistview_footer_end_textview);
		}
	}
	
	
}
