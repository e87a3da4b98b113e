/*
 * Holds a named place whose coordinates are stored as long integers in millionths of a degree.
 * They are turned back into degrees when shown as text or converted to a Location or GeoPoint.
 */
package Learn.EarthQuakeViewer.BusinessObject;

import Learn.EarthQuakeViewer.Utilities.LocationHelper;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class Place {
	private String _name;
	/**
	 * In microdegrees, so 37422000 stands for 37.422 degrees.
	 */
	private long _latitude;
	private long _longtitude;
	private int _id;
	private int _iconId;

	public void setId(int id) {
        this._id = id;
    }
    public int getId() {
        return _id;
    }
    
    public void setName(String name) {
        this._name = name;
    }
    public String getName() {
        return _name;
    }
    
    public void setLatitude(long Latitude) {
        this._latitude = Latitude;
    }
    public long getLatitude() {
        return _latitude;
    }
    
    public void setLongtitude(long Longtitude) {
        this._longtitude = Longtitude;
    }
    public long getLongtitude() {
        return _longtitude;
    }
    
    public void setIconId(int iconId) {
		_iconId = iconId;
	}
	public int getIconId() {
		return _iconId;
	}
	
	public String getDescrption(){
		// Divides by 1e6 in floating point, so a stored 37422000 prints as 37.422.
		return "Latitude: " + this._latitude/1e6 + 
                "  Longitude: " + this._longtitude/1e6;
    }
	
	public Location get_location(){
		// The place name is used as the Location's provider string.
		Location l = new Location(_name);
		l.setLatitude(_latitude/1e6);
		l.setLongitude(_longtitude/1e6);
		return l;
	}
	public GeoPoint get_geoPoint(){
		// Built via get_location, so the same degree conversion applies.
		return LocationHelper.GetGeopointFromLocation(get_location());
	}
}
