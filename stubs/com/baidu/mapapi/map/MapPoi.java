// Stand-in for the Baidu map SDK (not served by any registry): a labelled place of the map's own.
// The stand-in's map shows no places, so no click carries one.
package com.baidu.mapapi.map;

public class MapPoi {
}
