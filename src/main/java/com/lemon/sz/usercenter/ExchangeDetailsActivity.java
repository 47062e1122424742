/*
 * Shows the details of one redeemed order whose id arrives as the "ORDERID" intent extra.
 * initWidget binds the views and calls load, which starts a looping loading animation and, when
 * online, fetches the order on a worker thread with a "GerOrderInfo" web-service call. The JSON
 * reply is mapped by Gson into mOrderInfoEntity, and a message code is posted to mHandler, which
 * on the main thread either shows the no-content page or calls setData to fill the views. setData
 * stamps finished or expired orders and draws a QR code with a centred icon for status "2".
 * Leaving by the back arrow or back key broadcasts an order action and returns a "fresh" result.
 */
package com.lemon.sz.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.lemon.sz.panicbuying.PanicBuyingDetailsActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换详情
 * 
 */
public class ExchangeDetailsActivity extends BaseActivity {
	ImageView iv_right,iv_back,confirm_img,iv_weixinpay_check;
	LinearLayout lilyt_product,lilyt_confirm,lilyt_identifying_code,lilyt_loading;
	TextView tv_title,tv_product_name,tv_company_name,tv_address,tv_tel,tv_confirm,tv_endtime,tv_order_number, tv_identifying_code,tv_price,tv_loadingtips,tv_timer;
	ImageView iv_main_img,iv_qr_codes,iv_loading,iv_status;
	MoreDialog moreDialog;
	private DisplayImageOptions options,options2;
	private ImageLoader imageLoader ;
	private ImageLoadingListener animateFirstListener;
	private AnimationDrawable animationDrawable;
	private LoadingDialog loadDialog;
	/**
	 * The order being shown; the worker thread replaces it with a Gson-built instance before
	 * posting message 1, and handler cases 2 and 4 overwrite its STATUS before redrawing.
	 */
	OrderInfoEntity mOrderInfoEntity;
	/**
	 * Text shown in the toasts of handler cases 2, 3 and 4.
	 */
	String RETURNMESSAGE;
	/**
	 * Read from the intent in initData and embedded in the request XML built by getData.
	 */
	String ORDERID="";
	double price=0.00;
	double total_price=0.00;
	int count = 0 ;
	
