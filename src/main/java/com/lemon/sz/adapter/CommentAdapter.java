/*
 * Binds a list of CommentsEntity comments to list rows, each showing an avatar, name, time,
 * optional points badge, comment text and a stack of reply lines. getView inflates a row or reuses
 * one through ViewHolder, fills it from the item at that position, and wires its clicks. Avatar
 * and name open PersonalInfoActivity. Comment text and reply content send a what-5 message to the
 * Handler given at construction, and long presses copy text to the clipboard. Reply lines are
 * assembled in the shared field newMessageInfo, and every span range is found with indexOf inside
 * it, so that field must hold the line being styled whenever a range is computed.
 */
package com.lemon.sz.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * The list is stored by reference and read on every bind. The Handler is the only channel through
 * which row clicks ask the owner to reply to or delete a comment or reply.
 */
public class CommentAdapter extends BaseAdapter {

	Context mContext;
	List<CommentsEntity> list;
	Handler mHandler = null;
	private LayoutInflater lInflater;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	/**
	 * Scratch text for the reply line being built or clicked. It is shared by all rows and click
	 * handlers and is overwritten for each reply, so offsets taken from it are valid only right
	 * after it was set for that same reply.
	 */
	String newMessageInfo = "";

	public CommentAdapter(Context context, List<CommentsEntity> list,
			Handler handler) {
		this.mContext = context;
		this.list = list;
		this.mHandler = handler;
		lInflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// The default head drawable stands in while an avatar loads, for an empty URI and when
		// loading fails. Images are cached in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so the adapter can be attached before any data
		// exists.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = new ViewHolder();

		// A null convertView means a fresh row: inflate it, look up every child once and keep them
		// in the tag; otherwise the holder is taken back from the tag.
		if (null == convertView) {
			convertView = lInflater.inflate(R.layout.commentlist_item, parent,
					false);

			viewholder.head = (RoundImageView) convertView
					.findViewById(R.id.commentlist_item_head);
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.commentlist_item_name);
			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.commentlist_item_time);

