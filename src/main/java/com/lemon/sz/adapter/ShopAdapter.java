/*
 * Lists shops one row each, showing name and address, and copies an address to the clipboard when
 * it is long-pressed. getView recycles rows through a ViewHolder kept as the view tag, then
 * rebinds both texts and the long-press listener for the current position.
 */
package com.lemon.sz.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.sz.entity.ShopInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.MyGridView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	Context mContext;
	List<ShopInfo> list;

	private LayoutInflater lInflater;
	private ImageLoader imageLoader;// 异步加载图片

	public ShopAdapter(Context context, List<ShopInfo> list) {

		super();
		this.mContext = context;
		this.list = list;

		lInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// Returns the number of shops in the list, so every shop is shown.
		int count = list != null ? list.size() : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShopInfo, so callers that want the shop must index
		// list directly.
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
			convertView = lInflater.inflate(R.layout.shoplist_item, parent,
					false);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.shoplist_item_title);
			viewholder.tv_address = (TextView) convertView
					.findViewById(R.id.shoplist_item_address);

			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_title.setText(list.get(position).SHOPNAME);
		viewholder.tv_address.setText(list.get(position).ADDRESS);
		// The listener is replaced on every bind, so a recycled row always copies the address of
		// the shop it now shows.
		viewholder.tv_address.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// ADDRESS must be non-null here because trim() is called on it below. The toast
				// shows the untrimmed text, while the clipboard gets the trimmed one.
				String content = list.get(position).ADDRESS;
				MyToast.makeText(mContext,
						"已经复制:" + content, 2000L).show();
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content.trim());
				cmb.getText();
				// Returning false reports the long press to the framework as not consumed.
				return false;
			}
		});

		return convertView;

	}

	BrandGrideViewAdapter adapter;

	class ViewHolder {
		MyGridView gv;
		TextView tv_title;
		TextView tv_address;

	}

}
