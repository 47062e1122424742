// Stand-in for the Baidu map SDK (not served by any registry): the map of a MapView. It draws no
// tiles and no location layer; it holds its markers and its status (centre and zoom), and tells
// its listeners about them. A status change reaches the status listener at once (setMapStatus)
// or on the main looper (animateMapStatus). Taps reach the click listeners only through
// performMapClick and performMarkerClick.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener clickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	/** The map is loaded once the main looper runs: the callback is told then. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The location layer: the stand-in draws none. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void animateMapStatus(final MapStatusUpdate update) {
		// One jump, posted once; the SDK animates the move, calling onMapStatusChange repeatedly
		// on the way.
		handler.post(new Runnable() {
			public void run() {
				apply(update);
			}
		});
	}

	private void apply(MapStatusUpdate update) {
		LatLng target = update.status.target != null ? update.status.target : status.target;
		float zoom = Float.isNaN(update.status.zoom) ? status.zoom : update.status.zoom;
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
		}
		status = new MapStatus(target, zoom);
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** Adds a marker (the only overlay there is) and returns it. */
	public Overlay addOverlay(OverlayOptions options) {
		Marker marker = new Marker(this, (MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	void remove(Overlay overlay) {
		markers.remove(overlay);
	}

	/** Takes every marker off the map. */
	public void clear() {
		markers.clear();
	}

	/** Test hook: the markers on the map now. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Test hook: a tap on the map at point, away from the markers. */
	public void performMapClick(LatLng point) {
		if (clickListener != null) {
			clickListener.onMapClick(point);
		}
	}

	/** Test hook: a tap on marker; returns whether the listener took it. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
