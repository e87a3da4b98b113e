/*
 * Holds one recorded shake reading: its time in epoch milliseconds, its force level, its own id
 * and the id of the shake set it belongs to.
 */
package Learn.EarthQuakeViewer.BusinessObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Shake {
	private long _shakeTime;
	private float	_level;
	private int _id;
	private int _shakeSetId;
	public void set_shakeTime(long _shakeTime) {
		this._shakeTime = _shakeTime;
	}
	public long get_shakeTime() {
		return _shakeTime;
	}
	public void set_level(float _level) {
		this._level = _level;
	}
	public float get_level() {
		return _level;
	}
	/**
	 * Wraps the stored epoch milliseconds, so the Date shows the recorded instant.
	 */
	public Date Get_date() {
		return new Date(_shakeTime);
	}
	public static String getSimpleDateString(Date _date){
		SimpleDateFormat sdf = new SimpleDateFormat();
		// SSSS pads milliseconds to four digits, so 45 ms prints as 0045.
		sdf.applyPattern("HH:mm:ss:SSSS");
		String sdfDate = sdf.format(_date);
        return sdfDate;
	}
	@Override
	public String toString() {
		// Produces text such as "Time: 14:03:07:0045 * Force: 9.81", with the time taken in the
		// device's default zone.
		return "Time: " + getSimpleDateString(Get_date()) + 
        		" * Force: " + String.valueOf(_level);
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	public int get_id() {
		return _id;
	}
	public void set_shakeSetId(int _shakeSetId) {
		this._shakeSetId = _shakeSetId;
	}
	public int get_shakeSetId() {
		return _shakeSetId;
	}
}