	@Override
	public void initData() {
		ORDERID = getIntent().getStringExtra("ORDERID");
		mOrderInfoEntity = new OrderInfoEntity();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// One placeholder image is used while loading, for an empty URI and on failure; images are
		// cached in memory and on disc, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square_small) // resource or drawable
		.showImageForEmptyUri(R.drawable.default_square_small) // resource or drawable
		.showImageOnFail(R.drawable.default_square_small) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}
	@Override
	public void initWidget() {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.exchangedeatils);
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt); 
		// The loading page doubles as a retry button: widgetOnClick reloads when it is tapped
		// while enabled.
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.img_right);
		iv_right.setImageResource(R.drawable.more_topics_normal);
		iv_right.setOnClickListener(this);
		iv_right.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.ticket_deatils));
		
		
		lilyt_product = (LinearLayout) findViewById(R.id.exchangedeatils_product_lilyt);
		lilyt_product.setOnClickListener(this);
		lilyt_identifying_code = (LinearLayout) findViewById(R.id.exchangedeatils_identifying_code_lilyt);
		
		iv_main_img = (ImageView) findViewById(R.id.exchangedeatils_img);
		tv_product_name = (TextView) findViewById(R.id.exchangedeatils_product_name);
		tv_company_name = (TextView) findViewById(R.id.exchangedeatils_company_name);
		tv_address = (TextView) findViewById(R.id.exchangedeatils_address);
		tv_tel = (TextView) findViewById(R.id.exchangedeatils_tel);
		tv_tel.setOnClickListener(this);
		tv_order_number = (TextView) findViewById(R.id.exchangedeatils_order_number);
		tv_endtime = (TextView) findViewById(R.id.exchangedeatils_endtime);
		tv_identifying_code = (TextView) findViewById(R.id.exchangedeatils_identifying_code);
		iv_qr_codes = (ImageView) findViewById(R.id.exchangedeatils_qr_codes);
		iv_status = (ImageView) findViewById(R.id.exchangedeatils_status_img);
		
		// Runs last because startAnima and setData use the views bound above.
		load();
	}
	/**
	 * Called only from mHandler, so it always runs on the main thread after a reply has been
	 * parsed.
	 */
	private void setData() {
		tv_product_name.setText(mOrderInfoEntity.SERVICENAME);
		tv_company_name.setText(mOrderInfoEntity.SHOPNAME);
		tv_address.setText("地址："+mOrderInfoEntity.ADDRESS);
		tv_order_number.setText(mOrderInfoEntity.ORDERNO);
		tv_identifying_code.setText(mOrderInfoEntity.ORDERID);
		
		// Statuses "1", "3" and "4" get the completed stamp, "5" the expired stamp, and "2" hides
		// the stamp; any other value leaves the stamp as it was. setFlags replaces every paint
		// flag with strike-through rather than adding to them.
		if("1".equals(mOrderInfoEntity.STATUS)||"3".equals(mOrderInfoEntity.STATUS)||"4".equals(mOrderInfoEntity.STATUS)){
			tv_identifying_code.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_order_number.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			iv_status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.completed));
			iv_status.setVisibility(View.VISIBLE);
		}else if("5".equals(mOrderInfoEntity.STATUS)){
			tv_identifying_code.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_order_number.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			iv_status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.expired));
			iv_status.setVisibility(View.VISIBLE);
		}else if("2".equals(mOrderInfoEntity.STATUS)){
			iv_status.setVisibility(View.GONE);
		}
		
		
		// Only when both timestamps are non-empty are they reparsed from "yyyy-MM-dd HH:mm:ss" and
		// shortened to "yyyy.MM.dd"; otherwise the raw strings are joined, so a null shows as
		// "null".
		if(mOrderInfoEntity.CREATETIME!=null&&!"".equals(mOrderInfoEntity.CREATETIME)&&mOrderInfoEntity.DATEEND!=null&&!"".equals(mOrderInfoEntity.DATEEND)){
			Date time = strToDateLong(mOrderInfoEntity.CREATETIME);
			String str_time = dateToStr(time);
			
			Date time2 = strToDateLong(mOrderInfoEntity.DATEEND);
			String str_time2 = dateToStr(time2);
			
			tv_endtime.setText("有效期："+str_time+" - "+str_time2);
		}else{
			tv_endtime.setText("有效期："+mOrderInfoEntity.CREATETIME+" - "+mOrderInfoEntity.DATEEND);
		}
		
		// 二维码宽高
		int qr_codesWidthAndHeight = Tools.getScreenWidth(mContext)-Tools.dp2px(mContext, 40); 
		// Only an active order (status "2") shows the code section; the QR content carries ORDERID
		// and ORDERNO as query parameters.
		if("2".equals(mOrderInfoEntity.STATUS)){
			String str_content = "http://www.foodshare.example/Yanzheng.aspx?orderid=" + mOrderInfoEntity.ORDERID +"&orderno=" + mOrderInfoEntity.ORDERNO;
			// 二维码生成
			try {
				// 二维码对象
				Bitmap bitmap = createQRCode(str_content, qr_codesWidthAndHeight);
				// The QR side length is the screen width less 40dp, so the bitmap is encoded at
				// display size rather than scaled afterwards.
				iv_qr_codes.setImageBitmap(bitmap);
			} catch (WriterException e) {
				// If encoding fails, the image view stays empty but the code section below is
				// still made visible.
				e.printStackTrace();
			}
			lilyt_identifying_code.setVisibility(View.VISIBLE);
		}else{
			lilyt_identifying_code.setVisibility(View.GONE);
		}
		// The banner keeps a 610:360 aspect ratio; multiplying before dividing keeps integer
		// precision, e.g. width 1060 gives 1060*360/610 = 625.
		int SCREEN_WIDTH = Constant.SCREEN_WIDTH -Tools.dp2px(mContext, 20);
		int SCREEN_HEIGHT = SCREEN_WIDTH * 360/610;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SCREEN_WIDTH, SCREEN_HEIGHT);
		iv_main_img.setLayoutParams(layoutParams);
			
		// An empty PIC skips loading; a null PIC still passes this check and is handed to the
		// loader.
		if(!"".equals(mOrderInfoEntity.PIC)){
			imageLoader.displayImage(mOrderInfoEntity.PIC	,iv_main_img, options, animateFirstListener);
		}
	}
	// 将字符串转为日期
	public Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
		ParsePosition pos = new ParsePosition(0); 
		Date strtodate = formatter.parse(strDate, pos); 
		return strtodate;
	}
	// 将日期转为字符串 
	public static String dateToStr(Date dateDate) { 
		// Keeps only day precision, dot-separated.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd"); 
		String dateString = formatter.format(dateDate); 
		return dateString; 
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with a "finish" tag closes this screen; any other tag, or missing
		// extras, is ignored.
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			String tag = data.getExtras().getString("tag");
			// 页面切换标记
			if ("finish".equals(tag)) {
				finish();
			}
		}
	}
	@Override
	public void widgetOnClick(View v) {
		// Same exit path as the back key in onKeyDown: broadcast, result code 1 with tag "fresh",
		// then finish.
		if (v == iv_back) {
			Intent mIntent = new Intent("action.broadcast.circle.order");
			sendBroadcast(mIntent);
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
		} else if (v == iv_right){
			// The dialog reports the chosen item back through moreDialogOnClick.
			moreDialog = new MoreDialog(mContext,moreDialogOnClick,"webview");
			moreDialog.show();
		} else if (v == lilyt_product){
			System.out.println("mOrderInfoEntity.CATEGORY====="+mOrderInfoEntity.CATEGORY);
			// CATEGORY "1" maps to "1", "2" to "2", and every other value, null included, to "3".
			String comefrom = "1";
			if("1".equals(mOrderInfoEntity.CATEGORY)){
				comefrom = "1";
			}else if("2".equals(mOrderInfoEntity.CATEGORY)){
				comefrom = "2";
			}else{
				comefrom = "3";
			}
			Intent intent = new Intent();
			intent.putExtra("comefrom", comefrom);
			intent.putExtra("CATEGORY", mOrderInfoEntity.CATEGORY);
			intent.putExtra("SERVICENAME", mOrderInfoEntity.SERVICENAME);
			intent.putExtra("SERVICEID", mOrderInfoEntity.SERVICEID);
			intent.setClass(mContext,PanicBuyingDetailsActivity.class);
			mContext.startActivity(intent);
		} else if (v == tv_tel) {
			// Dials whatever text the phone view currently shows; ACTION_DIAL only opens the
			// dialer and places no call.
			String tel = tv_tel.getText().toString();
			Uri uri = Uri.parse("tel:"+tel);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}else if (v == lilyt_loading){
			if (Tools.checkConnection(mContext)) {
				load();
			}else{
				startAnima("no_internet");
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 makes a held key fire once; returning true consumes the event
		// so super does not handle it too.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			Intent mIntent = new Intent("action.broadcast.circle.order");
			sendBroadcast(mIntent);
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("tag", "fresh");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Chooses share text by CATEGORY: "1" gives an empty text, and a category not listed leaves
	 * content null. The dialog's result string is passed to Share as the chosen target.
	 */
	DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {
		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			String content = null;
    		if ("1".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "";
    		} else if ("2".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "我刚刚在\"柠檬美食\"上兑换了一份礼物，身为吃货的你，也赶紧去下载吧！";
    		} else if ("3".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "我刚刚抢到\"柠檬美食\"新春红包，身为吃货的你，也赶紧去下载吧！";
    		} else if ("4".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "我刚刚抢到\"柠檬美食\"新春福袋，身为吃货的你，也赶紧去下载吧！";
    		} else if ("5".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "我刚刚在\"柠檬美食\"上抽到一份礼物，身为吃货的你，也赶紧去下载吧！";
    		} else if ("6".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "我刚刚获得\"柠檬美食\"新人大礼，身为吃货的你，也赶紧去下载吧！";
    		} else if ("100".equals(mOrderInfoEntity.CATEGORY)) {
    			content = "我刚刚在\"柠檬美食\"APP上参加活动，已经获得礼物一份，身为吃货的你，也赶紧去下载吧！";
    		}
    		String title = mOrderInfoEntity.SERVICENAME;
    		String imageurl = mOrderInfoEntity.PIC;
    		// The shared link is a fixed download page, not the order itself.
    		String weburl = "http://www.foodshare.example/Download.aspx";
    		System.out.println("result="+result);
    		new Share(mContext, null, "webview", result, content, title, imageurl, weburl);
		}
	};
	/**
	 * 启动加载动画
	 */
	private void startAnima(String message_type) {
		if ("getdata".equals(message_type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			// After setBackgroundResource with an animation-list resource, the background is an
			// AnimationDrawable; setOneShot(false) makes it loop.
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(message_type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips
					.setText(getResources().getString(
							R.string.loading_no_internet));
			// load always runs "getdata" first, so animationDrawable is set by the time this
			// branch stops it.
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(message_type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(
					R.string.loading_no_content));
			// A static drawable replaces the animated background here; nothing is started.
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
		}
	}
	/**
	 * Created on the main thread, so handleMessage runs there. Code 0 means no data or failure and
	 * 1 success; 2 forces status "4" and 4 forces "5" before redrawing, while 3 only shows the
	 * toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Re-enabling lets the user tap the no-content page to retry.
				lilyt_loading.setEnabled(true);
				startAnima("no_content");
				break;
			case 1:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				setData();
				break;
			case 2:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				mOrderInfoEntity.STATUS = "4";
				setData();
				break;
			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			case 4:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				mOrderInfoEntity.STATUS = "5";
				setData();
				break;
			}
		}
	};
	/**
	 * 加载数据
	 */
	private void load() {
		// The animation starts before the connectivity check, so a later "no_internet" always has
		// a drawable to stop.
		startAnima("getdata");
		if (Tools.checkConnection(mContext)) {
			// Disabled so taps on the loading page cannot start a second fetch while one is
			// running.
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			startAnima("no_internet");
		}
	}
	private void getData() {
		// The network call runs off the main thread; every view update goes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "GerOrderInfo";
				StringBuffer content = new StringBuffer();
				// The request body is a single ORDERID element.
				content.append("<ORDERID>" + ORDERID + "</ORDERID>");
				String result = WebServiceHelper.Xml(type, content.toString());
				// A null or empty reply is treated the same as a failed lookup: message 0.
				if (result == null || "".equals(result)) {
					mHandler.sendEmptyMessage(0);
				} else {
					JSONObject object;
					try {
						object = new JSONObject(result);
						// A missing RETURNVALUE key throws JSONException, which also ends in
						// message 0; only "0" counts as success.
						String RETURNVALUE = object.get("RETURNVALUE") .toString();
						if ("0".equals(RETURNVALUE)) {
							Gson gson = new Gson();
							mOrderInfoEntity = new OrderInfoEntity();
							// The whole reply object is mapped, so the entity's fields are filled
							// from the reply's top-level keys.
							mOrderInfoEntity = gson.fromJson(object.toString(), OrderInfoEntity.class);
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}
	// 使用ZXing生成二维码
	private final int BLACK = 0xff000000;
	/**
	 * Encodes the text as a QR matrix at the requested size with a UTF-8 hint, turns set modules
	 * into black pixels, then overlays the icon centred; throws WriterException if encoding fails.
	 */
	public Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		QRCodeWriter writer = new QRCodeWriter();
		writer.encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// The UTF-8 hint lets non-ASCII content encode correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int width = matrix.getWidth();
		int height = matrix.getHeight();

		// Pixels are stored row by row: with width 600, module (x=5, y=2) goes to index 2*600+5 =
		// 1205.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap[] bitmaps = new Bitmap[2];
		bitmaps[0] = bitmap;
		bitmaps[1] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_86);// 水印图片
		// 二维码图片
		int QR_WIDTH = bitmaps[0].getWidth();
		int QR_HEIGHT = bitmaps[0].getHeight();
		// 水印图片
		int imageW = bitmaps[1].getWidth();
		int imageH = bitmaps[1].getHeight();
		// 水印图片位置坐标（居中）
		int startW = QR_WIDTH / 2 - imageW / 2;
		int starH = QR_HEIGHT / 2 - imageH / 2;
		return combineBitmaps(bitmaps, startW, starH);
	}

	/**
	 * The output takes the first bitmap's size; the first is drawn at the origin and every later
	 * one at (w, h), so all overlays share one offset and anything past the edge is clipped.
	 */
	public Bitmap combineBitmaps(Bitmap[] bitmaps, int w, int h) {
		Bitmap newBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(),
				bitmaps[0].getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		for (int i = 0; i < bitmaps.length; i++) {
			if (i == 0) {
				canvas.drawBitmap(bitmaps[0], 0, 0, null);
			} else {
				canvas.drawBitmap(bitmaps[i], w, h, null);
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}

		return newBitmap;
	}
}
