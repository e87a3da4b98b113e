/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: a point in micro-degrees.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int _latitudeE6;
	private final int _longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		_latitudeE6 = latitudeE6;
		_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return _latitudeE6;
	}

	public int getLongitudeE6() {
		return _longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o)._latitudeE6 == _latitudeE6
				&& ((GeoPoint) o)._longitudeE6 == _longitudeE6;
	}

	@Override
	public int hashCode() {
		return _latitudeE6 * 31 + _longitudeE6;
	}
}
