/*
 * Map screen where the user points out a place: an address search moves the map there, and a tap
 * on the map takes that point, marks it with a pin and returns RESULT_OK. The chosen point is
 * handed back through the static set_point/get_point pair, and a point set before the screen opens
 * is where the map starts.
 */
package Learn.EarthQuakeViewer;

import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;

public class PointMyHomeView extends MapActivity {
	private static GeoPoint _point;
	private MapView _mvLocation;
	private EditText txtSearch;

	public static void set_point(GeoPoint point) {
		_point = point;
	}

	public static GeoPoint get_point() {
		return _point;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.point_in_google_map);

		_mvLocation = (MapView) findViewById(R.id.mvLocation);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		Button btnSearch = (Button) findViewById(R.id.btnSearch);

		_mvLocation.setBuiltInZoomControls(true);
		if (_point != null) {
			_mvLocation.getController().animateTo(_point);
			_mvLocation.getController().setZoom(13);
		}

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchAddress(txtSearch.getText().toString());
			}
		});

		_mvLocation.getOverlays().add(new PointOverlay(getResources().getDrawable(R.drawable.location_pin)));
	}

	private void SearchAddress(String address) {
		List<Address> found = null;
		try {
			found = new Geocoder(this).getFromLocationName(address, 1);
		} catch (IOException e) {
		}

		if (found == null || found.size() == 0) {
			Toast.makeText(this, "Can't find the address: " + address, 3000).show();
			return;
		}

		_mvLocation.getController().animateTo(new GeoPoint((int) (found.get(0).getLatitude() * 1e6),
				(int) (found.get(0).getLongitude() * 1e6)));
		_mvLocation.getController().setZoom(13);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Shows the chosen point as a pin and takes a tap anywhere on the map as the new point.
	 */
	private class PointOverlay extends ItemizedOverlay<OverlayItem> {

		public PointOverlay(Drawable pin) {
			super(boundCenterBottom(pin));
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(_point, "", "");
		}

		@Override
		public int size() {
			return _point == null ? 0 : 1;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			_point = p;
			populate();
			setResult(RESULT_OK);
			finish();
			return true;
		}
	}
}
