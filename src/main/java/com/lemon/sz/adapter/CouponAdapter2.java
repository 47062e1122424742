/*
 * Binds coupon entities into a RecyclerView and, once the list reaches 20 entries, appends one
 * extra footer row inflated from xlistview_footer. Item rows show title, expiry, claim count and
 * required level, and treat any non-empty ORDERID as claimed. Row taps and long presses go to an
 * optional OnItemClickListener, while the status button sends message what=5 with tag "getcoupon"
 * to the handler after login and level checks. Width and a 750:380 height are derived from the
 * screen width in the constructor.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CouponEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.SetTextUtility;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CouponAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<CouponEntity> list;
	private Context context;
	int width;
	int screen_width;
	int height;
	
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	Handler mHandler;
	/**
	 * The view types returned by getItemViewType and read by onCreateViewHolder to pick the layout
	 * and holder.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	SetTextUtility setTextUtility;
	/**
	 * Both callbacks receive the row's itemView and its layout position at the moment of the
	 * gesture.
	 */
	public interface OnItemClickListener{
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {
		// 满20条时，多加一条底部视图
		int itemCount = list.size();
		// Example: 25 entries give 26 items, the last being the footer; 19 entries give 19 items
		// and no footer.
		if (itemCount>=20)  {
			itemCount = itemCount+1;
		}

		return itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		// 大于等于20条，并且是到达底部了
		if (list.size() >= 20 && position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	public CouponAdapter2(Context context, List<CouponEntity> list,Handler mHandler) {
		this.context = context;
		this.list = list;
		this.mHandler = mHandler;
		
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		// Constant.SCREEN_WIDTH is used when already set; a value of 0 falls back to measuring the
		// screen.
		screen_width = Constant.SCREEN_WIDTH;
		if(screen_width == 0){
			screen_width = Tools.getScreenWidth(context);
		}
		width = screen_width;
		// Example: a 1080 px screen gives 1080 * 380 / 750 = 547 after integer division.
		height = width * 380 / 750;
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 根据view的类型填充
		RecyclerView.ViewHolder holder = null;
		// Only the two declared types are produced by getItemViewType, so the null holder is not
		// returned in practice.
		if (viewType == TYPE_ITEM) {
			View view =  LayoutInflater.from(context).inflate(R.layout.coupon_item2, parent,false);
			holder = new ItemViewHolder(view);
		} else if (viewType == TYPE_FOOTER) {
			View view =   LayoutInflater.from(context).inflate(R.layout.xlistview_footer, parent,  false);
			holder = new FootViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
		// Footer holders reach here too but get no binding.
		if (viewholder instanceof ItemViewHolder) {
			// Click and long-click listeners are attached only if a listener was set before this
			// row was bound.
			if (onItemClickListener != null) {
			viewholder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The layout position is read at tap time rather than the captured bind position, so
			// it reflects the row's current place after inserts or removals.
			int position = viewholder.getLayoutPosition();
			onItemClickListener.onItemClick(viewholder.itemView, position);
			}
			});
			viewholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
			int position = viewholder.getLayoutPosition();
			onItemClickListener.onItemLongClick(viewholder.itemView, position);
			// Returning false leaves the long press unconsumed, so the click listener may also
			// fire when the finger lifts.
			return false;
			}
			});
			}
			((ItemViewHolder) viewholder).tv_title.setText(list.get(position).SERVICENAME);
			((ItemViewHolder) viewholder).tv_time.setText("有效期至:"+list.get(position).DATEEND);
			((ItemViewHolder) viewholder).tv_counts.setText("已领取"+ list.get(position).SALECOUNT+ "份  (≥Lv." + list.get(position).USERLEVEL + "可领取)");
			// Here "0" counts as claimed as well; only an empty ORDERID shows the orange claimable
			// state, and a null ORDERID takes the claimed branch.
			String status = list.get(position).ORDERID;
			if("".equals(status)){
				((ItemViewHolder) viewholder).tv_status.setText("点击领取");
				((ItemViewHolder) viewholder).lilyt_status.setBackgroundResource(R.drawable.bg_cupon_orange);
			}else{
				((ItemViewHolder) viewholder).tv_status.setText("已经领取");
				((ItemViewHolder) viewholder).lilyt_status.setBackgroundResource(R.drawable.bg_cupon_gray);
			}
			((ItemViewHolder) viewholder).lilyt_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the row listeners, this handler uses the position captured at bind
					// time.
					if(Tools.isLogined()){
						String status = list.get(position).ORDERID;
						if("".equals(status)){
							int level = 1;
							// Required level defaults to 1 for an empty USERLEVEL, and the user's
							// level defaults to 1 when account, user or LEVEL is missing or empty.
							if (!"".equals(list.get(position).USERLEVEL)) {
								level = Integer.parseInt(list.get(position).USERLEVEL);
							}
							int my_level = 1;
							if (GlobalInfo.getInstance().mAccountInfo != null
									&& GlobalInfo.getInstance().mAccountInfo.userEntity != null
									&& null != GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL
									&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL)) {
								my_level = Integer
										.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL);
							}
							// Example: user LEVEL "3" and coupon USERLEVEL "2" sends the claim; a
							// lower user level sends nothing and shows no message.
							if(my_level >= level){
								Message msg = mHandler.obtainMessage();
								msg.what = 5;
								msg.arg1 = position;
								Bundle bundleData = new Bundle();
								bundleData.putString("tag", "getcoupon");
								msg.setData(bundleData);
								msg.sendToTarget();
							}
						}
					}else{
						// A logged-out tap opens the login screen instead of sending a message.
						Intent intnet = new Intent();
						intnet.setClass(context, LoginActivity.class);
						context.startActivity(intnet);
					}
				}
			});
			}
	}

	// 底部视图
	class FootViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The footer needs no view lookups; the holder just wraps the inflated layout.
		 */
		public FootViewHolder(View view) {
			super(view);
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		LinearLayout lilyt_status;
		RelativeLayout relalyt;
		ImageView img;
		TextView tv_title;
		TextView tv_time;
		TextView tv_counts;
		TextView tv_status;
		/**
		 * Child views are looked up once per holder, so binding only sets text, backgrounds and
		 * listeners.
		 */
		public ItemViewHolder(View convertView) {
			super(convertView);
			lilyt_status = (LinearLayout) convertView.findViewById(R.id.coupon_item2_status_lilyt);
			tv_title = (TextView) convertView.findViewById(R.id.coupon_item2_title);
			tv_time = (TextView) convertView.findViewById(R.id.coupon_item2_time);
			tv_counts = (TextView) convertView.findViewById(R.id.coupon_item2_counts);
			tv_status = (TextView) convertView.findViewById(R.id.coupon_item2_status);
		}
	}
}
