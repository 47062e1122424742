// Stand-in for ShareSDK (not served by any registry): the base of a platform that an app adds to
// ShareSDK itself. The stand-in never makes one (registerPlatform keeps no list), so it talks to
// nobody either.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {
	public CustomPlatform(Context context) {
		super(null);
	}
}
