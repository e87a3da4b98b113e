/*
 * Stand-in for the Google Maps v1 add-on: the overlay that marks the phone's own position; it only
 * keeps whether it is on.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean _enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		_enabled = true;
		return true;
	}

	public void disableMyLocation() {
		_enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return _enabled;
	}
}
