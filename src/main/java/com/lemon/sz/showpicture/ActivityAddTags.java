/*
 * Lets the user place text and address tags on a picture, then hands the tagged picture to a
 * display screen. onCreate reads the image path and its source from the intent and loads the
 * bitmap. For camera shots it crops the bitmap square and saves it to a new file that replaces the
 * path. Tags come back from AddressActivity, TagActivity or a picker dialog, and addTag turns each
 * into a TagInfo for tagImageView. goToEditFootprints copies the static TagImageView.tagViewList
 * into LocalStatic and sends a JPEG snapshot of the frame to ActivityTagsShow. A "finish" reply
 * from that screen is passed back to this screen's caller.
 */
package com.lemon.sz.showpicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityAddTags extends Activity implements View.OnClickListener,
		TagImageView.TagImageViewListener, View.OnTouchListener, TagView.TagViewListener,
		HGAlertDlg.HGAlertDlgClickListener, HGTagPickerView.HGTagPickerViewListener {

	/** UI */
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_right;

	private ImageView image;
	FixWidthFrameLayout fixframelyt;
	private ImageView iv_address, iv_tag;
	private FrameLayout tagsContainer;

	/** 标签-图片 */
	private TagImageView tagImageView;

	/** data */
	private int width, height;
	/**
	 * Margins for the next new tag; onTouch stores the last ACTION_DOWN point here, but
	 * onActivityResult overwrites both with a fixed slot before adding.
	 */
	private float positionX = 0, positionY = 0;
	private List<TagView> tagViews = new ArrayList<TagView>();
	private List<TagInfo> tagInfos = new ArrayList<TagInfo>();
	private View destView;
	private String comefrom = "";
	private String imagePath = "";
	/**
	 * Read by addTag: true gives Direction.Left with tag_isRight 0, false gives Right with 1.
	 */
	Boolean isLeft = true;
	private HGAlertDlg dlg;
	private HGTipsDlg tipsDlg;
	/**
	 * Raised by addTag and lowered by removeTag; onClick refuses new tags once it reaches 5.
	 */
	private int tagsCount = 0;
	private List<String> base = Arrays.asList("下午茶");

	/** 新增标签 */
	private String content = "";
	private HGTagPickerView tagPickerView;
	/**
	 * Set by onClick before the address or text screen is launched, since both return under the
	 * same request code; copied into each new TagInfo.
	 */
	private String tag_type = "KeyStrGif";
	/**
	 * The tag addTag works on; addTag creates it only for type "new", so other callers must set it
	 * first.
	 */
	TagInfo tagInfo;

	public static int TAG_REQUESTCODE = 1;// 跳转到标签
	public static int TAG_RESULTCODE = 2;// 跳转的标签返回的code
	public static int REQUESTCODE = 3;// 跳转到标签显示页面的code
	private static final String KImagePath = "image_path";// 传输的图片的路径
	public Bitmap bitmap;

	private String picture_dir = Statics.SD_DIR_CAMARE;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tags);
		if (getIntent() != null) {
			Intent intent = getIntent();
			comefrom = intent.getStringExtra("comefrom");
			imagePath = intent.getStringExtra(KImagePath);
		}
		getViews();
		initViews();
		setListeners();
	}

	protected void getViews() {

		iv_back = (ImageView) findViewById(R.id.iv_head_left);
		tv_title = (TextView) findViewById(R.id.tv_head_title);
		tv_right = (TextView) findViewById(R.id.tv_head_right);
		tv_right.setVisibility(View.VISIBLE);

		image = (ImageView) findViewById(R.id.image);
		fixframelyt = (FixWidthFrameLayout) findViewById(R.id.frameLayout);
		tagsContainer = (FrameLayout) findViewById(R.id.tagsContainer);
		// 标签-图片
		tagImageView = (TagImageView) findViewById(R.id.image_layout);

		iv_address = (ImageView) findViewById(R.id.add_tags_address);// 添加地理位置
		iv_tag = (ImageView) findViewById(R.id.add_tags_tv);// 添加心情标签

	}

	protected void initViews() {
		tv_title.setText("标记标签");
		tv_right.setText("下一步");				
		
		//如果这个List内有数据，清空这个数据
		if (TagImageView.tagViewList == null) {
			TagImageView.tagViewList = new ArrayList<TagView>();
		} else {
			// The list is static and outlives this activity, so tags left from an earlier screen
			// are dropped before any tag is added here.
			TagImageView.tagViewList.clear();
			TagImageView.tagViewList = new ArrayList<TagView>();
		}		

		bitmap = BitmapUtil.loadBitmap(imagePath);
		if("camera".equals(comefrom)){

			bitmap = cropPhotoImage(bitmap);

			// The cropped bitmap is written as a JPEG at quality 80 with a timestamp name; only on
			// a successful save is the original deleted and imagePath moved, so a failed save
			// keeps the old path.
			String path = picture_dir + System.currentTimeMillis() + ".jpg";
			if(!FileUtils.isFileExists(picture_dir)){
				FileUtils.createDirMul(picture_dir);
			}
			File photoFile = new File(path);
			boolean successful = BitmapUtil.saveBitmap2file(bitmap, photoFile,
					Bitmap.CompressFormat.JPEG, 80);
			if(successful){
				File file = new File(imagePath);
				if(file.exists()){
					file.delete();
				}
				// 置换一下更新后的照片
				imagePath = path;
			}
		}
		image.setImageBitmap(bitmap);
	}
	
	
	protected void setListeners() {
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		iv_address.setOnClickListener(this);
		iv_tag.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Read here, once the window has focus, because measured sizes are only set after layout.
		width = image.getMeasuredWidth();
		height = image.getMeasuredHeight();
	}

	@Override
	protected void onDestroy() {
		// By now bitmap may hold the frame's drawing cache set in goToEditFootprints rather than
		// the loaded photo.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.tv_head_right:
			goToEditFootprints();
			break;
		case R.id.image:
			// The same five-tag limit guards the picker, address and text paths; a tips dialog is
			// shown only if none is already up.
			if (tagsCount >= 5) {
				if (!HGTipsDlg.hasDlg(this)) {
					tipsDlg = HGTipsDlg.showDlg("最多添加5个标签~", this);
				}
				return;
			}
			// Opens the picker only when none is showing; onTagPickerViewClicked and onBackPressed
			// reset the field.
			if (tagPickerView == null) {
				tagPickerView = HGTagPickerView.showDlg(base, this, this);
			}
			break;
		case R.id.add_tags_address:// 添加地理位置：跳转到添加地址页面

			if (tagsCount >= 5) {
				if (!HGTipsDlg.hasDlg(this)) {
					tipsDlg = HGTipsDlg.showDlg("最多添加5个标签,长按删除", this);
				}
				return;
			}
			tag_type = "KeyAddressGif";
			Intent intent = new Intent(this, AddressActivity.class);
			startActivityForResult(intent, TAG_REQUESTCODE);
			break;
		case R.id.add_tags_tv:// 添加心情标签：添加心情标签至图片

			if (tagsCount >= 5) {
				if (!HGTipsDlg.hasDlg(this)) {
					tipsDlg = HGTipsDlg.showDlg("最多添加5个标签,长按删除", this);
				}
				return;
			}
			tag_type = "KeyStrGif";
			Intent intent2 = new Intent(this, TagActivity.class);
			startActivityForResult(intent2, TAG_REQUESTCODE);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 标签和位置弹出框的返回
		if (requestCode == TAG_REQUESTCODE) {
			if(data != null){
				// A null intent means the tag screen was cancelled and nothing is added. Each tag
				// is stacked 100 pixels lower: with tagsCount 2 the new tag gets margins 200 and
				// 300.
				content = data.getExtras().getString("tag");
				positionX = 200;
				positionY = 100 + (tagsCount * 100);
				isLeft = true;
				// 添加标签图
				addTag("new");
			}
			

		}
		// 标签显示页面跳转回来的标签信息
		else if (requestCode == REQUESTCODE) {
			if(data != null){
				Bundle b = data.getExtras();
				String tag = b.getString("tag");
				// Forwards the returned extras to this screen's caller with result code 1 and
				// closes, so both screens end together.
				if ("finish".equals(tag)) {
					Intent intent = new Intent();
					b.putString("tag", "finish");
					intent.putExtras(b);
					setResult(1, intent);
					finish();
				}
			}
		}

	}

	// 跳转到标签显示页面
	private void goToEditFootprints() {
		List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();

		if (TagImageView.tagViewList != null
				&& TagImageView.tagViewList.size() > 0) {

			for (TagView tagView : TagImageView.tagViewList) {
				// Each tag view is measured unconstrained so its natural width and height go into
				// the model beside the stored margins and picture size.
				tagView.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
				final int height = tagView.getMeasuredHeight();
				final int width = tagView.getMeasuredWidth();

				TagInfoModel infoModel = new TagInfoModel();

				infoModel.tag_name = tagView.getData().bname;
				infoModel.tag_isRight = tagView.getData().tag_isRight;
				infoModel.tag_type = tagView.getData().tag_type;
				infoModel.pic_w = tagView.getData().pic_w;
				infoModel.pic_h = tagView.getData().pic_h;
				infoModel.x = tagView.getData().leftMargin;
				infoModel.y = tagView.getData().topMargin;
				infoModel.w = width;
				infoModel.h = height;

				tagInfos.add(infoModel);
			}
			// LocalStatic is replaced only when at least one tag exists; with none, earlier data
			// and path stay.
			if (LocalStatic.tagInfoModels == null) {
				LocalStatic.tagInfoModels = new ArrayList<TagInfoModel>();
			} else {
				LocalStatic.tagInfoModels.clear();
			}
			LocalStatic.addTagInfos(tagInfos);

			LocalStatic.path = imagePath;
		}
		// The cached frame bitmap holds the photo and its tags; it is sent as JPEG bytes at
		// quality 50, or as null if no cache was built. Caching is turned off after the bytes are
		// taken.
		fixframelyt.setDrawingCacheEnabled(true);
		fixframelyt.buildDrawingCache();// 启用DrawingCache并创建位图
		bitmap = fixframelyt.getDrawingCache(); // 取得DrawingCache位图
		byte[] bitmapByte = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			bitmapByte = baos.toByteArray();
		}
		Intent intent = new Intent();
		intent.putExtra("type", "image");
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("bitmap", bitmapByte);
		intent.setClass(this, ActivityTagsShow.class);

		startActivityForResult(intent, REQUESTCODE);

		fixframelyt.setDrawingCacheEnabled(false);
	}

	private void addTag(String type) {
		// The count rises before the type check. For "new" a fresh TagInfo gets bid 2, the current
		// content, and a square picture size of Constant.SCREEN_WIDTH (or the measured screen
		// width when that is 0). Any other type reuses this.tagInfo with its margins, changing
		// only its side.
		tagsCount++;
		if ("new".equals(type)) {
			tagInfo = new TagInfo();
			tagInfo.bid = 2;
			tagInfo.bname = content;
			int pic_w = Constant.SCREEN_WIDTH != 0 ? Constant.SCREEN_WIDTH
					: Tools.getScreenWidth(getApplicationContext());
			tagInfo.pic_w = pic_w;
			tagInfo.pic_h = pic_w;
			tagInfo.tag_type = tag_type;
			tagInfo.leftMargin = (int) positionX;
			tagInfo.topMargin = (int) positionY;
		}
		if (isLeft) {
			tagInfo.direct = TagInfo.Direction.Left;
			tagInfo.tag_isRight = 0;
		} else {
			tagInfo.direct = TagInfo.Direction.Right;
			tagInfo.tag_isRight = 1;
		}
		tagImageView.addTextTag(tagInfo);
		tagImageView.setTagImageViewListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			positionX = motionEvent.getX();
			positionY = motionEvent.getY();
			break;
		default:
			break;
		}
		// Returning false lets the touch reach the view's other handlers.
		return false;
	}

	@Override
	public void onTagImageViewClicked(View view, TagInfo tagInfo, String type) {
		// A long click asks for deletion and onAlertDlgClicked removes destView on confirm. A
		// plain click flips the tag: it is removed and the same TagInfo is re-added on the other
		// side, leaving tagsCount unchanged.
		destView = view;
		if ("onLongClick".equals(type)) {
			if (dlg == null) {
				dlg = HGAlertDlg.showDlg("确定删除该标签?", null, this, this);
			}
		}

		else if ("onClick".equals(type)) {
			this.tagInfo = new TagInfo();
			this.tagInfo = tagInfo;
			removeTag();
			if (this.tagInfo.direct == TagInfo.Direction.Right) {
				isLeft = true;
			} else {
				isLeft = false;
			}
			addTag("reset");
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the tips dialog, then the alert, then the picker, one per press, before
		// leaving the screen.
		if (tipsDlg != null) {
			HGTipsDlg.onBackPressed(this);
			tipsDlg = null;
		} else if (dlg != null) {
			HGAlertDlg.onBackPressed(this);
			dlg = null;
		} else if (tagPickerView != null) {
			tagPickerView.onBackPressed(this);
			tagPickerView = null;
		} else {
			super.onBackPressed();
		}
	}

	private void removeTag() {
		// Works on destView, which the click callbacks set before any call here.
		tagsCount--;
		tagImageView.removeView(destView);
		TagImageView.tagViewList.remove(destView);
	}

	@Override
	public void onAlertDlgClicked(boolean isConfirm) {
		if (isConfirm) {
			removeTag();
		}
		// Cleared on confirm or cancel so the next click can open a new dialog.
		dlg = null;
	}

	@Override
	public void onTagPickerViewClicked(String content, boolean isConfirm) {
		if (isConfirm) {
			this.content = content;
			addTag("new");
		}
		tagPickerView = null;

	}

	@Override
	public void onTagViewClicked(View view, TagInfo tagInfo) {
		destView = view;
		if (dlg == null) {
			dlg = HGAlertDlg.showDlg("确定删除该标签?", null, this, this);
		}

	}

	/**
	 * 裁剪拍照后的图片
	 * @param bmp
	 * @return
	 */
	private Bitmap cropPhotoImage(Bitmap bmp){

		// Sizes are read before rotation, so scale is chosen from the unrotated size. Example: a
		// 4000x3000 photo on a 1080x1920 screen is rotated to 3000x4000. Both sizes exceed the
		// screen, so scale = max(1080/4000, 1920/3000) = 0.64.
		int dw = bmp.getWidth();
		int dh = bmp.getHeight();

		// 屏幕宽度
		int width = getWindowManager().getDefaultDisplay().getWidth(); 
		// 屏幕高度
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// 横向拍摄，进行竖向旋转
		if(dh <= dw){
			bmp = BitmapUtil.rotate(bmp, 90);
		}

		// 缩放参数
		float scale = 1;

        if(dw > width && dh <= height){
			scale = width*1.0f/dw;
		}
		if(dh > height && dw <= width){
			scale = height*1.0f/dh;
		}
		if(dw > width && dh > height){
			scale = Math.max(width*1.0f/dw, height*1.0f/dh);
		}
		// A photo smaller than the screen both ways is scaled up to the screen width.
		if(dw < width && dh < height){
			scale = width*1.0f/dw;
		}

		// 旋转后的尺寸
		dw = bmp.getWidth();
		dh = bmp.getHeight();

		// 截取起始位置
		Rect rect = new Rect();
		int left = 0, top = 0, right = 0, bottom = 0;
		if(width >= dw){
			left = 0;
			top = (int) (Tools.dp2px(getApplicationContext(), 50)*scale);
		}else{
			left  = (int) ((dw-width)*scale/2);
			top  = (int) ((dh-height)/2 + Tools.dp2px(getApplicationContext(), 50)*scale);
		}

		// Right and bottom both add dw, so rect is a square as wide as the rotated bitmap; only
		// its width is used, as the final size.
		right = left + dw;
		bottom = top + dw;
		rect.set(left, top, right, bottom);
		// 缩放
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bitmap = bmp;
		try{
			// If memory runs out, bmp stays unscaled; the old bitmap is recycled only when a
			// different one was returned. The example gives about 1920 by 2560.
			Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, dw, dh, matrix, true);
			if (b2 != null && bitmap != b2) {
				bmp.recycle();
				bmp = b2;
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// 裁剪
		try{
			// Sizes are re-read after scaling. When the bitmap fits the screen width, the 50dp
			// offset here is not multiplied by scale.
			dw = bmp.getWidth();
			dh = bmp.getHeight();
			if(width >= dw){
				top = (int) (Tools.dp2px(getApplicationContext(), 50));
			}else{
				left  = (int) ((dw-width)*scale/2);
				top  = (int) ((dh-height)/2 + Tools.dp2px(getApplicationContext(), 50)*scale);
			}
			// This cuts a square as wide as the bitmap (or as tall, if the height is smaller),
			// starting at top moved to stay inside the bitmap; the left value computed above is
			// not used in the cut.
			int side = Math.min(dw, dh);
			top = Math.max(0, Math.min(top, dh - side));
			Bitmap b3 = Bitmap.createBitmap(bmp, 0, top, side, side);
			if (b3 != null && bmp != b3) {
				bmp.recycle();
				bmp = b3;
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// 放大
		try{
			// The square is stretched back to rect.width(), the rotated width, so the example's
			// 1920 square becomes 3000 by 3000.
			Bitmap b4 = Bitmap.createScaledBitmap(bmp, rect.width(), rect.width(), false);
			if (b4 != null && bmp != b4) {
				bmp.recycle();
				bmp = b4;
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bmp;

	}
}
