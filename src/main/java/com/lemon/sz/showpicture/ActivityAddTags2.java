/*
 * Lets the user frame each selected photo in a square viewport by dragging and pinch-zooming and
 * place text or address tags on it, then writes each photo's framed crop to disk before opening
 * the submit screen. initData builds parallel per-photo lists that share indices with
 * imagePathList. compressImage decodes and scales the photos on a worker thread and posts to
 * mHandler so that initViews shows the first one. Every touch runs CheckScale and center, which
 * record the visible crop in imageinfoList and use reSetTags to pull tags back inside the image.
 * nextPage copies the tag lists, crops and saves each photo with saveImageInfo, and uses
 * saveTagsinfo to convert tag positions into pixels of the saved crop.
 */
package com.lemon.sz.showpicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.HorizontalListViewAdapter;
import com.lemon.sz.entity.ImageinfoEntity;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.HorizontalListView;
import com.lemon.sz.view.LoadingDialog;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivityAddTags2 extends BaseActivity implements TagImageView.TagImageViewListener,
		TagView.TagViewListener, HGAlertDlg.HGAlertDlgClickListener, HGTagPickerView.HGTagPickerViewListener {

	private static final String KImagePath = "image_path";

	/**
	 * One map per photo, at the photo's index, holding the tag models under the key "tagInfos"
	 * with positions in frame pixels; addTaginfo replaces an entry with a fresh map each time the
	 * tags on screen change.
	 */
	public static List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	/**
	 * Snapshot of tagInfosList taken in nextPage. saveTagsinfo rewrites the coordinates in these
	 * models to bitmap pixels; the snapshot holds copies of the models, so the live lists keep
	 * their frame coordinates.
	 */
	public static List<HashMap<String, List<TagInfoModel>>> tagInfosList2;
	/**
	 * Current display scale of each photo: the fit scale on first display, then rewritten by
	 * center after every touch as displayed width over bitmap width.
	 */
	public static List<Float> scaleList;
	/**
	 * Pixel width and height per photo: first from the intent, then the scaled-down size from
	 * cropPhotoImage, and after saving the size of the written crop; addTag copies them into pic_w
	 * and pic_h of new tags.
	 */
	public static List<Float> widthList;
	public static List<Float> heightList;
	/**
	 * Per-photo crop rectangle in bitmap pixels (left, top, righrt, bottom, width, height) plus
	 * the image's on-screen margins; saveImageInfo crops with it and saveTagsinfo offsets tags by
	 * its margins.
	 */
	public static List<ImageinfoEntity> imageinfoList;

	/**
	 * TAG_REQUESTCODE is used for the tag and address pickers and REQUESTCODE for the submit
	 * screen.
	 */
	public static int TAG_REQUESTCODE = 1;
	public static int TAG_RESULTCODE = 2;
	public static int REQUESTCODE = 3;
	/**
	 * Photo sizes from the intent, swapped for photos whose EXIF orientation is 90 or 270 degrees
	 * and overwritten with the scaled size by cropPhotoImage.
	 */
	public static ArrayList<Integer> imagewidthList = new ArrayList<Integer>();
	public static ArrayList<Integer> imageheightList = new ArrayList<Integer>();
	public Bitmap bitmap;
	/**
	 * Decoded, scaled photos in the order of imagePathList; synchronized because the worker thread
	 * in compressImage appends while the UI thread reads. bitmapList2 starts with the same
	 * bitmaps, and saveImageInfo replaces each entry with its saved crop.
	 */
	private List<Bitmap> bitmapList;
	private List<Bitmap> bitmapList2;
	/**
	 * Fit scale per photo; it becomes minScaleR, the lowest zoom CheckScale allows.
	 */
	private List<Float> min_scaleList;
	/**
	 * Per-photo translation of the image matrix, restored when a photo is selected again in the
	 * strip.
	 */
	public List<Float> deltaXList;
	public List<Float> deltaYList;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Gesture state: DRAG after one finger goes down, ZOOM once a second finger lands more than 10
	 * pixels away, NONE after any finger lifts.
	 */
	private int mode = NONE;
	// 用于记录开始时候的坐标位置
	private PointF start = new PointF();
	// 用于记录双指放在屏幕上时中心点的位置
	private PointF mid = new PointF();
	/**
	 * Finger distance when the zoom started; each move scales the image by the new distance
	 * divided by this one.
	 */
	private float oldDist;
	float dist = 1f;
	private int current_position = 0;

	private TextView tv_title, tv_right;
	private ImageView iv_back;

	private ImageView iv_address;

	private ImageView iv_tag;
	FixWidthFrameLayout fixframelyt;
	LinearLayout framelyt;
	// 偏移量
	private float positionX = 0, positionY = 0;
	/**
	 * On-screen bounds of the current image inside the square frame; tags are clamped into
	 * marginleft to marginright horizontally and margintop to marginbottom vertically.
	 */
	private float marginleft = 0, margintop = 0, marginright = 0,marginbottom=0;
	/**
	 * Scale of the current image; saveTagsinfo also overwrites it with each photo's stored scale.
	 */
	float imgscale = 1f;
	// 标签方向
	Boolean isLeft = true;
	Boolean isSaveTagsInfo = false;
	/**
	 * Set by the decoding thread after the last photo; the next-step button waits on it.
	 */
	Boolean isCompressFinish = false;
	/**
	 * Number of tags on the current photo; the add buttons allow a new tag only while it is below
	 * 5.
	 */
	private int tagsCount = 0;
	private ImageView image;

	private int width, height;
	private int width_screen;

	private TagImageView tagImageView;
	private View destView;
	private List<TagView> tagViews = new ArrayList<TagView>();
	private String comefrom = "";
	private HorizontalListView horizontalListView;
	/**
	 * True until a photo is first shown; the first showing computes the fit scale, and later ones
	 * restore the saved matrix values.
	 */
	private List<Boolean> isFirst;
	/**
	 * Marks photos already decoded, so compressImage adds each index to the bitmap lists once.
	 */
	private List<Boolean> isCompressList;
	private List<TagInfoModel> tagInfos;

	private List<String> imagePathList;
	/**
	 * Paths handed to the submit screen: they start as the input paths, and an entry becomes the
	 * saved crop's file when writing succeeds.
	 */
	private List<String> imagePathList2;
	private HorizontalListViewAdapter hlva;
	private HGAlertDlg dlg;
	private HGTipsDlg tipsDlg;
	private FrameLayout tagsContainer;
	private HGTagPickerView tagPickerView;
	private String content ="";
	private String tag_type = "KeyStrGif";
	/**
	 * Directory that receives the saved crops; going back deletes it.
	 */
	private String picture_dir = Statics.SD_DIR_CAMARE;
	private LoadingDialog loadDialog;

	/**
	 * Reads the photo paths and sizes from the intent and gives every per-photo list one entry per
	 * path. Each photo's crop starts as its full intent size, with zero margins.
	 */
	@Override
	public void initData() {
		imagePathList = new ArrayList<String>();
		if (getIntent() != null) {
			Intent intent = getIntent();
			comefrom = intent.getStringExtra("comefrom");
			imagePathList = intent.getStringArrayListExtra("photos");
			imagewidthList = intent.getIntegerArrayListExtra("imagewidth");
			imageheightList = intent.getIntegerArrayListExtra("imageheight");
		}
		width_screen = Tools.getScreenWidth(mContext);
		current_position = 0;
		imagePathList2 = new ArrayList<String>();
		imagePathList2.addAll(imagePathList);
		bitmapList = Collections.synchronizedList(new ArrayList<Bitmap>());
		bitmapList2 = Collections.synchronizedList(new ArrayList<Bitmap>());

		isFirst = new ArrayList<Boolean>();
		isCompressList = new ArrayList<Boolean>();
		min_scaleList = new ArrayList<Float>();

		deltaXList = new ArrayList<Float>();
		deltaYList = new ArrayList<Float>();

		widthList=new ArrayList<Float>();
		heightList=new ArrayList<Float>();
		imageinfoList=new ArrayList<ImageinfoEntity>();
		
		scaleList = new ArrayList<Float>();

		if (scaleList != null) {
			scaleList.clear();
		}

		tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
		if (tagInfosList != null) {
			tagInfosList.clear();
		}
		tagInfosList2= new ArrayList<HashMap<String, List<TagInfoModel>>>();
		if (tagInfosList2 != null) {
			tagInfosList2.clear();
		}

		tagInfos = new ArrayList<TagInfoModel>();

		for (int i = 0; i < imagePathList.size(); i++) {
			isFirst.add(true);
			isCompressList.add(false);

			min_scaleList.add(1f);
			scaleList.add(1f);
			deltaXList.add(0f);
			deltaYList.add(0f);
			
			widthList.add(0f);
			heightList.add(0f);
			ImageinfoEntity imageinfo2=new ImageinfoEntity();
			imageinfoList.add(imageinfo2);
			float dw = 0f;//储存宽
			float dh = 0f;//储存高
			
			// A missing or shorter size list leaves that photo's size at 0.
			if (imagewidthList != null&&imagewidthList.size() > i) {
				dw = imagewidthList.get(i);
			}
			if (imageheightList != null&&imageheightList.size() > i) {
				dh = imageheightList.get(i);
			}
			widthList.set(i, dw);
			heightList.set(i, dh);
			ImageinfoEntity imageinfo=new ImageinfoEntity();
			imageinfo.left=0;
			imageinfo.top=0;
			imageinfo.righrt=(int)dw;
			imageinfo.bottom=(int)dh;
			imageinfo.width = dw;
			imageinfo.height = dh;
			imageinfo.marginleft=0;
			imageinfo.margintop=0;
			
			imageinfoList.set(i, imageinfo);
			
			
			// Every entry starts out pointing at the same empty tagInfos list; addTaginfo swaps in
			// a separate list once that photo's tags change.
			HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
			map.put("tagInfos", tagInfos);
			tagInfosList.add(i, map);
		}
		
		
	}

	/**
	 * Sets up the views, makes the photo frame a square of screen width and starts decoding; the
	 * first photo appears when compressImage posts message 0.
	 */
	@Override
	public void initWidget() {

		setContentView(R.layout.activity_add_tags2);
		iv_back = (ImageView) findViewById(R.id.iv_head_left);
		tv_title = (TextView) findViewById(R.id.tv_head_title);
		tv_right = (TextView) findViewById(R.id.tv_head_right);
		tv_title.setText("编辑照片");
		tv_right.setText("下一步");
		tv_right.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.image);

		framelyt = (LinearLayout) findViewById(R.id.frameLayout);

		tagsContainer = (FrameLayout) findViewById(R.id.tagsContainer);
		tagImageView = (TagImageView) findViewById(R.id.image_layout);
		iv_address = (ImageView) findViewById(R.id.add_tags_address);
		iv_tag = (ImageView) findViewById(R.id.add_tags_tv);
		horizontalListView = (HorizontalListView) findViewById(R.id.add_tags_horizontallist);

		setListeners();
		// The frame's height equals the screen width, which makes the editing area square.
		int height = Tools.getScreenWidth(this);
		LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		framelyt.setLayoutParams(l3);

		hlva = new HorizontalListViewAdapter(this, imagePathList);
		horizontalListView.setAdapter(hlva);
		hlva.setSelectIndex(0);
		compressImage();

	}


	/**
	 * Bound to the thread that created the activity, so initViews touches views on the UI thread
	 * even though message 0 comes from the decoding thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initViews();
				break;
			}
		};
	};

	/**
	 * Shows the first photo once it is decoded: dismisses the loading dialog, sizes the frame,
	 * computes the fit scale and centering margins, and applies them as the image matrix.
	 */
	protected void initViews() {


		if (loadDialog != null) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		}
		current_position = 0;
		int width = Tools.getScreenWidth(this);
		int height = width;
		LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(width, height);
		
		tagsContainer.setLayoutParams(l2);
		LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(width, height);
		image.setLayoutParams(l3);

		tagImageView.setLayoutParams(l2);

		if (TagImageView.tagViewList == null) {
			TagImageView.tagViewList = new ArrayList<TagView>();
		} else {
			TagImageView.tagViewList.clear();
		}

		String imagePath = imagePathList.get(current_position);
		int degree = BitmapUtil.readPictureDegree(imagePath);
		// Swaps the stored width and height for a first photo turned 90 or 270 degrees.
		if (degree == 90 || degree == 270) {
			int width2 = imagewidthList.get(current_position);
			int height2 = imageheightList.get(current_position);
			imagewidthList.set(current_position,height2);
			imageheightList.set(current_position,width2);
		}
		this.bitmap = bitmapList.get(current_position);

		if (bitmap != null) {
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageBitmap(bitmap);

			isFirst.set(current_position, false);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			image.measure(w, h);

			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			float scale=1.0f;
			
			// Photos smaller than the square on both sides keep scale 1; otherwise the overflowing
			// side is fitted. On a 1080-pixel screen, a 1080x1440 bitmap gets 1080/1440 = 0.75 and
			// shows as 810x1080. A side exactly equal to the screen does not count as overflowing,
			// so 1080x720 matches no branch and keeps 1.
			if (bitmapWidth < width && bitmapHeight < width) {
				
			} else {
				if (bitmapWidth > width && bitmapHeight <= height) {
					   scale=(width*1.0f/bitmapWidth);
				}
				if (bitmapHeight > height && bitmapWidth <= width) {
					scale=(height*1.0f/bitmapHeight);
				}
				if (bitmapWidth > width && bitmapHeight > height) {
					scale = Math.min(width*1.0f/ bitmapWidth,height*1.0f/ bitmapHeight);
				}
					bitmapWidth = (int) (bitmapWidth * scale);
					bitmapHeight = (int) (bitmapHeight * scale);
			}
			scaleList.set(current_position, scale);
			min_scaleList.set(current_position, scale);
			// The fit scale becomes this photo's lower zoom limit.
			minScaleR=scale;
			imgscale=scale;

			// Centers the scaled image: for 810x1080 on a 1080 screen, marginleft = (1080-810)/2 =
			// 135 and margintop = 0.
			if(bitmapWidth>=width){
				marginleft=0;
			}else{
				marginleft=(width-bitmapWidth)/2;
			}
			marginright=marginleft+bitmapWidth;
			
			if(bitmapHeight>=height){
				margintop=0;
			}else{
				margintop=(height-bitmapHeight)/2;
			}
			marginbottom=margintop+bitmapHeight;
			
			deltaXList.set(current_position,marginleft);
			deltaYList.set(current_position,margintop);
			
			
			ImageinfoEntity imageinfo=new ImageinfoEntity();
			imageinfo=imageinfoList.get(current_position);

			imageinfo.marginleft=(int)marginleft;
			imageinfo.margintop=(int)margintop;
			if(bitmap!=null){
				imageinfo.width=bitmap.getWidth();
				imageinfo.height=bitmap.getHeight();
			}
			imageinfoList.set(current_position,imageinfo);

			float deltaX=deltaXList.get(current_position);
			float deltaY=deltaYList.get(current_position);
			
			// The matrix only takes effect in MATRIX scale type; setScale clears any earlier
			// translation before the margins are applied.
			image.setScaleType(ImageView.ScaleType.MATRIX); // 不要遗漏
			matrix.setScale(imgscale, imgscale);   // 初始大小
			matrix.postTranslate(deltaX, deltaY);
			image.setImageMatrix(matrix);
		}

	}

	//压缩图片
	private void compressImage() {

		// Decodes every photo in order on one background thread while the loading dialog shows.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(mContext);
		}
		loadDialog.show();
		isCompressFinish = false;
		new Thread(new Runnable() {
			@Override
			public void run() {

				for (int i = 0; i < imagePathList.size(); i++) {
					String imagePath = imagePathList.get(i);
					// For EXIF orientation 90 or 270, the intent width and height are swapped so
					// they describe the upright image.
					int degree = BitmapUtil.readPictureDegree(imagePath);
					System.out.println("degree="+degree);
					if (degree == 90 || degree == 270) {
						int width = imagewidthList.get(i);
						int height = imageheightList.get(i);
						imagewidthList.set(i,height);
						imageheightList.set(i,width);
					}
					Bitmap bitmap = BitmapUtil.loadBitmap(imagePath);
					if (!isCompressList.get(i)) {
						if (bitmap != null) {
							bitmap = cropPhotoImage(bitmap, i);
						}
						// A photo that fails to decode is stored as null so indices still line up;
						// the strip ignores taps on it.
						bitmapList.add(bitmap);
						bitmapList2.add(bitmap);
						// Only the first image triggers display. isCompressFinish is set when the
						// last index is reached, which for a single photo is the first one too.
						if (i == 0) {
							mHandler.sendEmptyMessage(0);
						}
						if (i == imagePathList.size() - 1) {
							isCompressFinish = true;
						}
						isCompressList.set(i, true);
					}
				}
			}
		}).start();
	}

	// 剪裁图片
	private Bitmap cropPhotoImage(Bitmap bmp, int position) {
		// Scales a decoded photo down when it is wider than the target and updates that photo's
		// size lists and crop entry to the scaled size. The target is the screen width when the
		// photo is wider than the screen, and 1080 otherwise; a 3000x4000 photo on a 720-pixel
		// screen gets scale 0.24 and becomes 720x960.
		int dw = bmp.getWidth();
		int dh = bmp.getHeight();
		int width = dw > width_screen ? width_screen : 1080;
		int height = getWindowManager().getDefaultDisplay().getHeight();
		if (dw > width) {
			float scale = width * 1.0f / dw;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			int width2 = (int) (dw * scale);
			int height2 = (int) (dh * scale);
			
			if(width2>=width){
				marginleft=0;
			}else{
				marginleft=(width-width2)/2;
			}
			
			// This vertical margin is measured against the display height; initViews and the strip
			// recompute the margins against the square frame when the photo is shown.
			if(height2>=height){
				margintop=0;
			}else{
				margintop=(height-height2)/2;
			}
			
			imagewidthList.set(position, width2);
			imageheightList.set(position, height2);
			
			widthList.set(position, (float)width2);
			heightList.set(position, (float)height2);
			
			ImageinfoEntity imageinfo = new ImageinfoEntity();
			imageinfo=imageinfoList.get(position);
			imageinfo.marginleft=(int)marginleft;
			imageinfo.margintop=(int)margintop;
			imageinfo.width=width2;
			imageinfo.height=height2;
			imageinfoList.set(position, imageinfo);

			try {
				// The source is recycled only when a new bitmap was produced; on OutOfMemoryError
				// the unscaled bitmap is returned.
				Bitmap b2 = Bitmap.createBitmap(bmp, 0, 0, dw, dh, matrix,true);

				if (b2 != null) {
					if (bmp != b2) {
						bmp.recycle();
						bmp = b2;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bmp;

	}


	/**
	 * Sends the header and tag buttons to widgetOnClick, the thumbnail strip to photo switching,
	 * and touches on the image to drag and pinch handling.
	 */
	protected void setListeners() {

		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		iv_address.setOnClickListener(this);
		iv_tag.setOnClickListener(this);

		horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position one past the last photo deletes the crop directory and leaves
						// the screen.
						if(position==imagePathList.size()){
							File file = new File(picture_dir);
							FileUtils.DeleteFile(file);
							finish();
						}else{
						// Photos not decoded yet, or that failed to decode, cannot be selected.
						if (position >= bitmapList.size() || bitmapList.get(position) == null) {
							return;
						}
						//点击选择添加图片
						hlva.setSelectIndex(position);
						hlva.notifyDataSetChanged();
						current_position = position;
						TagImageView.tagViewList.clear();
						tagImageView.removeAllViews();

						// Rebuilds the chosen photo's tag views from its stored models; the stored
						// w and h go into pic_x and pic_y, and x and y become the view margins.
						tagsCount = 0;
						if (tagInfosList.get(position).get("tagInfos") != null
								&& tagInfosList.get(position).get("tagInfos")
										.size() > 0) {
							tagsCount = tagInfosList.get(position)
									.get("tagInfos").size();
							for (int i = 0; i < tagsCount; i++) {
								TagInfoModel tagInfoM = tagInfosList
										.get(position).get("tagInfos").get(i);
								TagInfo tagInfo = new TagInfo();
								tagInfo.bname = tagInfoM.tag_name;
								tagInfo.pic_x= (int) tagInfoM.w;
								tagInfo.pic_y= (int) tagInfoM.h;
								tagInfo.pic_w=tagInfoM.pic_w;
								tagInfo.pic_h=tagInfoM.pic_h;
								tagInfo.tag_type=tagInfoM.tag_type;
								tagInfo.leftMargin=tagInfoM.x;
								tagInfo.topMargin=tagInfoM.y;
								tagInfo.tag_isRight=tagInfoM.tag_isRight;
								if(tagInfo.tag_isRight==0){
									tagInfo.direct=TagInfo.Direction.Left;
								}else{
									tagInfo.direct=TagInfo.Direction.Right;
								}
								
								tagImageView.addTextTag(tagInfo);
							}
						}

						bitmap = bitmapList.get(current_position);

						if (bitmap != null) {
							image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							image.setImageBitmap(bitmap);
							float scale = 1.0f;
							float deltaX = 0f;
							float deltaY = 0f;
							int width = Tools.getScreenWidth(ActivityAddTags2.this);
							int height = width;
							int bitmapWidth = bitmap.getWidth();
							int bitmapHeight = bitmap.getHeight();
							// The first visit uses the same fit-scale rules as initViews; later
							// visits restore the saved scale and translation.
							if (isFirst.get(position)) {
								isFirst.set(position, false);
								if (bitmapWidth < width && bitmapHeight < width) {

								} else {
									if (bitmapWidth > width
											&& bitmapHeight <= height) {
										scale = (width * 1f / bitmapWidth);
									}
									if (bitmapHeight > height
											&& bitmapWidth <= width) {
										scale = (height * 1f / bitmapHeight);
									}
									if (bitmapWidth > width
											&& bitmapHeight > height) {
										scale = Math.min(width * 1f
												/ bitmapWidth, height * 1f
												/ bitmapHeight);
									}
									bitmapWidth = (int) (bitmapWidth * scale);
									bitmapHeight = (int) (bitmapHeight * scale);
								}

								if(bitmapWidth>=width){
									marginleft=0;
								}else{
									marginleft=(width-bitmapWidth)/2;
								}
								marginright=marginleft+bitmapWidth;
								if(bitmapHeight>=height){
									margintop=0;
								}else{
									margintop=(height-bitmapHeight)/2;
								}
								marginbottom=margintop+bitmapHeight;
								scaleList.set(position, scale);
								min_scaleList.set(position, scale);
								minScaleR=min_scaleList.get(position);

								deltaXList.set(current_position, marginleft);
								deltaYList.set(current_position, margintop);
								ImageinfoEntity imageinfo = new ImageinfoEntity();
								imageinfo=imageinfoList.get(current_position);
								imageinfo.marginleft=(int)marginleft;
								imageinfo.margintop=(int)margintop;
								imageinfo.width=bitmap.getWidth();
								imageinfo.height=bitmap.getHeight();
								imageinfoList.set(current_position,imageinfo);

								image.setScaleType(ImageView.ScaleType.MATRIX); // 不要遗漏
								imgscale = scaleList.get(current_position);
								matrix.setScale(imgscale, imgscale);

								deltaX = deltaXList.get(current_position);
								deltaY = deltaYList.get(current_position);
								 matrix.postTranslate(deltaX, deltaY);
								 image.setImageMatrix(matrix);
							} else {
								scale = scaleList.get(position);
								minScaleR=min_scaleList.get(position);
								image.setScaleType(ImageView.ScaleType.MATRIX); // 不要遗漏
								matrix.setScale(scale, scale);
								deltaX = deltaXList.get(current_position);
								deltaY = deltaYList.get(current_position);
								matrix.postTranslate(deltaX, deltaY);
								image.setImageMatrix(matrix);
								
								// Margins are rebuilt as if the image were centered, so
								// marginright = width - marginleft; deltaX 135 on a 1080 screen
								// gives bounds from 135 to 945.
								if(deltaX>0){
									marginleft=deltaX;
									marginright=marginleft+(width-2*marginleft);
								}else{
									marginleft=0;
									marginright=width;
								}
								
								if(deltaY>0){
									margintop=deltaY;
									marginbottom=margintop+(width-2*deltaY);
								}else{
									margintop=0;
									marginbottom=width;
								}
								ImageinfoEntity imageinfo = new ImageinfoEntity();
								imageinfo=imageinfoList.get(current_position);
								imageinfo.marginleft=(int)marginleft;
								imageinfo.margintop=(int)margintop;
								imageinfoList.set(current_position,imageinfo);
							}

						}
					}
					}
				});

		// Consumes every event; after each one, CheckScale clamps the matrix and center re-centers
		// it, which also records the crop and re-places the tags.
		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				// Gestures are ignored until the current photo has a bitmap.
				if (bitmap == null) {
					return true;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Moves apply to a copy saved when the gesture starts, so each move sets an
					// absolute offset from the first touch instead of adding up.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Keeps oldDist, which later divides, away from zero.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;

				case MotionEvent.ACTION_MOVE:

					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY()
								- start.y);

					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Fingers 200 pixels apart at the start and 300 apart now scale the
							// saved matrix by 1.5 about their midpoint.
							float scale = (newDist / oldDist);
							matrix.postScale(scale, scale, mid.x, mid.y);

						}
					}
					break;
				}

				view.setImageMatrix(matrix);
				CheckScale();
				center();
				return true;

			}

			// Distance between the first two pointers; points (0,0) and (30,40) give 50.
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return (float) Math.sqrt(x * x + y * y);
			}

			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}

		});

	}

	// 限制最大最小缩放比例
	float minScaleR = 0.1f;

	/**
	 * Upper zoom limit; minScaleR, declared above, is 0.1 until a photo is shown and then becomes
	 * that photo's fit scale.
	 */
	static final float MAX_SCALE = 1.6f;

	/**
	 * Clamps the zoom only while pinching. p[0] is the x scale, which here is the whole scale
	 * because the matrix holds only scale and translation. Below the minimum, the translation is
	 * dropped and center restores the placement. Above MAX_SCALE, the image is centered at 1.6: an
	 * 810-pixel-wide bitmap becomes 1296 wide, so deltaX2 = -(1296-1080)/2 = -108.
	 */
	protected void CheckScale() {
		float[] p = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			if (p[0] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			if (p[0] > MAX_SCALE) {
				matrix.setScale(MAX_SCALE, MAX_SCALE);
				
				int width = Tools.getScreenWidth(this);
				
				int bitmapWidth = (int) (bitmap.getWidth()*MAX_SCALE);
				int bitmapHeight = (int) (bitmap.getHeight()*MAX_SCALE);
				float deltaX2 = 0f;
				float deltaY2 = 0f;
				
				if(bitmapWidth>=width){
					marginleft=0;
					deltaX2=-(bitmapWidth-width)/2;
				}else{
					marginleft=(width-bitmapWidth)/2;
					deltaX2=marginleft;
				}
				marginright=marginleft+bitmapWidth;
				
				// The vertical offset uses height, the image view's measured height recorded in
				// onWindowFocusChanged.
				if(bitmapHeight>=width){
					margintop=0;
					deltaY2=-(bitmapHeight-height)/2;
				}else{
					margintop=(height-bitmapHeight)/2;
					deltaY2=margintop;
				}
				marginbottom=margintop+bitmapHeight;

				deltaXList.set(current_position, deltaX2);
				deltaYList.set(current_position, deltaY2);
				matrix.setScale(MAX_SCALE, MAX_SCALE);
				matrix.postTranslate(deltaX2, deltaY2);
				image.setImageMatrix(matrix);
			}
		}
	}

	   /**
	    * Corrects both axes on each touch.
	    */
	   protected void center() {
	        center(true, true);
	    }
	   /**
	    * Keeps the image inside the square frame, then works out which part of the bitmap the
	    * frame shows and stores it for saving.
	    */
	   private void center(boolean horizontal, boolean vertical) {

	        Matrix m = new Matrix();
	        m.set(matrix);
	        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        m.mapRect(rect);

	        float height = rect.height();
	        float width = rect.width();
	        
	        float deltaX = 0, deltaY = 0;
	        int screenHeight2;
	        if (vertical) {
	            screenHeight2 = Tools.getScreenWidth(this);
	            // A side shorter than the frame is centered; a longer side is pulled back so no
	            // gap shows at its start or end edge.
	            if (height < screenHeight2) {
	                deltaY = (screenHeight2 - height) / 2 - rect.top;
	            } else if (rect.top > 0) {
	                deltaY = -rect.top;
	            } else if (rect.bottom < screenHeight2) {
	                deltaY = image.getHeight() - rect.bottom;
	            }
	        }
	        int width2;
	        if (horizontal) {
	        	width2 = Tools.getScreenWidth(this);
	            if (width < width2) {
	                deltaX = (width2 - width) / 2 - rect.left;
	            } else if (rect.left > 0) {
	                deltaX = -rect.left;
	            } else if (rect.right < width2) {
	                deltaX = width2 - rect.right;
	            }
	        }

	        matrix.postTranslate(deltaX, deltaY);
	        
	        int bitmapWidth = (int) width;
	        int bitmapHeight = (int) height;
	        int screenWidth = Tools.getScreenWidth(this);
	        
	        
	        // Saves the image's left and top so the strip can restore this photo later.
	        deltaXList.set(current_position, rect.left);
			deltaYList.set(current_position, rect.top);
	        int width_image = 0;
	        int height_image = 0;
	        int left = 0;
	        int top = 0;
	        int right=0;
	        int bottom=0;
	        
			// 图片超出左上边界时记录被裁掉的部分
			if(rect.top<=0){
				if(rect.left<=0){
					top = (int) (-rect.top);
					left = (int)(-rect.left);
				}else{
					top = (int) (-rect.top);
				}
				
			}else{
				if(rect.left<=0){
					left = (int)(-rect.left);
				}
			}
	        // right and bottom mark where the visible part ends, in screen pixels counted from the
	        // image's own left and top. On a 1080 screen, a 1080x1440 image at scale 1 with its
	        // top at -180 gives top = 180, right = 1080 and bottom = 180 + 1080 = 1260.
	        if(rect.bottom>screenWidth){
	            if(rect.right>screenWidth){
					right=left+screenWidth;
					if(rect.bottom<=screenWidth){
						bottom=(int)(rect.bottom-rect.top);
					}else{
						bottom=top+screenWidth;
					}
	            }else{
					if(rect.right<=screenWidth){
						right=(int)(rect.right-rect.left);
					}else{
						right=screenWidth;
					}
	            	
					if(rect.bottom<=screenWidth){
						bottom=(int)(rect.bottom-rect.top);
					}else{
						bottom=top+screenWidth;
					}
	            }
	        }else{
	            if(rect.right>screenWidth){
					right=left+screenWidth;
					if(rect.bottom<=screenWidth){
						bottom=(int)(rect.bottom-rect.top);
					}else{
						bottom=(int)(rect.bottom+(-rect.top));
					}
	            }else{
	                if(rect.right<=screenWidth){
	                    right=(int)(rect.right-rect.left);
	                }else{
	                    right=screenWidth;
	                }
	                
	                if(rect.bottom<=screenWidth){
	                    bottom=(int)(rect.bottom-rect.top);
	                }else{
	                    bottom=(int)(rect.bottom+(-rect.top));
	                }
	            }
	        }
	        
			// imageScale converts screen pixels into bitmap pixels, and scale, its inverse, is the
			// current display scale saved for this photo; in the example above both are 1, which
			// gives a crop at (0, 180) of 1080x1080.
			float imageScale=(bitmap.getWidth()/width);
			float scale=width/bitmap.getWidth();

			scaleList.set(current_position, scale);
			
			// The tag bounds follow the image: they start at its left edge when it begins inside
			// the frame and span the full frame width otherwise; vertically the image is treated
			// as centered.
			if(rect.left>0){
				marginleft=rect.left;
				marginright=marginleft+right;
			}else{
				marginleft=0;
				marginright=screenWidth;
			}
			
			if(rect.top>0){
				margintop=rect.top;
				marginbottom=margintop+(screenWidth-2*margintop);
			}else{
				margintop=0;
				marginbottom=screenWidth;
			}
			
			left=(int) (left*imageScale);
			top=(int) (top*imageScale);
			width_image=(int) (right*imageScale)-left;
			height_image=(int) (bottom*imageScale)-top;
			
			ImageinfoEntity imageinfo = new ImageinfoEntity();
			imageinfo.left=left;
			imageinfo.top=top;
			imageinfo.righrt=(int) (right*imageScale);
			imageinfo.bottom=(int) (bottom*imageScale);
			imageinfo.width=width_image;
			imageinfo.height=height_image;
			imageinfo.marginleft=(int)marginleft;
			imageinfo.margintop=(int)margintop;
			imageinfoList.set(current_position,imageinfo);

			
			 // Every touch rebuilds the tag views, so tags left outside the moved image are pushed
			 // back inside.
			 reSetTags(current_position);
	    }
	   
	/**
	 * Copies the tag views now on screen into fresh models and stores them as the photo's entry in
	 * tagInfosList, replacing the old map; with no views, the entry becomes an empty list. Each
	 * view is measured without constraints, so w and h hold its natural size.
	 */
	public void addTaginfo(int position) {
		
		List<TagInfoModel> tagInfos=new ArrayList<TagInfoModel>();
		if (TagImageView.tagViewList != null && TagImageView.tagViewList.size() > 0) {
			if (tagInfos != null) {
				tagInfos.clear();
			}
			for (TagView view : TagImageView.tagViewList) {
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				view.measure(w, h);

				int height = view.getMeasuredHeight();
				int width = view.getMeasuredWidth();
				TagInfoModel tagInfo = new TagInfoModel();
				tagInfo.tag_name = view.getData().bname;
				tagInfo.tag_isRight=view.getData().tag_isRight;
				tagInfo.tag_type=view.getData().tag_type;
				tagInfo.pic_w=view.getData().pic_w;
				tagInfo.pic_h=view.getData().pic_h;
				tagInfo.x = view.getData().leftMargin;
				tagInfo.y = view.getData().topMargin;
				tagInfo.w = width;
				tagInfo.h = height;
				
				tagInfos.add(tagInfo);
			}
		}
		
		HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
		map.put("tagInfos", tagInfos);
		tagInfosList.set(position, map);
	}
	
	//重新设置标签位置
	public void reSetTags(int current_position) {
		// Recreates the current photo's tag views from the stored models, moving each position
		// into the image bounds, then stores the moved positions back through addTaginfo.
		TagImageView.tagViewList.clear();
		tagImageView.removeAllViews();
		tagsCount=0;
		if (tagInfosList.get(current_position) .get("tagInfos") != null
				&& tagInfosList.get(current_position).get("tagInfos")
						.size() > 0) {
			tagsCount = tagInfosList.get(current_position)
					.get("tagInfos").size();
			for (int i = 0; i < tagsCount; i++) {
				TagInfoModel tagInfoM = tagInfosList
						.get(current_position).get("tagInfos").get(i);
				TagInfo tagInfo = new TagInfo();
				tagInfo.bname = tagInfoM.tag_name;
				tagInfo.pic_x= (int) tagInfoM.w;
				tagInfo.pic_y= (int) tagInfoM.h;
				tagInfo.pic_w=tagInfoM.pic_w;
				tagInfo.pic_h=tagInfoM.pic_h;
				tagInfo.tag_type=tagInfoM.tag_type;
				tagInfo.tag_isRight=tagInfoM.tag_isRight;
				if(tagInfo.tag_isRight==0){
					tagInfo.direct=TagInfo.Direction.Left;
				}else{
					tagInfo.direct=TagInfo.Direction.Right;
				}
				int positionX = (int) (tagInfoM.x);
				int positionY = (int) (tagInfoM.y);
				
				// Clamping steps one pixel at a time to the nearest bound; x = 50 with marginleft
				// 135.5 ends at 136, the first whole pixel inside.
				if(positionX>=marginleft&&positionX<=marginright){
					
				}else{
					if(positionX<marginleft){
						do {
							positionX+=1;
						} while (!(positionX >= marginleft));
					}else if(positionX>marginright){
						do {
							positionX-=1;
						} while (!(positionX <= marginright));
					}
				}
				if(positionY>=margintop&&positionY<=marginbottom){
					
				}else{
					if(positionY<margintop){
						do {
							positionY+=1;
						} while (!(positionY >=margintop));
					}else if(positionY>marginbottom){
						do {
							positionY-=1;
						} while (!(positionY<=marginbottom));
					}
				}
				tagInfo.leftMargin=positionX;
				tagInfo.topMargin=positionY;
				tagImageView.addTextTag(tagInfo);
			}
		}
		addTaginfo(current_position);
	}
	
	/**
	 * Records the image view's measured size once the window has focus; CheckScale reads height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		width = image.getMeasuredWidth();
		height = image.getMeasuredHeight();
	}

	/**
	 * Only the currently shown bitmap is recycled here.
	 */
	@Override
	protected void onDestroy() {

		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Dispatches header and tag-button clicks. Each add path is open only while the photo has
	 * fewer than five tags, and tag_type records which picker was opened so that addTag can stamp
	 * it on the new tag.
	 */
	@Override
	public void widgetOnClick(View view) {
		
		Intent intent = new Intent();
		switch (view.getId()) {

		case R.id.image:
			if(tagsCount<5){
				if(tagPickerView == null) {
					tagPickerView = HGTagPickerView.showDlg(imagePathList, this, this);
				}
			}else{
				if(!HGTipsDlg.hasDlg(this)) {
					tipsDlg = HGTipsDlg.showDlg("最多添加5个标签~", this);
				}
			}
			break;
		case R.id.add_tags_address:
			if(tagsCount<5){
				tag_type="KeyAddressGif";
				intent.setClass(ActivityAddTags2.this, AddressActivity.class);
				startActivityForResult(intent, TAG_REQUESTCODE);
			}else{
				if(!HGTipsDlg.hasDlg(this)) {
					tipsDlg = HGTipsDlg.showDlg("最多添加5个标签,长按删除", this);
				}
			}
			break;

		case R.id.add_tags_tv:
			if(tagsCount<5){
				tag_type="KeyStrGif";
				Intent intent2 = new Intent(ActivityAddTags2.this, TagActivity.class);
				startActivityForResult(intent2, TAG_REQUESTCODE);
			}else{
				if(!HGTipsDlg.hasDlg(this)) {
					tipsDlg = HGTipsDlg.showDlg("最多添加5个标签,长按删除", this);
				}
			}
			break;
		// Going back deletes the crop directory before closing.
		case R.id.iv_head_left:
			File file = new File(picture_dir);
			FileUtils.DeleteFile(file);
			finish();
			break;
		case R.id.tv_head_right:
			//isCompressFinish是否图片压缩完成
			if (imagePathList.size() > 0) {
				// The button stays disabled until the submit screen returns a result.
				tv_right.setEnabled(false);
				if (loadDialog == null) {
					loadDialog = new LoadingDialog(mContext);
				}
				loadDialog.show();
				long dd = 0;
				// When decoding is unfinished, the next step is delayed by one second per photo,
				// up to five seconds, and then looks again each second until decoding has finished.
				if (isCompressFinish) {
					nextPage();
				} else {
					// With 3 photos the first check comes after 3000 ms; with 6 or more it comes
					// after 5000 ms.
					if (imagePathList.size() >= 6) {
						dd = 5000;
					} else {
						dd = imagePathList.size() * 1000;
					}
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isCompressFinish) {
								mHandler.postDelayed(this, 1000);
								return;
							}
							nextPage();
						}
					}, dd);
				}
			} else {
				MyToast.makeText(mContext, "请选择图片", 2000L).show();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * On a worker thread, snapshots the tags, crops and saves the first ten photos, then opens the
	 * submit screen with the list of paths. Photos past the tenth keep their original path in
	 * imagePathList2.
	 */
	private void nextPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (tagInfosList2 != null &&tagInfosList2.size() > 0) {
					tagInfosList2.clear();
				}
				for (HashMap<String, List<TagInfoModel>> map : tagInfosList) {
					tagInfosList2.add(copyTagInfos(map));
				}
				for (int i = 0; i < imagePathList.size(); i++) {
					if(i<=9){
					saveImageInfo(i);
					}
				}
				loadDialog.dismiss();
				Intent mIntent = new Intent();
				mIntent.putExtra("type", "image");
				mIntent.putStringArrayListExtra("imagePath", (ArrayList<String>) imagePathList2);
				mIntent.setClass(ActivityAddTags2.this,SubmitPicturesActivity.class);
				startActivityForResult(mIntent, REQUESTCODE);
			}
		}).start();
	}

	/**
	 * Crops photo i to its recorded rectangle, writes it as a JPEG at quality 80 named by the
	 * current time, and converts its tags. A rectangle that reaches past the bitmap falls back to
	 * the whole bitmap, so a 1080-wide crop on a 1000-wide bitmap saves all 1000 pixels. Any
	 * exception skips the rest of this photo and leaves its path and tag copy as they were.
	 */
	protected void saveImageInfo(int i) {
		
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		if (imageinfoList.size() > i) {
			x=imageinfoList.get(i).left;
			y=imageinfoList.get(i).top;
			w=(int)imageinfoList.get(i).width;
			h=(int)imageinfoList.get(i).height;
		}
		if (imagePathList.size() > i) {
			Bitmap b1 = null;
			if (bitmapList.size() > i) {
				b1 = bitmapList.get(i);
			}
			int bw = 0;
			int bh = 0;
			if (b1 != null) {
				bw = b1.getWidth();
				bh = b1.getHeight();
			}
			if (x + w > bw || y + h > bh) {
				x = 0;
				y = 0;
				w = bw;
				h = bh;
			}
			try {
				Bitmap b2 = Bitmap.createBitmap(b1, x, y, w, h, null, true);
				bitmapList2.set(i, b2);
				String path = picture_dir + System.currentTimeMillis() + ".jpg";
				if (!FileUtils.isFileExists(picture_dir)) {
					FileUtils.createDirMul(picture_dir);
				}
				File photoFile = new File(path);
				boolean flag = BitmapUtil.saveBitmap2file(b2, photoFile, Bitmap.CompressFormat.JPEG, 80);
				// Only a successful write replaces the path and size; tag conversion still runs
				// when writing fails.
				if (flag) {
					imagePathList2.set(i, path);
					widthList.set(i, (float)b2.getWidth());
					heightList.set(i,(float) b2.getHeight());
				}
				saveTagsinfo(i);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Converts photo i's copied tag positions from frame pixels into pixels of the saved crop, and
	 * sets pic_w and pic_h to the crop's size.
	 */
	public void saveTagsinfo(int i){
		if(tagInfosList2.size()>0){
			imgscale = scaleList.get(i);
			if (tagInfosList2.get(i).get("tagInfos") != null
					&& tagInfosList2.get(i).get("tagInfos").size() > 0) {
				for(int j=0;j<tagInfosList2.get(i).get("tagInfos").size();j++){
					int left = imageinfoList.get(i).marginleft;
					int top = imageinfoList.get(i).margintop;
					int leftMargin2=0;
					int topMargin2=0;
					// Below scale 1, the offset from the image's top-left is divided by the scale:
					// at 0.75 with marginleft 135, x = 300 becomes (300-135)/0.75 = 220.
					if(imgscale<1){
						leftMargin2=(int)((tagInfosList2.get(i).get("tagInfos").get(j).x-left)/imgscale);
						topMargin2 = (int)((tagInfosList2.get(i).get("tagInfos").get(j).y-top)/imgscale);
					}else{
						int screen_width =Tools.getScreenWidth(ActivityAddTags2.this);
						if(imageinfoList.get(i).width>=screen_width){
							leftMargin2=tagInfosList2.get(i).get("tagInfos").get(j).x-left;
							topMargin2 = tagInfosList2.get(i).get("tagInfos").get(j).y-top;
						}else{
							float cropScale = (imageinfoList.get(i).width)/(float)screen_width;
							leftMargin2=(int)((tagInfosList2.get(i).get("tagInfos").get(j).x-left)*cropScale);
							topMargin2 = (int)((tagInfosList2.get(i).get("tagInfos").get(j).y-top)*cropScale);
						}
					}
					tagInfosList2.get(i).get("tagInfos").get(j).x=leftMargin2;
					tagInfosList2.get(i).get("tagInfos").get(j).y=topMargin2;
					tagInfosList2.get(i).get("tagInfos").get(j).pic_w=imageinfoList.get(i).width;
					tagInfosList2.get(i).get("tagInfos").get(j).pic_h=imageinfoList.get(i).height;
				}
			}
		}
	}

	/**
	 * Makes a deep copy of one photo's tag map so saveTagsinfo can rewrite the coordinates; a
	 * missing list becomes an empty one.
	 */
	private static HashMap<String, List<TagInfoModel>> copyTagInfos(HashMap<String, List<TagInfoModel>> src) {
		List<TagInfoModel> copy = new ArrayList<TagInfoModel>();
		List<TagInfoModel> models = src.get("tagInfos");
		if (models != null) {
			for (TagInfoModel m : models) {
				TagInfoModel c = new TagInfoModel();
				c.tag_name = m.tag_name;
				c.tag_isRight = m.tag_isRight;
				c.tag_type = m.tag_type;
				c.pic_w = m.pic_w;
				c.pic_h = m.pic_h;
				c.x = m.x;
				c.y = m.y;
				c.w = m.w;
				c.h = m.h;
				copy.add(c);
			}
		}
		HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
		map.put("tagInfos", copy);
		return map;
	}

	/**
	 * Handles the tag and address pickers by placing a new tag, and the submit screen by
	 * re-enabling the next button and closing with result 1 when it reports "finish".
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		if (requestCode == TAG_REQUESTCODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				content = bundle.getString("tag");
				// New tags start at x 200, stacked 100 pixels apart by tag count, and are then
				// stepped into the image bounds; the third tag starts at y 300, which becomes 270
				// when marginbottom is 270.
				positionX = 200f;
				positionY = tagsCount*100+100;
				if(positionX<marginleft){
					do {
						positionX+=1;
					} while (!(positionX >= marginleft));
				}
				if(positionX>marginright){
					do {
						positionX-=1;
					} while (!(positionX <= marginright));
				}
				if(positionY<margintop){
					do {
						positionY+=1;
					} while (!(positionY >=margintop));
				}
				if(positionY>marginbottom){
					do {
						positionY-=1;
					} while (!(positionY<=marginbottom));
				}
				isLeft = true;
				addTag("new", null);

			}
		} else if (requestCode == REQUESTCODE) {
			tv_right.setEnabled(true);
			if (data != null) {
				Bundle b = data.getExtras();
				String tag=b.getString("tag");
				if("finish".equals(tag)){
					Intent intent = new Intent();
					// The submit screen's extras are passed on to this screen's caller.
					b.putString("tag", "finish");
					intent.putExtras(b);
					setResult(1, intent);
					finish();
				}
			}
		}
	}
	/**
	 * With "new", builds a left-pointing tag from content, tag_type and the current positionX and
	 * positionY; with "reset", re-adds the given tag facing the way isLeft says. In both cases the
	 * count goes up and the photo's stored models are refreshed.
	 */
	private void addTag(String str,TagInfo info){
		tagsCount++;
		TagInfo tagInfo = info;
		if("new".equals(str)){
			tagInfo=new TagInfo();
			tagInfo.bid=2;
			tagInfo.bname = content;
			tagInfo.pic_w=widthList.get(current_position);
			tagInfo.pic_h=heightList.get(current_position);
			tagInfo.tag_type=tag_type;
			tagInfo.leftMargin = (int) positionX;
			tagInfo.topMargin = (int) positionY;
			tagInfo.direct=TagInfo.Direction.Left;
			tagInfo.tag_isRight=0;
		}else if("reset".equals(str)){
			if(isLeft){
				tagInfo.direct=TagInfo.Direction.Left;
				tagInfo.tag_isRight=0;
		}else{
			tagInfo.direct=TagInfo.Direction.Right;
			tagInfo.tag_isRight=1;
		}
	}
		tagImageView.addTextTag(tagInfo);
		// Registers this activity so that onTagImageViewClicked receives the tag container's
		// events.
		tagImageView.setTagImageViewListener(this);
		addTaginfo(current_position);
	}

	/**
	 * A long press asks before deleting. A tap removes the tag and re-adds it facing the other
	 * way, which leaves tagsCount unchanged. A move that stays inside the image bounds just stores
	 * the positions, and one that leaves them makes reSetTags pull all tags back in.
	 */
	@Override
	public void onTagImageViewClicked(View view, TagInfo tagInfo,String str) {
		destView = view;
		if("onLongClick".equals(str)){
			if(dlg == null) {
				dlg = HGAlertDlg.showDlg("确定删除该标签?", null, this, this);
			}
		}else if("onClick".equals(str)){
			removeTag();
			if(tagInfo.direct==TagInfo.Direction.Right){
				isLeft=true;
			}else{
				isLeft=false;
			}
			addTag("reset", tagInfo);
		}else if("move".equals(str)){
			positionX=tagInfo.leftMargin;
			positionY=tagInfo.topMargin;
			if(positionX>=marginleft&&positionX<=marginright&&positionY>=margintop&&positionY<=marginbottom){
			addTaginfo(current_position);
			}else{
				reSetTags(current_position);
			}
		}
	}

	/**
	 * Back closes the topmost open dialog first, in the order tips, alert, tag picker, and leaves
	 * the screen only when none is open.
	 */
	@Override
	public void onBackPressed() {

		if(tipsDlg != null) {
			HGTipsDlg.onBackPressed(this);
			tipsDlg = null;
		} else if(dlg != null) {
			HGAlertDlg.onBackPressed(this);
			dlg = null;
		} else if(tagPickerView != null) {
			tagPickerView.onBackPressed(this);
			tagPickerView = null;
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Removes the tag named by the last callback, held in destView, from the screen and from
	 * TagImageView.tagViewList, then refreshes the stored models.
	 */
	private void removeTag() {
		tagsCount--;
		tagImageView.removeView(destView);
		TagImageView.tagViewList.remove(destView);
		addTaginfo(current_position);

	}

	/**
	 * Clearing dlg lets the next long press open a new dialog.
	 */
	@Override
	public void onAlertDlgClicked(boolean isConfirm) {
		if(isConfirm) {
			removeTag();
		}
		dlg = null;
	}
	/**
	 * A confirmed pick adds a new tag at the positionX and positionY left by the last tag placed
	 * or moved.
	 */
	@Override
	public void onTagPickerViewClicked(String content, boolean isConfirm) {

		if(isConfirm) {
			this.content = content;
			addTag("new", null);
		}
		tagPickerView = null;
	}

	/**
	 * A tap on a TagView asks whether to delete it.
	 */
	@Override
	public void onTagViewClicked(View view, TagInfo tagInfo) {

		destView = view;
		if (dlg == null) {
			dlg = HGAlertDlg.showDlg("确定删除该标签?", null, this, this);
		}

	}

	/**
	 * savedMatrix holds the image matrix as it was when the gesture started; matrix is the live
	 * one shown by the image view and used by center and CheckScale.
	 */
	private Matrix savedMatrix = new Matrix();
	private Matrix matrix = new Matrix();
	
	// 写入图片到sdcard
	private String getpath(Bitmap bmp,String filePath) {
		// Writes a screen grab from getBitmap as a JPEG at quality 100 to filePath, and returns
		// filePath even when nothing was written.
		Bitmap bitmap2 = getBitmap(bmp);
		if (bitmap2 != null) {
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(filePath);
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return filePath;
	}

	private Bitmap getBitmap(Bitmap bmp) {
		
		// Builds the result from the window's drawing cache instead of from bmp, whose size only
		// sets the height and vertical offset of the region grabbed. The region starts below the
		// status bar plus 50 dp plus half of the unused square height: a 1080x810 bmp on a 1080
		// screen grabs 810 rows, starting 135 pixels lower.
		int width = getWindowManager().getDefaultDisplay().getWidth();//屏幕宽高
		int top = Tools.dp2px(getApplicationContext(),50);

		int dw = bmp.getWidth();
		int dh = bmp.getHeight();
		int bottom = 0;
		if (dh > width) {
			dh = width;
		} else {
			bottom = (width - dh) / 2;
		}
		top = top + bottom;

		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Bitmap bitmap = view.getDrawingCache();
		Bitmap finalBitmap = null;
		if (bitmap != null) {
			finalBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + top, width, dh);
			if (finalBitmap != null) {
				int bitmapWidth = finalBitmap.getWidth();
				int bitmapHeight = finalBitmap.getHeight();
				// The grab replaces the current photo's size and resets it to scale 1, centered in
				// the square.
				widthList.set(current_position, (float)bitmapWidth);
				heightList.set(current_position, (float)bitmapHeight);
				float scale=1f;
				scaleList.set(current_position, scale);
				min_scaleList.set(current_position, scale);
				minScaleR=scale;
				imgscale=scale;
				if(bitmapWidth>=width){
					marginleft=0;
				}else{
					marginleft=(width-bitmapWidth)/2;
				}
				marginright=marginleft+bitmapWidth;
				
				if(bitmapHeight>=width){
					margintop=0;
				}else{
					margintop=(width-bitmapHeight)/2;
				}
				marginbottom=margintop+bitmapHeight;
				deltaXList.set(current_position,marginleft);
				deltaYList.set(current_position,margintop);
				ImageinfoEntity imageinfo=new ImageinfoEntity();
				imageinfo=imageinfoList.get(current_position);
				imageinfo.marginleft = (int)marginleft;
				imageinfo.margintop = (int)margintop;
				 imageinfo.width = bitmapWidth;
				 imageinfo.height = bitmapHeight;
				 imageinfoList.set(current_position,imageinfo);
				bitmap.recycle();
			}

		}
		view.destroyDrawingCache();
		return finalBitmap;
	}

}
