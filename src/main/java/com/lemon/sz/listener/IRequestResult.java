package com.lemon.sz.listener;

import org.json.JSONObject;

/**
 * 请求的结果：成功时是回复的 "data" 对象，服务器报错或解析失败时为 null；网络出错时调用 error。
 */
public interface IRequestResult {
	/**
	 * data may be null, so check it before reading.
	 */
	void result(JSONObject data);

	void error();
}
