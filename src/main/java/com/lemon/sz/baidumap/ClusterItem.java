package com.lemon.sz.baidumap;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图上的一家店：位置、标注图标、店 ID 和店名。ClusterManager 据此画标注。
 */
public interface ClusterItem {

	LatLng getPosition();

	/**
	 * The icon drawn when the shop stands alone. A cluster gets a count dot instead.
	 */
	BitmapDescriptor getBitmapDescriptor();

	String getShopId();

	String getShopName();
}
