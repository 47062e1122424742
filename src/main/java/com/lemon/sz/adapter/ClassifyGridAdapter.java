/*
 * Fills a category grid in which each cell shows an icon loaded from the entity's picture path,
 * together with the category name. Cell and icon sizes are computed once, in the constructor. A
 * tap does not act directly: it posts a message carrying the tapped position to the caller's
 * Handler.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.lemon.sz.entity.CategoryEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 分类Grid
 * 
 *
 */
public class ClassifyGridAdapter extends BaseAdapter{
	Context mContext ;
	/** 布局样 */
	private LayoutInflater  lInflater  ;
	/** 列表 */
	List<CategoryEntity> list ;
	Handler mHandler ;

	private ImageLoader imageLoader ;
	private ImageLoadingListener animateFirstListener ;
	/** 图片配置 */
	private DisplayImageOptions options;
	
	int screen_width = 0, width = 0, height = 0, width2 = 0, height2 = 0, size = 0 ;
	
	/**
	 * mHandler must be non-null, since every tap obtains its message from it.
	 */
	public ClassifyGridAdapter(Context mContext, List<CategoryEntity> list, Handler mHandler){
		this.mContext = mContext ;
		this.list = list ;
		this.mHandler = mHandler ;

		// A stored screen width of 0 means it was never set, so it is measured from the context
		// instead.
		screen_width = Constant.SCREEN_WIDTH ;
        if(screen_width == 0){
        	screen_width = Tools.getScreenWidth(mContext) ;
        }
        // Four cells share the screen width after 80 dp is taken off, and each cell is 10 dp
        // taller than it is wide; on a 1080 px screen where 80 dp is 240 px and 10 dp is 30 px, a
        // cell is 210 x 240 px.
        width2 = (screen_width - Tools.dp2px(mContext, 80)) / 4 ;
        height2 = width2 + Tools.dp2px(mContext, 10) ;
        // The icon is a fixed 45 dp square, whatever the screen width.
        width = Tools.dp2px(mContext, 45) ;
        height = width ;
        
		lInflater = LayoutInflater.from(mContext); 
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener() ;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_logo)			// 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_logo)			// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_logo)				// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)									// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)										// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)								// 是否考虑JPEG图像EXIF参数（旋，切变）
		.bitmapConfig(Bitmap.Config.RGB_565)					// 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)					// 设置图片以如何的编码方式显示
        .build();												// 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		if(list != null && list.size() > 0){
			return list.size() ;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; the receiver identifies the cell by the position in the
		// message.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder() ;
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.classify_item, parent, false);
			viewholder.lilyt_tv = (LinearLayout)convertView.findViewById(R.id.classify_item_lilyt);
			viewholder.img = (ImageView)convertView.findViewById(R.id.classify_item_img);
			viewholder.tv_title = (TextView)convertView.findViewById(R.id.classify_item_title) ;
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag() ;
		}
		// 图片大小
		LinearLayout.LayoutParams lilpty = new LinearLayout.LayoutParams(width2, height2) ;
		// The text container takes the cell size and the image takes the icon size, both reapplied
		// on every bind.
		viewholder.lilyt_tv.setLayoutParams(lilpty) ;
		
		LinearLayout.LayoutParams lilpty2 = new LinearLayout.LayoutParams(width, height) ;
		viewholder.img.setLayoutParams(lilpty2) ;

		// img
		if(list.get(position).PICPATH != null && !"".equals(list.get(position).PICPATH)){
			// When the path is null or empty, no load is started.
			imageLoader.displayImage(list.get(position).PICPATH , viewholder.img, options) ;
		}
		// 标题
		viewholder.tv_title.setText(list.get(position).CLASSNAME) ;
		// 点击
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The receiver recognises this tap by what = 5 and by "choose" under the key
				// "tag", and reads the tapped index from arg1; the listener is replaced each time
				// the view is bound, so a recycled cell reports its current position.
				Message msg = mHandler.obtainMessage();
				msg.what = 5 ;
				msg.arg1 = position ;
				
				Bundle bundleData = new Bundle();
				bundleData.putString("tag","choose") ;
				msg.setData(bundleData);
				
				// Queues the message on mHandler, so it is handled later on that handler's thread
				// rather than inside onClick.
				msg.sendToTarget();
			}
		});
		return convertView ;
	}
	
	/**
	 * Holds a cell's child views, looked up once when the cell is inflated and then reused through
	 * the view's tag.
	 */
	class ViewHolder{
		LinearLayout lilyt_tv ;				// tv容器
		ImageView img ;						// 图片
		TextView tv_title ;					// 标题
	}
}
