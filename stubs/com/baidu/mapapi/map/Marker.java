// Stand-in for the Baidu map SDK (not served by any registry): a marker that a BaiduMap holds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		this.position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}
}
