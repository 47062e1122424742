/*
 * Shows a feedback conversation as a list in which each entry is drawn as either a right-hand or a
 * left-hand bubble, chosen by its READSTATUS. Right bubbles show CONTENT and CREATETIME next to
 * the logged-in user's picture from GlobalInfo, loaded through the Universal Image Loader. Left
 * bubbles show REPLAY and RESPONSE beside a fixed lemon drawable. Rows are recycled through a
 * ViewHolder stored in each view's tag, and the list is read directly by position on every bind.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.FeedBackEntity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater lInflater;
	List<FeedBackEntity> list;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public FeedbackAdapter(Context context, List<FeedBackEntity> list) {
		mContext = context;
		lInflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The head drawable stands in while an image is loading, for an empty URI and after a
		// failed load. Images are cached in memory and on disc, and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values; row content never goes through them and is
		// read straight from the list in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.feedbacklist_item, parent,
					false);
			viewholder.lilyt_left = (LinearLayout) convertView
					.findViewById(R.id.feedbacklist_item_lilyt_left);
			viewholder.head_left = (RoundImageView) convertView
					.findViewById(R.id.feedbacklist_item_lefthead);
			viewholder.head_right = (RoundImageView) convertView
					.findViewById(R.id.feedbacklist_item_righthead);

			viewholder.tv_content_left = (TextView) convertView
					.findViewById(R.id.feedbacklist_item_content_left);
			viewholder.tv_time_left = (TextView) convertView
					.findViewById(R.id.feedbacklist_item_time_left);
			viewholder.lilyt_right = (LinearLayout) convertView
					.findViewById(R.id.feedbacklist_item_lilyt_right);
			viewholder.tv_content_right = (TextView) convertView
					.findViewById(R.id.feedbacklist_item_content_right);
			viewholder.tv_time_right = (TextView) convertView
					.findViewById(R.id.feedbacklist_item_time_right);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Only the exact string "0" selects the right-hand bubble; null or any other value, such
		// as "1" or an empty string, selects the left one. Each branch sets the visibility of both
		// layouts because a recycled row may arrive showing the other side.
		if (list.get(position).READSTATUS != null && "0".equals(list.get(position).READSTATUS)) {
			viewholder.lilyt_left.setVisibility(View.GONE);
			viewholder.lilyt_right.setVisibility(View.VISIBLE);
			viewholder.tv_content_right.setText(list.get(position).CONTENT);
			viewholder.tv_time_right.setText(list.get(position).CREATETIME);
			// Without account info or a user entity, no picture is requested for the right-hand
			// head.
			if (GlobalInfo.getInstance().mAccountInfo != null
					&& GlobalInfo.getInstance().mAccountInfo.userEntity != null)
				imageLoader.displayImage(
						GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE,
						viewholder.head_right, options, animateFirstListener);
		} else {
			viewholder.lilyt_left.setVisibility(View.VISIBLE);
			viewholder.lilyt_right.setVisibility(View.GONE);
			viewholder.tv_content_left.setText(list.get(position).REPLAY);
			viewholder.tv_time_left.setText(list.get(position).RESPONSE);
			// The left-hand head always uses a local drawable, so these rows start no image load.
			viewholder.head_left.setImageResource(R.drawable.lemon);
		}

		return convertView;
	}

	class ViewHolder {
		RoundImageView head_left, head_right;
		LinearLayout lilyt_left, lilyt_right;
		TextView tv_content_left, tv_time_left, tv_content_right,
				tv_time_right;
	}
}
