// Stand-in for the old WeChat SDK (not served): a payment service through which nobody can pay.
// sendReq answers every request with errCode -1 (unpaid), or with what a test set by
// setPayErrCode, and delivers the answer as WeChat does: it starts the app's
// wxapi.WXPayEntryActivity, whose handleIntent call hands it to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	private static int payErrCode = -1;

	/** Test hook: the errCode that sendReq answers from now on (0 paid, -2 cancelled). */
	public static synchronized void setPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	private static synchronized int getPayErrCode() {
		return payErrCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERRCODE, getPayErrCode());
				context.startActivity(intent);
				return true;
			}

			/** Hands the answer in an intent that sendReq made to handler; false for others. */
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
						intent.getIntExtra(EXTRA_ERRCODE, -1)));
				return true;
			}
		};
	}
}
