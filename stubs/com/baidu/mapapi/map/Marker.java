// Stand-in for the Baidu map SDK (not served by any registry): a marker that a BaiduMap holds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		this.position = options.position;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}
}
