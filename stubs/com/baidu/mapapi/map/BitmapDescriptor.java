// Stand-in for the Baidu map SDK (not served by any registry): the image of a marker, which the
// stand-in's map does not draw: so it keeps nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
