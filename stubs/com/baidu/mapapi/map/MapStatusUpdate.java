// Stand-in for the Baidu map SDK (not served by any registry): a change of a map's status, made
// by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	/** The new centre and zoom; an unset one (null, NaN) stays as the map has it. */
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
