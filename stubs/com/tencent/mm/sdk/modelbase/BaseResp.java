// Stand-in for the old WeChat SDK (not served): WeChat's answer to a request; errCode 0 is
// success, -1 failure, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	/** The ConstantsAPI command type of the request answered. */
	public int getType() {
		return type;
	}
}
