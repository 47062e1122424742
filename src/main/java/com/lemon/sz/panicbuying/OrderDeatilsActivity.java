/*
 * Shows the details of one order, looked up by the ORDERID passed in the launching intent. A
 * background thread fetches the order from the web service and fills mOrderInfoEntity; a Handler
 * on the main thread then renders it, choosing labels, colours and visible rows by the STATUS
 * code, drawing a QR image with a centred logo and, for status 1, starting a payment countdown.
 * The bottom bar's action depends on the same code: go to payment, confirm a refund that a second
 * request submits, or reopen the product page. Worker threads and the timer only pass results back
 * through mHandler message codes, plus the shared fields RETURNMESSAGE and mOrderInfoEntity.
 */
package com.lemon.sz.panicbuying;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.OrderInfoEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.TipsDialog2;
import com.lemon.sz.view.TipsDialog3;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeatilsActivity extends BaseActivity {

	ImageView iv_back;

	TextView tv_title;
	TextView tv_timer;
	LinearLayout lilyt_confirm;
	TextView tv_confirm, tv_identifying_code, tv_usedstatus, tv_usedtime;
	/**
	 * Created only in setData for status "1" when SECONDS is present; set back to null on back
	 * navigation and in onFinish, so a null value means no countdown is running.
	 */
	private TimeCount timer;
	/**
	 * Text shared between threads: putData and TimeCount write it just before sending message 2, 3
	 * or 4, and mHandler reads it when that message arrives.
	 */
	String RETURNMESSAGE;
	ImageView confirm_img;
	LinearLayout lilyt_product,lilyt_identifying_code;

	TextView tv_product_name, tv_price, tv_company_name, tv_order_number,
			tv_order_createtime, tv_order_count, tv_order_status, tv_time_type;
	TextView tv_endtime;
	LinearLayout lilyt_endtime;
	TextView tv_total_pricre;
	ImageView iv_main_img;
	ImageView iv_weixinpay_check;
	ImageView iv_qr_codes;

	String ORDERID = "";
	/**
	 * price and count are parsed in setData, and total_price is derived from them; count and
	 * total_price are later sent to the payment screen.
	 */
	double price = 0;
	double total_price = 0;
	int count = 0;

	OrderInfoEntity mOrderInfoEntity;

	LinearLayout lilyt_loading;
	private AnimationDrawable animationDrawable;
	private LoadingDialog loadDialog;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options, options2;
	ImageView iv_loading;
	TextView tv_loadingtips;

	/**
	 * Opaque black in ARGB form, used for the set modules of the QR matrix.
	 */
	private final int BLACK = 0xff000000;

	TipsDialog3 tipsDialog;
	TipsDialog2 tipsDialog2;

	@Override
	public void initData() {
		// The ID used by getData and putData for every request, and forwarded to the payment
		// screen.
		ORDERID = getIntent().getStringExtra("ORDERID");
		mOrderInfoEntity = new OrderInfoEntity();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Options for the product picture: the same placeholder is shown while loading, for an
		// empty uri and on failure, and results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square_small)
				// image shown while loading
				.showImageForEmptyUri(R.drawable.default_square_small)// image shown for an empty uri
				.showImageOnFail(R.drawable.default_square_small)// image shown when loading or decoding fails
				.cacheInMemory(true)// cache in memory
				.cacheOnDisc(true)// cache on disc
				.considerExifParams(true)// honour JPEG EXIF orientation
				.build();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.orderdeatils);

		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(
				R.string.order_deatils));

		tv_timer = (TextView) findViewById(R.id.orderdeatils_timer);

		iv_main_img = (ImageView) findViewById(R.id.orderdeatils_img);
		tv_product_name = (TextView) findViewById(R.id.orderdeatils_product_name);
		tv_price = (TextView) findViewById(R.id.orderdeatils_price);
		tv_company_name = (TextView) findViewById(R.id.orderdeatils_company_name);
		tv_order_number = (TextView) findViewById(R.id.orderdeatils_order_number);

		tv_order_createtime = (TextView) findViewById(R.id.orderdeatils_order_createtime);
		tv_order_count = (TextView) findViewById(R.id.orderdeatils_order_count);
		tv_order_status = (TextView) findViewById(R.id.orderdeatils_order_status);
		tv_time_type = (TextView) findViewById(R.id.orderdeatils_time_type);
		lilyt_endtime = (LinearLayout) findViewById(R.id.orderdeatils_endtime_lilyt);
		tv_endtime = (TextView) findViewById(R.id.orderdeatils_endtime);
		tv_total_pricre = (TextView) findViewById(R.id.orderdeatilsorder_totalmoney);
		tv_identifying_code = (TextView) findViewById(R.id.orderdeatils_identifying_code);
		tv_usedstatus = (TextView) findViewById(R.id.orderdeatils_order_usedstatus);
		tv_usedtime = (TextView) findViewById(R.id.orderdeatils_usedtime);
		tv_confirm = (TextView) findViewById(R.id.orderdeatils_confirm_tv);
		confirm_img = (ImageView) findViewById(R.id.orderdeatils_confirm_img);
		lilyt_product = (LinearLayout) findViewById(R.id.orderdeatils_product_lilyt);
		lilyt_product.setOnClickListener(this);

		lilyt_confirm = (LinearLayout) findViewById(R.id.orderdeatils_bottom);
		lilyt_confirm.setOnClickListener(this);
		lilyt_identifying_code=(LinearLayout)findViewById(R.id.orderdeatils_lilyt_identifying_code);

		iv_qr_codes = (ImageView) findViewById(R.id.orderdeatils_qr_codes);

		// Runs last because load() and startAnima use the loading views bound above.
		load();
	}

	/**
	 * Fills every view from mOrderInfoEntity on the main thread; called after a successful fetch
	 * (message 1) and again after a refund succeeds (message 2).
	 */
	private void setData() {
		tv_product_name.setText(mOrderInfoEntity.SERVICENAME);
		tv_price.setText("\u5355\u4ef7\uff1a\uffe5" + mOrderInfoEntity.UNITPRICE);
		tv_company_name.setText(mOrderInfoEntity.SHOPNAME);

		tv_order_number.setText(mOrderInfoEntity.ORDERNO);
		tv_order_createtime.setText(mOrderInfoEntity.CREATETIME);

		tv_order_count.setText(mOrderInfoEntity.NUM + "\u4efd");
		// An empty or null NUM leaves count at its previous value, 0 on the first call; a
		// non-numeric NUM makes parseInt throw.
		if (mOrderInfoEntity.NUM != null && !"".equals(mOrderInfoEntity.NUM)) {
			count = Integer.parseInt(mOrderInfoEntity.NUM);
		}
		// total_price is recomputed only when UNITPRICE is present; otherwise it keeps its earlier
		// value.
		if (mOrderInfoEntity.UNITPRICE != null
				&& !"".equals(mOrderInfoEntity.UNITPRICE)) {
			price = Double.parseDouble(mOrderInfoEntity.UNITPRICE);
			total_price = count * price;
		}
		// Rounds half-up to two decimals to hide floating-point error, for example NUM "3" and
		// UNITPRICE "19.9" give 59.699999999999996, which becomes 59.7.
		total_price = new BigDecimal(total_price).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();

		tv_total_pricre.setText("\uffe5" + total_price);
		lilyt_confirm.setVisibility(View.GONE);
		tv_timer.setVisibility(View.GONE);
		lilyt_confirm.setVisibility(View.VISIBLE);

		// QR code generation
		String content = "http://www.vendor.example/Yanzheng.aspx?orderid="
				+ mOrderInfoEntity.ORDERID + "&orderno="
				+ mOrderInfoEntity.ORDERNO;
		// The QR side is 300 dp converted to pixels; if encoding throws, the trace is printed and
		// the image view keeps what it showed before.
		try {
			Bitmap qrcodeBitmap = createQRCode(content,
					Tools.dp2px(mContext, 300));
			iv_qr_codes.setImageBitmap(qrcodeBitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}

		// STATUS: 1 unpaid, 2 paid, 3 completed, 4 refunded, 5 expired
		if ("1".equals(mOrderInfoEntity.STATUS)) {
			tv_order_status.setText("\u5f85\u4ed8\u6b3e");
			tv_order_status.setTextColor(getResources().getColor(
					com.photoselector.R.color.tvcolor_orange));
			tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
			tv_identifying_code.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_usedstatus.setText("\u5f85\u4ed8\u6b3e");

			if (mOrderInfoEntity.DATEEND != null
					&& !"".equals(mOrderInfoEntity.DATEEND)) {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a"
						+ dateToStr(strToDateLong(mOrderInfoEntity.DATEEND)));
			} else {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a" + mOrderInfoEntity.DATEEND);
			}
			lilyt_endtime.setVisibility(View.GONE);
			tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a" + mOrderInfoEntity.DATEEND);

			tv_usedtime.setVisibility(View.VISIBLE);
			lilyt_identifying_code.setVisibility(View.GONE);
			tv_confirm.setText("\u53bb\u4ed8\u6b3e");
			tv_confirm.setVisibility(View.GONE);
			confirm_img.setVisibility(View.VISIBLE);
			lilyt_confirm.setVisibility(View.VISIBLE);
			tv_timer.setVisibility(View.VISIBLE);

			// SECONDS is the remaining payment time in seconds; it is turned into milliseconds and
			// counted down in one-second ticks, so "125" gives a 125000 ms timer.
			if (mOrderInfoEntity.SECONDS != null
					&& !"".equals(mOrderInfoEntity.SECONDS)) {
				long times = Long.parseLong(mOrderInfoEntity.SECONDS) * 1000;
				timer = new TimeCount(times, 1000);
				timer.start();
			}
		} else if ("2".equals(mOrderInfoEntity.STATUS)) {
			tv_order_status.setText("\u5df2\u4ed8\u6b3e");
			tv_order_status.setTextColor(getResources().getColor(com.photoselector.R.color.green));
			tv_usedstatus.setText("\u672a\u4f7f\u7528");
			tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
			if (mOrderInfoEntity.DATEEND != null
					&& !"".equals(mOrderInfoEntity.DATEEND)) {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a"
						+ dateToStr(strToDateLong(mOrderInfoEntity.DATEEND)));
			} else {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a" + mOrderInfoEntity.DATEEND);
			}
			lilyt_endtime.setVisibility(View.GONE);
			tv_time_type.setText("\u5230\u671f\u65f6\u95f4\uff1a");
			tv_endtime.setText(mOrderInfoEntity.DATEEND);
			tv_usedtime.setVisibility(View.VISIBLE);
			lilyt_identifying_code.setVisibility(View.VISIBLE);
			tv_confirm.setText("\u9000\u8ba2");
			confirm_img.setVisibility(View.GONE);
			lilyt_confirm.setVisibility(View.GONE);
		} else if ("3".equals(mOrderInfoEntity.STATUS)) {
			tv_order_status.setText("\u5df2\u5b8c\u6210");
			tv_order_status.setTextColor(getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
			tv_identifying_code.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_usedstatus.setText("\u5df2\u4f7f\u7528");
			lilyt_endtime.setVisibility(View.VISIBLE);
			tv_time_type.setText("\u6d88\u8d39\u65f6\u95f4\uff1a");
			tv_endtime.setText(mOrderInfoEntity.CONSUME);

			if (mOrderInfoEntity.CONSUME != null
					&& !"".equals(mOrderInfoEntity.CONSUME)) {
				tv_usedtime.setText("\u6d88\u8d39\u65f6\u95f4\uff1a"
						+ dateToStr(strToDateLong(mOrderInfoEntity.CONSUME)));
			} else {
				tv_usedtime.setText("\u6d88\u8d39\u65f6\u95f4\uff1a" + mOrderInfoEntity.CONSUME);
			}

			tv_usedtime.setVisibility(View.VISIBLE);
			lilyt_identifying_code.setVisibility(View.GONE);
			tv_confirm.setText("\u91cd\u65b0\u8d2d\u4e70");
			confirm_img.setVisibility(View.GONE);
			lilyt_confirm.setVisibility(View.GONE);
		} else if ("4".equals(mOrderInfoEntity.STATUS)) {
			tv_order_status.setText("\u5df2\u9000\u8ba2");
			tv_order_status.setTextColor(getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			tv_confirm.setText("\u91cd\u65b0\u8d2d\u4e70");
			tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
			tv_identifying_code.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_usedstatus.setText("\u5df2\u9000\u8ba2");
			lilyt_endtime.setVisibility(View.VISIBLE);
			tv_time_type.setText("\u9000\u8ba2\u65f6\u95f4\uff1a");
			tv_endtime.setText(mOrderInfoEntity.DATEEND);
			if (mOrderInfoEntity.DATEEND != null
					&& !"".equals(mOrderInfoEntity.DATEEND)) {
				System.out.println("mOrderInfoEntity.DATEEND="+mOrderInfoEntity.DATEEND);
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a"
						+ dateToStr(strToDateLong(mOrderInfoEntity.DATEEND)));
			} else {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a" + mOrderInfoEntity.DATEEND);
			}

			tv_usedtime.setVisibility(View.VISIBLE);
			lilyt_identifying_code.setVisibility(View.GONE);
			
			confirm_img.setVisibility(View.GONE);
			lilyt_confirm.setVisibility(View.GONE);
		} else if ("5".equals(mOrderInfoEntity.STATUS)) {
			tv_order_status.setText("\u5df2\u8fc7\u671f");
			tv_order_status.setTextColor(getResources().getColor(
					com.photoselector.R.color.tvcolor_contnet));
			tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
			tv_identifying_code.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_usedstatus.setText("\u5df2\u8fc7\u671f");
			lilyt_endtime.setVisibility(View.VISIBLE);
			tv_time_type.setText("\u5230\u671f\u65f6\u95f4\uff1a");
			tv_endtime.setText(mOrderInfoEntity.DATEEND);
			if (mOrderInfoEntity.DATEEND != null
					&& !"".equals(mOrderInfoEntity.DATEEND)) {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a"
						+ dateToStr(strToDateLong(mOrderInfoEntity.DATEEND)));
			} else {
				tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a" + mOrderInfoEntity.DATEEND);
			}

			tv_usedtime.setVisibility(View.VISIBLE);
			lilyt_identifying_code.setVisibility(View.GONE);
			tv_confirm.setText("\u91cd\u65b0\u8d2d\u4e70");
			confirm_img.setVisibility(View.GONE);
			lilyt_confirm.setVisibility(View.GONE);
		}

		// Only an empty string skips the image request; a null PIC is still passed to the loader.
		if (!"".equals(mOrderInfoEntity.PIC)) {
			imageLoader.displayImage(mOrderInfoEntity.PIC, iv_main_img,
					options, animateFirstListener);
		}
	}

	/**
	 * Parses text of the form yyyy-MM-dd HH:mm:ss; the ParsePosition overload returns null instead
	 * of throwing when the text does not match.
	 */
	public Date strToDateLong(String strDate) {
		Date strtodate = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			strtodate = formatter.parse(strDate, pos);
		} catch (Exception e) {
		}
		return strtodate;
	}

	/**
	 * Formats a date as yyyy.MM.dd; any exception, including a null date from a failed parse,
	 * makes it return the raw DATEEND text instead.
	 */
	public String dateToStr(Date dateDate) {
		String dateString = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
			dateString = formatter.format(dateDate);
		} catch (Exception e) {
			dateString = mOrderInfoEntity.DATEEND;
		}
		return dateString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used to start PaymentOrderActivity, so a "finish" tag returned
		// from payment closes this screen as well.
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			String tag = data.getExtras().getString("tag");

			if ("finish".equals(tag)) {
				finish();
			}
		}
	}

	@Override
	public void widgetOnClick(View v) {
		// Cancelling the timer first stops onFinish from running after the activity has finished;
		// the broadcast and the result code 0x01 with tag "fresh" let the previous screen refresh
		// its order list.
		if (v == iv_back) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			Intent mIntent = new Intent("action.broadcast.circle.order");
			sendBroadcast(mIntent);
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(0x01, intent);
			finish();
		} else if (v == lilyt_confirm) {
			if ("1".equals(mOrderInfoEntity.STATUS)) {
				Intent intent = new Intent();
				intent.putExtra("SERVICENAME", mOrderInfoEntity.SERVICENAME);
				intent.putExtra("SERVICEID", mOrderInfoEntity.SERVICEID);
				intent.putExtra("ORDERID", ORDERID);
				intent.putExtra("count", count + "");
				intent.putExtra("total_price", total_price);
				intent.setClass(mContext, PaymentOrderActivity.class);
				startActivityForResult(intent, 0x01);
			} else if ("2".equals(mOrderInfoEntity.STATUS)) {
				// The refund is sent only when mDialogOnClick receives "yes" from this dialog.
				tipsDialog = new TipsDialog3(mContext, true, mDialogOnClick,
						"\u8b66\u544a",
						"\u60a8\u786e\u5b9a\u8981\u9000\u8ba2\u6b64\u8ba2\u5355\uff0c\u4e00\u65e6\u9000\u8ba2\u5c06\u65e0\u6cd5\u6062\u590d\uff01",
						"\u8003\u8651\u4e00\u4e0b", "\u786e\u5b9a\u9000\u8ba2");
				tipsDialog.show();
			} else if ("3".equals(mOrderInfoEntity.STATUS)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "1");
				intent.putExtra("SERVICENAME", mOrderInfoEntity.SERVICENAME);
				intent.putExtra("SERVICEID", mOrderInfoEntity.SERVICEID);
				intent.setClass(mContext, PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
			} else if ("4".equals(mOrderInfoEntity.STATUS)) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "1");
				intent.putExtra("SERVICENAME", mOrderInfoEntity.SERVICENAME);
				intent.putExtra("SERVICEID", mOrderInfoEntity.SERVICEID);
				intent.setClass(mContext, PanicBuyingDetailsActivity.class);
				mContext.startActivity(intent);
			}
		} else if (v == lilyt_product) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "1");
			intent.putExtra("SERVICENAME", mOrderInfoEntity.SERVICENAME);
			intent.putExtra("SERVICEID", mOrderInfoEntity.SERVICEID);
			intent.setClass(mContext, PanicBuyingDetailsActivity.class);
			mContext.startActivity(intent);
		} else if (v == lilyt_loading) {
			if (Tools.checkConnection(mContext)) {
				load();
			} else {
				startAnima("no_internet");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count handles only the first key-down event, so holding the key does
		// not run the exit sequence twice; the steps match those of the back image.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			Intent mIntent = new Intent("action.broadcast.circle.order");
			sendBroadcast(mIntent);
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(0x01, intent);
			finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Switches the loading overlay between three modes: an animated loading image, an animated
	 * no-network image and a static no-content image.
	 */
	private void startAnima(String type) {
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_internet));
			// Assumes animationDrawable was already set by a "getdata" call; load() always makes
			// that call first, and the retry path only runs after initWidget has called load().
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}

	private void load() {
		startAnima("getdata");
		// Disabling the loading page during the request keeps a tap from starting a second
		// parallel fetch.
		if (Tools.checkConnection(mContext)) {
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			startAnima("no_internet");
		}
	}

	/**
	 * The network call runs on a new thread; only mHandler touches the views with the result.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GerOrderInfo";
				StringBuffer content = new StringBuffer();
				content.append("<ORDERID>" + ORDERID + "</ORDERID>");

				// The request body is an XML fragment carrying the order ID, and the reply is
				// parsed as a JSON object.
				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();

						// RETURNVALUE "0" means success; Gson maps the whole reply object onto
						// OrderInfoEntity before message 1 tells the main thread to render it, and
						// any other value or an empty reply sends message 0.
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							mOrderInfoEntity = new OrderInfoEntity();
							mOrderInfoEntity = gson.fromJson(object.toString(),
									OrderInfoEntity.class);
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	/**
	 * Sends the refund request for this order on a new thread and reports back with message 2 on
	 * success or message 3 with RETURNMESSAGE on any failure.
	 */
	private void putData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = "";
				String type = "UpdateOrders";
				// When no account is signed in, USERID is sent as an empty element.
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				StringBuffer content = new StringBuffer();
				content.append("<USERID>" + uid + "</USERID>");
				content.append("<ORDERID>" + ORDERID + "</ORDERID>");
				content.append("<Type>Android</Type>");
				content.append("<CATEGORY>1</CATEGORY>");

				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();

						if ("0".equals(RETURNVALUE)) {
							RETURNMESSAGE = "\u60a8\u7684\u9000\u6b3e\u7533\u8bf7\u5df2\u7ecf\u63d0\u4ea4\uff0c\u6b3e\u9879\u5c06\u4e8e3-7\u4e2a\u5de5\u4f5c\u65e5\u9000\u56de\u539f\u652f\u4ed8\u8d26\u6237\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\u3002";
							mHandler.sendEmptyMessage(2);
						} else {
							// On a non-zero RETURNVALUE the server's own message is shown; a JSON
							// error or an empty reply shows a fixed message instead.
							RETURNMESSAGE = object.get("RETURNMESSAGE")
									.toString();
							mHandler.sendEmptyMessage(3);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
						mHandler.sendEmptyMessage(3);
					}
				} else {
					RETURNMESSAGE = "\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				lilyt_loading.setEnabled(true);
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				setData();
				break;
			case 2:
				tipsDialog2 = new TipsDialog2(mContext, mDialogOnClick2,
						RETURNMESSAGE);
				tipsDialog2.show();
				// The status is changed locally and the screen redrawn without asking the server
				// again.
				mOrderInfoEntity.STATUS = "4";
				setData();
				break;
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				break;
			// Sent by TimeCount.onFinish; sets STATUS to "5" and applies the same view changes as
			// setData's status 5 branch directly, without rebuilding the QR image or the price.
			case 4:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
				mOrderInfoEntity.STATUS = "5";
				tv_order_status.setText("\u5df2\u8fc7\u671f");
				tv_order_status.setTextColor(mContext.getResources().getColor(
						com.photoselector.R.color.tvcolor_contnet));
				tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
				tv_identifying_code.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				tv_usedstatus.setText("\u5df2\u8fc7\u671f");
				lilyt_endtime.setVisibility(View.VISIBLE);
				tv_time_type.setText("\u5230\u671f\u65f6\u95f4\uff1a");
				tv_endtime.setText(mOrderInfoEntity.DATEEND);
				if (mOrderInfoEntity.DATEEND != null
						&& !"".equals(mOrderInfoEntity.DATEEND)) {
					tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a"
							+ dateToStr(strToDateLong(mOrderInfoEntity.DATEEND)));
				} else {
					tv_usedtime.setText("\u5230\u671f\u65f6\u95f4\uff1a" + mOrderInfoEntity.DATEEND);
				}

				tv_usedtime.setVisibility(View.VISIBLE);
				lilyt_identifying_code.setVisibility(View.GONE);
				tv_confirm.setText("\u91cd\u65b0\u8d2d\u4e70");
				confirm_img.setVisibility(View.GONE);
				lilyt_confirm.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Counts down the payment window for a status 1 order, updating tv_timer each tick and posting
	 * message 4 when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// total duration and tick interval, in milliseconds
		}

		@Override
		public void onFinish() {// called when the countdown ends
			// Clears the shared reference so the back handlers see that no countdown is running.
			timer.cancel();
			timer = null;
			tv_timer.setText("\u8ba2\u5355\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u8d2d\u4e70\uff01");
			RETURNMESSAGE = "\u8ba2\u5355\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u8d2d\u4e70\uff01";
			mHandler.sendEmptyMessage(4);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into minutes and seconds, for example 125000 ms gives 125
			// s, minute 2 and second 5; minutes wrap at 60, so 3700 s shows 1 minute 40 seconds,
			// and below one minute only seconds are shown.
			long time = millisUntilFinished / 1000;
			long minute = (time / 60) % 60;
			long second = (time / 1) % 60;
			if (minute > 0) {
				tv_timer.setText("\u4ed8\u6b3e\u5269\u4f59\u65f6\u95f4  " + minute + " \u5206 " + second + " \u79d2");
			} else {
				tv_timer.setText("\u4ed8\u6b3e\u5269\u4f59\u65f6\u95f4  " + second + " \u79d2");
			}

		}
	}

	/**
	 * Closes the result dialog shown after a successful refund; the screen was already updated by
	 * message 2.
	 */
	private DialogOnClickInterface mDialogOnClick2 = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			tipsDialog2.dismiss();
		}
	};
	
	/**
	 * Handles the refund confirmation dialog: it is always dismissed, and only a result of "yes"
	 * sends the refund request.
	 */
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			tipsDialog.dismiss();

			if ("yes".equals(result)) {
				putData();
			}
		}
	};

	/**
	 * Builds a square QR bitmap of the given side in pixels for the text, then draws the icon_86
	 * image centred on top.
	 */
	public Bitmap createQRCode(String data, int widthAndHeight)
			throws WriterException {
		QRCodeWriter qrcodew = new QRCodeWriter();
		qrcodew.encode(data, BarcodeFormat.QR_CODE, widthAndHeight,
				widthAndHeight);

		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// Encoding the text as UTF-8 keeps non-ASCII characters in the order fields intact.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitMatrix matrix = new MultiFormatWriter().encode(data,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Unset modules keep the array's default 0, which in ARGB_8888 is fully
				// transparent, so only the dark modules are painted.
				if (matrix.get(x, y))
					pixels[y * width + x] = BLACK;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		Bitmap[] bitmaps = new Bitmap[2];
		bitmaps[0] = bitmap;
		bitmaps[1] = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon_86);

		// start coordinates that center the logo on the QR code
		int QR_WIDTH = bitmaps[0].getWidth();
		int QR_HEIGHT = bitmaps[0].getHeight();

		int imageW = bitmaps[1].getWidth();
		int imageH = bitmaps[1].getHeight();
		int startW = QR_WIDTH / 2 - imageW / 2;
		int starH = QR_HEIGHT / 2 - imageH / 2;

		bitmap = combineBitmaps(bitmaps, startW, starH);
		return bitmap;
	}

	/**
	 * Draws the first bitmap and overlays the others at the given position.
	 * 
	 * @param bitmaps
	 * @param x
	 * @param y
	 * @return
	 */
	public Bitmap combineBitmaps(Bitmap[] bitmaps, int x, int y) {

		// the first bitmap is the QR code and sets the size
		Bitmap newBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(),
				bitmaps[0].getHeight(), Bitmap.Config.ARGB_8888);

		// The first bitmap is drawn at the origin and fixes the output size; every later bitmap is
		// drawn at (x, y) over it.
		Canvas cv = new Canvas(newBitmap);
		for (int i = 0; i < bitmaps.length; i++) {
			if (i == 0) {
				cv.drawBitmap(bitmaps[0], 0, 0, null);
			} else {
				cv.drawBitmap(bitmaps[i], x, y, null);
			}
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		return newBitmap;
	}
}
