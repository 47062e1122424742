/*
 * Drives an expandable friends list whose group header stays pinned at the top. Group titles come
 * from a String array, and each group's children come from the list stored under the key
 * "frenidsInfos" in the map at the same index. Selection state is read from static collections on
 * SendRedPacketsActivity, and the full size of each group is read from
 * FreindsActivity.groupDataSize. Every tap (check all, check one, load more) is posted to the
 * supplied Handler as a message with what 5, the group in arg1, the child in arg2 and a "tag"
 * string in its Bundle; the adapter changes no selection state itself.
 * PinnedHeaderExpandableListView calls getHeaderState, configureHeader and the click-status pair
 * to draw and track the pinned header.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.usercenter.FreindsActivity;
import com.lemon.sz.usercenter.SendRedPacketsActivity;
import com.lemon.sz.view.PinnedHeaderExpandableListView;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class FrindsExpandableAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderExpandableListView.HeaderAdapter {
	private String[] groupData;
	private List<HashMap<String, List<AttentionEntity>>> childrenData;
	private LayoutInflater inflater;
	private Context context;
	Handler mHandler;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	private PinnedHeaderExpandableListView listView;

	/**
	 * Holds the per-group click status that the list view stores through setGroupClickStatus; a
	 * group that was never set reads back as 0.
	 */
	private SparseIntArray groupStatusMap = new SparseIntArray();

	public FrindsExpandableAdapter(
			List<HashMap<String, List<AttentionEntity>>> children,
			String[] groupArray, Context context, Handler mHandler,
			PinnedHeaderExpandableListView mListView) {
		this.groupData = groupArray;
		this.childrenData = children;

		this.context = context;
		this.mHandler = mHandler;
		this.listView = mListView;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childrenData.get(groupPosition).get("frenidsInfos")
				.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final View view;
		// Subviews are looked up by id on every bind rather than kept in a holder, so reusing
		// convertView saves only the inflation.
		if (convertView != null) {
			view = convertView;
		} else {
			view = createChildrenView();
		}
		RelativeLayout relyt = (RelativeLayout) view
				.findViewById(R.id.frends_child_relyt);
		RoundImageView head = (RoundImageView) view
				.findViewById(R.id.frends_child_head);
		ImageView check = (ImageView) view
				.findViewById(R.id.frends_child_check);
		TextView text_name = (TextView) view
				.findViewById(R.id.frends_child_name);
		TextView text_class = (TextView) view
				.findViewById(R.id.frends_child_class);
		final TextView text_more = (TextView) view
				.findViewById(R.id.frends_child_more);
		text_name.setText(childrenData.get(groupPosition).get("frenidsInfos")
				.get(childPosition).GREETING);
		text_class
				.setText(childrenData.get(groupPosition).get("frenidsInfos")
						.get(childPosition).POINTSNAME);
		if (childrenData.get(groupPosition).get("frenidsInfos")
				.get(childPosition).PICTURE != null
				&& !"".equals(childrenData.get(groupPosition)
						.get("frenidsInfos").get(childPosition).PICTURE)) {
			imageLoader.displayImage(
					childrenData.get(groupPosition).get("frenidsInfos")
							.get(childPosition).PICTURE, head, options,
					animateFirstListener);
		} else {
			head.setImageResource(R.drawable.head);
		}
		// A child shows as selected when its USERID is in SendRedPacketsActivity.checkUserList.
		// The mark therefore reflects that shared list at bind time and changes only when the row
		// is bound again.
		if (SendRedPacketsActivity.checkUserList.contains(childrenData
				.get(groupPosition).get("frenidsInfos").get(childPosition).USERID)) {
			check.setImageResource(R.drawable.red_selected);
		} else {
			check.setImageResource(R.drawable.red_unselected);
		}
		// The load-more label appears only on the last loaded child, and only while fewer children
		// are loaded than the group's total. With a total of 25 and 20 loaded, child 19 shows
		// 加载更多; once all 25 are loaded, no child shows it. The label is hidden in every other case
		// so that recycled views drop it.
		int childcount = FreindsActivity.groupDataSize[groupPosition];
		int datacount = childrenData.get(groupPosition).get("frenidsInfos")
				.size();
		if (datacount < childcount) {
			if (childPosition == datacount - 1) {
				text_more.setText("加载更多");
				text_more.setVisibility(View.VISIBLE);
			} else {
				text_more.setVisibility(View.GONE);
			}
		} else {
			text_more.setVisibility(View.GONE);
		}

		// The label switches to 加载中... as soon as the message is posted, before the handler has
		// acted. The next bind resets it from the counts.
		text_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = groupPosition;
				msg.arg2 = childPosition;
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("tag", "more");
				msg.setData(data);
				msg.sendToTarget();
				text_more.setText("加载中...");
			}
		});

		// A tap anywhere on the child row posts "check_child" with the child's position. This
		// adapter itself leaves checkUserList untouched.
		relyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = groupPosition;
				msg.arg2 = childPosition;
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("tag", "check_child");
				msg.setData(data);
				msg.sendToTarget();
			}
		});
		return view;
	}

	/**
	 * groupData and childrenData are indexed in parallel. The group count comes from the array
	 * length and each child count from the map at the same index, so childrenData needs an entry
	 * for every title.
	 */
	public int getChildrenCount(int groupPosition) {
		return childrenData.get(groupPosition).get("frenidsInfos").size();
	}

	public Object getGroup(int groupPosition) {
		return groupData[groupPosition];
	}

	public int getGroupCount() {
		return groupData.length;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = createGroupView();
		}
		TextView tv_checkall = (TextView) view
				.findViewById(R.id.friends_group_all);
		// The check-all button is styled orange or gray from the flag at this group's index in
		// SendRedPacketsActivity.isCheckList. Both branches set the colour and the background, so
		// a recycled group view keeps no earlier style.
		if (SendRedPacketsActivity.isCheckList.get(groupPosition)) {
			tv_checkall.setTextColor(context.getResources().getColor(
					com.photoselector.R.color.tvcolor_orange));
			tv_checkall.setBackgroundResource(R.drawable.bg_btn_orange);
		} else {
			tv_checkall.setTextColor(context.getResources().getColor(
					com.photoselector.R.color.tvcolor_glay));
			tv_checkall.setBackgroundResource(R.drawable.bg_btn_gray);
		}
		tv_checkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = groupPosition;
				msg.arg2 = 0;
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("tag", "check_all");
				msg.setData(data);
				msg.sendToTarget();
			}
		});

		ImageView iv = (ImageView) view.findViewById(R.id.frends_group_img);
		// The arrow follows the expansion state that the list passes in on every bind.
		if (isExpanded) {
			iv.setBackgroundResource(R.drawable.arrow_down);
		} else {
			iv.setBackgroundResource(R.drawable.arrow_right);
		}

		TextView text = (TextView) view.findViewById(R.id.frends_group_title);
		text.setText(groupData[groupPosition]);
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View createChildrenView() {
		// The view is inflated with no parent, so layout parameters on the root element of the XML
		// are not applied until the list adds the view.
		View view = inflater.inflate(R.layout.frends_child, null);
		return view;
	}

	private View createGroupView() {
		View view = inflater.inflate(R.layout.frends_group, null);
		return view;
	}

	// 2: header pushed up, 0: header gone, 1: header visible
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// For a group with 3 children, childPosition 2 returns 2. childPosition -1, meaning the
		// group row itself, returns 0 when the group is collapsed. Every other case, including the
		// group row of an expanded group, returns 1. In an empty group, childCount - 1 is -1, so
		// the group row returns 2 before the collapsed check is reached.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, final int groupPosition,
			int childPosition, int alpha) {
		// The pinned header is a separate view, so it is given the same title, check-all styling
		// and check-all click message that getGroupView gives the group row.
		String groupData = this.groupData[groupPosition];
		((TextView) header.findViewById(R.id.frends_group_title))
				.setText(groupData);
		TextView tv_checkall = (TextView) header
				.findViewById(R.id.friends_group_all);
		if (SendRedPacketsActivity.isCheckList.get(groupPosition)) {
			tv_checkall.setTextColor(context.getResources().getColor(
					com.photoselector.R.color.tvcolor_orange));
			tv_checkall.setBackgroundResource(R.drawable.bg_btn_orange);
		} else {
			tv_checkall.setTextColor(context.getResources().getColor(
					com.photoselector.R.color.tvcolor_glay));
			tv_checkall.setBackgroundResource(R.drawable.bg_btn_gray);
		}
		tv_checkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = groupPosition;
				msg.arg2 = 0;
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("tag", "check_all");
				msg.setData(data);
				msg.sendToTarget();
			}
		});

	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// indexOfKey separates a group that was never stored from one stored with a value, and the
		// unstored group reports 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
