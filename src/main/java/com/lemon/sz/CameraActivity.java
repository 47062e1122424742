/*
 * Runs a full-screen camera screen with a square preview between a top toolbar and a bottom
 * toolbar. It plays a short opening animation, then takes photos through a CameraContainer.
 * Toolbar clicks are routed through widgetOnClick, which can toggle a grid overlay, cycle the
 * flash mode, switch cameras, open a text-tag screen or take a photo. When a shot finishes,
 * onTakePictureEnd shows a thumbnail and, half a second later, opens the tag screen with the saved
 * path. A request-1 result carrying tag "finish" is passed back to the caller and closes this
 * screen.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.sz.checkpicture.ClipPictureActivity;
import com.lemon.sz.checkpicture.MyCanvas;
import com.lemon.sz.showpicture.ActivityAddTags;
import com.lemon.sz.showpicture.ActivityCapture;
import com.lemon.sz.showpicture.ActivityTagsShow;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.showpicture.CameraCropBorderView;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.renvoria.camera.view.CameraContainer;
import com.renvoria.camera.view.CameraView;

import java.io.File;

/**
 * Implements TakePictureListener so that mContainer.takePicture(this) calls back into
 * onTakePictureEnd and onAnimtionEnd.
 */
public class CameraActivity extends BaseActivity implements CameraContainer.TakePictureListener {
	private ImageView camera_quit;// 关闭
	private ImageView bnToggleCamera;// 摄像头转换
	RoundImageView camera_album;// 相册
	RelativeLayout relyt_photo_frame;
	MyCanvas myCanvas;
	private ImageView camera_writing;// 添加文字
	private ImageView camera_grid;// 网格
	private ImageView camera_flash;// 闪光灯
	/**
	 * Static, so the values are shared by every instance in the process; only type "topic" uses
	 * id.
	 */
	public static String type="circle";
	public static String id="";
	LinearLayout camera_header_bar;// 顶部工具栏
	LinearLayout camera_bottom_bar;// 底部工具栏
	private CameraCropBorderView cropBorderView;//拍摄框

	private FrameLayout framelayoutPreview;
	private ImageView open_top;// 用来做展示效果
	private ImageView open_bottom;// 用来做展示效果
	private Animation animOut_top, animOut;
	private ImageView bnCapture;// 拍照按钮
	private CameraContainer mContainer;
	private ActivityCapture.CameraPreview preview;//camrera
	
	/**
	 * True while a MyCanvas grid is attached to relyt_photo_frame; initData resets it to false on
	 * each start.
	 */
	private boolean isAddGrid=false;//是否有网格
	