			viewholder.lilyt_poins = (LinearLayout) convertView
					.findViewById(R.id.commentlist_item_poins_lilyt);
			viewholder.tv_poins = (TextView) convertView
					.findViewById(R.id.commentlist_item_poins);

			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.commentlist_item_content);
			viewholder.lilyt_reply = (LinearLayout) convertView
					.findViewById(R.id.commentlist_item_reply_lilyt);
			viewholder.iv_comment = (ImageView) convertView
					.findViewById(R.id.commentlist_item_comment);

			viewholder.lilyt_line = (LinearLayout) convertView
					.findViewById(R.id.commentlist_item_line);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous item's avatar, so it is reset to the
			// placeholder before the new image is requested.
			viewholder.head.setImageResource(R.drawable.head);
		}
		viewholder.head.setTag(list.get(position).PICTURE);

		// Avatar and name both open the commenter's profile with USERID. FLAG_ACTIVITY_NEW_TASK
		// allows the start from a context that may not be an Activity.
		viewholder.head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		viewholder.tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		// Compares the comment's USERID with the signed-in account's id as a string. With no
		// account, uid stays empty, so a comment with a non-empty USERID yields "reply_first". A
		// match yields "del_comment". arg1 carries the row position.
		viewholder.iv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String uid = "";
				if(GlobalInfo.getInstance().mAccountInfo!=null)
				{
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();

				if (!list.get(position).USERID.equals(uid)) {
					bundleData.putString("tag", "reply_first");
				} else {
					bundleData.putString("tag", "del_comment");
				}
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});

		// Tapping the comment text raises the same request as the comment icon, so the owner gets
		// one message shape from both views.
		viewholder.tv_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String uid = "";
				if(GlobalInfo.getInstance().mAccountInfo!=null)
				{
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();

				if (!list.get(position).USERID.equals(uid)) {
					bundleData.putString("tag", "reply_first");
				} else {
					bundleData.putString("tag", "del_comment");
				}
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});
		viewholder.tv_content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// CONTENT is copied with each "<br>" turned into a newline and the result trimmed.
				// The toast shows the untrimmed text, and a null CONTENT copies an empty string.
				String content = list.get(position).CONTENT == null ? ""
						: list.get(position).CONTENT.replaceAll("<br>", "\n");
				MyToast.makeText(mContext, "已经复制文字:" + content, 2000).show();

				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content.trim());
				cmb.getText();
				// Returning true consumes the long press, so the click handler does not also fire.
				return true;
			}
		});

		// The separator is hidden only under the last row; recycled rows must set it either way.
		if (position == list.size() - 1) {
			viewholder.lilyt_line.setVisibility(View.GONE);
		} else {
			viewholder.lilyt_line.setVisibility(View.VISIBLE);
		}
		viewholder.tv_name.setText(list.get(position).GREETING);
		viewholder.tv_time.setText(list.get(position).ADDTIME);
		// When CONTENT is empty, the text is cleared, so a recycled row does not keep the text of
		// its previous item.
		if (list.get(position).CONTENT != null
				&& !"".equals(list.get(position).CONTENT)) {
			viewholder.tv_content.setText(list.get(position).CONTENT.replaceAll("<br>",
					"\n"));
		} else {
			viewholder.tv_content.setText("");
		}
		// Points show only when present and not "0"; for example "5" is shown as "+5". The comment
		// icon is set to GONE in both branches.
		if (list.get(position).POINTS != null && !"".equals(list.get(position).POINTS) && !"0".equals(list.get(position).POINTS)) {
			viewholder.tv_poins.setText("+" + list.get(position).POINTS);
			viewholder.lilyt_poins.setVisibility(View.VISIBLE);
			viewholder.iv_comment.setVisibility(View.GONE);
		} else {
			viewholder.lilyt_poins.setVisibility(View.GONE);

			viewholder.iv_comment.setVisibility(View.GONE);
		}
		// Rows with no replies hide the reply container, so views left from a recycled row are
		// never shown.
		if (list.get(position).REPLYLIST != null
				&& list.get(position).REPLYLIST.size() > 0) {

			if (viewholder.lilyt_reply != null) {
				// The container is emptied first because a recycled row still holds the reply
				// views of its previous item, and new ones are appended below.
				viewholder.lilyt_reply.removeAllViews();
			}
			for (int i = 0; i < list.get(position).REPLYLIST.size(); i++) {

				final int n = i;
				// Each reply gets a new TextView whose id is set to the reply's index. The click
				// handlers read that id back to find which reply they belong to.
				final TextView tv_reply = new TextView(mContext);
				tv_reply.setId(i);
				LayoutParams layoutParams = new LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				tv_reply.setLayoutParams(layoutParams);

				// Line spacing uses a 1.2 multiplier, and the padding of 5 px top and 2 px bottom
				// separates stacked replies.
				tv_reply.setLineSpacing(0, 1.2f);
				tv_reply.setPadding(0, 5, 0, 2);
				tv_reply.setTextColor(mContext.getResources().getColor(
						com.photoselector.R.color.tvcolor_title));
				
				// Every reply gets a view. A reply addressed to another user reads as "GREETING 回复
				// REPLYNAME :CONTENT", with the spaces around "回复"; a plain reply, whose REPLYNAME
				// is empty, reads as "GREETING :CONTENT".
				if (list.get(position).REPLYLIST.get(n).REPLYNAME != null) {
					// GREETING "Ann", REPLYNAME "Bo", CONTENT "hi" gives "Ann 回复 Bo :hi"; with
					// REPLYNAME "" it gives "Ann :hi". Replies whose REPLYNAME is null get no
					// view.
					newMessageInfo = list.get(position).REPLYLIST.get(n).GREETING
							+ ("".equals(list.get(position).REPLYLIST.get(n).REPLYNAME) ? "" : " 回复 "
							+ list.get(position).REPLYLIST.get(n).REPLYNAME) + " :"
							+ list.get(position).REPLYLIST.get(n).CONTENT.replaceAll("<br>", "\n");
					tv_reply.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

					// Reply line: replier name, replied-to name and content each get their own clickable span
					final SpannableString spanStr = new SpannableString(
							newMessageInfo);
					ForegroundColorSpan greetingSpan = new ForegroundColorSpan(
							Color.parseColor("#ffb400"));
					// The line starts with GREETING, so indexOf returns 0 and the orange range is
					// 0 to 3 for "Ann". indexOf finds the first occurrence, so an empty or
					// repeated string is marked at its earliest match.
					spanStr.setSpan(greetingSpan, newMessageInfo
							.indexOf(list.get(position).REPLYLIST.get(n).GREETING),
							newMessageInfo
									.indexOf(list.get(position).REPLYLIST.get(n).GREETING)
									+ list.get(position).REPLYLIST.get(n).GREETING.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					// Tapping the replier's name opens that replier's profile.
					final ClickableSpan o = new ClickableSpan() {

						@Override
						public void onClick(final View widget) {
							// The inner n comes from the view id, not from the loop variable.
							int n = tv_reply.getId();

							if (list.get(position).REPLYLIST.get(n).REPLYNAME != null) {
								newMessageInfo = list.get(position).REPLYLIST.get(n).GREETING
										+ ("".equals(list.get(position).REPLYLIST.get(n).REPLYNAME) ? "" : " 回复 "
										+ list.get(position).REPLYLIST.get(n).REPLYNAME) + " :"
										+ list.get(position).REPLYLIST.get(n).CONTENT.replaceAll("<br>", "\n");
							}
							// While the delayed action is pending, the name is redrawn in the
							// content color as press feedback.
							NoUnderlineSpan2 mNoUnderlineSpan2 = new NoUnderlineSpan2();
							spanStr.setSpan(mNoUnderlineSpan2, newMessageInfo
									.indexOf(list.get(position).REPLYLIST.get(n).GREETING),
									newMessageInfo
											.indexOf(list.get(position).REPLYLIST.get(n).GREETING)
											+ list.get(position).REPLYLIST.get(n).GREETING.length(),
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							tv_reply.setText(spanStr);
							// The runnable rebuilds the text, restores the resting color over the
							// name, redraws, and then opens PersonalInfoActivity with the reply's
							// USERID.
							Runnable  mRunnable = new Runnable(){
								 @Override
							public void run() {			
									newMessageInfo = list.get(position).REPLYLIST.get(n).GREETING + " 回复 "
											+ list.get(position).REPLYLIST.get(n).REPLYNAME + " :"
											+ list.get(position).REPLYLIST.get(n).CONTENT.replaceAll("<br>", "\n");
								NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
								spanStr.setSpan(mNoUnderlineSpan, newMessageInfo
										.indexOf(list.get(position).REPLYLIST.get(n).GREETING),
										newMessageInfo
												.indexOf(list.get(position).REPLYLIST.get(n).GREETING)
												+ list.get(position).REPLYLIST.get(n).GREETING.length(),
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								tv_reply.setText(spanStr);
								Intent intent = new Intent();
								intent.putExtra("USERID",
										list.get(position).REPLYLIST.get(n).USERID);
								intent.setClass(mContext,
										PersonalInfoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}};
							// A 500 ms delay on the row's Handler keeps the pressed color visible
							// before the profile opens.
							mHandler.postDelayed(mRunnable, 500);
						}
					};
					// start and end are the same index. The span covers start to start + GREETING
					// length, which is 0 to 3 in the example.
					int start = newMessageInfo.indexOf(list.get(position).REPLYLIST
							.get(i).GREETING);
					int end = newMessageInfo.indexOf(list.get(position).REPLYLIST
							.get(i).GREETING);
					spanStr.setSpan(
							o,
							start,
							end + list.get(position).REPLYLIST.get(i).GREETING.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					// Added over the same range as the ClickableSpan. Its updateDrawState sets a
					// fixed color and turns off the underline that ClickableSpan draws by default.
					NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();

					spanStr.setSpan(
							mNoUnderlineSpan,
							newMessageInfo.indexOf(list.get(position).REPLYLIST
									.get(i).GREETING),
							newMessageInfo.indexOf(list.get(position).REPLYLIST
									.get(i).GREETING)
									+ list.get(position).REPLYLIST.get(i).GREETING
											.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					// The replied-to name exists as text only when REPLYNAME is non-empty, so its
					// color and click spans are added only then.
					if (!"".equals(list.get(position).REPLYLIST.get(i).REPLYNAME)) {
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.parseColor("#ffb400"));
						// In "Ann 回复 Bo :hi", "Bo" is found at index 7, after the 3-character
						// greeting and the 4 characters of " 回复 ", so the range is 7 to 9.
						spanStr.setSpan(span, newMessageInfo
								.indexOf(list.get(position).REPLYLIST.get(i).REPLYNAME),
								newMessageInfo
										.indexOf(list.get(position).REPLYLIST.get(i).REPLYNAME)
										+ list.get(position).REPLYLIST.get(i).REPLYNAME.length(),
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						// Tapping the replied-to name opens that user's profile. It follows the
						// same pressed-color and 500 ms pattern as the greeting span.
						final ClickableSpan o2 = new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								int n = tv_reply.getId();
								if (list.get(position).REPLYLIST.get(n).REPLYNAME != null
										&& !"".equals(list.get(position).REPLYLIST.get(n).REPLYNAME)) {
									newMessageInfo = list.get(position).REPLYLIST.get(n).GREETING
											+ "回复"
											+ list.get(position).REPLYLIST.get(n).REPLYNAME
											+ " :"
											+ list.get(position).REPLYLIST.get(n).CONTENT.replaceAll(
													"<br>", "\n");
								}
								NoUnderlineSpan2 mNoUnderlineSpan2 = new NoUnderlineSpan2();
								spanStr.setSpan(mNoUnderlineSpan2, newMessageInfo
										.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME),
										newMessageInfo
												.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME)
												+ list.get(position).REPLYLIST.get(n).REPLYNAME.length(),
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								tv_reply.setText(spanStr);
								 Runnable  mRunnable = new Runnable(){
									 @Override
								public void run() {
										newMessageInfo = list.get(position).REPLYLIST.get(n).GREETING
												+ " 回复 "
												+ list.get(position).REPLYLIST.get(n).REPLYNAME
												+ " :"
												+ list.get(position).REPLYLIST.get(n).CONTENT.replaceAll(
														"<br>", "\n");
									NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
									spanStr.setSpan(mNoUnderlineSpan, newMessageInfo
											.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME),
											newMessageInfo
													.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME)
													+ list.get(position).REPLYLIST.get(n).REPLYNAME.length(),
											Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
									tv_reply.setText(spanStr);
									Intent intent = new Intent();
									// This span opens REPLYUSERID, the target of the reply, not
									// the author.
									intent.putExtra("USERID",
											list.get(position).REPLYLIST.get(n).REPLYUSERID);
									intent.setClass(mContext,
											PersonalInfoActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								}
								 };
								 mHandler.postDelayed(mRunnable, 500);
							}
						};
						// n here is the loop's final copy of i, so this range belongs to the reply
						// being built.
						int start2 = newMessageInfo
								.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME);
						int end2 = newMessageInfo
								.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME);
						spanStr.setSpan(
								o2,
								start2,
								end2 + list.get(position).REPLYLIST.get(n).REPLYNAME
										.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

						NoUnderlineSpan mNoUnderlineSpan2 = new NoUnderlineSpan();

						spanStr.setSpan(mNoUnderlineSpan2, newMessageInfo
								.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME),
								newMessageInfo
										.indexOf(list.get(position).REPLYLIST.get(n).REPLYNAME)
										+ list.get(position).REPLYLIST.get(n).REPLYNAME.length(),
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					// Tapping the reply content asks the owner to answer it ("reply_other") or,
					// when the signed-in user wrote it, to delete it ("del_reply"). arg1 is the
					// comment row.
					ClickableSpan o1 = new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							int n = tv_reply.getId();
							String uid = "";
							if(GlobalInfo.getInstance().mAccountInfo!=null)
							{
								uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
							}
							Message msg = mHandler.obtainMessage();
							msg.what = 5;
							msg.arg1 = position;
							Bundle bundleData = new Bundle();

							if (!list.get(position).REPLYLIST.get(n).USERID
									.equals(uid)) {
								bundleData.putString("tag", "reply_other");
							} else {
								bundleData.putString("tag", "del_reply");
							}
							// reply_position tells the owner which entry in REPLYLIST the request
							// concerns.
							bundleData.putInt("reply_position", n);
							msg.setData(bundleData);
							msg.sendToTarget();
						}
					};
					// The displayed text has "<br>" already replaced, so search for the replaced content
					String replyContent = list.get(position).REPLYLIST.get(n).CONTENT
							.replaceAll("<br>", "\n");
					// In "Ann 回复 Bo :hi" the content "hi" is found at 11, giving the range 11 to
					// 13.
					int start1 = newMessageInfo
							.indexOf(replyContent);
					int end1 = newMessageInfo
							.indexOf(replyContent);
					spanStr.setSpan(
							o1,
							start1,
							end1 + replyContent.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					// Draws the content in the title color without an underline, over the same
					// range as the content ClickableSpan.
					NoUnderlineSpan1 mNoUnderlineSpan1 = new NoUnderlineSpan1();

					spanStr.setSpan(mNoUnderlineSpan1, newMessageInfo
							.indexOf(replyContent),
							newMessageInfo
									.indexOf(replyContent)
									+ replyContent.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					// LinkMovementMethod is what routes touches on the TextView to its
					// ClickableSpans; without it none of the span clicks fire.
					tv_reply.setText(spanStr);
					tv_reply.setMovementMethod(LinkMovementMethod.getInstance());
					viewholder.lilyt_reply.addView(tv_reply);
					// A long press on a reply copies its content with "<br>" turned into newlines
					// and trimmed, and returns true so the press is consumed.
					tv_reply.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							String content = list.get(position).REPLYLIST.get(n).CONTENT
									.replaceAll("<br>", "\n");
							MyToast.makeText(mContext, "已经复制文字:" + content, 2000)
									.show();

							ClipboardManager cmb = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(content.trim());
							cmb.getText();
							return true;
						}
					});
				}
			}
			viewholder.lilyt_reply.setVisibility(View.VISIBLE);
		} else {
			viewholder.lilyt_reply.setVisibility(View.GONE);
		}
		// An avatar with an empty or null URL keeps the bundled head image instead of starting a
		// load.
		if (list.get(position).PICTURE != null && !"".equals(list.get(position).PICTURE)) {

			imageLoader.displayImage(list.get(position).PICTURE,
					viewholder.head, options);

		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}


		return convertView;
	}

	/**
	 * Resting style for clickable names: color #3c5477 and no underline.
	 */
	public class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#3c5477"));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Resting style for clickable reply content: the title color from the photoselector resources
	 * and no underline.
	 */
	public class NoUnderlineSpan1 extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_title));

			ds.setUnderlineText(false);
		}
	}

	/**
	 * Pressed style set by the name click handlers: the content color and no underline, shown
	 * until the delayed runnable restores NoUnderlineSpan.
	 */
	public class NoUnderlineSpan2 extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Holds a row's child views, filled once when the row is inflated and stored as its tag, so
	 * reuse skips repeated findViewById calls.
	 */
	class ViewHolder {
		RoundImageView head;
		TextView tv_name;
		TextView tv_comment;
		TextView tv_reply;
		TextView tv_time;
		LinearLayout lilyt_line;
		LinearLayout lilyt_poins;

		TextView tv_poins;
		TextView tv_content;
		LinearLayout lilyt_reply;
		ImageView iv_comment;

	}

}
