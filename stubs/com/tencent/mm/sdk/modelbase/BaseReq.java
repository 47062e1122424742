// Stand-in for the old WeChat SDK (not served): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** The ConstantsAPI command type of the request. */
	public abstract int getType();
}