	/**
	 * Always saves type, but saves id only for "topic", mirroring the restore in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("type",type);
		if("topic".equals(type)){
			outState.putString("id",id);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getString("type");
			if("topic".equals(type)){
				id = savedInstanceState.getString("id");
			}
		}
	}

	@Override
	public void initData() {
		// For any type other than "topic", id is not touched and keeps whatever static value it
		// already had.
		type=getIntent().getStringExtra("type");
		if("topic".equals(type)){
			id=getIntent().getStringExtra("id");
		}
		isAddGrid=false;
		// The width is stored globally because initViews reads it back to size both toolbars and
		// the square frame.
		Constant.SCREEN_WIDTH = Tools.getScreenWidth(mContext);
	}

	@Override
	public void initWidget() {
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before getViews looks up views, and setListeners and initViews
		// both need those views filled in.
		setContentView(R.layout.camera);
		getViews();
		setListeners();
		initViews();
	}

	@Override
	public void widgetOnClick(View v) {
		// Only the camera_writing branch uses this intent.
		Intent intent = new Intent();
		// This local id is the clicked view's resource id and hides the static id field inside
		// this method.
		int id = v.getId();
		switch (id) {
		case R.id.camera_quit:// 返回
			CameraActivity.this.finish();
			overridePendingTransition(R.anim.push_bottom_in_2,
					R.anim.push_up_out2);
			break;
		case R.id.camera_grid:// 网格
			
			// Each time the grid is switched on, a new MyCanvas is created and added; switching it
			// off removes the last one added.
			if(!isAddGrid){
				isAddGrid=true;
				myCanvas = new MyCanvas(getApplicationContext());
				relyt_photo_frame.addView(myCanvas);
			}else{
				isAddGrid=false;
				if(myCanvas!=null){
					relyt_photo_frame.removeView(myCanvas);
				}
			}
			
			break;
		case R.id.camera_flash:// 闪光灯
			setFlash();
			break;
		case R.id.camera_switch:// 前后摄像头切换
			mContainer.switchCamera();
			break;
		case R.id.camera_writing:// 添加文字
			intent.putExtra("type","text");
			intent.setClass(this, ActivityTagsShow.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.bnCapture:// 拍摄
			// The button stays unclickable until onTakePictureEnd turns it back on, so repeated
			// taps cannot start another capture before the callback.
			bnCapture.setClickable(false);// 不可点击
			mContainer.takePicture(this);// 拍照
			break;
		default:
			break;
		}

	}

	/**
	 * Cycles the flash mode ON → OFF → AUTO → TORCH → ON and updates the icon; TORCH and ON share
	 * the same icon. Any other mode is left unchanged.
	 */
	private void setFlash() {
		if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
			mContainer.setFlashMode(CameraView.FlashMode.OFF);
			camera_flash.setImageResource(R.drawable.flash_close);
		} else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
			mContainer.setFlashMode(CameraView.FlashMode.AUTO);
			camera_flash.setImageResource(R.drawable.flash_automatic);
		} else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
			mContainer.setFlashMode(CameraView.FlashMode.TORCH);
			camera_flash.setImageResource(R.drawable.flash);
		} else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
			mContainer.setFlashMode(CameraView.FlashMode.ON);
			camera_flash.setImageResource(R.drawable.flash);
		}
	}
	
	@Override
	public void onTakePictureEnd(Bitmap bm, final String imagePath) {
		// The rotation is read from the saved file at imagePath, and the returned bitmap is
		// rotated by that angle for the round album thumbnail.
		int degrees = BitmapUtil.readPictureDegree(imagePath);
		System.out.println("degrees="+degrees);
		Bitmap bitmap=BitmapUtil.rotateAndScale(bm, degrees,200, false);
		camera_album.setImageBitmap(bitmap);
		bnCapture.setClickable(true);
		
		// After a 500 ms pause on a worker thread, opens ActivityAddTags with the saved path under
		// request code 1, whose "finish" reply is handled in onActivityResult.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					Intent intent = new Intent(getApplicationContext(),ActivityAddTags.class);
					intent.putExtra("comefrom", "camera");
					intent.putExtra("image_path", imagePath);
					startActivityForResult(intent, 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * No action is taken when the container's animation ends.
	 */
	@Override
	public void onAnimtionEnd(Bitmap bm, boolean isVideo) {

	}

	protected void getViews() {
		mContainer = (CameraContainer) findViewById(R.id.container);
		// Photos are saved under Statics.SD_DIR_CAMARE; the path is set here, before any capture
		// can start.
		String picture_dir = Statics.SD_DIR_CAMARE;// 存储路径
		mContainer.setRootPath(picture_dir);// 设置存储路径
		relyt_photo_frame = (RelativeLayout) findViewById(R.id.camera_photo_frame);// 四角框
		camera_quit = (ImageView) findViewById(R.id.camera_quit);// 退出
		bnToggleCamera = (ImageView) findViewById(R.id.camera_switch);// 摄像头切换
		camera_album = (RoundImageView) findViewById(R.id.camera_album);// 拍摄后那张圆图
		camera_writing = (ImageView) findViewById(R.id.camera_writing);// 添加文字
		camera_flash = (ImageView) findViewById(R.id.camera_flash);// 闪光灯
		camera_grid = (ImageView) findViewById(R.id.camera_grid);// 网格
		bnCapture = (ImageView) findViewById(R.id.bnCapture);// 拍照
		open_top = (ImageView) findViewById(R.id.camera_open_top);// 上面
		open_bottom = (ImageView) findViewById(R.id.camera_open_bottom);// 下面
		camera_header_bar = (LinearLayout) findViewById(R.id.camera_header_bar);// 工具栏
		camera_bottom_bar = (LinearLayout) findViewById(R.id.camera_bottom_bar);// 工具栏
		framelayoutPreview = (FrameLayout) findViewById(R.id.cameraPreview);// 预览
	}

	protected void setListeners() {
		camera_quit.setOnClickListener(this);
		bnToggleCamera.setOnClickListener(this);
		camera_album.setOnClickListener(this);
		camera_flash.setOnClickListener(this);
		camera_grid.setOnClickListener(this);
		camera_writing.setOnClickListener(this);
		bnCapture.setOnClickListener(this);

	}

	/**
	 * Stacks three blocks: a header of width × 50dp at the top, a square frame of width × width
	 * below it, and a bottom bar that fills the rest. Example: width 1080 px, 50dp = 150 px,
	 * SCREEN_HEIGHT 1920 gives a bottom bar 690 px tall starting at 1230 px.
	 */
	protected void initViews() {
		/** 头部尾部的设置 */
		int width = Constant.SCREEN_WIDTH;
		int hight = Tools.dp2px(mContext, 50);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				width, hight);
		camera_header_bar.setLayoutParams(params1);

		// Relies on Constant.SCREEN_HEIGHT already holding the screen height; this class only sets
		// the width.
		int height2 = Constant.SCREEN_HEIGHT - width - hight;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height2);
		layoutParams.setMargins(0, Constant.SCREEN_WIDTH + Tools.dp2px(mContext, 50), 0, 0);
		camera_bottom_bar.setLayoutParams(layoutParams);
		
		int hight3 = width;
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				width, hight3);
		params3.setMargins(0, Tools.dp2px(mContext, 50), 0, 0);
		relyt_photo_frame.setLayoutParams(params3);

			mHandler.sendEmptyMessage(1);
			// After 1500 ms the worker thread posts message 2, which mHandler turns into
			// startAnima on the main thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1500);
						mHandler.sendEmptyMessage(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
	}

	/**
	 * Slides the open_top and open_bottom cover images out over 500 ms each and sets them to GONE
	 * when each animation ends, so they stop covering the preview.
	 */
	private void startAnima() {
		// 上部分
		animOut_top = AnimationUtils.loadAnimation(mContext, R.anim.push_top_out);
		animOut_top.setDuration(500);
		animOut_top.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				open_top.setVisibility(View.GONE);
			}
		});
		// 下部分
		animOut = AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_out);
		animOut.setDuration(500);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				open_bottom.setVisibility(View.GONE);
			}
		});
		open_top.startAnimation(animOut_top);
		open_bottom.startAnimation(animOut);
	}

	/**
	 * Only the first back event (repeat count 0) is consumed; it closes the screen with the same
	 * transition as the close button, while held-key repeats fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			CameraActivity.this.finish();
			overridePendingTransition(R.anim.push_bottom_in_2,
					R.anim.push_up_out2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds the path from the latest request-0 result, and keeps its previous value when that
	 * result's type is not "camare".
	 */
	public String image_path="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request-0 result must carry extras, and the file at image_path must exist, before
		// ClipPictureActivity is opened under request code 1; otherwise a toast is shown.
		if(requestCode==0&&resultCode==Activity.RESULT_OK){
			if(data==null||data.getExtras()==null){
				MyToast.makeText(getApplicationContext(), "无法获取到该图片", 2000).show();
				return;
			}
			Bundle b = data.getExtras();
			String type =b.getString("type");
			if("camare".equals(type)){
				image_path=b.getString("image_path");
			}
			
			File file = new File(image_path);
			if(file.exists()){
				Intent intent = new Intent(getApplicationContext(), ClipPictureActivity.class);
				intent.putExtra("image_path", image_path);
				startActivityForResult(intent, 1);
			}else{
				MyToast.makeText(getApplicationContext(), "无法获取到该图片", 2000).show();
			}
		}else if(requestCode==1&&data!=null){
			Bundle b = data.getExtras();
			String tag=b.getString("tag");
			if("finish".equals(tag)){
				Intent intent = new Intent();
				b.putString("tag", "finish");
				intent.putExtras(b);
				setResult(1, intent);
				CameraActivity.this.finish();
			}
		}
	}

	/**
	 * Only what == 2 is handled: it starts the opening animation; any other message is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				startAnima();
				break;
			}
		};
	};

}
