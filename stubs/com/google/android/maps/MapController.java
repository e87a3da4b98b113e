/*
 * Stand-in for the Google Maps v1 add-on: moves the MapView's centre and zoom at once, with no
 * animation.
 */
package com.google.android.maps;

public class MapController {
	private final MapView _mapView;

	MapController(MapView mapView) {
		_mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		_mapView._zoom = zoomLevel;
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		_mapView._center = point;
	}

	public void animateTo(GeoPoint point, Runnable message) {
		animateTo(point);
		message.run();
	}
}
