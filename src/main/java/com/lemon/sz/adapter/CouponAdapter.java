/*
 * Binds coupon entities into a list row with title, expiry, claim count and required level, plus a
 * status button. Its label and background come from ORDERID (claimed when neither "" nor "0") and,
 * for unclaimed coupons, from comparing USERLEVEL with the logged-in user's LEVEL read from
 * GlobalInfo. Taps never act directly: they send message what=5 with arg1=position and a "tag"
 * string ("getcoupon", "orderdetails" or "productdetails") to the handler, or start LoginActivity
 * when not logged in.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CouponEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

	Context mContext;
	List<CouponEntity> list;
	Handler mHandler;
	private LayoutInflater lInflater;
	int width = 0;
	int screen_width = 0;
	int height = 0;
	int size = 0;

	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	String type;
	public CouponAdapter(Context context, List<CouponEntity> lists,
			Handler handler ,String type) {
		mContext = context;
		list = lists;
		mHandler = handler;
		this.type = type;
		// 76 dp converted to pixels for the current density; height is set equal, giving a square
		// size.
		width = Tools.dp2px(mContext, 76);
		height = width;
		lInflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The same placeholder drawable covers loading, empty URI and failure; images are cached
		// in memory and on disc, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.coupon_item2, parent,false);
			viewholder.lilyt_status = (LinearLayout) convertView.findViewById(R.id.coupon_item2_status_lilyt);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.coupon_item2_title);
			viewholder.tv_date = (TextView) convertView.findViewById(R.id.coupon_item2_time);
			viewholder.tv_counts = (TextView) convertView.findViewById(R.id.coupon_item2_counts);
			viewholder.tv_status = (TextView) convertView.findViewById(R.id.coupon_item2_status);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.tv_title.setText(list.get(position).SERVICENAME);
		viewholder.tv_date.setText("有效期：" + list.get(position).DATEEND);
		viewholder.tv_counts.setText("已领取："+list.get(position).SALECOUNT+"份  (≥Lv." +  list.get(position).USERLEVEL + "可领取)");
		
		// A coupon counts as claimed when ORDERID is neither "" nor "0"; a null ORDERID also
		// passes both tests and counts as claimed.
		if (!"".equals(list.get(position).ORDERID) && !"0".equals(list.get(position).ORDERID) ) {
			viewholder.tv_status.setText("已经领取");
			viewholder.lilyt_status.setBackgroundResource(R.drawable.bg_ticket_unexchange);
		} else {
			// The required level defaults to 1 when USERLEVEL is ""; a non-numeric value makes
			// parseInt throw NumberFormatException.
			int level = 1;
			if (!"".equals(list.get(position).USERLEVEL)) {
				level = Integer.parseInt(list.get(position).USERLEVEL);
			}
			// The user's level also defaults to 1 when LEVEL is null or "", so an account without
			// a level can still meet a level-1 coupon.
			int my_level = 1;
			if (GlobalInfo.getInstance().mAccountInfo != null
					&& GlobalInfo.getInstance().mAccountInfo.userEntity != null) {
				if (null != GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL
						&& !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL)) {
					my_level = Integer
							.parseInt(GlobalInfo.getInstance().mAccountInfo.userEntity.LEVEL);
				}
				// Example: user LEVEL "2" and coupon USERLEVEL "3" gives 2 < 3, so the button
				// shows the insufficient-level text on the gray background.
				if(my_level >= level){
					viewholder.tv_status.setText("点击领取");
					viewholder.lilyt_status.setBackgroundResource(R.drawable.bg_cupon_orange);
				}else{
					viewholder.tv_status.setText("等级不足");
					viewholder.lilyt_status.setBackgroundResource(R.drawable.bg_cupon_gray);
				}
			}else{
				// Without account info the coupon is shown as claimable; the level check is
				// repeated when the button is tapped.
				viewholder.tv_status.setText("点击领取");
				viewholder.lilyt_status.setBackgroundResource(R.drawable.bg_cupon_orange);
			}
		}
		
		viewholder.lilyt_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Tools.isLogined()){
					// A claim is attempted only when ORDERID is exactly "0".
					if ("0".equals(list.get(position).ORDERID)) {
						int level = 1;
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
						// Only when the level is sufficient is the "getcoupon" message sent;
						// otherwise a toast reports the level shortfall and nothing is sent.
						if(my_level >= level){
							Message msg = mHandler.obtainMessage();
							msg.what = 5;
							msg.arg1 = position;
							Bundle bundleData = new Bundle();
							bundleData.putString("tag", "getcoupon");
							msg.setData(bundleData);
							msg.sendToTarget();
						}else{
							MyToast.makeText(mContext, "等级不足", 2000).show();
						}
					}
				}else{
					// A tap while logged out opens the login screen and sends no message.
					Intent intnet = new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}
			}
		});
		
		// A row tap on a claimed coupon asks the handler for order details and needs login; any
		// other coupon asks for product details without a login check.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(list.get(position).ORDERID) && !"0".equals(list.get(position).ORDERID) ) {
					if(Tools.isLogined()){
						Message msg = mHandler.obtainMessage();
						msg.what = 5;
						msg.arg1 = position;
						Bundle bundleData = new Bundle();
						bundleData.putString("tag", "orderdetails");
						msg.setData(bundleData);
						msg.sendToTarget();
					}else{
						Intent intnet = new Intent();
						intnet.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intnet);
					}
				}else{
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
					Bundle bundleData = new Bundle();
					bundleData.putString("tag", "productdetails");
					msg.setData(bundleData);
					msg.sendToTarget();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout lilyt_status;
		RelativeLayout relyt_item;
		RoundImageView img;
		TextView tv_status;
		TextView tv_title;
		TextView tv_date;
		TextView tv_counts;
	}

}
