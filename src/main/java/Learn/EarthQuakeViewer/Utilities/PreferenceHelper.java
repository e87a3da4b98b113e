/*
 * Holds the app's settings in static fields that stay at their defaults until LoadAllPreference
 * copies them from the default SharedPreferences. The service, the checker and the startup
 * receiver each call it before reading the fields. The typed getters and setters read and write
 * single keys directly. Ints are written as strings, so the int readers fall back to parsing a
 * string when the stored value is not an int.
 */
package Learn.EarthQuakeViewer.Utilities;

import Learn.EarthQuakeViewer.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class PreferenceHelper {

	/**
	 * 30 * 60 = 1800 seconds.
	 */
	public static final int DEFAULT_AUTO_DOWNLOAD_INTERVAL = 30 * 60; //in second.
	public static final int MEASURE_UNIT_METRIC = 0;
	public static final int MEASURE_UNIT_IMPERIAL = 1;
	
	public static int Area = 0;
	public static int MinimumMag = 0;
	public static boolean DownloadOnStartUp = false;
	public static int MeasureUnit = 0;
	public static boolean AutoDownload = false;
	public static boolean WifiOnly = false;
	public static boolean SendNotification = false;
	public static int DefaultPlace = 0;
	public static int PreviousPackgeCode = 0;
	/**
	 * LoadAllPreference sets neither WidgetBackground nor TimeStamp; SetTimeStamp fills TimeStamp.
	 */
	public static int WidgetBackground;
	public static UpdateTimeStamp TimeStamp = null;
	
	public static void LoadAllPreference (Context c)
	{
		Resources r = c.getResources();
		Area = GetIntFromPref(c, r.getString(R.string.pref_quake_area));
		MinimumMag = GetIntFromPref(c, r.getString(R.string.pref_min_mag));
		// Only DownloadOnStartUp defaults to true when unset; the other flags default to false.
		DownloadOnStartUp = GetBoolFromPref(c, r.getString(R.string.pref_load_on_startup), true);
		MeasureUnit = GetIntFromPref(c, r.getString(R.string.pref_measure_unit));
		AutoDownload = GetBoolFromPref(c, r.getString(R.string.pref_auto_download), false);
		WifiOnly = GetBoolFromPref(c, r.getString(R.string.pref_wifi_only), false);
		SendNotification = GetBoolFromPref(c, r.getString(R.string.pref_send_notification), false);
		DefaultPlace = GetIntFromPref(c, r.getString(R.string.pref_place_id));
		PreviousPackgeCode = GetIntFromPref(c, r.getString(R.string.pref_previous_package_code));
	}
	

	/**
	 * getInt throws when the key holds a string, as written by SetIntForPref; the value is then
	 * parsed instead, so "5" gives 5. A missing key or an unparsable string gives 0.
	 */
	public static int GetIntFromPref(Context c, String key)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		int result = 0;

		boolean crashed = false;
		try {
			result = sp.getInt(key, 0);
		}
		catch (Exception e)
		{
			crashed = true;
		}

		//value may be stored as a string
		if (crashed)
		{
			try
			{
				String re = sp.getString(key, "0");
				result = Integer.parseInt(re);
			}
			catch (Exception e1)
			{

			}
		}

		return result;
	}
	
	/**
	 * A missing key returns defaultValue through getInt; if the key holds a string that does not
	 * parse, result keeps defaultValue, because getInt threw before assigning it.
	 */
	public static int GetIntFromPref(Context c, String key, int defaultValue)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		int result = defaultValue;

		boolean crashed = false;
		try {
			result = sp.getInt(key, defaultValue);
		}
		catch (Exception e)
		{
			crashed = true;
		}

		//value may be stored as a string
		if (crashed)
		{
			try
			{
				String re = sp.getString(key, "0");
				result = Integer.parseInt(re);
			}
			catch (Exception e1)
			{

			}
		}

		return result;
	}
	
	public static void SetTimeStamp(Context c, UpdateTimeStamp updateStamp)
	{
		// Stored as the stamp's text form, e.g. area 2 and time 1234 become "2S1234", and cached
		// in TimeStamp.
		SetStringForPref(c, c.getResources().getString(R.string.pref_last_update_time), updateStamp.toString());
		TimeStamp = updateStamp;
	}
	
	public static void SetIntForPref(Context c, String key, int value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		// Stored as a string, which GetIntFromPref reads back through its parse fallback.
		editor.putString(key, Integer.toString(value));
		editor.commit();
	}


	public static boolean GetBoolFromPref(Context c, String key, boolean defaultValue)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		return sp.getBoolean(key, defaultValue);
	}

	public static String GetStringFromPref(Context c, String key)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// A missing key gives an empty string.
		return sp.getString(key, "");
	}

	public static void SetStringForPref(Context c, String key, String value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void SetBoolForPref(Context c, String key, Boolean value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static long GetLongFromPref(Context c, String key)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		return sp.getLong(key, 0);
	}
	
	public static void SetLongForPref(Context c, String key, long value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
