// Stand-in for the Baidu search SDK (not served by any registry): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> pois;

	/** An empty page is RESULT_NOT_FOUND and holds no list. */
	PoiResult(List<PoiInfo> pois) {
		error = pois.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		this.pois = pois.isEmpty() ? null : pois;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
