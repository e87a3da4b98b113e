/*
 * Models one earthquake and formats it for display: its time relative to today, its local time,
 * and its distance from the device and from the default place. Distance text combines
 * MyLocationListner's current fix and EarthQuakeViewer.defaultPlace through LocationHelper. The
 * unit follows PreferenceHelper.MeasureUnit. Quakes whose details end with SAPERATOR_INDICATOR act
 * as list separator rows rather than real events.
 */
package Learn.EarthQuakeViewer.BusinessObject;

import Learn.EarthQuakeViewer.EarthQuakeViewer;
import Learn.EarthQuakeViewer.Factory.QuakeSourceBase;
import Learn.EarthQuakeViewer.Utilities.LocationHelper;
import Learn.EarthQuakeViewer.Utilities.MyLocationListner;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Quake {
	private int id;
	final long MILLSECS_PER_DAY = 24 * 60 * 60 * 1000;
	private Calendar date;
	private String details;
	private Location location;
	private double magnitude;
	private String link;
	private String html;
	private QuakeSourceBase.QuakeArea quakeArea;
	/**
	 * Five trailing spaces on details mark a separator row; IsSaperator tests for this suffix.
	 */
	public static final String SAPERATOR_INDICATOR = "     ";
	
	public Quake(){}
	public Quake(Calendar _date, String _details, Location _location,
			Double _magnitude, String _link, String _html) {
		super();
		date = _date;
		details = _details;
		location = _location;
		magnitude = _magnitude;
		link = _link;
		html = _html;
	}
	public Calendar getDate() {
		return date;
	}
	public void setDate(Calendar _date) {
		this.date = _date;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String _details) {
		this.details = _details;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location _location) {
		this.location = _location;
	}    
	public GeoPoint GetGeoPoint() {
        return LocationHelper.GetGeopointFromLocation(location);
    }
	
	
	public double getMagnitude() {
		return magnitude;
	}
	public void setMagnitude(double _magnitude) {
		this.magnitude = _magnitude;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String _link) {
		this.link = _link;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String _html) {
		this.html = _html;
	}
	public QuakeSourceBase.QuakeArea getQuakeArea() {
		return quakeArea;
	}

	@Override
	public String toString() {
		return getSimpleDateString() + ": " + details;
	}
	
	public String getSimpleDateString(){
		SimpleDateFormat sdf = new SimpleDateFormat();
		// DayApart gives 0 for today and 1 for yesterday, so only quakes older than yesterday show
		// day and month as well as time.
		if(DayApart() > 1)
			sdf.applyPattern("dd/MM HH:mm");
		else
			sdf.applyPattern("HH:mm");
		String sdfDate = sdf.format(date.getTime());
        return sdfDate;
	}
	public Date ConvertLocalTime(Date utcDate)
    {
        long utcMillieSec = utcDate.getTime();
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTimeInMillis(utcMillieSec);
        // Adds the default zone's standard and daylight offsets at that instant. In a zone at
        // UTC+2, a time of 10:00 UTC becomes a Date whose UTC reading is 12:00.
        Date localTime = new Date(utcMillieSec + cal.get(GregorianCalendar.ZONE_OFFSET) + cal.get(GregorianCalendar.DST_OFFSET));
        return localTime;
    }
    public String GetLocalTime(){
    	date.setTimeZone(TimeZone.getTimeZone("UTC"));
    	SimpleDateFormat sdf = new SimpleDateFormat();
    	sdf.applyPattern("dd/MM HH:mm");
    	// The formatter renders the calendar's instant in the device zone; setting the calendar to
    	// UTC above leaves that instant unchanged.
    	sdf.setTimeZone(TimeZone.getDefault());
  	    String localDate = sdf.format(date.getTime());
  	    return localDate;
    }
    /**
     * Treats distance as metres. In metric, below 1000 prints whole metres (523.7 gives "523 m"),
     * below 10000 prints km with two decimals (2500 gives "2.50 km"), and anything larger prints
     * whole km. In miles it converts km by 0.6214, so 5000 gives "3.11 mi" and 20000 gives "12
     * mi".
     */
    private String GetDistance(float distance){
    	String f;
    	if(PreferenceHelper.MeasureUnit == PreferenceHelper.MEASURE_UNIT_METRIC){
	    	if(distance < 1000){
	    		f = (int)distance + " m";
	    	}else if(distance < 10000){
	    		NumberFormat fm = new DecimalFormat("#0.00");
	    		f = fm.format(distance/1000) + " km";
	    	}else{
	    		f = (int)(distance/1000) + " km";
	    	}
    	}else{
       		if(distance < 10000){
	    		NumberFormat fm = new DecimalFormat("#0.00");
	    		f = fm.format((distance/1000)*.6214) + " mi";
	    	}else{
	    		f = (int)((distance/1000)*.6214) + " mi";
	    	}
    	}
    	return f;
	}
    public String GetDistanceStr(){
    	Place place = EarthQuakeViewer.defaultPlace;
    	String str = "";
    	// Without a current device fix the device part reads "Me: N/A"; the place part is appended
    	// only when a default place is set.
    	if(MyLocationListner.get_location()!= null){
    		float distance = LocationHelper.get_distance(this.getLocation(), MyLocationListner.get_location());
    		str = "Me: " + this.GetDistance(distance);
    	}else
    		str = "Me: N/A";
    	if(place != null){
        	float distance = LocationHelper.get_distance(this.getLocation(), place.get_location());
    		str += "  " + place.getName() + ": " 
    				+ this.GetDistance(distance);
    	}
    	
    	return str;
    }
    /**
     * Counts whole days from the quake's instant to the next local midnight. A quake earlier
     * today gives 0, and one from yesterday gives 1.
     */
    public int DayApart(){
        long quakeDate = date.getTimeInMillis();
        Calendar endOfTodayTime = Calendar.getInstance(TimeZone.getDefault());
        Calendar endOfToday = Calendar.getInstance(TimeZone.getDefault());
        endOfToday.set(endOfTodayTime.get(Calendar.YEAR), endOfTodayTime.get(Calendar.MONTH), 
        		endOfTodayTime.get(Calendar.DAY_OF_MONTH)+1, 0, 0);
    	// Integer division drops any partial day, so an age of 1.9 days counts as 1.
    	return (int)((endOfToday.getTimeInMillis() - quakeDate)/MILLSECS_PER_DAY);
    }
    public boolean IsSaperator(){
    	return getDetails().endsWith(SAPERATOR_INDICATOR);
    }
    
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
}
