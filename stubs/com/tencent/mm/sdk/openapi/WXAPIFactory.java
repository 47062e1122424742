// Stand-in for the old WeChat SDK (not served): a payment service through which nobody can pay.
// sendReq answers every request with errCode -1 (unpaid) and delivers the answer as WeChat does:
// it starts the app's wxapi.WXPayEntryActivity, whose handleIntent call hands it to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";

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
				context.startActivity(intent);
				return true;
			}

			/** Hands handler the unpaid answer in an intent that sendReq made; false for others. */
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0), -1));
				return true;
			}
		};
	}
}
