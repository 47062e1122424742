/*
 * Shows a search result as a list with one row per category of a SearchEntity: recommended,
 * circles, topics and users, in that order. A category gets a row only when its list is non-null,
 * and each row shows up to five of its entries. The constructor fixes the row order in tags, and
 * getView reads tags.get(position) to choose which list fills the row's slots. Taps go to the
 * supplied Handler as message what = 5. An entry tap carries its category in "tag" and its index
 * in arg1. A "more" tap carries "search_more" and the category in "type".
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.SearchEntity;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	List<CircleEntity> list;
	Context mContext;
	Handler mHandler;
	SearchEntity searchEntity;
	/**
	 * Ordered category keys, one per row, and getCount returns its size. For example, if only
	 * CIRCLELIST and USERLIST are non-null, tags is [CIRCLELIST, USERLIST], so position 1 draws
	 * the user row.
	 */
	List<String> tags;
	CircleEntity mCircleEntity;
	private LayoutInflater lInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Holds the avatar settings used only for the user row. Its rounded corners use a radius of 20
	 * dp, converted to pixels with Tools.dp2px.
	 */
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener;
	Boolean isPraise = false;
	Boolean isAttention = false;

	String comefrom = "";
	String type = "";

	public SearchAdapter(Context mContext, SearchEntity searchEntity, Handler mHandler) {
		this.mContext = mContext;
		this.comefrom = comefrom;
		this.searchEntity = searchEntity;
		this.list = list;
		this.mHandler = mHandler;
		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Square placeholder for loading, empty URI and failure, with images cached in memory and
		// on disk for the circle, topic and recommended rows.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square).showImageOnFail(R.drawable.default_square)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(Tools.dp2px(mContext, 20.0f))).build();
		tags = new ArrayList<String>();

		// Checks each category in turn, so the order of these checks is the order of rows on
		// screen.
		if (searchEntity.RECOMMENDEDLIST != null && !"".equals(searchEntity.RECOMMENDEDLIST)) {
			tags.add("RECOMMENDEDLIST");
		}

		if (searchEntity.CIRCLELIST != null && !"".equals(searchEntity.CIRCLELIST)) {
			tags.add("CIRCLELIST");
		}

		if (searchEntity.TOPICLIST != null && !"".equals(searchEntity.TOPICLIST)) {
			tags.add("TOPICLIST");
		}

		if (searchEntity.USERLIST != null && !"".equals(searchEntity.USERLIST)) {
			tags.add("USERLIST");
		}
	}

	@Override
	public int getCount() {
		// Returns 0 when searchEntity is null. When no category list is set, tags is empty and the
		// list also shows nothing.
		return searchEntity != null && !"".equals(searchEntity) ? tags.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		// A new row is inflated once, and its five slots are found through the parallel id arrays.
		// The holder is stored as the view's tag, so a recycled row skips the findViewById calls.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.search_item, parent, false);
			viewholder.lilyt_convertView = (LinearLayout) convertView.findViewById(R.id.search_item_lilyt_convertView);
			for (int i = 0; i < 5; i++) {
				viewholder.lilyt_list[i] = (LinearLayout) convertView.findViewById(viewholder.lilyt_id_list[i]);
				viewholder.title_list[i] = (TextView) convertView.findViewById(viewholder.title_id_list[i]);
				viewholder.content_list[i] = (TextView) convertView.findViewById(viewholder.content_id_list[i]);
				viewholder.img_list[i] = (ImageView) convertView.findViewById(viewholder.img_id_list[i]);
			}
			viewholder.tv_type = (TextView) convertView.findViewById(R.id.search_item_type);
			viewholder.tv_more = (TextView) convertView.findViewById(R.id.search_item_search_more);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Hides all five slots first, because a recycled row may still show more entries from
		// another category. Only slots that have data are shown again. For example, a row that
		// showed five recommendations and is reused for two users keeps slots 3 to 5 hidden.
		for (int i = 0; i < 5; i++) {
			viewholder.lilyt_list[i].setVisibility(View.GONE);
		}

		if ("RECOMMENDEDLIST".equals(tags.get(position))) {
			if (searchEntity.RECOMMENDEDLIST != null && !"".equals(searchEntity.RECOMMENDEDLIST)) {
				viewholder.lilyt_convertView.setVisibility(View.VISIBLE);
				viewholder.tv_type.setText("推荐");
				viewholder.tv_more.setText("更多推荐内容");
				if (searchEntity.RECOMMENDEDLIST != null && !"".equals(searchEntity.RECOMMENDEDLIST)) {
					for (int i = 0; i < searchEntity.RECOMMENDEDLIST.size(); i++) {
						// Caps the row at five entries, the length of lilyt_list. Any further
						// entries in the category are not shown here and are reached through the
						// "more" link.
						if (i < viewholder.lilyt_list.length) {
							viewholder.lilyt_list[i].setVisibility(View.VISIBLE);
							// Replaces "<br>" in the title with two spaces so the title reads as
							// one line. The time string fills the second text view.
							viewholder.title_list[i].setText(searchEntity.RECOMMENDEDLIST.get(i).TITLE.replaceAll("<br>", "  "));
							viewholder.content_list[i].setText(searchEntity.RECOMMENDEDLIST.get(i).ADDTIME);
							if (!"".equals(searchEntity.RECOMMENDEDLIST.get(i).PHOTOPATH)) {
								imageLoader.displayImage(searchEntity.RECOMMENDEDLIST.get(i).PHOTOPATH,viewholder.img_list[i], options,animateFirstListener);
							} 
							// Copies the loop index into a final local so the anonymous listener
							// can capture it. The listener sends it as arg1, the entry's index
							// within this category's list.
							final int j = i;
							viewholder.lilyt_list[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Gives the receiver the category name and the index together,
									// which is enough to find the tapped entry in the matching
									// list of searchEntity.
									Message msg = mHandler.obtainMessage();
									msg.what = 5;
									msg.arg1 = j;
									Bundle bundleData = new Bundle();
									bundleData.putString("tag", tags.get(position));
									msg.setData(bundleData);
									msg.sendToTarget();
								}
							});
						}
					}
				}
			} else {
				viewholder.lilyt_convertView.setVisibility(View.GONE);
			}

			
		} else if ("CIRCLELIST".equals(tags.get(position))) {
			if (searchEntity.CIRCLELIST != null && !"".equals(searchEntity.CIRCLELIST)) {
				viewholder.lilyt_convertView.setVisibility(View.VISIBLE);
				viewholder.tv_type.setText("圈子");
				viewholder.tv_more.setText("更多圈子内容");
				if (searchEntity.CIRCLELIST != null && !"".equals(searchEntity.CIRCLELIST)) {
					for (int i = 0; i < searchEntity.CIRCLELIST.size(); i++) {
						if (i < viewholder.lilyt_list.length) {
							viewholder.lilyt_list[i].setVisibility(View.VISIBLE);
							// Circle entries use CONTENT as the title and GREETING as the second
							// line.
							viewholder.title_list[i].setText(searchEntity.CIRCLELIST.get(i).CONTENT.replaceAll("<br>", "  "));
							viewholder.content_list[i].setText(searchEntity.CIRCLELIST.get(i).GREETING);
							if (!"".equals(searchEntity.CIRCLELIST.get(i).PHOTOPATH)) {
								imageLoader.displayImage(searchEntity.CIRCLELIST.get(i).PHOTOPATH,viewholder.img_list[i], options,animateFirstListener);
							} else {
								// Hides the image slot when the circle has no photo path. Nothing
								// in this method sets the slot back to visible.
								viewholder.img_list[i].setVisibility(View.GONE);
							}
							final int j = i;
							viewholder.lilyt_list[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Message msg = mHandler.obtainMessage();
									msg.what = 5;
									msg.arg1 = j;
									Bundle bundleData = new Bundle();
									bundleData.putString("tag", tags.get(position));
									msg.setData(bundleData);
									msg.sendToTarget();
								}
							});
						}
					}
				}
			} else {
				viewholder.lilyt_convertView.setVisibility(View.GONE);
			}

			
		} else if ("TOPICLIST".equals(tags.get(position))) {
			if (searchEntity.TOPICLIST != null && !"".equals(searchEntity.TOPICLIST)) {
				viewholder.lilyt_convertView.setVisibility(View.VISIBLE);
				viewholder.tv_type.setText("话题");
				viewholder.tv_more.setText("更多话题内容");
				if (searchEntity.TOPICLIST != null && !"".equals(searchEntity.TOPICLIST)) {
					for (int i = 0; i < searchEntity.TOPICLIST.size(); i++) {
						if (i < viewholder.lilyt_list.length) {
							viewholder.lilyt_list[i].setVisibility(View.VISIBLE);
							// Topic entries use TITLE, with "<br>" flattened to spaces, and
							// ADDTIME, the same fields as recommended entries.
							viewholder.title_list[i].setText(searchEntity.TOPICLIST.get(i).TITLE.replaceAll("<br>", "  "));
							viewholder.content_list[i].setText(searchEntity.TOPICLIST.get(i).ADDTIME);
							if (!"".equals(searchEntity.TOPICLIST.get(i).PHOTOPATH)) {
								imageLoader.displayImage(searchEntity.TOPICLIST.get(i).PHOTOPATH,viewholder.img_list[i], options,animateFirstListener);
							} else {
								viewholder.img_list[i].setVisibility(View.GONE);
							}
							final int j = i;
							viewholder.lilyt_list[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Message msg = mHandler.obtainMessage();
									msg.what = 5;
									msg.arg1 = j;
									Bundle bundleData = new Bundle();
									bundleData.putString("tag", tags.get(position));
									msg.setData(bundleData);
									msg.sendToTarget();
								}
							});
						}
					}
				}
			} else {
				viewholder.lilyt_convertView.setVisibility(View.GONE);
			}
			
		} else if ("USERLIST".equals(tags.get(position))) {
			if (searchEntity.USERLIST != null && !"".equals(searchEntity.USERLIST)) {
				viewholder.lilyt_convertView.setVisibility(View.VISIBLE);
				viewholder.tv_type.setText("用户");
				viewholder.tv_more.setText("更多用户内容");
				if (searchEntity.USERLIST != null && !"".equals(searchEntity.USERLIST)) {
					for (int i = 0; i < searchEntity.USERLIST.size(); i++) {
						if (i < viewholder.lilyt_list.length) {
							viewholder.lilyt_list[i].setVisibility(View.VISIBLE);
							// User entries show GREETING as the main line and POINTSNAME below it.
							// Avatars are drawn with the rounded options2.
							viewholder.title_list[i].setText(searchEntity.USERLIST.get(i).GREETING);
							viewholder.content_list[i].setText(searchEntity.USERLIST.get(i).POINTSNAME);
							if (!"".equals(searchEntity.USERLIST.get(i).PICTURE)) {
								
								imageLoader.displayImage(searchEntity.USERLIST.get(i).PICTURE, viewholder.img_list[i], options2, animateFirstListener);
							} else {
								// With an empty picture path, the head drawable is set directly.
								// This also replaces any avatar left over from a recycled row.
								viewholder.img_list[i].setImageResource(R.drawable.head);
							}
							final int j = i;
							viewholder.lilyt_list[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Message msg = mHandler.obtainMessage();
									msg.what = 5;
									msg.arg1 = j;
									Bundle bundleData = new Bundle();
									bundleData.putString("tag", tags.get(position));
									msg.setData(bundleData);
									msg.sendToTarget();
								}
							});
						}
					}
				}
			} else {
				viewholder.lilyt_convertView.setVisibility(View.GONE);
			}
			
		}

		// The listener is set again on each bind so it captures the current position. Its message
		// carries no arg1, only "search_more" plus the category key in "type".
		viewholder.tv_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "search_more");
				bundleData.putString("type", tags.get(position));
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});
		return convertView;

	}

	/**
	 * Keeps each row's views in four parallel arrays of five slots, where index i in each array is
	 * the same slot. The named fields are still null when the arrays are built, so getView fills
	 * the arrays and the slots must be read through them.
	 */
	class ViewHolder {
		LinearLayout lilyt_convertView, lilyt_1, lilyt_2, lilyt_3, lilyt_4, lilyt_5;
		TextView tv_more, tv_title1, tv_title2, tv_title3, tv_title4, tv_title5, tv_type, tv_content1, tv_content2, tv_content3, tv_content4, tv_content5;
		ImageView iv_img1, iv_img2, iv_img3, iv_img4, iv_img5;
		LinearLayout[] lilyt_list = { lilyt_1, lilyt_2, lilyt_3, lilyt_4, lilyt_5 };
		TextView[] title_list = { tv_title1, tv_title2, tv_title3, tv_title4, tv_title5 };
		TextView[] content_list = { tv_content1, tv_content2, tv_content3, tv_content4, tv_content5 };
		ImageView[] img_list = { iv_img1, iv_img2, iv_img3, iv_img4, iv_img5 };

		/**
		 * The ids follow the slot order 1 to 5, and getView matches each slot with the same index
		 * in these arrays.
		 */
		int[] lilyt_id_list = { R.id.search_item_lilyt1, R.id.search_item_lilyt2, R.id.search_item_lilyt3,
				R.id.search_item_lilyt4, R.id.search_item_lilyt5 };
		int[] title_id_list = { R.id.search_item_title1, R.id.search_item_title2, R.id.search_item_title3,
				R.id.search_item_title4, R.id.search_item_title5 };
		int[] content_id_list = { R.id.search_item_content1, R.id.search_item_content2, R.id.search_item_content3,
				R.id.search_item_content4, R.id.search_item_content5 };
		int[] img_id_list = { R.id.search_item_img1, R.id.search_item_img2, R.id.search_item_img3,
				R.id.search_item_img4, R.id.search_item_img5 };


	}

}
