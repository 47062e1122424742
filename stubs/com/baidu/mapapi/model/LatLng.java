// Stand-in for the Baidu map SDK (not served by any registry): a point given by latitude and
// longitude, with only the members that the app uses.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
