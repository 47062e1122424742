// Stand-in for jfeinstein SlidingMenu (not served by any registry): the app only declares a field
// of this type in MainTabActivity and never builds or opens a menu, so this is the bare view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	public SlidingMenu(Context context) {
		super(context);
	}
}
