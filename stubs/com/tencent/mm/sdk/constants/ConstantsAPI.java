// Stand-in for the old WeChat SDK (its com.tencent.mm.sdk packages are not served): the command
// types of requests and responses.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
