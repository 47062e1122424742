/*
 * Shows the result of a WeChat Pay transaction. onCreate and onNewIntent both hand the incoming
 * intent to the API object, which calls back onResp. For pay responses, onResp shows a status
 * text, re-enables the pay button through a static flag on PaymentOrderActivity, broadcasts on
 * success, and closes the screen.
 */
package com.prilalor.LemonFood.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.panicbuying.PaymentOrderActivity;
import com.prilalor.LemonFood.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private TextView mTitleTextView;
	private ImageView mBackImageView;
	private TextView mResultTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result_layout);

		// 按钮
		mBackImageView = (ImageView) findViewById(R.id.img_back);

		// 标题
		mTitleTextView = (TextView) findViewById(R.id.tv_title);

		// 解析结果
		mResultTextView = (TextView) findViewById(R.id.pay_result_layout_result);

		mTitleTextView.setText(getResources().getString(R.string.pay_result));

		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// 退出
				finish();
			}
		});

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest result when this
		// already-open activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; other response types leave the screen open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				// Code 0 marks success, -1 failure and -2 cancellation, matching the texts shown;
				// any other code leaves the flag and screen unchanged.
				case 0:
					// 换上文字
					mResultTextView.setText("支付成功");

					// 设置支付按钮可以点击
					PaymentOrderActivity.isPayButtonClickable = true;

					// 支付成功发送广播
					Intent mIntent = new Intent("action.broadcast.payresult");
					// Listeners for this action learn the payment succeeded; only the success path
					// sends it.
					sendBroadcast(mIntent);
					// 关闭
					finish();
					break;

				case -1:
					// 设置支付按钮可以点击
					PaymentOrderActivity.isPayButtonClickable = true;

					// 换上文字
					mResultTextView.setText("支付失败");

					// 关闭
					finish();
					break;
				case -2:
					// 设置支付按钮可以点击
					PaymentOrderActivity.isPayButtonClickable = true;

					// 换上文字
					mResultTextView.setText("支付失败，已取消支付");

					// 关闭
					finish();
					break;
			}
		}
	}
}
