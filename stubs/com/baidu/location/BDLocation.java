// Stand-in for the Baidu location SDK (not served by any registry): one location fix, made only
// by a test or a try (see LocationClient.setLocation).
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	/** Test hook: a fix at latitude, longitude, accurate to radius metres. */
	public BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
