/*
 * Stand-in for the Google Maps v1 add-on: an overlay of items read through size() and createItem()
 * when populate() runs. A tap within a marker's reach of an item goes to onTap(index).
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable _defaultMarker;
	private final ArrayList<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		_defaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the bottom centre of the marker sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		_items.clear();
		for (int i = 0; i < size(); i++)
			_items.add(createItem(i));
	}

	public Item getItem(int position) {
		return _items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		long reach = (long) mapView.microDegreesPerPixel() * _defaultMarker.getIntrinsicHeight();
		for (int i = 0; i < _items.size(); i++) {
			GeoPoint point = _items.get(i).getPoint();
			if (Math.abs(point.getLatitudeE6() - p.getLatitudeE6()) <= reach
					&& Math.abs(point.getLongitudeE6() - p.getLongitudeE6()) <= reach)
				return onTap(i);
		}
		return false;
	}
}
