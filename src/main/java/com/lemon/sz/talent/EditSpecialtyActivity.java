/*
 * Lets the user arrange chosen specialty images and text blocks into an ordered list of rows, kept
 * in step with resultList by index. initWidget builds one row per path received from the caller,
 * and the add panel either opens the image picker or appends an empty text entry. Each row's
 * listeners look up the row's live position in lilyt_cotent and then apply the same move or
 * removal to both resultList and the container. Tapping a row's image stores that row's index in
 * current and its ImageView in iv_cover before opening the picker, and onActivityResult uses both
 * for request code 2, so that click must come first.
 */
package com.lemon.sz.talent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.showpicture.BitmapUtil;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Screen for arranging the selected specialty images (and text blocks) into an ordered list;
 * resultList holds the image paths (an empty entry for each text block) in display order and the indices used below assume child views
 * of lilyt_cotent line up with it.
 */
public class EditSpecialtyActivity extends BaseActivity {

	ImageView iv_back;
	TextView tv_title, tv_right;
	ImageView iv_right;

	ScrollView scrollview;

	TextView tv_add;
	LinearLayout lilyt_cotent, lilyt_imgortext, lilyt_img, lilyt_text;

	/**
	 * Image paths in display order; text blocks hold an empty string, and initData replaces this
	 * list with the one passed in the intent.
	 */
	public ArrayList<String> resultList = new ArrayList<String>();
	public ArrayList<Integer> positionList = new ArrayList<Integer>();

	/**
	 * Index into resultList shared by all row listeners; each listener recomputes it from its own
	 * row's position before use, so its value between clicks is not meaningful.
	 */
	int current = 0;
	ImageView iv_cover;

	@Override
	public void initData() {
		// 获取上级传递过来的资料
		resultList = getIntent().getStringArrayListExtra("select_result");
		System.out.println("resultList.size()=" + resultList.size());
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.editspecialty);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("编辑招牌菜");

		// ScrollView
		scrollview = (ScrollView) findViewById(R.id.editspecialty_scrollview);
		// 底部添加按钮
		tv_add = (TextView) findViewById(R.id.editspecialty_add);
		tv_add.setOnClickListener(this);
		// 图文容器
		lilyt_cotent = (LinearLayout) findViewById(R.id.editspecialty_content_lilyt);
		// 添加图片+添加文字
		lilyt_imgortext = (LinearLayout) findViewById(R.id.editspecialty_add_lilyt);
		// 添加图片
		lilyt_img = (LinearLayout) findViewById(R.id.editspecialty_add_img);
		// 添加文字
		lilyt_text = (LinearLayout) findViewById(R.id.editspecialty_add_text);
		lilyt_img.setOnClickListener(this);
		lilyt_text.setOnClickListener(this);

