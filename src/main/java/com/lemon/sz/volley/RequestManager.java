/*
 * Turns JSON replies into calls on an IRequestResult: a reply whose RETURNVALUE parses to 0 yields
 * its "data" object, and anything else yields null.
 */
package com.lemon.sz.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.listener.IRequestResult;
import com.lemon.sz.util.LogDebug;

import java.util.Map;

import org.json.JSONObject;

public class RequestManager implements Response.Listener<JSONObject>,
		Response.ErrorListener {
	public Context      mContext;
	public IRequestResult   mIRequestResult;

	public RequestManager(Context context, IRequestResult iRequestResult) {
		mContext = context;
		mIRequestResult = iRequestResult;
	}

	// 发送信息
	public void volleyPostMap(int type, String httpurl,
                              Map<String, String> map) {
		VolleyPostJsonInfo.volleyPostRequest(mContext, type, httpurl, map,
				this, this);
	}

	public void volleyPostUrl(int type, String httpurl, JSONObject jo) {
		VolleyPostJsonInfo.volleyPostJsonInfo(mContext, type, httpurl, this,
				this, jo);
	}

	/**
	 * Network and HTTP failures call error() rather than result, which lets callers tell them
	 * apart from a rejected reply.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		LogDebug.toast(error.toString());
		mIRequestResult.error();
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			BaseCommDataParser bcdp = new BaseCommDataParser();
			int res=bcdp.parse(response);
			// A nonzero code, such as RETURNVALUE "3", sends null and shows the server's message
			// or the parser's fallback text.
			if ( res != 0)
			{
				mIRequestResult.result(null);
				LogDebug.e(bcdp.getMessage());
				LogDebug.toast(bcdp.getMessage());
				return;
			}
			JSONObject joData = response.getJSONObject("data");
			mIRequestResult.result(joData);
		} catch (Exception e) {
			mIRequestResult.result(null);
			e.printStackTrace();
			LogDebug.toast(e.toString());
		}
	}

}
