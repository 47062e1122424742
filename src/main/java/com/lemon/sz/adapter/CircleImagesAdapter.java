/*
 * Shows recipe images as a list of full-width rows. Each row's frame is sized from the item's
 * stored dimension string, and the photo is loaded through the shared Universal Image Loader
 * instance. A tag overlay is drawn from a second list read at the same position. Rows are reused
 * through a ViewHolder kept in the view's tag, and tapping any row gathers every photo path and
 * opens ImageShower at that row's index.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.CircleImageEntity;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.showpicture.TagsView;
import com.lemon.sz.usercenter.ImageShower;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现菜谱图片细览
 *
 */
public class CircleImagesAdapter extends BaseAdapter{
	Context mContext ;
	/** 布局样 */
	private LayoutInflater  lInflater  ;
	/** 图片列表 */
	List<CircleImageEntity> list ;
	/** 标签列表 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList ;
	/** 图片配置 */
	private DisplayImageOptions options;
	/** 图片配置 */
	private DisplayImageOptions options2;
	/** 初始宽与高, 最大宽 */
    int width, height, width_screen;
	private ImageLoader imageLoader ;
	private ImageLoadingListener animateFirstListener ;
	
	/**
	 * tagInfosList is read at the same position as imagelist, so when it is non-empty it must hold
	 * at least as many entries as imagelist; each entry keeps its tags under the key "tagInfos".
	 */
	public CircleImagesAdapter(Context mContext, List<CircleImageEntity> imagelist, List<HashMap<String, List<TagInfoModel>>> tagInfosList){
		this.mContext = mContext ;
		this.list = imagelist ;
		this.tagInfosList = tagInfosList ;
		lInflater = LayoutInflater.from(mContext); 
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener() ;
		// The same default square is shown while loading, for an empty URI and on failure; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square)
		.showImageForEmptyUri(R.drawable.default_square)
		.showImageOnFail(R.drawable.default_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
		// The default width and height are both the screen width, so a row without size data
		// becomes a square as wide as the screen.
		width_screen = Tools.getScreenWidth(mContext) ;
        width = width_screen ;
        height = width ;

	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked to index into it.
		if(list != null && list.size() > 0){
			return list.size() ;
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0) ;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is created on every call, but it is replaced by the stored one when convertView
		// is recycled, so only freshly inflated rows keep it.
		ViewHolder viewholder = new ViewHolder() ;
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.circleimages_item, parent, false);
			viewholder.framelyt = (FrameLayout)convertView.findViewById(R.id.circleimages_item_frameLayout);
			viewholder.tagImageView = (TagsView) convertView.findViewById(R.id.circleimages_item_tags);
			viewholder.img = (ImageView)convertView.findViewById(R.id.circleimages_item_img);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag() ;
		}
		// 大小
		int width2 = 0, height2 = 0 ;
        // The WIDTH field carries both dimensions in one string such as "{800,600}"; an empty
        // string falls back to the square default.
        String IMGSIZE = list.get(position).WIDTH ;
        if(!"".equals(IMGSIZE)){
        	// Both parsed values are truncated to int before use.
        	double[] pic = stringToArray(IMGSIZE, 2) ;
        	String WIDTH = String.valueOf((int) pic[0]) ;
        	String HEIGHT = String.valueOf((int) pic[1]) ;
        	
        	if(!"".equals(WIDTH)){
        		width2 = Integer.parseInt(WIDTH) ;
        	}else{
        		width2 = width ;
        	}
        	if(!"".equals(HEIGHT)){
        		height2 = Integer.parseInt(HEIGHT) ;
        	}else{
        		height2 = height ;
        	}
        }else{
        	width2 = width ;
        	height2 = height ;
        }
        // 图片大小
        if(width2 > width){
        	// Both branches use the same factor, width / width2, so every row is stretched or
        	// shrunk to the screen width with its aspect ratio kept: on a 1080 px screen
        	// "{800,600}" gives scale 1.35 and 1080 x 810, and "{2160,1080}" gives scale 0.5 and
        	// 1080 x 540.
        	float scale = width * 1.0f / width2 ;
            width2 = (int) (width2 * scale) ;
            height2 = (int) (height2 * scale) ;
        }else{
        	float scale = width * 1.0f / width2 ;
        	width2 = (int) (width2 * scale) ;
            height2 = (int) (height2 * scale) ;
        }
        LinearLayout.LayoutParams lilpty = new LinearLayout.LayoutParams(width2, height2) ;
		viewholder.framelyt.setLayoutParams(lilpty) ;
		// Resetting before the load keeps a recycled row from showing the previous item's photo
		// while the new one downloads.
		viewholder.img.setImageResource(R.drawable.default_square); // 先设置为默认图片
		// img
		if(list.get(position).PHOTOPATH != null && !"".equals(list.get(position).PHOTOPATH)){
			imageLoader.displayImage(list.get(position).PHOTOPATH , viewholder.img, options, animateFirstListener) ;
			viewholder.img.setVisibility(View.VISIBLE) ;
		}else{
			viewholder.img.setVisibility(View.GONE) ;
		}
		// tags
		if(tagInfosList != null && tagInfosList.size() > 0
				&& tagInfosList.get(position).get("tagInfos") != null
				&& tagInfosList.get(position).get("tagInfos").size() > 0){
			
				// The overlay is shown only when this position has a non-empty list under
				// "tagInfos"; otherwise it is hidden, so a recycled row carries no old tags.
				viewholder.tagImageView.setTagInfoModels(tagInfosList.get(position).get("tagInfos"));
				viewholder.tagImageView.setVisibility(View.VISIBLE) ;
		}else{
			viewholder.tagImageView.setVisibility(View.GONE) ;
		}

		// 图片点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path list is rebuilt on each tap from the current entries, so the viewer
				// gets every photo path in adapter order, and "position" tells it where to start.
				ArrayList<String> imagelist = new ArrayList<String>();
				for(int i=0;i<list.size();i++){
					imagelist.add(list.get(i).PHOTOPATH);
				}
				Intent intent = new Intent();
				//将产品的数据传入图片的开始位置
				intent.putStringArrayListExtra("imagelist",imagelist);
				intent.putExtra("position", position);
				intent.putExtra("type","circle");
				intent.setClass(mContext, ImageShower.class);
				mContext.startActivity(intent);
			}
		});
		return convertView ;
	}
	
	/** 把型 转为 数据组*/
	public double[] stringToArray(String str, int row){
		// Strips every brace, splits on commas and parses the first row fields as doubles, so
		// "{800,600}" with row 2 gives [800.0, 600.0]; fewer than row fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
		double[] arrayConvert = new double[row] ;
		for(int i = 0; i < str.length(); i++){
			str = str.replace("{", "") ;
			str = str.replace("}", "") ;
		}
		String[] strArray = str.split(",");
		for(int i = 0; i < row; i++){
			arrayConvert[i] = Double.parseDouble(strArray[i]) ;
		}
		return arrayConvert ;
	}	
	
	/**
	 * Caches a row's child views so that findViewById runs only when the row is inflated.
	 */
	class ViewHolder{
		FrameLayout framelyt ;					// 标签容器
		TagsView tagImageView ;					// 标签容器
		ImageView img ;							// 图片
		ImageView praise ;						// 预览标签
	}
}
