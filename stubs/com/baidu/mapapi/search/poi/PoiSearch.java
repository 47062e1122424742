// Stand-in for the Baidu search SDK (not served by any registry): a place search that asks
// nobody. It answers from the places that a test or a try gave with setPlaces: those whose name
// or address holds the keyword, one page at a time, to the listener at once.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final List<PoiInfo> PLACES = new ArrayList<PoiInfo>();

	private OnGetPoiSearchResultListener listener;

	/** Test hook: the places that searches find from now on. */
	public static synchronized void setPlaces(List<PoiInfo> places) {
		PLACES.clear();
		PLACES.addAll(places);
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		synchronized (PoiSearch.class) {
			for (PoiInfo place : PLACES) {
				if (holds(place.name, option.keyword) || holds(place.address, option.keyword)) {
					found.add(place);
				}
			}
		}
		int from = Math.min(option.pageNum * option.pageCapacity, found.size());
		int to = Math.min(from + option.pageCapacity, found.size());
		// The listener runs before searchNearby returns here; Baidu's search answers later, after
		// a network call.
		listener.onGetPoiResult(new PoiResult(new ArrayList<PoiInfo>(found.subList(from, to))));
		return true;
	}

	private static boolean holds(String text, String keyword) {
		return text != null && text.contains(keyword);
	}
}
