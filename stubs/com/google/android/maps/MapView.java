/*
 * Stand-in for the Google Maps v1 add-on, a map renderer: it keeps the map's state (centre, zoom,
 * mode, overlays) and draws no map. A tap is turned into a point by a flat projection around the
 * centre and offered to the overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	GeoPoint _center = new GeoPoint(0, 0);
	int _zoom = 1;
	private boolean _streetView;
	private boolean _satellite;
	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private final MapController _controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return _controller;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public GeoPoint getMapCenter() {
		return _center;
	}

	public int getZoomLevel() {
		return _zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setStreetView(boolean on) {
		_streetView = on;
	}

	public boolean isStreetView() {
		return _streetView;
	}

	public void setSatellite(boolean on) {
		_satellite = on;
	}

	public boolean isSatellite() {
		return _satellite;
	}

	/** Micro-degrees that one pixel spans at the current zoom (256 pixels span the world at 0). */
	int microDegreesPerPixel() {
		return (int) (360e6 / (256L << _zoom));
	}

	GeoPoint fromPixels(float x, float y) {
		int scale = microDegreesPerPixel();
		return new GeoPoint(_center.getLatitudeE6() - (int) ((y - getHeight() / 2f) * scale),
				_center.getLongitudeE6() + (int) ((x - getWidth() / 2f) * scale));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		GeoPoint p = fromPixels(event.getX(), event.getY());
		for (int i = _overlays.size() - 1; i >= 0; i--) {
			if (_overlays.get(i).onTap(p, this))
				return true;
		}
		return true;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
