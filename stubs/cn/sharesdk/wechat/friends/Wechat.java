// Stand-in for ShareSDK (not served by any registry): the name of the WeChat (friends) platform, which
// ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
