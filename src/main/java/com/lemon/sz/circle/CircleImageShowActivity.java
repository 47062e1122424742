/*
 * Shows a list of circle images in a full-screen ViewPager, one page per image, with optional tag
 * markers over each. initData reads the image list and start position from the intent extras, then
 * decodes each image's KEYLABEL into tag models via getTags. initWidget builds one page per image
 * through initListViews, which sizes each frame in setImageView and attaches the tags at the same
 * index. The page listener keeps crruent and url on the visible image, so the long-press share
 * dialog shares or saves that image. Background work reports back by setting RETURNMESSAGE and
 * posting message 0 to mHandler, which shows a toast.
 */
package com.lemon.sz.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.MyPageAdapter;
import com.lemon.sz.entity.CircleImageEntity;
import com.lemon.sz.entity.TagInfoEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.showpicture.TagsView;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.ShareDialog;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CircleImageShowActivity extends BaseActivity {
	private MyPageAdapter adapter;
	private ViewPager pager;
	private ArrayList<View> listViews = null;
	String type = "";
	String url = "";
	String SHARE_CATEGORY = "";
	/** 分享弹出框 */
	ShareDialog shareDialog;
	/**
	 * width is the screen width every frame is scaled to; height is only the fallback height for
	 * an image whose size string is missing.
	 */
	int width_screen, width, height;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	LinearLayout lilyt_main;
	String RETURNMESSAGE = "";
	String id = "";
	List<CircleImageEntity> list;
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	/**
	 * Index of the page now shown; it starts as the intent's position and then follows the page
	 * listener.
	 */
	int crruent = 0;
	/**
	 * Only message 0 is handled: it shows RETURNMESSAGE as a toast, so the sender must set
	 * RETURNMESSAGE before sending.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				MyToast.makeText(mContext, RETURNMESSAGE, 3500).show();
				break;
			}
		}
	};

	@Override
	public void initData() {
		// Keeps list non-null when there is no intent; getTags and initListViews then loop zero
		// times.
		list = new ArrayList<CircleImageEntity>();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			// Both extras are read from the same bundle: the start page index and the serialized
			// image list.
			crruent = bundle.getInt("position");
			list = (List<CircleImageEntity>) bundle.getSerializable("imagelist");
		}
	
		// tagInfosList must exist before getTags runs below, since getTags appends one entry per
		// image to it.
		tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
		listViews = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square).showImageOnFail(R.drawable.default_square)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

		width_screen = Tools.getScreenWidth(mContext);
		width = width_screen;
		// An image without a size gets a square frame as wide as the screen.
		height = width;
		getTags();
	}

	@Override
	public void initWidget() {
		// The no-title feature must be requested before setContentView, or Android throws when it
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.headview);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);

		initListViews();
	}

	private void initListViews() {
		LayoutInflater lInflater = LayoutInflater.from(mContext);
		// Needs list and tagInfosList already filled by initData; tag entry i is read for image i,
		// so the two lists must have the same length.
		for (int i = 0; i < list.size(); i++) {
			View view = lInflater.inflate(R.layout.circle_imagetag, null, false);
			// lilyt_main is overwritten on each pass, so after the loop it holds the last page's
			// layout, which widgetOnClick compares against.
			lilyt_main = (LinearLayout) view.findViewById(R.id.circle_imagetag_lilyt);
			lilyt_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// A long press on any page opens the share dialog; returning true consumes the press
			// so no tap follows it.
			lilyt_main.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// 分享
					shareDialog = new ShareDialog(mContext, mDialogOnClick, null);
					shareDialog.show();
					return true;
				}
			});
			FrameLayout framelyt = (FrameLayout) view.findViewById(R.id.circle_imagetag_frameLayout);
			ImageView img = (ImageView) view.findViewById(R.id.circle_imagetag_img);
			TagsView tagImageView = (TagsView) view.findViewById(R.id.circle_imagetag_tagsview);
			listViews.add(view);

			setImageView(framelyt,img,list.get(i));
			// Tags are shown only when the entry at this index holds a non-empty list; a null list
			// (no tags or a decode failure) hides the view.
			if (tagInfosList != null && tagInfosList.size() > 0
					&& tagInfosList.get(i).get("tagInfos") != null && tagInfosList.get(i).get("tagInfos").size() > 0) {
				tagImageView.setTagInfoModels(tagInfosList.get(i).get("tagInfos"));
				tagImageView.setVisibility(View.VISIBLE);
			}else {
				tagImageView.setVisibility(View.GONE);
			}
		}
		// setCurrentItem must follow setAdapter, since the pager has no pages to jump to before
		// the adapter is set.
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setCurrentItem(crruent);
		// Seeds url for the starting page; this fails if crruent is not a valid index into list.
		url = list.get(crruent).PHOTOPATH;
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == lilyt_main) {
			finish();
		}
	}
	
	/**	保存图片到下载目录 */
	private void saveImage() {
		// Runs off the main thread and reads url when it runs, so it saves whichever page was
		// current when the dialog choice was made.
		new Thread(new Runnable() {
			public void run() {
				String dir2 = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				String imgurl = url;
				System.out.println("imgurl="+imgurl);
				// The file name is the text after the last "/", e.g. ".../photos/a1.jpg" gives
				// dir2 + "a1.jpg", with no separator added between them.
				String filePath = dir2 + imgurl.substring(imgurl.lastIndexOf("/") + 1);
				File file = new File(filePath);
				if (!FileUtils.isFileExists(dir2)) {
					FileUtils.createDirMul(dir2);
				}
				ImageUtils.getBitmapByUri(imgurl, file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** 图片切换事件处理 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Keeping url in step with the page makes share and save act on the image the user is
			// looking at.
			crruent = arg0;
			url = list.get(arg0).PHOTOPATH;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			// The dialog is dismissed for every choice; results other than the three named ones do
			// nothing else.
			shareDialog.dismiss();
			String title = "";
			String content = "";
			String weburl = "";
			String imageurl = url;
			if ("share_weixin_circle".equals(result)) {
				// Both WeChat options build the same Share of type "share_img" with only the image
				// url; the result string picks the target.
				new Share(mContext, paListener, "share_img", result, title, content, imageurl, weburl);
			} else if ("share_weixin".equals(result)) {
				new Share(mContext, paListener, "share_img", result, title, content, imageurl, weburl);
			} else if ("saveimage".equals(result)) {
				// 下载保存
				saveImage();
			}
		}
	};
	/** 分享监听 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// Only a finished share reports a toast; errors and cancels are silent.
			RETURNMESSAGE = "分享成功";
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}
	};

	private void setImageView(FrameLayout framelyt, ImageView img, CircleImageEntity circleImageEntity) {
		if (circleImageEntity.PHOTOPATH != null && !"".equals(circleImageEntity.PHOTOPATH)) {
			framelyt.setVisibility(View.VISIBLE);
			int width_true = 0;
			int height_true = 0;

			// The size string is read from the WIDTH field and holds both dimensions, e.g.
			// "{640,480}".
			String IMGSIZE = circleImageEntity.WIDTH;
			if(IMGSIZE != null && !"".equals(IMGSIZE)){
				// stringToArray takes the first two numbers; casting to int truncates, so
				// "{640.7,480.2}" gives 640 and 480.
				double[] pic = stringToArray(IMGSIZE, 2);
				String WIDTH = (int) pic[0] + "";
				String HEIGHT = (int) pic[1] + "";
				if (!"".equals(WIDTH)) {
					width_true = Integer.parseInt(WIDTH);
				} else {
					width_true = width;
				}

				if (!"".equals(HEIGHT)) {
					height_true = Integer.parseInt(HEIGHT);
				} else {
					height_true = height;
				}
			}else {
				width_true = width;
				height_true = height;
			}
			
			
			int width_now = 0;
			int height_now = 0;
			// Both branches compute the same factor, so every frame is stretched or shrunk to the
			// screen width. Example: screen 1080, image 540x720, scale 2.0, frame 1080x1440.
			if (width_true > width) {
				float scale = width * 1.0f / width_true;
				width_now = (int) (width_true * scale);
				height_now = (int) (height_true * scale);
			} else {
				float scale = width * 1.0f / width_true;
				width_now = (int) (width_true * scale);
				height_now = (int) (height_true * scale);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_now, height_now);
			framelyt.setLayoutParams(layoutParams);

			if (circleImageEntity.PHOTOPATH != null && !"".equals(circleImageEntity.PHOTOPATH)) {
				imageLoader.displayImage(circleImageEntity.PHOTOPATH, img, options);
			} else {
				img.setImageResource(R.drawable.default_square);
			}
		} else {
			framelyt.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes every "{" and "}", splits on commas and parses the first row parts, e.g. "{1,2,3}"
	 * with row 2 gives [1.0, 2.0]; fewer than row parts throws ArrayIndexOutOfBoundsException.
	 */
	public double[] stringToArray(String str, int row) {
		double[] arrayConvert = new double[row];
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "").replace("}", "");
		}
		String[] strArray = str.split(",");
		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Double.parseDouble(strArray[i]);
		}
		return arrayConvert;
	}

	public float[] stringToArray2(String str, int row) {
		float[] arrayConvert = new float[row];
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "").replace("}", "");
		}
		String[] strArray = str.split(",");
		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Float.parseFloat(strArray[i]);
		}
		return arrayConvert;
	}

	/**
	 * Adds exactly one map per image, keyed "tagInfos", so index i in tagInfosList matches index i
	 * in list; every failure path adds a null list rather than skipping.
	 */
	private void getTags() {
		Gson gson = new Gson();
		for (int i = 0; i < list.size(); i++) {
			if(list == null || list.size() == 0 || list.get(i).KEYLABEL == null || "".equals(list.get(i).KEYLABEL)){
				HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
				map.put("tagInfos", null);
				tagInfosList.add(map);
			}else{
				String KEYWORDS = "";
				try {
					// KEYLABEL is run through MD5Util.decryptAES and the result is parsed as a
					// JSON array of tag objects.
					KEYWORDS = MD5Util.decryptAES(list.get(i).KEYLABEL);
				} catch (Exception e1) {
					// KEYWORDS stays empty, so the empty entry is added below
					e1.printStackTrace();
				}
				
				if (KEYWORDS != null && !"".equals(KEYWORDS)) {
					try {
						JSONArray jsonArray2 = new JSONArray(KEYWORDS);
						if (jsonArray2.length() > 0) {
							List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();

							for (int j = 0; j < jsonArray2.length(); j++) {
								TagInfoEntity mTagInfoEntity = new TagInfoEntity();
								mTagInfoEntity = gson.fromJson(jsonArray2.get(j).toString(), TagInfoEntity.class);

								TagInfoModel infoModel = new TagInfoModel();
								infoModel.tag_name = mTagInfoEntity.KeyTitle;
								infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
								infoModel.tag_type = mTagInfoEntity.KeyLabelType;

								// KeyPhotoSize holds two numbers, the picture size the tag
								// coordinates belong to.
								float[] pic = stringToArray2(mTagInfoEntity.KeyPhotoSize, 2);
								infoModel.pic_w = pic[0];
								infoModel.pic_h = pic[1];

								// KeyRect holds four numbers: x and y are truncated to int, while
								// w and h keep their fractions.
								float[] rect = stringToArray2(mTagInfoEntity.KeyRect, 4);
								infoModel.x = (int) rect[0];
								infoModel.y = (int) rect[1];

								infoModel.w = rect[2];
								infoModel.h = rect[3];

								tagInfos.add(infoModel);
							}
							HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							map.put("tagInfos", tagInfos);
							tagInfosList.add(map);
						} else {
							HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							map.put("tagInfos", null);
							tagInfosList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// keep one entry per image so indexes stay aligned
						HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
						map.put("tagInfos", null);
						tagInfosList.add(map);
					}
				} else {
					HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
					map.put("tagInfos", null);
					tagInfosList.add(map);
				}
			}
		}

	}

}
