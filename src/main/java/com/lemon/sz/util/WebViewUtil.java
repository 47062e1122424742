/*
 * Applies the WebView settings that the web screens share.
 */
package com.lemon.sz.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 网页界面共用的 WebView 设置。
 */
public class WebViewUtil {

	/** 打开 JavaScript（网页调用各界面注入的对象）与本地存储，页面按屏幕宽度缩放。 */
	public static void initWebSetting(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Wide viewport together with overview mode loads a page zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");
	}
}
