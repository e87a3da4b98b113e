/*
 * Schedules the periodic earthquake check. onCreate builds the notification object shared with
 * EarthquakeChecker and a PendingIntent that broadcasts the FIRE_CHECKER action. Each start
 * command reloads preferences, clears any alarm for that PendingIntent and re-arms it as an
 * inexact repeating wakeup alarm. onDestroy cancels the alarm, so checks stop with the service.
 */
package Learn.EarthQuakeViewer.Service;

import Learn.EarthQuakeViewer.R;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class EarthQuakeService extends Service {

	final int INITIATE_FIRST_START_DELAY = 10000; // 10 seconds
	/**
	 * 2 * 60 * 1000 = 120000 ms between checks; because the alarm is inexact, the system may shift
	 * each firing.
	 */
	final int AUTODOWN_LOADGING_FREQUENCY = 2 * 60 * 1000; // 2 minute in milliseconds.
	
	public final static int NOTIFICATION_ID = 1;
	/**
	 * Static so EarthquakeChecker can reuse it; it stays null until onCreate runs in this process.
	 */
	public static Notification newEarthQuakeNotification = null;
	public static final String FIRE_CHECKER = "Learn.EarthQuakeViewer.Service.FireChecker";
	
	
	//for auto download
	private AlarmManager alarmManager;
    private PendingIntent piFireChecker;


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		int icon = R.drawable.icon;
		CharSequence tickerText = "New Earthquake Detected" ;
		long when = System.currentTimeMillis();
		newEarthQuakeNotification = new Notification(icon, tickerText, when);
		
		Intent intentFireChecker = new Intent(FIRE_CHECKER);
		// With the same action, request code 0 and no flags, later getBroadcast calls match this
		// PendingIntent, so cancel() removes the alarm that was set with it.
		piFireChecker = PendingIntent.getBroadcast(this, 0, intentFireChecker, 0);
		
		String ns = Context.ALARM_SERVICE;
		alarmManager = (AlarmManager) getSystemService(ns);
	}
	

	@Override
	public void onStart(Intent intent, int startId)
	{
		//refresh all preference again
		PreferenceHelper.LoadAllPreference(this);
		
		//Remove all existing alarm
        if (alarmManager != null) {
            // Clearing first means each start command moves the first check to 5 s from now.
            alarmManager.cancel(piFireChecker);
        }
		
		//first check 5 seconds from now
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, AUTODOWN_LOADGING_FREQUENCY, piFireChecker);
	}
	
	@Override
	public void onDestroy() {
        if (alarmManager != null) {
            alarmManager.cancel(piFireChecker);
        }
	}

}
