/*
 * Backs a list of service orders. Each row shows the shop, the service name, a total of quantity
 * times unit price, and a status label with an action button whose text and visibility depend on
 * the status. Clicks are not handled here. The action button and the whole row both post a message
 * to the Handler passed in, with what set to 5, arg1 set to the row position, and a "tag" bundle
 * string naming the request. The Handler's owner therefore finds the order by arg1 in the same
 * list this adapter holds.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.sz.entity.OrderEntity;
import com.prilalor.LemonFood.R;

import java.math.BigDecimal;
import java.util.List;

/**服务订单列表适配器
 * @ClassName: OrderAdapter
 */
public class OrderAdapter extends BaseAdapter {
	Context mContext;
	List<OrderEntity> list;
	private LayoutInflater lInflater;
	/**
	 * Receives every click message from the rows; the code that owns it decides what payment,
	 * unsubscribe and row taps do.
	 */
	Handler mHandler;
	public OrderAdapter(Context mContext, List<OrderEntity>  list, Handler mHandler){
		this.mContext = mContext;
		this.list = list;
		this.mHandler  = mHandler ;
		lInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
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
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = lInflater.inflate(R.layout.orderlist_item, parent,false);
				viewholder.tv_shopname = (TextView) convertView.findViewById(R.id.orderlist_item_shopname);
				viewholder.tv_status = (TextView) convertView.findViewById(R.id.orderlist_item_status);
				viewholder.tv_title = (TextView) convertView.findViewById(R.id.orderlist_item_title);
				viewholder.tv_price = (TextView) convertView.findViewById(R.id.orderlist_item_price);
				viewholder.tv_time = (TextView) convertView.findViewById(R.id.orderlist_item_time);
				viewholder.tv_payment = (TextView) convertView.findViewById(R.id.orderlist_item_payment);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			viewholder.tv_shopname.setText(list.get(position).SHOPNAME);
			viewholder.tv_title.setText(list.get(position).SERVICENAME);
			// Total is NUM × UNITPRICE. A missing UNITPRICE leaves the total at 0 whatever NUM is,
			// and a missing NUM makes num 0, so the total is also 0. For example, NUM "3" and
			// UNITPRICE "12.5" give 37.5.
			double price = 0.00;
			double zongprice = 0.00;
			int num = 0;
			if(list.get(position).NUM != null && !"".equals(list.get(position).NUM)){
				num = Integer.parseInt(list.get(position).NUM);
			}
			if(list.get(position).UNITPRICE != null && !"".equals(list.get(position).UNITPRICE)){
				price = Double.parseDouble(list.get(position).UNITPRICE);
				zongprice = num*price;
			}
			// Rounds half-up to two decimals through BigDecimal, then goes back to double. A noisy
			// product such as 3 × 0.1 = 0.30000000000000004 shows as 0.3, and trailing zeros are
			// not kept, so 37.5 shows as "￥37.5".
			zongprice = new BigDecimal(zongprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewholder.tv_price.setText("￥"+zongprice);
			
			// Statuses "1" and "2" show the button, with a payment or unsubscribe label, and the
			// creation time. "3" shows CONSUME, "4" the creation time and "5" DATEEND, and all
			// three hide the button. An unknown status changes none of these views.
			if("1".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("等待付款");
				viewholder.tv_payment.setText("去付款");
				viewholder.tv_payment.setVisibility(View.VISIBLE);
				viewholder.tv_time.setText(list.get(position).CREATETIME);
			}else if("2".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("已付款");
				viewholder.tv_payment.setText("退订");
				viewholder.tv_payment.setVisibility(View.VISIBLE);
				viewholder.tv_time.setText(list.get(position).CREATETIME);
			}else if("3".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("已完成");
				viewholder.tv_payment.setVisibility(View.GONE);
				viewholder.tv_time.setText(list.get(position).CONSUME);
			}else if("4".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("已退订");
				viewholder.tv_payment.setVisibility(View.GONE);
				viewholder.tv_time.setText(list.get(position).CREATETIME);
			}else if("5".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("已过期");
				viewholder.tv_payment.setVisibility(View.GONE);
				viewholder.tv_time.setText(list.get(position).DATEEND);
			}
			// Only statuses "1" and "2" send a message, tagged "goto_payment" or "unsubscribe";
			// the other branches send nothing.
			viewholder.tv_payment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// obtainMessage sets mHandler as the target, so sendToTarget delivers there.
					// The handler must tell the requests apart by tag, because all of them share
					// what 5.
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
					Bundle bundleData = new Bundle();
					if("1".equals(list.get(position).STATUS)){
						bundleData.putString("tag", "goto_payment");
						msg.setData(bundleData);
						msg.sendToTarget();
					}else if("2".equals(list.get(position).STATUS)){
						bundleData.putString("tag", "unsubscribe");
						msg.setData(bundleData);
						msg.sendToTarget();
					}else if("3".equals(list.get(position).STATUS)){
					}else if("4".equals(list.get(position).STATUS)){
					}else if("5".equals(list.get(position).STATUS)){
					}
					
				}
			});
			
			// A tap on the row sends the same what and position with the tag "convertView". The
			// button has its own click listener, so taps on it are handled by that listener and
			// not by this one.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = mHandler.obtainMessage();
				      msg.what = 5;
				      msg.arg1 = position;
				      Bundle bundleData = new Bundle();
				      //此处的view tag为convertView
					bundleData.putString("tag", "convertView");
					msg.setData(bundleData);
					
					msg.sendToTarget();
				}	
			});
			

			return convertView;
		}

		/**
		 * Lets findViewById run only when a row is first inflated.
		 */
		class ViewHolder {
			TextView tv_shopname;
			TextView tv_status;
			TextView tv_title;
			TextView tv_price;
			TextView tv_time;
			TextView tv_payment;
		}
}
