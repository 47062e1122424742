/*
 * Sends a request to delete a circle status through Volley. DeletCircle builds form parameters
 * whose XML field holds an AES-encrypted XML payload made by setXml, then hands them to
 * VolleyPostJsonInfo together with the caller's success and error listeners.
 */
package com.lemon.sz.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.webservice.WebServiceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostData {

	/**
	 * 根据ID删除圈子动态
	 */
	public void DeletCircle(Context mContext, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener,String ID) {
		String url = "Ajax/MobileFile.ashx";
		String VERSION = String.valueOf(Constant.LOCAL_VERSION);
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "GetInterfaceData");
		params.put("VERSION", VERSION);
		params.put("XML", setXml(ID));
		
		VolleyPostJsonInfo.volleyPostRequest(mContext, Request.Method.POST,
				url, params, listener, errorListener);
	}
	
	private String setXml(String ID) {
		String uid = null;
		// The user id comes from the logged-in account when one is present, otherwise from the
		// "uid" preference, which falls back to an empty string.
		if (GlobalInfo.getInstance().mAccountInfo != null) {
			uid = GlobalInfo.getInstance().mAccountInfo.USERID
					+ "";
		}else {
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		String firstlabel = "InsertRaiders";
		String type = "DeleteStatus";
		String phonemodel = Constant.MODEL;
		StringBuffer sb = new StringBuffer();
		sb.append("<OperateType>" + type + "</OperateType>");
		sb.append("<USERID>" + uid + "</USERID>");
		sb.append("<ID>" + ID + "</ID>");
		sb.append("<PHONEVERSION>" + Constant.VERSION_RELEASE + "</PHONEVERSION>");
		sb.append("<PHONEMODEL>" + phonemodel + "</PHONEMODEL>");
		String content = sb.toString();
		String result = WebServiceHelper.getXml(firstlabel, content);
		// If encryption throws, the exception is printed and the unencrypted XML from getXml is
		// returned instead.
		try {
			result = MD5Util.encryptAES(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
}
