// Stand-in for ShareSDK (not served by any registry): the name of the QQ platform, which
// ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
