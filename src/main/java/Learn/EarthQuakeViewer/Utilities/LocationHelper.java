/*
 * Converts between GeoPoint, which holds microdegrees as ints, and Location, which holds degrees
 * as doubles, and measures distances in metres with Location.distanceBetween.
 */
package Learn.EarthQuakeViewer.Utilities;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class LocationHelper {

	public static float get_distance (Location l1, GeoPoint gp)
	{
		float r[] = new float[4];
		// Dividing by 1,000,000 turns microdegrees into degrees, e.g. 37774900 → 37.7749; r[0]
		// receives the distance in metres.
		Location.distanceBetween(((double)gp.getLatitudeE6()) / 1000000 , ((double)gp.getLongitudeE6()) / 1000000,l1.getLatitude(), l1.getLongitude(), r);
		if (r.length != 0)
			return r[0];
		else
			return 0.0f;
	}
	
	public static float get_distance (Location l1, Location l2)
	{
		float r[] = new float[4];
		Location.distanceBetween(l2.getLatitude() , l2.getLongitude(),l1.getLatitude(), l1.getLongitude(), r);
		if (r.length != 0)
			return r[0];
		else
			return 0.0f;
	}
	public static GeoPoint GetGeopointFromLocation (Location location)
	{
		// The int cast truncates toward zero: 37.77491234 degrees becomes 37774912.
		GeoPoint gp = new GeoPoint((int)(location.getLatitude() * 1000000), (int)(location.getLongitude() * 1000000));
		return gp;
	}
	
	public static Location GetLocationFromGeopoint (GeoPoint gp)
	{
		Location l = new Location("Convert");
		l.setLatitude(((double)gp.getLatitudeE6()) / 1000000);
		l.setLongitude(((double)gp.getLongitudeE6()) / 1000000);
		return l;
	}

}
