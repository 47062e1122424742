/*
 * Feeds a RecyclerView with recommendation cards built from a list of RecommendEntity rows, and
 * adds one extra loading footer row once the list holds 20 or more entries. The constructor works
 * out a card width from the screen width and a height at a 750:380 ratio, and every ItemViewHolder
 * applies those sizes when it inflates a card. getItemCount and getItemViewType must agree on the
 * footer rule, because onCreateViewHolder picks the layout from the view type and onBindViewHolder
 * fills only item holders. Images go through the shared Universal Image Loader instance, with one
 * square placeholder for the loading, empty-URI and failed cases.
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

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;// Normal
											// item
	private static final int TYPE_FOOTER = 1;// Footer
	/**
	 * Callback for taps and long presses on item cards; the footer row never gets these listeners.
	 */
	public interface OnItemClickListener {
		abstract void onItemClick(View view, int position);

		abstract void onItemLongClick(View view, int position);
	}

	private OnItemClickListener onItemClickListener;

	/**
	 * Must be set before cards are bound, because onBindViewHolder attaches the click listeners
	 * only when this is non-null.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;

	}

	private Context context;
	private List<RecommendEntity> list;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * Screen width in pixels, taken from Constant.SCREEN_WIDTH, or measured through Tools when
	 * that is still 0.
	 */
	int screen_width;
	/**
	 * Card size shared by every ItemViewHolder, with the height derived from the width in the
	 * constructor.
	 */
	int width,height;
	SetTextUtility setTextUtility;

	@Override
    public int getItemCount() {
		// With 20 entries this returns 21, and the last slot is the footer; with 19 entries it
		// returns 19 and no footer is shown.
		int count =list.size();
		//真实的数据数量+1，最后一个为加载条目
		if (count >= 20){
			count =count+1;
		}
        return count;
    }

	@Override
	public int getItemViewType(int position) {

		// The footer is the last position only when the list has 20 or more entries; for example,
		// 25 entries give 26 rows, and position 25 is the footer.
		if (position + 1 == getItemCount() && list.size() >= 20 )
		{
			return TYPE_FOOTER;
		} else
		{
			return TYPE_ITEM;
		}
	}

	public RecyclerViewAdapter(Context context, List<RecommendEntity> list) {
		this.context = context;
		this.list = list;

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_square) // 占位符，正在加载图片时
				.showImageForEmptyUri(R.drawable.default_square) // 空URL时的占位符
				.showImageOnFail(R.drawable.default_square) // 加载失败时的占位符
				.cacheInMemory(true) // 是否缓存在内存中
				.cacheOnDisc(true) // 是否缓存在本地
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象

		// 计算宽高
		screen_width=Constant.SCREEN_WIDTH;
		if(screen_width==0){
			screen_width=Tools.getScreenWidth(context);
		}
		width=screen_width;
		// Integer division truncates: a 1080 px screen gives 1080 * 380 / 750 = 547 px, and a 750
		// px screen gives exactly 380.
		height = width * 380 / 750;;
	}



	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		if (viewType == TYPE_ITEM)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.recommendchild_item2, parent, false);
			holder = new ItemViewHolder(view);
		} else if (viewType == TYPE_FOOTER)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, parent, false);
			holder = new FootViewHolder(view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position)
	{
		// Footer holders carry no data, so only item holders are bound; the position indexes the
		// list directly because the footer is always the final row.
		if (viewholder instanceof ItemViewHolder)
		{
			if (onItemClickListener != null)
			{
				viewholder.itemView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						// The position is read from the layout at click time, not taken from the
						// bound position, so it matches where the card sits when tapped.
						int position = viewholder.getLayoutPosition();
						onItemClickListener.onItemClick(viewholder.itemView, position);
					}
				});
				viewholder.itemView.setOnLongClickListener(new View.OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v) {
						int position = viewholder.getLayoutPosition();
						onItemClickListener.onItemLongClick(viewholder.itemView, position);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
			if (list != null && list.size() > 0){
				// A badge shows only when its flag is exactly the string "1"; any other value,
				// including null, hides it.
				if("1".equals(list.get(position).NEW)){
					((ItemViewHolder) viewholder).isnew.setImageResource(R.drawable.isnew);
					((ItemViewHolder) viewholder).isnew.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).isnew.setVisibility(View.GONE);
				}
				// Same rule for the hot badge, then the JJ flag controls whether the title bar is
				// shown.
				if("1".equals(list.get(position).HOT)){
					((ItemViewHolder) viewholder).hot.setImageResource(R.drawable.hot);
					((ItemViewHolder) viewholder).hot.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).hot.setVisibility(View.GONE);
				}
				//显示标题
				if("1".equals(list.get(position).JJ)){
					((ItemViewHolder) viewholder).tv_title.setText(list.get(position).TITLE);
					((ItemViewHolder) viewholder).lilyt_title.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder) viewholder).lilyt_title.setVisibility(View.GONE);
				}
				//赞
				((ItemViewHolder) viewholder).tv_praise.setText(list.get(position).PRAISE+"个赞");
				//浏览
				((ItemViewHolder) viewholder).tv_look.setText(list.get(position).READS+"次浏览");

				// A null or empty path sets the placeholder directly instead of calling the
				// loader, so a recycled card does not keep the previous image.
				if(list.get(position).PHOTOPATH!=null && !"".equals(list.get(position).PHOTOPATH)){
					imageLoader.displayImage(list.get(position).PHOTOPATH, ((ItemViewHolder) viewholder).img, options, animateFirstListener);
				}else{
					((ItemViewHolder) viewholder).img.setImageResource(R.drawable.default_square);
				}
			}
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder{
		TextView tv_title,tv_praise,tv_look;
		ImageView img_shadow,img,hot,isnew;
		RelativeLayout relalyt;
		LinearLayout lilyt_title;
		public ItemViewHolder(View convertView) {
			super(convertView);

			relalyt = (RelativeLayout) convertView.findViewById(R.id.recommendchild_item2_relalyt);
			img_shadow = (ImageView) convertView.findViewById(R.id.recommendchild_item2_img_shadow);
			img = (ImageView) convertView.findViewById(R.id.recommendchild_item2_img);
			hot = (ImageView) convertView.findViewById(R.id.recommendchild_item2_hot);
			isnew = (ImageView) convertView.findViewById(R.id.recommendchild_item2_new);
			tv_title = (TextView) convertView.findViewById(R.id.recommendchild_item2_title);
			tv_praise = (TextView) convertView.findViewById(R.id.recommendchild_item2_praise);
			tv_look = (TextView) convertView.findViewById(R.id.recommendchild_item2_look);
			lilyt_title = (LinearLayout) convertView.findViewById(R.id.recommendchild_item2_lilyt_title);
			// The card container takes LinearLayout parameters, and the image and its shadow take
			// FrameLayout parameters, so these types must match their parents in
			// recommendchild_item2; all three get the width and height worked out by the adapter
			// constructor.
			LinearLayout.LayoutParams layoutParams0=new LinearLayout.LayoutParams(width,height);
			relalyt.setLayoutParams(layoutParams0);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			img.setLayoutParams(layoutParams);
			img_shadow.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Shows the xlistview_footer layout as inflated and is never bound with data.
	 */
	class FootViewHolder extends RecyclerView.ViewHolder
	{

		public FootViewHolder(View view) {
			super(view);

		}
	}
}
