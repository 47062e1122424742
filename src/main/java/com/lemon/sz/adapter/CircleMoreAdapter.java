/*
 * Lays out a grid of square thumbnails whose side is fixed once, in the constructor, from the
 * screen width and the number of images. Each row view is inflated once and its children are
 * cached in a ViewHolder. init then sizes the container and the image to that square before the
 * shared image loader fills it from the entity's photo path.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CircleImageEntity;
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
 * more更多图片 - 正方形图片
 * 
 *
 */
public class CircleMoreAdapter extends BaseAdapter{
	Context mContext ;
	/** 布局样 */
	private LayoutInflater  lInflater  ;
	/** 列表 */
	List<CircleImageEntity> list ;
	/** 图片配置 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader ;
	private ImageLoadingListener animateFirstListener ;

	/** 宽和高 */
	int width = 0, screen_width = 0, height = 0, size = 0 ;
	
	/**
	 * imagelist must be non-null here, because its size picks the cell width; the size is read
	 * only once, so later changes to the list do not resize cells.
	 */
	public CircleMoreAdapter(Context mContext, List<CircleImageEntity> imagelist){
		this.mContext = mContext ;
		this.list = imagelist ;
		lInflater = LayoutInflater.from(mContext); 
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener() ;
		
		// Images decode as RGB_565 and are scaled exactly to the view, with the small square
		// placeholder shown while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square_small)	// 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_square_small)	// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_square_small)		// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)									// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)										// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)								// 是否考虑JPEG图像EXIF参数（旋，切变）
		.bitmapConfig(Bitmap.Config.RGB_565)					// 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)					//设置图片以如何的编码方式显示
        .build();												// 创建配置过得DisplayImageOption对象

        // A stored screen width of 0 means it was never set, so it is measured from the context
        // instead.
        screen_width = Constant.SCREEN_WIDTH ;
        if(screen_width == 0){
        	screen_width = Tools.getScreenWidth(mContext) ;
        }
        // 2 或 4 张时一排两张, 否则一排三张
        if(list.size() == 2 || list.size() == 4){
        	// Two or four images are sized two per row and other counts three per row, with 2 dp
        	// or 4 dp taken off for the gaps; on a 1080 px screen where 2 dp is 6 px, two per row
        	// gives (1080 - 6) / 2 = 537 px.
        	width = (screen_width - Tools.dp2px(mContext, 2)) / 2 ;
        }else{
        	width = (screen_width - Tools.dp2px(mContext, 4)) / 3 ;
        }
        // Cells are square.
        height = width ;
        
	}
	
	@Override
	public int getCount() {
		if(list != null && list.size() > 0){
			return list.size() ;
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the entity.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder() ;
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.morepicture_item, parent, false);
			viewholder.relyt = (RelativeLayout)convertView.findViewById(R.id.morepicture_item_relyt);
			viewholder.img = (ImageView)convertView.findViewById(R.id.morepicture_item_img);
			viewholder.tv_title = (TextView)convertView.findViewById(R.id.morepicture_item_title) ;
			viewholder.tv_content = (TextView)convertView.findViewById(R.id.morepicture_item_content) ;
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag() ;
		}
		// 初始化
		init(viewholder, position) ;
		return convertView ;
	}

	/**
	 * Gives the image and its container the same square computed in the constructor, then starts
	 * the load.
	 */
	private void init(ViewHolder viewholder, int position) {
		// 图片大小
		RelativeLayout.LayoutParams relpty = new RelativeLayout.LayoutParams(width, height) ;
		viewholder.img.setLayoutParams(relpty) ;
		
		LinearLayout.LayoutParams lilpty = new LinearLayout.LayoutParams(width, height) ;
		viewholder.relyt.setLayoutParams(lilpty) ;
		
		// img
		if(list.get(position).PHOTOPATH != null && !"".equals(list.get(position).PHOTOPATH)){
			// Loaded without a listener; the options above supply the placeholder and the caching.
			imageLoader.displayImage(list.get(position).PHOTOPATH , viewholder.img, options) ;
		}
	}
	
	/**
	 * Holds a row's child views, looked up once when the row is inflated and then reused through
	 * the view's tag.
	 */
	class ViewHolder{
		LinearLayout lilyt_h ;					// 横向容器
		RelativeLayout relyt ;					// 标签容器
		ImageView img ;							// 图片
		LinearLayout lilyt_tv ;					// tv容器
		TextView tv_title,tv_content ;			// 标题, 内容
	}
}