		// 添加招牌菜
		if (resultList.size() > 0) {
			for (int i = 0; i < resultList.size(); i++) {
				addView("img", resultList.get(i));
				// Records each initial row's starting index.
				positionList.add(i);
			}
		}

	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_right) {

		} else if (v == tv_add) {
			lilyt_imgortext.setVisibility(View.VISIBLE);
			// Posted rather than called directly so the scroll runs after the now-visible add
			// panel has been laid out.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

		} else if (v == lilyt_img) {
			// Caps the total at 15 images (the empty entries of text blocks do not count): with 4
			// already listed the picker allows 11 more.
			int maxNum = 15 - (resultList.size() - Collections.frequency(resultList, ""));
			gotoCheckImage("talent_specialty", maxNum);

		} else if (v == lilyt_text) {
			// Appended before addView so the arrow logic there finds this new empty entry as the
			// last one; with 3 entries before, it lands at index 3 and gets only an up arrow.
			resultList.add("");
			addView("text", "");
		}
	}

	Handler mHandler = new Handler();

	/**
	 * 添加图片、文字
	 * 
	 * @param type
	 */
	private void addView(final String type, final String imgpath) {
		// Every added row closes the add panel again.
		lilyt_imgortext.setVisibility(View.GONE);
		// 获取视图
		final View view = LayoutInflater.from(mContext).inflate(R.layout.editspecialty_imgandtext, null, false);
		FrameLayout framelyt_img = (FrameLayout) view.findViewById(R.id.editspecialty_imgandtext_framelyt);
		LinearLayout liliyt_text = (LinearLayout) view.findViewById(R.id.editspecialty_imgandtext_lilyt);
		final ImageView img = (ImageView) view.findViewById(R.id.editspecialty_imgandtext_iv);
		ImageView iv_move_up = (ImageView) view.findViewById(R.id.editspecialty_imgandtext_move_up);
		ImageView iv_move_down = (ImageView) view.findViewById(R.id.editspecialty_imgandtext_move_down);
		ImageView iv_remove = (ImageView) view.findViewById(R.id.editspecialty_imgandtext_remove);

		if ("img".equals(type)) {
			framelyt_img.setVisibility(View.VISIBLE);
			liliyt_text.setVisibility(View.VISIBLE);
			// If no bitmap loads, the row keeps the layout's default image.
			Bitmap bitmap = BitmapUtil.loadBitmap(imgpath);
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			}
		} else if ("text".equals(type)) {
			framelyt_img.setVisibility(View.GONE);
			liliyt_text.setVisibility(View.VISIBLE);
		}

		// New rows go just before the container's current last child; into an empty container they
		// go at index 0.
		if (lilyt_cotent.getChildCount() > 0) {
			lilyt_cotent.addView(view, lilyt_cotent.getChildCount() - 1);
		} else {
			lilyt_cotent.addView(view, 0);
		}

		// 更换图片
		framelyt_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the row's current position from its view, since earlier moves and removals
				// shift indices.
				current = lilyt_cotent.indexOfChild(view);
				iv_cover = img;
				int maxNum = 1;
				gotoCheckImage("talent_specialty_change", maxNum);
			}
		});

		iv_move_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current = lilyt_cotent.indexOfChild(view);
				if (current <= 0) {
					return;
				}

				// remove returns the element, which is reinserted one slot earlier; at current 2
				// it ends up at index 1, and the view is then moved the same way.
				resultList.add(current - 1, resultList.remove(current));

				lilyt_cotent.removeViewAt(current);
				lilyt_cotent.addView(view, current - 1);
			}
		});

		iv_move_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current = lilyt_cotent.indexOfChild(view);
				// Bounded by resultList rather than the child count, so the last entry cannot move
				// down.
				if (current < 0 || current >= resultList.size() - 1) {
					return;
				}

				resultList.add(current + 1, resultList.remove(current));

				lilyt_cotent.removeViewAt(current);
				lilyt_cotent.addView(view, current + 1);
			}
		});

		iv_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current = lilyt_cotent.indexOfChild(view);

				// List entry and view are removed at the same index to keep them aligned.
				resultList.remove(current);
				lilyt_cotent.removeViewAt(current);
			}
		});

		// 上下箭头显示逻辑
		for (int i = 0; i < resultList.size(); i++) {
			if (imgpath.equals(resultList.get(i))) {
				current = i;
			}
		}
		// Only the first and last positions change an arrow; any other position keeps the layout's
		// default visibility.
		if (current == 0) {
			iv_move_up.setVisibility(View.GONE);
			iv_move_down.setVisibility(View.VISIBLE);
		} else if (current == resultList.size() - 1) {
			iv_move_up.setVisibility(View.VISIBLE);
			iv_move_down.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择图片
	 */
	private void gotoCheckImage(String type, int maxNum) {
		// Writes shared static fields in GlobalInfo, which outlive this screen.
		GlobalInfo.brandId = "0";
		GlobalInfo.shareType = type;
		int selectedMode = 0;
		boolean showCamera = true;
		// 1 = 多选, 0 = 单选
		if (maxNum > 1) {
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

		// Request code 1 adds new images and 2 replaces the image of the row in current.
		if ("talent_specialty".equals(type)) {
			startActivityForResult(intent, 1);
		} else if ("talent_specialty_change".equals(type)) {
			startActivityForResult(intent, 2);
		}
		overridePendingTransition(R.anim.push_bottom_in_2, R.anim.push_up_out2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data is handled, whatever the resultCode.
		if (data != null) {
			if (requestCode == 1) {
				ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
				if (mSelectPath.size() > 0) {
					// 汇总图片
					resultList.addAll(mSelectPath);
					// 添加招牌菜
					for (int i = 0; i < mSelectPath.size(); i++) {
						addView("img", mSelectPath.get(i));
						positionList.add(resultList.size() + i + 1);
					}
				}
			} else if (requestCode == 2) {
				String imgpath = data.getStringExtra("imgpath");
				Bitmap bitmap = BitmapUtil.loadBitmap(imgpath);
				if (bitmap != null) {
					iv_cover.setImageBitmap(bitmap);
					// The path is written at the index the row click stored, replacing the old
					// path in place.
					resultList.set(current, imgpath);
				}
			}
		}
	}
}
