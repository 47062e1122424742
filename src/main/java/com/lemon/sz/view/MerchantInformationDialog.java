/*
 * Shows a bottom-anchored sheet with a shop's details: name and address, comma-separated
 * speciality tags, average spend, opening hours, promotions, and either related article thumbnails
 * or environment photos. The main constructor stores the shop entity, the recommendation list, the
 * picture list and a click callback, then initView inflates the layout and calls setData to fill
 * it. Name and address taps go back to the caller through DialogOnClickInterface with "brand" or
 * "address", while thumbnails, the picture row and the more-link start activities directly. A
 * handler message with what 1 runs setData again.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.ShopInfo;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.recommend.RecommendListActivity;
import com.lemon.sz.usercenter.ImageShower;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MerchantInformationDialog extends Dialog implements
		View.OnClickListener {

	Context context;
	ShopInfo mEntity;
	String type;
	String SHOPID;
	private List<RecommendEntity> mList;
	List<String> mPicList;

	private TextView tv_name, tv_address, tv_speciality, tv_consumptio,
			tv_business_hours, tv_promotions, tv_more_recommendation;

	private DialogOnClickInterface mDialogOnClickInterface;

	LinearLayout lilyt_title, lilyt_restaurant_speciality, lilyt_consumptio,
			lilyt_business_hours, lilyt_promotions, lilyt_recommendation,
			lilyt_information_pic, lilyt_pics, lilyt_speciality,
			lilyt_related_articles;

	private DisplayImageOptions options, options2;
	private ImageLoadingListener animateFirstListener;

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	public MerchantInformationDialog(Context context) {
		super(context);
		initView(context);
	}

	public MerchantInformationDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	/**
	 * All inputs are assigned before initView, because initView finishes by calling setData, which
	 * reads mEntity, mList and mPicList.
	 */
	public MerchantInformationDialog(Context context,
			DialogOnClickInterface mDialogOnClickInterface, ShopInfo entity,
			List<RecommendEntity> mlist, List<String> mPicList) {
		super(context, R.style.myDialogTheme);
		this.mDialogOnClickInterface = mDialogOnClickInterface;
		this.context = context;
		this.mEntity = entity;
		this.mList = mlist;
		this.mPicList = mPicList;
		initView(context);
	}

	protected MerchantInformationDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	/**
	 * Looks up every row and text view, wires the tappable ones to onClick, sets up the window and
	 * the image loader options, and fills the content last so that the loader and options already
	 * exist when thumbnails are requested.
	 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.merchant_information, null);
		tv_name = (TextView) view.findViewById(R.id.merchant_information_name);
		tv_address = (TextView) view
				.findViewById(R.id.merchant_information_address);
		tv_speciality = (TextView) view
				.findViewById(R.id.merchant_information_speciality);
		tv_consumptio = (TextView) view
				.findViewById(R.id.merchant_information_consumptio);
		tv_business_hours = (TextView) view
				.findViewById(R.id.merchant_information_business_hours);
		tv_promotions = (TextView) view
				.findViewById(R.id.merchant_information_promotions);
		tv_more_recommendation = (TextView) view
				.findViewById(R.id.merchant_information_more_recommendation);

		lilyt_title = (LinearLayout) view
				.findViewById(R.id.merchant_information_title_lilyt);
		lilyt_restaurant_speciality = (LinearLayout) view
				.findViewById(R.id.merchant_information_restaurant_speciality_lilyt);
		lilyt_consumptio = (LinearLayout) view
				.findViewById(R.id.merchant_information_consumptio_lilyt);
		lilyt_business_hours = (LinearLayout) view
				.findViewById(R.id.merchant_information_business_hours_lilyt);
		lilyt_promotions = (LinearLayout) view
				.findViewById(R.id.merchant_information_related_promotions_lilyt);
		lilyt_recommendation = (LinearLayout) view
				.findViewById(R.id.merchant_information_recommendation_lilyt);

		lilyt_speciality = (LinearLayout) view
				.findViewById(R.id.merchant_information_speciality_lilyt);
		lilyt_related_articles = (LinearLayout) view
				.findViewById(R.id.merchant_information_related_articles_lilyt);

		tv_name.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_more_recommendation.setOnClickListener(this);

		lilyt_information_pic = (LinearLayout) view
				.findViewById(R.id.merchant_information_pic_lilyt);
		lilyt_information_pic.setOnClickListener(this);

		lilyt_pics = (LinearLayout) view
				.findViewById(R.id.merchant_information_environment_pic_lilyt);

		setContentView(view);

		Window window = getWindow();
		// The sheet sits at the bottom, spans the full screen width and wraps its content height,
		// sliding in with bottom_dialog_style.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style); // 添加动画

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Tools.getScreenWidth(context);// 设置宽度
		lp.height = LayoutParams.WRAP_CONTENT;// 设置高度
		getWindow().setAttributes(lp);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// One placeholder drawable is used while loading, for an empty URI and on failure; images
		// are cached in memory and on disk, and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		setData();
	}

	/**
	 * Requires mEntity, mList and mPicList to be non-null. Each text section is shown only when
	 * its field is not the empty string; otherwise its whole row is set to GONE.
	 */
	protected void setData() {
		if (!"".equals(mEntity.SHOPNAME)) {
			tv_name.setText(mEntity.SHOPNAME);
			tv_address.setText(mEntity.ADDRESS);
			lilyt_title.setVisibility(View.VISIBLE);
		} else {
			lilyt_title.setVisibility(View.GONE);
		}

		if (!"".equals(mEntity.FOCUSPRO)) {

			// The regex "\\," is a literal comma, so "noodles,,dumplings" yields three pieces;
			// trailing empty pieces are dropped by split.
			String[] speciality = mEntity.FOCUSPRO.split("\\,");
			for (int i = 0; i < speciality.length; i++) {

				TextView tv_speciality = new TextView(context);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				tv_speciality.setLayoutParams(params);
				tv_speciality.setText(speciality[i]);
				tv_speciality.setTextSize(11);
				tv_speciality.setTextColor(context.getResources().getColor(
						R.color.tvcolor_light_red));
				tv_speciality.setBackground(context.getResources().getDrawable(
						R.drawable.bg_btn_red));
				tv_speciality.setGravity(Gravity.CENTER);
				tv_speciality.setPadding(10, 3, 10, 3);
				// A tag view is built for every piece but added only when the text is non-empty,
				// so the middle piece in the example above adds nothing.
				if (!"".equals(speciality[i])) {
					lilyt_speciality.addView(tv_speciality);
				}
			}
			lilyt_restaurant_speciality.setVisibility(View.VISIBLE);
		} else {
			lilyt_restaurant_speciality.setVisibility(View.GONE);
		}

		if (!"".equals(mEntity.AVERAGE)) {
			tv_consumptio.setText(mEntity.AVERAGE);
			lilyt_consumptio.setVisibility(View.VISIBLE);
		} else {
			lilyt_consumptio.setVisibility(View.GONE);
		}

		if (!"".equals(mEntity.OPENSPAN)) {
			tv_business_hours.setText(mEntity.OPENSPAN);
			lilyt_business_hours.setVisibility(View.VISIBLE);
		} else {
			lilyt_business_hours.setVisibility(View.GONE);
		}

		if (!"".equals(mEntity.PREFERENTIAL)) {
			tv_promotions.setText(mEntity.PREFERENTIAL);
			lilyt_promotions.setVisibility(View.VISIBLE);
		} else {
			lilyt_promotions.setVisibility(View.GONE);
		}
		// Related articles take priority: when mList has any entries the environment-picture row
		// is hidden and only article thumbnails are shown.
		if (mList.size() > 0) {
			lilyt_recommendation.setVisibility(View.VISIBLE);
			lilyt_information_pic.setVisibility(View.GONE);
			for (int i = 0; i < mList.size(); i++) {
				ImageView iv = new ImageView(context);
				// Three thumbnails fit across after 60dp of margins, at a 220:120 ratio. For
				// example, a 1080px screen at density 3 gives (1080 - 180) / 3 = 300 wide and 300
				// * 120 / 220 = 163 high after integer division.
				int width = (Tools.getScreenWidth(context) - Tools.dp2px(
						context, 60)) / 3;
				int height = width * 120 / 220;
				LayoutParams params = new LayoutParams(width, height);
				params.setMargins(0, 0, 10, 0);
				iv.setLayoutParams(params);

				imageLoader.displayImage(mList.get(i).PHOTOPATH, iv, options,
						animateFirstListener);
				lilyt_related_articles.addView(iv);

				// The loop index is copied into a final local so each listener opens the detail
				// screen for its own entry's ID.
				final int j = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", mList.get(j).ID);
						intent.setClass(context, RecommendDetailsActivity.class);
						context.startActivity(intent);
					}
				});
			}

			// The total count comes from the first entry only; when it parses above 3, for example
			// "5", the more-link is shown. An empty COUNT leaves the link as the layout sets it.
			if (!"".equals(mList.get(0).COUNT)) {
				if (Integer.parseInt(mList.get(0).COUNT) > 3) {
					tv_more_recommendation.setVisibility(View.VISIBLE);
				} else {
					tv_more_recommendation.setVisibility(View.GONE);
				}
			}

		} else {
			lilyt_recommendation.setVisibility(View.GONE);

			// Reached only when there are no articles: pictures reuse the same thumbnail sizing
			// but are center-cropped and go in lilyt_pics.
			if (mPicList.size() > 0) {
				lilyt_information_pic.setVisibility(View.VISIBLE);
				for (int i = 0; i < mPicList.size(); i++) {
					ImageView iv = new ImageView(context);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					int width = (Tools.getScreenWidth(context) - Tools.dp2px(
							context, 60)) / 3;
					int height = width * 120 / 220;
					LayoutParams params = new LayoutParams(width, height);
					params.setMargins(0, 0, 10, 0);
					iv.setLayoutParams(params);

					imageLoader.displayImage(mPicList.get(i), iv, options,
							animateFirstListener);
					lilyt_pics.addView(iv);

					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// mPicList must be an ArrayList for this cast, and every thumbnail
							// opens the whole list in ImageShower starting at position 0.
							intent.putStringArrayListExtra("imagelist",
									(ArrayList<String>) mPicList);
							intent.putExtra("position", 0);
							intent.putExtra("type", "circle");
							intent.setClass(context, ImageShower.class);
							context.startActivity(intent);
						}
					});
				}

			} else {
				lilyt_information_pic.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * The intent is created up front but is used only by the more-link and picture-row cases.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.checksex_view_cancel:
			this.dismiss();
			break;
		case R.id.merchant_information_title_lilyt:
			mDialogOnClickInterface.onConfirmClick("brand");
			break;
		case R.id.merchant_information_name:
			mDialogOnClickInterface.onConfirmClick("brand");
			break;
		case R.id.merchant_information_address:
			mDialogOnClickInterface.onConfirmClick("address");
			break;
		// Opens the recommendation list filtered by this shop's name and ID, with AREA passed as
		// an empty string.
		case R.id.merchant_information_more_recommendation:
			intent.putExtra("AREA", "");
			intent.putExtra("KEY", mEntity.SHOPNAME);
			intent.putExtra("SHOPID", mEntity.SHOPID);
			intent.setClass(context, RecommendListActivity.class);
			context.startActivity(intent);
			break;
		// Tapping the picture row opens the same full-list image viewer as a single thumbnail
		// does.
		case R.id.merchant_information_pic_lilyt:
			intent.putStringArrayListExtra("imagelist",
					(ArrayList<String>) mPicList);
			intent.putExtra("position", 0);
			intent.putExtra("type", "circle");
			intent.setClass(context, ImageShower.class);
			context.startActivity(intent);

			break;
		}
	}

	/**
	 * dispatchMessage is overridden here, so the base handling runs first and then what 1 refills
	 * the views from the current fields.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				setData();
				break;
			}
		}
	};
}
