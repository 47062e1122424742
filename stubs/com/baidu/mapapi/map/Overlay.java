// Stand-in for the Baidu map SDK (not served by any registry): something drawn on a BaiduMap;
// here only markers are.
package com.baidu.mapapi.map;

public abstract class Overlay {
	private final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	/** Takes it off its map. */
	public void remove() {
		map.remove(this);
	}
}
