/*
 * Handles the alarm broadcast that drives automatic downloads. It stops early when no mobile or
 * wifi connection is up, or when the WifiOnly preference is set and the active network is not
 * wifi. Otherwise it gets the quake source chosen in preferences and, if that source reports an
 * update is due, downloads and saves quakes. It then sends the repository's first quake to the
 * widget and, if enabled, to the notification shared with EarthQuakeService. Preferences are
 * reloaded on each broadcast, because a receiver may run in a fresh process where the static
 * fields still hold their defaults.
 */
package Learn.EarthQuakeViewer.Service;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Factory.QuakeSourceBase;
import Learn.EarthQuakeViewer.R;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Utilities.NetworkHelper;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class EarthquakeChecker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			//check network connection is available
			if (!NetworkHelper.CheckNetworkConnection(context)) {
				Log.d("EarthQuake", "Service: about to start but Network not available.");
				return;
			}

			//lets refresh preference
			PreferenceHelper.LoadAllPreference(context);

			// A phone on mobile data passes the first check but stops here when WifiOnly is set.
			if (PreferenceHelper.WifiOnly && !NetworkHelper.isOnlyWifiAvailable(context)) {
				Log.d("EarthQuake", "Service: Service is turned on but WIFI not on, give up downloading.");
				return;
			}

			//this is service, must create quake source
			QuakeSourceBase source = QuakeSourceBase.GetQuakeSourceFromPref();
			// A null source, or one that says no update is needed, ends the run without
			// downloading.
			if (source!=null && source.CheckNeedUpdate(context))
			{
				ArrayList<Quake> downloaded = source.DownloadQuakes();

				// An empty download skips the save, the widget refresh and the notification.
				if (downloaded.size() > 0)
				{
					source.SaveQuakeIntoDB(context);

					//find the newest one, so we can push it into widget
					QuakeRepository quakeRepo = new QuakeRepository(context);
					// The quake read back after the save is the repository's first row, not an
					// element of downloaded.
					Quake quak = quakeRepo.GetFirstQuake();
					Log.d("EarthQuake", "refresh widget. First Quake is: " + quak.getMagnitude());
					SendQuakeToWidget(quak, context);

					//send notification
					if (PreferenceHelper.SendNotification)
						SendQuakeToNotification (quak, context);							
				}
			}
		}
		catch ( Exception e) {
			// Any failure ends this broadcast quietly, so the receiver does not crash; the next
			// alarm tries again.
			e.printStackTrace();
			Log.e("EarthQuake", "Service encounted issue, hopefully" );
		}
	}//end of onReceive

	/**
	 * Static so StartupPrepare can reuse it; the widget gets the quake as the Mag, Detail and Date
	 * extras of a FORCE_UPDATE broadcast.
	 */
	public static void SendQuakeToWidget(Quake firstQuake, Context context) 
	{
		Intent myIntent = new Intent("com.Learn.EarthQuakeViewer.FORCE_UPDATE");
		myIntent.putExtra("Mag", firstQuake.getMagnitude());
		myIntent.putExtra("Detail", firstQuake.getDetails());
		myIntent.putExtra("Date", firstQuake.GetLocalTime());

		//send the broadcast 
		context.sendBroadcast(myIntent);
	}

	/**
	 * Posting under the fixed NOTIFICATION_ID replaces the earlier earthquake notification instead
	 * of adding another.
	 */
	private void SendQuakeToNotification(Quake firstQuake, Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		// EarthQuakeService creates the shared notification; when the alarm goes off in a new
		// process where the service has not run, it is created here the same way.
		if (EarthQuakeService.newEarthQuakeNotification == null)
			EarthQuakeService.newEarthQuakeNotification = new Notification(R.drawable.icon, "New Earthquake Detected", System.currentTimeMillis());
		EarthQuakeService.newEarthQuakeNotification.setLatestEventInfo(context, "M" + firstQuake.getMagnitude() + " " + firstQuake.getDetails(), firstQuake.GetLocalTime() , getLuanchIntent(context));            
		// Resets the timestamp so the notification shows the time of this check, not the time the
		// object was built.
		EarthQuakeService.newEarthQuakeNotification.when = System.currentTimeMillis();
		
		//vibrate
		double viberateLength =  100 * Math.exp(0.53 * firstQuake.getMagnitude());
		// Waits 100 ms, then vibrates for the magnitude-scaled length.
		long[] patterns = {100, (long) viberateLength};
		// The second pattern entry grows with magnitude: for M5.0, 100 * e^(0.53 * 5) = 100 *
		// 14.15 ≈ 1415 ms; for M0 it is 100 ms.
		EarthQuakeService.newEarthQuakeNotification.vibrate = patterns;

		mNotificationManager.notify(EarthQuakeService.NOTIFICATION_ID, EarthQuakeService.newEarthQuakeNotification);
	} 	

    private PendingIntent getLuanchIntent(Context context)
    {
    	Intent luanch = new Intent (Intent.ACTION_MAIN, null);
        luanch.addCategory(Intent.CATEGORY_LAUNCHER);
       	
       	ComponentName cn = new ComponentName("Learn.EarthQuakeViewer", "Learn.EarthQuakeViewer.EarthQuakeViewer");
        luanch.setComponent(cn);
       	// NEW_TASK is required because the activity is started from a receiver context, not from
       	// an activity.
       	luanch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       	
       	PendingIntent p = PendingIntent.getActivity(context, 0, luanch, 0);
    	
    	return p;
    }
}
