// Stand-in for the Baidu search SDK (not served by any registry): one place of a place search,
// with only the members that the app uses.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
}
