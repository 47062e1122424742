/*
 * Backs a list of coupon orders. Each row shows the service name, a validity range, a background
 * picked by category and user level, and a status label. Tapping a row opens CouponDetailsActivity
 * with that order's ORDERID. Rows are inflated once and their views are cached in a ViewHolder
 * tag. Two helpers turn "yyyy-MM-dd HH:mm:ss" timestamps into "yyyy.MM.dd" for the validity line.
 * The status step runs after the background step, so the used, cancelled and expired statuses
 * replace the background picked by category.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.entity.OrderEntity;
import com.lemon.sz.panicbuying.CouponDetailsActivity;
import com.prilalor.LemonFood.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**团购券列表适配器
 * @ClassName: MyTicetAdapter
 */
public class MyTicetAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference, not copied; click listeners read it when the tap happens, not when the
	 * row was bound.
	 */
	List<OrderEntity> list;
	private LayoutInflater lInflater;

	public MyTicetAdapter(Context mContext, List<OrderEntity>  list){
		this.mContext = mContext;
		this.list = list;
		lInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return (list!=null&&list.size()>0)?list.size():0;
	}

		public Object getItem(int position) {
			// Returns the entity itself, and the row id is just its position.
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = lInflater.inflate(R.layout.myticket_item, parent,false);
				viewholder.lilyt_scores = (LinearLayout) convertView.findViewById(R.id.myticket_item_status_lilyt);
				viewholder.tv_title = (TextView) convertView.findViewById(R.id.myticket_item_title);
				viewholder.tv_time = (TextView) convertView.findViewById(R.id.myticket_item_time);
				viewholder.tv_status = (TextView) convertView.findViewById(R.id.myticket_item_status);
				
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			viewholder.tv_title.setText(list.get(position).SERVICENAME);
			// Both timestamps must be non-null and non-empty to be reformatted. Otherwise the raw
			// values are joined as they are, so a null field prints as "null".
			if(list.get(position).CREATETIME!=null && !"".equals(list.get(position).CREATETIME)
					&& list.get(position).DATEEND!=null && !"".equals(list.get(position).DATEEND)){
				viewholder.tv_time.setText("有效期："+dateToStr(strToDateLong(list.get(position).CREATETIME))+" - "+dateToStr(strToDateLong(list.get(position).DATEEND)));
			}else{
				viewholder.tv_time.setText("有效期："+list.get(position).CREATETIME+" - "+list.get(position).DATEEND);
			}
			
			
			// Category "2" maps USERLEVEL to a band: 1–4, 5–8, 9–12, or 13 and up. For example,
			// "7" parses to 7 and picks the 5–8 drawable. Category "1" and every category other
			// than "2" use the 13–14 drawable.
			if("1".equals(list.get(position).CATEGORY)){
				viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_13_14);
			}else{
				if("2".equals(list.get(position).CATEGORY)){
					int level = 0;
					// An empty USERLEVEL leaves level at 0, and 0 matches no band, so no
					// background is set for that row.
					if(!"".equals(list.get(position).USERLEVEL)){
						level = Integer.parseInt(list.get(position).USERLEVEL);
					}
					if(level>=1 && level<=4){
						viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_1_4);
					}else if(level>=5 && level<=8){
						viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_5_8);
					}else if(level>=9 && level<=12){
						viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_9_12);
					}else if(level>=13){
						viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_13_14);
					}
				}else{
					viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_13_14);
				}
				
			}
			// Status 1 clears the status label.
			if("1".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("");
			}else if("2".equals(list.get(position).STATUS)){
				// For status "2" the label tells how the coupon was obtained. Categories "1", "2"
				// and "7" each have their own text, and every other category shares one.
				if("1".equals(list.get(position).CATEGORY)){
					viewholder.tv_status.setText("购买获得");
				}else if("2".equals(list.get(position).CATEGORY)){
					viewholder.tv_status.setText("积分获得");
				}else if("7".equals(list.get(position).CATEGORY)){
					viewholder.tv_status.setText("免费领取");
				}else{
					viewholder.tv_status.setText("活动获得");
				}
			}else if("3".equals(list.get(position).STATUS)){
				// Statuses "3" and "5" switch to the overdue drawable, and "4" to the unexchange
				// drawable. Statuses 1 and 2 keep the background chosen by category. An unknown
				// status sets no label.
				viewholder.tv_status.setText("已使用");
				viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_overdue);
			}else if("4".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("取消兑换");
				viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_unexchange);
			}else if("5".equals(list.get(position).STATUS)){
				viewholder.tv_status.setText("已过期");
				viewholder.lilyt_scores.setBackgroundResource(R.drawable.bg_ticket_overdue);
			}
			// The listener is replaced on every bind, so the position it captures always matches
			// the row's current data.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Tells the detail screen the launch came from this list, through the
					// "comefrom" extra.
					intent.putExtra("comefrom", "tickets");
					intent.putExtra("ORDERID",  list.get(position).ORDERID);
					intent.setClass(mContext,  CouponDetailsActivity.class);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout lilyt_scores;
			TextView tv_title;
			TextView tv_time;
			TextView tv_status;
		}
		/**
		 * Parses from index 0 with the full date-time pattern. When the text does not match,
		 * SimpleDateFormat.parse with a ParsePosition returns null instead of throwing.
		 */
		public Date strToDateLong(String strDate) {  
		      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		        ParsePosition pos = new ParsePosition(0);  
		        Date strtodate = formatter.parse(strDate, pos);  
		        return strtodate;  
		     }
		 /**
		  * Keeps only the date, with dots between year, month and day, and drops the time part.
		  */
		 public static  String dateToStr(Date dateDate)
		  {
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		    String dateString = formatter.format(dateDate);
		    return dateString;
		  }
}
