// Stand-in for ShareSDK (not served by any registry): the base of a platform that an app adds to
// ShareSDK itself. Like every Platform here it talks to nobody; its name is its class's name.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {
	public CustomPlatform(Context context) {
		super(null);
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}
}
