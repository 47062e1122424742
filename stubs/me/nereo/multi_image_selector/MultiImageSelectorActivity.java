// Stand-in for multi-image-selector (me.nereo, not served by any registry), as this app's copy
// of it works: a grid of the device's pictures (MediaStore) to pick from, and a camera button.
// For a circle or topic share (GlobalInfo.shareType) the picked photos go on to ActivityAddTags2
// and this screen stays open until the share closes it; any other caller gets the paths back in
// EXTRA_RESULT (and a single pick also in "imgpath"). Only the members that the app uses.
package me.nereo.multi_image_selector;

import java.util.ArrayList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.sz.showpicture.ActivityAddTags2;
import com.lemon.sz.util.GlobalInfo;

public class MultiImageSelectorActivity extends Activity {
	/** Most pictures that may be picked, int, 9 if not given. */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** MODE_SINGLE or MODE_MULTI, int, MODE_MULTI if not given. */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** Whether the camera button shows, boolean, true if not given. */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** The picked paths, ArrayList of String, in the result. */
	public static final String EXTRA_RESULT = "select_result";
	/** Paths picked already when the screen opens, ArrayList of String. */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/** One picture: a tap picks it and closes the screen. */
	public static final int MODE_SINGLE = 0;
	/** Up to the count: taps pick and unpick, the done button closes the screen. */
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_TAGS = 101;

	private final ArrayList<Long> mIds = new ArrayList<Long>();
	private final ArrayList<String> mPaths = new ArrayList<String>();
	private ArrayList<String> mSelected;
	private int mMode;
	private int mCount;
	private Button mDoneButton;
	private BaseAdapter mAdapter;
	private Uri mCameraUri;

	/** Sent by SubmitPicturesActivity when a shop share is done or dropped. */
	private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mSelected = new ArrayList<String>();
		if (intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
			mSelected.addAll(intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST));
		}
		loadPictures();
		setContentView(createContentView(intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true)));
		updateDoneButton();
		registerReceiver(mFinishReceiver, new IntentFilter("action.broadcast.checkimage.finish"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	/** The device's pictures, newest first. */
	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mIds.add(cursor.getLong(0));
				mPaths.add(cursor.getString(1));
			}
			cursor.close();
		}
	}

	/** A bar (camera button, title, done button) over a three-column grid of the pictures. */
	private View createContentView(boolean showCamera) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		if (showCamera) {
			Button camera = new Button(this);
			camera.setText("拍照");
			camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePicture();
				}
			});
			bar.addView(camera);
		}
		TextView title = new TextView(this);
		title.setText("选择图片");
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mDoneButton = new Button(this);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		bar.addView(mDoneButton);
		root.addView(bar);

		final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return mIds.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(MultiImageSelectorActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
						mIds.get(position), MediaStore.Images.Thumbnails.MINI_KIND, null));
				// A picked picture is framed.
				boolean picked = mSelected.contains(mPaths.get(position));
				int frame = picked ? cellSize / 20 : 0;
				image.setPadding(frame, frame, frame, frame);
				image.setBackgroundColor(picked ? 0xFFFF9900 : 0);
				return image;
			}
		};
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(mPaths.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private void pick(String path) {
		if (mMode == MODE_SINGLE) {
			mSelected.clear();
			mSelected.add(path);
			done();
			return;
		}
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mCount) {
			Toast.makeText(this, "最多只能选择" + mCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
		}
		updateDoneButton();
		mAdapter.notifyDataSetChanged();
	}

	private void updateDoneButton() {
		mDoneButton.setText("完成(" + mSelected.size() + "/" + mCount + ")");
		mDoneButton.setEnabled(!mSelected.isEmpty());
	}

	/** The camera writes its photo into a new MediaStore entry. */
	private void takePicture() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** A circle or topic share goes on to tagging the photos; anything else returns the paths. */
	private void done() {
		if ("circle".equals(GlobalInfo.shareType) || "topic".equals(GlobalInfo.shareType)) {
			ArrayList<Integer> widths = new ArrayList<Integer>();
			ArrayList<Integer> heights = new ArrayList<Integer>();
			for (String path : mSelected) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				widths.add(options.outWidth);
				heights.add(options.outHeight);
			}
			Intent intent = new Intent(this, ActivityAddTags2.class);
			intent.putStringArrayListExtra("photos", mSelected);
			intent.putIntegerArrayListExtra("imagewidth", widths);
			intent.putIntegerArrayListExtra("imageheight", heights);
			startActivityForResult(intent, REQUEST_TAGS);
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
			if (mMode == MODE_SINGLE) {
				// The talent screens read a single pick as "imgpath".
				data.putExtra("imgpath", mSelected.get(0));
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				Cursor cursor = getContentResolver().query(mCameraUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				mSelected.add(cursor.getString(0));
				cursor.close();
				done();
			} else {
				getContentResolver().delete(mCameraUri, null, null);
			}
		} else if (requestCode == REQUEST_TAGS && data != null && "finish".equals(data.getStringExtra("tag"))) {
			// The share went through or was dropped: the whole flow closes together.
			setResult(resultCode, data);
			finish();
		}
	}
}
