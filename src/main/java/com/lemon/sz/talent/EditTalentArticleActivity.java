/*
 * Lets the user pick an article cover and a set of specialty images. The cover frame opens a
 * single-image picker (request 1), whose path goes to ClipPictureActivity (request 2), and the
 * clipped result is shown in the cover view. The specialty frame opens a picker for up to 15
 * images (request 3), whose list is forwarded under "select_result" to EditSpecialtyActivity
 * (request 4).
 */
package com.lemon.sz.talent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.checkpicture.ClipPictureActivity;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 文章 > 编辑推荐文章
 * 
 */
public class EditTalentArticleActivity extends BaseActivity {
	ImageView iv_back;
	TextView tv_title, tv_right;
	ImageView iv_right;
	
	ScrollView scrollview;
	
	FrameLayout framelyt_cover, framelyt_specialty;
	ImageView iv_cover;
	
	@Override
	public void initData() {

	}

	@Override
	public void initWidget() {
		setContentView(R.layout.edittalentarticle);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		iv_back.setImageResource(R.drawable.close);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("草稿(0)");
		tv_right.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("编辑推荐文章");

		// ScrollView
		scrollview = (ScrollView)findViewById(R.id.edittalentarticle_scrollview);
		// 封面
		framelyt_cover = (FrameLayout)findViewById(R.id.edittalentarticle_cover_framelyt);
		framelyt_cover.setOnClickListener(this);
		iv_cover = (ImageView)findViewById(R.id.edittalentarticle_cover_iv);
		int screen_width = Tools.getScreenWidth(mContext);
		// Keeps the cover at a 750:380 ratio of the screen width; multiplying before dividing
		// keeps integer precision, so a 1080-pixel-wide screen gives 1080*380/750 = 547.
		int width = screen_width; int height = width*380/750;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		iv_cover.setLayoutParams(layoutParams);
		framelyt_cover.setOnClickListener(this);
		// 招牌菜
		framelyt_specialty = (FrameLayout)findViewById(R.id.edittalentarticle_specialty_framelyt);
		framelyt_specialty.setOnClickListener(this);
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_right) {

		} else if (v == framelyt_cover) {
			gotoCheckImage("talent_cover", 1);
		} else if (v == framelyt_specialty) {
			// Matches the 15-image total that EditSpecialtyActivity enforces when more are added.
			gotoCheckImage("talent_specialty", 15);
		}
	}

	/**
	 * 选择图片
	 */
	private void gotoCheckImage(String type, int maxNum) {
		GlobalInfo.brandId = "0";
		GlobalInfo.shareType = type;
		int selectedMode = 0;
		boolean showCamera = true;
		// 1 = 多选, 0 = 单选
		if(maxNum > 1){
			selectedMode = 1;
		} else {
			selectedMode = 0;
		}
		ArrayList<String> mSelectPath = null;
		Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode", selectedMode);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		
		// Cover picks use request code 1 and specialty picks use 3; codes 2 and 4 are reserved for
		// the screens started from the results.
		if("talent_cover".equals(type)){
			startActivityForResult(intent, 1);
		} else if("talent_specialty".equals(type)){
			startActivityForResult(intent, 3);
		}
		overridePendingTransition(R.anim.push_bottom_in_2, R.anim.push_up_out2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// A picked cover is not shown directly; it is first sent to the clipping screen.
			if(requestCode == 1){
				String imgpath = data.getStringExtra("imgpath");
				Intent intent = new Intent(getApplicationContext(), ClipPictureActivity.class);
				intent.putExtra("image_path", imgpath);
				startActivityForResult(intent, 2);
			} else if(requestCode == 2){
				String imgpath = data.getStringExtra("imgpath");
				Bitmap bitmap = BitmapUtil.loadBitmap(imgpath);
				if(bitmap != null){
					iv_cover.setImageBitmap(bitmap);
				}
			} else if(requestCode == 3){
				ArrayList<String> mSelectPath = null;
				if(data != null){
					mSelectPath = data.getStringArrayListExtra("select_result");
				}
				// EditSpecialtyActivity reads this list in initData under the same "select_result"
				// key.
				Intent intent = new Intent(getApplicationContext(), EditSpecialtyActivity.class);
				intent.putExtra("select_result", mSelectPath);
				startActivityForResult(intent, 4);
			}
		}
	}
}
