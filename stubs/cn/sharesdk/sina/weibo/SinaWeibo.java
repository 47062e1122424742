// Stand-in for ShareSDK (not served by any registry): the name of the Sina Weibo platform, which
// ShareSDK.getPlatform takes.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
