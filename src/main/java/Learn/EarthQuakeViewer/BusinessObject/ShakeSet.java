/*
 * Groups shake readings recorded together under a name, keeping the recording time in epoch
 * milliseconds and the readings as a list supplied by the caller.
 */
package Learn.EarthQuakeViewer.BusinessObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShakeSet {
	private int _id;
	private String _name;
	private long _recordedTime;
	/**
	 * Stays null until set_shakes is called; the setter stores the caller's list reference.
	 */
	private ArrayList<Shake> _shakes;
	public void set_id(int _id) {
		this._id = _id;
	}
	public int get_id() {
		return _id;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_name() {
		return _name;
	}
	public void set_recordedTime(long _recordedTime) {
		this._recordedTime = _recordedTime;
	}
	public long get_recordedTime() {
		return _recordedTime;
	}
	public void set_shakes(ArrayList<Shake> _shakes) {
		this._shakes = _shakes;
	}
	public ArrayList<Shake> get_shakes() {
		return _shakes;
	}
	
	@Override
	public String toString() {
		Date date = new Date(get_recordedTime());
		// Shows the name in brackets followed by the recording time, e.g. "[walk] at: " plus hour
		// and minute and then day and month.
		return "[" + get_name() + "] at: "
		+ ConvertToSimpleDate(date);
	}
	
	public static String  ConvertToSimpleDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat();
		// Puts the hour and minute before the day and month, using the device's default zone.
		sdf.applyPattern("HH:mm dd/MM");
		String sdfDate = sdf.format(date);
        return sdfDate;
	}
}
