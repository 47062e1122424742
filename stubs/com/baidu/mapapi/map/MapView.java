// Stand-in for the Baidu map SDK (not served by any registry): the map view, a real FrameLayout
// that draws no map. Like the SDK's, it makes two children of its own: the map surface (0) and
// the logo (1), which callers may remove. Its BaiduMap holds the markers and the status.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		addChildren(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addChildren(context);
	}

	private void addChildren(Context context) {
		addView(new View(context));
		addView(new ImageView(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here; in the SDK these drive the map's rendering, and onDestroy frees it.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
