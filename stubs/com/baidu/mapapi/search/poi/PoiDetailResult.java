// Stand-in for the Baidu search SDK (not served by any registry): the details of one place. The
// stand-in makes no detail searches.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
