/*
 * Builds a list of tag groups: each row shows a group title from groupData and that group's tags
 * from childrenData as wrapped lines of buttons. getView sizes each tag from its text length and
 * packs the tags left to right into horizontal LinearLayouts made by
 * createRowLayoutForPropertyValues. It opens a new line when the running width would pass
 * RowMaxWidth. Tapping a tag posts message 5 to mHandler with the group and tag indices.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

public class TagAdapter extends BaseAdapter {
	Context mContext;
	Handler mHandler;
	private LayoutInflater lInflater;
	String type = "";
	/**
	 * Usable line width in pixels: the screen width minus 20dp, fixed once in the constructor.
	 */
	int RowMaxWidth = 0;
	/**
	 * Number of lines created for the most recently bound group; getView resets it to 0 and each
	 * new line adds one.
	 */
	int mRowCount = 0;
	private String[] groupData;
	private String[][] childrenData;

	// 用于按行构建数据的LayoutParams对象
	LinearLayout.LayoutParams mLayoutParams = null;
	public TagAdapter(Context mContext, Handler mHandler, String type,String[] groupData,String[][] childrenData) {

		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.type=type;
		this.groupData=groupData;
		this.childrenData=childrenData;


		lInflater = LayoutInflater.from(mContext);
		
		RowMaxWidth = Tools.getScreenWidth(mContext)
				- Tools.dp2px(mContext, 20.0F);
	}

	@Override
	public int getCount() {
		// One row per group name; a null or empty groupData gives no rows, and childrenData is
		// indexed by the same position.
		int count = groupData != null && groupData.length > 0 ?groupData.length: 0;
		return count;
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
			convertView = lInflater.inflate(R.layout.tag_item, parent, false);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.tag_item_title);
			viewholder.lyt_tags = (LinearLayout) convertView
					.findViewById(R.id.tag_item_lilyt);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.tv_title.setText(groupData[position]);
		// Old lines must be cleared because a recycled row still holds the tags of the group it
		// showed before.
		viewholder.lyt_tags.removeAllViews();
		// The first line is created before the null check, so a group with no tags still gets one
		// empty line under its title.
		LinearLayout oneRowLayout = createRowLayoutForPropertyValues(viewholder.lyt_tags);
		int width = Tools.dp2px(mContext, 40.0F);
		int height = Tools.dp2px(mContext, 28.0F);
		int cWidth = Tools.dp2px(mContext, 6.0F);
		int oneRowWidth = 0;
		mRowCount = 0;
		if (childrenData==null||childrenData[position]==null) {
			return convertView;
		}
		for (int i = 0; i < childrenData[position].length; i++) {
			// A new view is made on each pass, so a tag retried after a wrap is built twice and
			// only the second copy is added.
			View skuBtn = getSkuCheckView(position,i);
			// Width grows with text length: 40dp plus 6dp per character, so a 4-character tag is
			// 64dp wide. String.valueOf turns a null tag into the 4-character text "null".
			int w = width
					+ (String.valueOf(childrenData[position][i]).length() * cWidth);
			int h = height;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w,
					h);
			param.rightMargin = Tools.dp2px(mContext, 10.0F);
			param.bottomMargin = Tools.dp2px(mContext, 20.0F);
			// The running width counts each tag plus its 10dp right margin. For example, with
			// RowMaxWidth at 700px and tags taking 170px each, four tags total 680. The fifth
			// brings the total to 850, which exceeds 700 and is more than one tag alone, so a new
			// line starts.
			oneRowWidth += param.rightMargin + w;
			// 当前行放不下时换到新的一行，并重新处理这个标签
			if (oneRowWidth > RowMaxWidth && oneRowWidth > param.rightMargin + w) {
				oneRowWidth = 0;
				oneRowLayout = createRowLayoutForPropertyValues(viewholder.lyt_tags);
				// Retries the same tag on the fresh row. A tag wider than the row on its own is
				// placed on an empty row as it is, so the loop always moves on.
				i--;
			} else {
				oneRowLayout.addView(skuBtn, param);
			}
		}
		return convertView;

	}

	/**
	 * 创建一行水平布局并加入标签容器
	 */
	private LinearLayout createRowLayoutForPropertyValues(LinearLayout lyt_tags) {
		// One LayoutParams instance is created lazily and shared by every line of every group:
		// full width, with height wrapping the tags.
		if (mLayoutParams == null) {
			mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		LinearLayout oneRowLayout = new LinearLayout(mContext);
		oneRowLayout.setLayoutParams(mLayoutParams);
		oneRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		lyt_tags.addView(oneRowLayout, mLayoutParams);
		mRowCount++;
		return oneRowLayout;
	}

	/**
	 * Builds one tag button for childrenData[position][index], with 12sp text centred on the
	 * search-key background.
	 */
	private View getSkuCheckView(final int position, final int index) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(mContext.getResources().getColor(
				R.color.tvcolor_contnet));
		tv.setTextSize(12.0F);
		tv.setBackgroundResource(R.drawable.bg_search_key);
		tv.setGravity(Gravity.CENTER);
		tv.setText(childrenData[position][index]);

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message code 5 carries the group index in arg1, the tag index in arg2 and the
				// tag text under "tag".
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				msg.arg2 = index;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", childrenData[position][index]);
				msg.setData(bundleData);
				msg.sendToTarget();

			}
		});

		return tv;
	}

	class ViewHolder {

		TextView tv_title;
		TextView tv_content;
		LinearLayout lyt_tags;

	}

}
