// Stand-in for ShareSDK (not served by any registry): the user a platform signed in, filled only
// from the user that a test or a try set with Platform.setUser.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
