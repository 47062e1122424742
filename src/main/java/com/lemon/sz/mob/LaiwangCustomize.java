/*
 * Only hands the context to CustomPlatform. Any behaviour beyond construction comes from the
 * ShareSDK base class.
 */
package com.lemon.sz.mob;

import android.content.Context;

import cn.sharesdk.framework.CustomPlatform;

/**
 * 来往：应用自己加到 ShareSDK 里的分享平台（启动页注册）。分享参数用它继承的 ShareParams。
 */
public class LaiwangCustomize extends CustomPlatform {

	public LaiwangCustomize(Context context) {
		super(context);
	}
}
