/*
 * Order data arrives as intent extras and is only displayed. Payment goes through the WeChat API
 * object created in initData. A tap is accepted only while the static isPayButtonClickable flag is
 * true. The receiver registered in initWidget, and removed in onDestroy, ends this screen when the
 * pay-result broadcast arrives.
 */
package com.lemon.sz.panicbuying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.util.MyToast;
import com.prilalor.LemonFood.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付订单：显示订单的商品、份数和总价，用微信支付。微信的结果由 WXPayEntryActivity 处理，
 * 支付成功时它发出 "action.broadcast.payresult" 广播，本页随即打开订单详情，并以 tag "finish"
 * 通知调用者一并关闭。
 */
public class PaymentOrderActivity extends BaseActivity {

	/** 支付按钮可否点击：发出支付请求后为 false，WXPayEntryActivity 收到结果后恢复为 true。 */
	public static boolean isPayButtonClickable = true;

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	ImageView iv_back;
	TextView tv_title, tv_name, tv_count, tv_total_price, tv_pay;
	IWXAPI api;

	/**
	 * These defaults are overwritten in initData. getStringExtra gives null for any extra that is
	 * missing.
	 */
	String SERVICENAME = "", count = "", ORDERID = "";
	double total_price = 0;

	@Override
	public void initData() {
		SERVICENAME = getIntent().getStringExtra("SERVICENAME");
		count = getIntent().getStringExtra("count");
		total_price = getIntent().getDoubleExtra("total_price", 0);
		ORDERID = getIntent().getStringExtra("ORDERID");
		// The app id is registered with WeChat before any sendReq.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.paymentorder);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付订单");
		tv_name = (TextView) findViewById(R.id.paymentorder_name);
		tv_name.setText(SERVICENAME);
		tv_count = (TextView) findViewById(R.id.paymentorder_count);
		tv_count.setText("数量：" + count + " 份");
		tv_total_price = (TextView) findViewById(R.id.paymentorder_total_price);
		// total_price is a double concatenated as text. For example, 30 shows as "合计：￥30.0" and
		// 25.5 as "合计：￥25.5".
		tv_total_price.setText("合计：￥" + total_price);
		tv_pay = (TextView) findViewById(R.id.paymentorder_pay);
		tv_pay.setOnClickListener(this);

		registerReceiver(mBroadcastReceiver, new IntentFilter("action.broadcast.payresult"));
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == tv_pay && isPayButtonClickable) {
			// The flag is cleared before sending, so repeated taps produce a single request.
			isPayButtonClickable = false;
			PayReq req = new PayReq();
			// 商户号、预支付单号和签名来自商户服务器的下单应答，应用的代码里没有这个请求
			req.appId = APP_ID;
			// false means the request was not handed to WeChat. The flag is restored so the user
			// can try again.
			if (!api.sendReq(req)) {
				isPayButtonClickable = true;
				MyToast.makeText(mContext, "无法打开微信支付", 2000).show();
			}
		}
	}

	/** 支付成功：刷新订单列表，打开本订单详情，调用者收到 "finish" 后也关闭。 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's extras are never read; receiving it at all counts as success.
			MyToast.makeText(mContext, "支付成功", 2000).show();
			sendBroadcast(new Intent("action.broadcast.circle.order"));

			Intent details = new Intent();
			details.putExtra("ORDERID", ORDERID);
			details.setClass(mContext, OrderDeatilsActivity.class);
			startActivity(details);

			Bundle b = new Bundle();
			b.putString("tag", "finish");
			Intent result = new Intent();
			result.putExtras(b);
			// The caller sees result code 1 together with the "finish" tag.
			PaymentOrderActivity.this.setResult(1, result);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// This pairs with registerReceiver in initWidget. A receiver left registered would leak
		// the destroyed activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
