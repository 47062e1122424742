/*
 * Supplies the constructor that fills the fields HttpInterface.run reads, so an instance is ready
 * to run as a Runnable.
 */
package com.lemon.sz.util;

import android.os.Handler;

import java.util.Map;

public class MyHttpRequest extends HttpInterface{

	
	public MyHttpRequest(){}
	
	public MyHttpRequest(Handler handler,int cmdType,Map<String,String> maps,String ResType) {
		notifyHandler = handler;
		this.cmdType = cmdType;
		this.maps = maps;
		this.ResType = ResType;
	}
}
