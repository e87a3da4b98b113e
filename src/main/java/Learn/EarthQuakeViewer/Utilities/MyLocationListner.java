package Learn.EarthQuakeViewer.Utilities;

import android.location.Location;
import android.location.LocationListener;

/**
 * Keeps the newest fix in a static field, so distances can be worked out from any screen.
 */
public class MyLocationListner implements LocationListener {

	private static Location _location;

	public static void set_location(Location location) {
		_location = location;
	}

	public static Location get_location() {
		return _location;
	}

	@Override
	public void onLocationChanged(Location location) {
		_location = location;
	}
}
