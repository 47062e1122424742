/*
 * Binds question posts to list rows: poster name and time, content with "<br>" turned into line
 * breaks, a reply count, avatar and level icons, a main photo sized from the post's stored
 * dimensions, and a nested list of comments. A row's comments come from mCommentsList at the same
 * position and are shown through a new CircleCommentAdapter built on each bind, which gets the
 * same Handler as this adapter. Row taps are not handled here; they are reported to that Handler
 * as a message. stringToArray turns the stored size text into numbers for the photo layout.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.QuestionEntity;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {

	private LayoutInflater lInflater;

	private ImageLoader imageLoader;// 初始化图片加载器
	private ImageLoadingListener animateFirstListener;// 图片加载第一次显示监听器
	private DisplayImageOptions options;// 显示图片的配置
	private DisplayImageOptions options2;// 显示头像和等级的图片配置
	List<QuestionEntity> list;
	/**
	 * One map per question, matched to list by position; each map keeps its comments under the key
	 * "comments".
	 */
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;

	Context mContext;
	/**
	 * The caller's handler; it is passed to every nested comment adapter and receives row taps.
	 */
	Handler mHandler;
	int width_screen;
	int width;
	int height;

	public QuestionAdapter(Context context, List<QuestionEntity> list,
			List<HashMap<String, List<CommentsEntity>>> mCommentsList,
			Handler handler) {
		super();
		this.mContext = context;
		this.list = list;
		this.mCommentsList = mCommentsList;
		this.mHandler = handler;
		lInflater = LayoutInflater.from(context);

		// 初始化图片加载引擎
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// Width and height both start at the screen width; they are the fallback size and the
		// square used for posts without stored dimensions.
		width_screen = Tools.getScreenWidth(context);
		width = width_screen;
		height = width;
	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = new ViewHolder();

		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.question_item, parent,
					false);

			viewholder.head = (RoundImageView) convertView
					.findViewById(R.id.question_item_head);
			viewholder.iv_level = (ImageView) convertView
					.findViewById(R.id.question_item_level);

			viewholder.iv_main = (ImageView) convertView
					.findViewById(R.id.question_item_img);

			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.question_item_name);

			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.question_item_time);

			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.question_item_title);

			viewholder.tv_count = (TextView) convertView
					.findViewById(R.id.question_item_count);

			viewholder.list_comment = (ListView) convertView
					.findViewById(R.id.question_item_commentlist);

			viewholder.lilyt_count = (LinearLayout) convertView
					.findViewById(R.id.question_item_count_lilyt);
			viewholder.tv_replycount = (TextView) convertView
					.findViewById(R.id.question_item_replycount);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.tv_name.setText(list.get(position).GREETING);
		viewholder.tv_time.setText(list.get(position).ADDTIME);

		// Line breaks sent as "<br>" become newlines; empty content hides the title view.
		if (!"".equals(list.get(position).CONTENT)) {
			viewholder.tv_title.setText(list.get(position).CONTENT.replaceAll(
					"<br>", "\n"));
			viewholder.tv_title.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_title.setVisibility(View.GONE);
		}

		// A reply count of "" or "0" hides the badge; any other text is shown as it is.
		if ("".equals(list.get(position).REPLYCOUNT)
				|| "0".equals(list.get(position).REPLYCOUNT)) {
			viewholder.tv_replycount.setVisibility(View.GONE);
		} else {
			viewholder.tv_replycount.setText(list.get(position).REPLYCOUNT);
			viewholder.tv_replycount.setVisibility(View.VISIBLE);
		}

		viewholder.tv_count.setVisibility(View.GONE);

		// 填充评论列表
		List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
		if (commentsList != null)
			commentsList.clear();
		// Each bind builds a new adapter over a new list, so a recycled row never keeps an earlier
		// row's comments; the list is filled after the adapter is attached and then refreshed.
		CircleCommentAdapter adapter = new CircleCommentAdapter(mContext,
				commentsList, mHandler);
		viewholder.list_comment.setAdapter(adapter);
		// A non-empty mCommentsList must have an entry at this position, or get throws; missing or
		// empty comments hide the nested list.
		if (mCommentsList != null && mCommentsList.size() > 0
				&& mCommentsList.get(position).get("comments") != null
				&& mCommentsList.get(position).get("comments").size() > 0) {
			commentsList.addAll(mCommentsList.get(position).get("comments"));
			adapter.notifyDataSetChanged();
			viewholder.list_comment.setVisibility(View.VISIBLE);
		} else
			viewholder.list_comment.setVisibility(View.GONE);

		// The avatar and the level icon both load with the head placeholder options; a null or
		// empty address sets a local default directly, with default_level for the level icon.
		if (list.get(position).PICTURE != null
				&& !"".equals(list.get(position).PICTURE)) {
			imageLoader.displayImage(list.get(position).PICTURE,
					viewholder.head, options2, animateFirstListener);// 网络获取
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}

		if (list.get(position).PICPATH != null
				&& !"".equals(list.get(position).PICPATH)) {
			imageLoader.displayImage(list.get(position).PICPATH,
					viewholder.iv_level, options2, animateFirstListener);// 网络获取
		} else {
			viewholder.iv_level.setImageResource(R.drawable.default_level);
		}

		LinearLayout.LayoutParams ll;
		int imgwidth;
		int imgheight;

		// WIDTH holds both dimensions in one text, such as "{600,400}"; the parsed values are cut
		// to whole pixels and parsed back as ints.
		String IMGSIZE = list.get(position).WIDTH;// 图片实际尺寸
		if (IMGSIZE != null && !"".equals(IMGSIZE)) {
			double[] pic = stringToArray(IMGSIZE, 2);
			// 图片实际宽高
			String WIDTH = ((int) pic[0]) + "";
			String HEIGHT = ((int) pic[1]) + "";

			imgwidth = "".equals(WIDTH) ? width : Integer.parseInt(WIDTH);// 图片实际宽度

			imgheight = "".equals(HEIGHT) ? height : Integer.parseInt(HEIGHT);// 图片实际高度
			// Example: a 600 by 400 image on a 1080px screen gives a scale of 1.8, so the view
			// becomes 1080 by 720 and FIT_XY stretches the photo to fill it.
			float scale = width_screen * 1.0f / imgwidth;// 适配系数，宽

			imgwidth = width_screen;// 直接宽度缩放到最宽
			imgheight = (int) (imgheight * scale);// 适配后的高度

			ll = new LinearLayout.LayoutParams(imgwidth, imgheight);
			viewholder.iv_main.setLayoutParams(ll);
			viewholder.iv_main.setScaleType(ImageView.ScaleType.FIT_XY);

		} else {
			// Without stored dimensions the view is a screen-wide square, and CENTER_INSIDE
			// shrinks the photo to fit inside it without enlarging it.
			imgwidth = width_screen;
			imgheight = width_screen;

			ll = new LinearLayout.LayoutParams(imgwidth, imgheight);
			viewholder.iv_main.setLayoutParams(ll);
			viewholder.iv_main.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		// An empty PHOTOPATH hides the photo view entirely.
		if (!"".equals(list.get(position).PHOTOPATH)) {
			imageLoader.displayImage(list.get(position).PHOTOPATH,
					viewholder.iv_main, options, animateFirstListener);// 网络获取

			viewholder.iv_main.setVisibility(View.VISIBLE);
		} else {
			viewholder.iv_main.setVisibility(View.GONE);
		}

		// The row posts message 5 to the caller's handler, with the position in arg1 and
		// "convertView" under "tag"; obtainMessage sets the target, so sendToTarget delivers it to
		// mHandler.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "convertView");
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		RoundImageView head;
		ImageView iv_more;

		ImageView iv_level;

		ImageView iv_main;

		TextView tv_name;
		TextView tv_time;
		TextView tv_title;
		TextView tv_count;
		LinearLayout lilyt_answer;

		TextView tv_replycount;

		LinearLayout lilyt_count;

		ListView list_comment;
	}

	/**
	 * Reads row numbers from brace-wrapped, comma-separated text: "{600,400}" with row 2 gives
	 * [600.0, 400.0]. Fewer than row parts throws ArrayIndexOutOfBoundsException, and a part that
	 * is not a number throws NumberFormatException.
	 */
	public double[] stringToArray(String str, int row) {
		double[] arrayConvert = new double[row];

		int index = 0;
		// Removes every brace; replace strips all matches on the first pass, so later passes
		// change nothing.
		while (index < str.length()) {
			str = str.replace("{", "").replace("}", "");
			index++;
		}

		// Parts beyond row are ignored.
		String[] parts = str.split(",");

		for (int i = 0; i < row; i++) {
			// 循环赋值

			arrayConvert[i] = Double.parseDouble(parts[i]);
		}

		return arrayConvert;

	}

}
