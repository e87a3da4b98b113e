/*
 * Stand-in for the Google Maps v1 add-on: a layer over the map that may take taps.
 */
package com.google.android.maps;

public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
