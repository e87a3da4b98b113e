/*
 * Pairs an area id with an update time in milliseconds and stores it as "<area>S<updatedAt>". The
 * string constructor parses that form, and NeedUpdate compares a fresh stamp with an older one.
 */
package Learn.EarthQuakeViewer.Utilities;

import java.util.Calendar;

public class UpdateTimeStamp {
	
	private int _area;
	private long _updatedAt;
	private final String SAPERATOR = "S";
	
	public UpdateTimeStamp(int area, long updatedAt)
	{
		_area = area;
		_updatedAt = updatedAt;
	}
	
	public UpdateTimeStamp(String data)
	{
		// "3S1000" gives area 3 and time 1000; text without "S" or without exactly two parts gives
		// 0 and 0. Non-numeric parts throw NumberFormatException.
		if (data.contains(SAPERATOR))
		{
			String[] components = data.split(SAPERATOR);
			if (components.length == 2)
			{
				_area = Integer.parseInt(components[0]);
				_updatedAt = Long.parseLong(components[1]);
				return;
			}
		}
		
		_area = 0;
		_updatedAt = 0;
	}
	
	//return true if there is a need to update
	//based on old timestamp
	public boolean NeedUpdate(UpdateTimeStamp oldData)
	{
		// Trace: old time 0 or a different area → true; otherwise a time of 0 here → false; equal
		// times → false; else true. So (3,2000) against (3,1000) is true, and (3,1000) against
		// (3,1000) is false.
		boolean needUpdate = true;
		
		if (oldData.get_updatedAt() == 0 || _area != oldData.get_area())
			return true;
		else
		{
			if (_updatedAt == 0)
				needUpdate = false;
			else if (_updatedAt == oldData.get_updatedAt())
				needUpdate = false;
		}
		
		return needUpdate;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder().append(Integer.toString(_area)).append(SAPERATOR).append(Long.toString(_updatedAt)).toString();
	}

	public void set_area(int _area) {
		this._area = _area;
	}

	public int get_area() {
		return _area;
	}

	public void set_updatedAt(long _updatedAt) {
		this._updatedAt = _updatedAt;
	}

	public long get_updatedAt() {
		return _updatedAt;
	}
	
	public Calendar GetDate()
	{
		Calendar cal = Calendar.getInstance();
		// Treats _updatedAt as milliseconds since the epoch, in the default time zone.
		cal.setTimeInMillis(_updatedAt);
		return cal;
	}
}
