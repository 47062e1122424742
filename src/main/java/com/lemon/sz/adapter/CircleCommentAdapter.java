/*
 * Lists the comments under a post, each as one TextView. Its text starts with the commenter's
 * GREETING, then the replied-to name when there is one, then the comment body. getView builds that
 * string and lays coloured, clickable spans over the name ranges. Tapping a name first recolours
 * it as press feedback. After 500 ms on mHandler the colour is restored and PersonalInfoActivity
 * opens for that user. The newMessageInfo field is shared by all rows and by the click callbacks,
 * so each callback rebuilds it before using it to find span offsets.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.prilalor.LemonFood.R;

import java.util.List;

public class CircleCommentAdapter extends BaseAdapter {
	Context mContext;
	List<CommentsEntity> list;
	private LayoutInflater lInflater;
	Handler mHandler;

	public CircleCommentAdapter(Context mContext,
			List<CommentsEntity> list, Handler mHandler) {
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		this.lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * This is a field, not a local, so it holds whatever text getView or a click callback built
	 * last, for any row.
	 */
	String newMessageInfo = "";

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.circlecommentlist_item,
					parent, false);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.circlecommentlist_item_content);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Rows with empty or null content are cleared, so a recycled view does not show an older
		// comment.
		if (list.get(position).CONTENT != null
				&& !"".equals(list.get(position).CONTENT)) {
			// With a reply target the text is GREETING, the reply marker, REPLYNAME, " :" and then
			// CONTENT with "<br>" turned into line breaks. For example, "Ann", "Bob" and
			// "hi<br>there" give "Ann 回复  Bob :hi\nthere".
			if (list.get(position).REPLYNAME != null
					&& !"".equals(list.get(position).REPLYNAME)) {
				newMessageInfo = list.get(position).GREETING + " 回复  "
						+ list.get(position).REPLYNAME + " :"
						+ list.get(position).CONTENT.replaceAll("<br>", "\n");
			} else {
				newMessageInfo = list.get(position).GREETING + " :"
						+ list.get(position).CONTENT.replaceAll("<br>", "\n");
			}

			// A 1.2 line-spacing multiplier adds space between the lines created from "<br>".
			viewholder.tv_content.setLineSpacing(0, (float) 1.2);
			SpannableString spanStr = new SpannableString(newMessageInfo);
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			ForegroundColorSpan span = new ForegroundColorSpan(
					Color.parseColor("#3c5477"));
			// Span ranges come from indexOf on the built text, which finds the first match. In the
			// example the greeting span covers 0 to 3.
			spanStr.setSpan(span, newMessageInfo.indexOf(list.get(position).GREETING), newMessageInfo.indexOf(list.get(position).GREETING)
					+ list.get(position).GREETING.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// This runs later, on tap, so it rebuilds newMessageInfo from this row's entry
					// instead of using the value left by whichever row was bound last.
					if (!"".equals(list.get(position).REPLYNAME)) {
						newMessageInfo = list.get(position).GREETING
								+ " 回复  "
								+ list.get(position).REPLYNAME
								+ " :"
								+ list.get(position).CONTENT.replaceAll(
										"<br>", "\n");
					} else {
						newMessageInfo = list.get(position).GREETING
								+ " :"
								+ list.get(position).CONTENT.replaceAll(
										"<br>", "\n");
					}
					// widget is the TextView that owns the span, and findViewById on a view
					// returns that view itself when the id matches.
					TextView tv_content = (TextView) widget
							.findViewById(R.id.circlecommentlist_item_content);
					// NoUnderlineSpan2 paints the name in the title colour as press feedback, and
					// setText redraws the same SpannableString with that span added.
					NoUnderlineSpan2 mNoUnderlineSpan2 = new NoUnderlineSpan2();
					spanStr.setSpan(mNoUnderlineSpan2,
							newMessageInfo.indexOf(list.get(position).GREETING),
							newMessageInfo.indexOf(list.get(position).GREETING)
									+ list.get(position).GREETING.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tv_content.setText(spanStr);
					// The delay keeps the press colour visible briefly. The runnable then adds a
					// NoUnderlineSpan on top to restore the link colour before the profile opens.
					Runnable mRunnable = new Runnable() {
						@Override
						public void run() {
							if (!"".equals(list.get(position).REPLYNAME)) {
								newMessageInfo = list.get(position).GREETING
										+ " 回复  "
										+ list.get(position).REPLYNAME
										+ " :"
										+ list.get(position).CONTENT
												.replaceAll("<br>", "\n");
							} else {
								newMessageInfo = list.get(position).GREETING
										+ " :"
										+ list.get(position).CONTENT
												.replaceAll("<br>", "\n");
							}
							NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
							spanStr.setSpan(
									mNoUnderlineSpan,
									newMessageInfo
											.indexOf(list.get(position).GREETING),
									newMessageInfo
											.indexOf(list.get(position).GREETING)
											+ list.get(position).GREETING
													.length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							tv_content.setText(spanStr);
							Intent intent = new Intent();
							intent.putExtra("USERID",
									list.get(position).USERID);
							intent.setClass(mContext,
									PersonalInfoActivity.class);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is
							// not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					};
					// The runnable runs on the thread of mHandler's looper.
					mHandler.postDelayed(mRunnable, 500);
				}
			};

			spanStr.setSpan(clickableSpan,
					newMessageInfo.indexOf(list.get(position).GREETING),
					newMessageInfo.indexOf(list.get(position).GREETING)
							+ list.get(position).GREETING.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// The colour and click spans share the greeting range. NoUnderlineSpan sets the fixed
			// colour and clears the underline that ClickableSpan draws by default.
			spanStr.setSpan(mNoUnderlineSpan,
					newMessageInfo.indexOf(list.get(position).GREETING),
					newMessageInfo.indexOf(list.get(position).GREETING)
							+ list.get(position).GREETING.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Both the reply colour and its link apply only when REPLYNAME is non-null and
			// non-empty.
			if (list.get(position).REPLYNAME != null
					&& !"".equals(list.get(position).REPLYNAME)) {
				ForegroundColorSpan span1 = new ForegroundColorSpan(
						Color.parseColor("#3c5477"));
				// In the example, "Bob" starts after the 3-character greeting and the 5-character
				// marker, so this range is 8 to 11.
				spanStr.setSpan(span1,
						newMessageInfo.indexOf(list.get(position).REPLYNAME),
						newMessageInfo.indexOf(list.get(position).REPLYNAME)
								+ list.get(position).REPLYNAME.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				ClickableSpan replyClickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// The reply flow is the same as the greeting flow, but it targets the
						// REPLYNAME range and opens the profile for REPLYUSERID instead of USERID.
						if (!"".equals(list.get(position).REPLYNAME)) {
							newMessageInfo = list.get(position).GREETING
									+ " 回复  "
									+ list.get(position).REPLYNAME
									+ " :"
									+ list.get(position).CONTENT.replaceAll(
											"<br>", "\n");
						} else {
							newMessageInfo = list.get(position).GREETING
									+ " :"
									+ list.get(position).CONTENT.replaceAll(
											"<br>", "\n");
						}
						TextView tv_content = (TextView) widget
								.findViewById(R.id.circlecommentlist_item_content);
						NoUnderlineSpan2 mNoUnderlineSpan2 = new NoUnderlineSpan2();
						spanStr.setSpan(
								mNoUnderlineSpan2,
								newMessageInfo
										.indexOf(list.get(position).REPLYNAME),
								newMessageInfo
										.indexOf(list.get(position).REPLYNAME)
										+ list.get(position).REPLYNAME.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_content.setText(spanStr);
						Runnable mRunnable = new Runnable() {
							@Override
							public void run() {
								if (!"".equals(list.get(position).REPLYNAME)) {
									newMessageInfo = list.get(position).GREETING
											+ " 回复  "
											+ list.get(position).REPLYNAME
											+ " :"
											+ list.get(position).CONTENT
													.replaceAll("<br>", "\n");
								} else {
									newMessageInfo = list.get(position).GREETING
											+ " :"
											+ list.get(position).CONTENT
													.replaceAll("<br>", "\n");
								}
								NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
								spanStr.setSpan(
										mNoUnderlineSpan,
										newMessageInfo
												.indexOf(list
														.get(position).REPLYNAME),
										newMessageInfo
												.indexOf(list
														.get(position).REPLYNAME)
												+ list.get(position).REPLYNAME
														.length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								tv_content.setText(spanStr);
								Intent intent = new Intent();
								intent.putExtra("USERID",
										list.get(position).REPLYUSERID);
								intent.setClass(mContext,
										PersonalInfoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						};
						mHandler.postDelayed(mRunnable, 500);
					}
				};

				spanStr.setSpan(replyClickableSpan,
						newMessageInfo.indexOf(list.get(position).REPLYNAME),
						newMessageInfo.indexOf(list.get(position).REPLYNAME)
								+ list.get(position).REPLYNAME.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				NoUnderlineSpan mNoUnderlineSpan2 = new NoUnderlineSpan();
				spanStr.setSpan(mNoUnderlineSpan2,
						newMessageInfo.indexOf(list.get(position).REPLYNAME),
						newMessageInfo.indexOf(list.get(position).REPLYNAME)
								+ list.get(position).REPLYNAME.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			// The spans only receive taps because LinkMovementMethod is set on the view.
			viewholder.tv_content.setText(spanStr);
			viewholder.tv_content.setMovementMethod(LinkMovementMethod
					.getInstance());// 不设置点不动
		} else {
			viewholder.tv_content.setText("");
		}
		return convertView;
	}

	/**
	 * Extends UnderlineSpan only to act as a character style. Its updateDrawState sets the fixed
	 * link colour and turns the underline off.
	 */
	public class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#3c5477"));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * This is the press-state style. It takes its colour from the tvcolor_title resource and also
	 * draws no underline.
	 */
	public class NoUnderlineSpan2 extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_title));
			ds.setUnderlineText(false);
		}
	}
	class ViewHolder {
		TextView tv_content;
	}
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
