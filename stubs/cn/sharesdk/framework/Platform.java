// Stand-in for ShareSDK (not served by any registry): one sign-in and sharing platform (QQ,
// WeChat, Weibo...). It talks to nobody. Its actions complete only for the user that a test or a
// try set with setUser, and otherwise end in an error.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/** Platform name to the user (id, name, icon) it signs in as. */
	private static final HashMap<String, String[]> USERS = new HashMap<String, String[]>();

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	/** Test hook: the user that platform name signs in as; a null userId takes it away. */
	public static synchronized void setUser(String name, String userId, String userName,
			String userIcon) {
		if (userId == null) {
			USERS.remove(name);
		} else {
			USERS.put(name, new String[] { userId, userName, userIcon });
		}
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Whether this platform holds a signed-in user. */
	public boolean isValid() {
		return db.userId != null;
	}

	/** Forgets the signed-in user here; the platform's own user stays as it was set. */
	public void removeAccount() {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * No sign-in screen opens here; the SDK's authorize goes through the platform's own app or web
	 * page.
	 */
	public void authorize() {
		answer(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		answer(ACTION_USER_INFOR);
	}

	/**
	 * Nothing is posted here; the SDK sends the params to the platform.
	 */
	public void share(ShareParams params) {
		answer(ACTION_SHARE);
	}

	private void answer(int action) {
		String[] user;
		synchronized (Platform.class) {
			user = USERS.get(name);
		}
		if (user != null) {
			db.userId = user[0];
			db.userName = user[1];
			db.userIcon = user[2];
			listener.onComplete(this, action, new HashMap<String, Object>());
		} else {
			listener.onError(this, action, new Throwable(name + ": no user signed in"));
		}
	}

	/** What a share sends; the stand-in sends it nowhere, so it keeps nothing. */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
	}
}
