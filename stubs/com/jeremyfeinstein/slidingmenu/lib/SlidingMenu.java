// Stand-in for jfeinstein SlidingMenu (not served by any registry): the app only declares a field
// of this type in MainTabActivity and never builds or opens a menu, so the type is all there is.
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * The library's SlidingMenu is a RelativeLayout; this one is not a view.
 */
public class SlidingMenu {
}
