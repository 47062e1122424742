/*
 * Builds an XML body from a map of tag names to values, sends it with WebServiceHelper.Xml under
 * the given type, and reports the outcome to a Handler. run() lets the request execute as a
 * Runnable using fields set beforehand, as MyHttpRequest does. doHttp reads the reply as JSON, and
 * upNotify posts a message whose what is cmdType and whose arg1 is 2 when RETURNVALUE is "0" and 3
 * otherwise.
 */
package com.lemon.sz.util;

import android.os.Handler;
import android.os.Message;

import com.lemon.sz.webservice.WebServiceHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterface implements Runnable {
	protected Map<String,String> maps;
	protected String ResType;            //  接口返回类型
	protected int cmdType;                //  具体发起请求的命令
	protected Handler notifyHandler;
	protected int httpResponseCode;
	protected String fianlResults;
	
	public HttpInterface(){}
	
	public void run() {
		doHttp(notifyHandler,maps,ResType);
	}
	
	public void doHttp(Handler handler,Map<String,String> maps,String ResType) {
		String type = ResType;
		String content = "";
		StringBuffer sb=new StringBuffer();
		String temp = "";
		// An empty map returns at once and sends no message, so the Handler hears nothing for this
		// request.
		if(maps.size()==0){
			return;
		}
		Iterator<Map.Entry<String,String>> iter = maps.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			System.out.println("key= " + entry.getKey() + " and value= "+ entry.getValue());
			// Values are escaped so that "<", ">" and "&" stay as text in the XML sent.
			sb.append("<"+entry.getKey()+">"+escapeXml(entry.getValue())+"</"+entry.getKey()+">");
		}
		content = sb.toString();
		String result = WebServiceHelper.Xml(type, content);
		if(result!=null&&!"".equals(result)){
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				// get throws JSONException when RETURNVALUE is absent or the reply is not JSON,
				// and the catch turns that into code 3.
				temp = jsonObj.get("RETURNVALUE").toString();
				if("0".equals(temp)) {
					httpResponseCode = 2;
					upNotify();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				httpResponseCode = 3;
				upNotify();
				return;
			}
		}else {
			httpResponseCode = 3;
			upNotify();
			return;
		}
		// Reached when RETURNVALUE is any value other than "0", for example "1", which gives code
		// 3.
		httpResponseCode = 3;
		upNotify();
		return;
	}
	
	private static String escapeXml(String s) {
		// A null value returns null, which the concatenation in doHttp writes as the text null.
		if(s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	protected void upNotify() {
		if(notifyHandler != null) {
			Message msg = notifyHandler.obtainMessage();
			msg.what = cmdType;
			msg.arg1 = httpResponseCode;
			msg.obj = fianlResults;
			notifyHandler.sendMessage(msg);
		}
	}
}
