// Stand-in for the Baidu map SDK (not served by any registry): what BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
