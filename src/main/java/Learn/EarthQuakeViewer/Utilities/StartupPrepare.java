/*
 * Runs when its broadcast arrives. It reloads preferences, sends the newest stored quake to the
 * widget when the repository returns one, and starts the auto-download service by action when
 * AutoDownload is on.
 */
package Learn.EarthQuakeViewer.Utilities;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Service.EarthquakeChecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupPrepare extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//Load all preferences
		PreferenceHelper.LoadAllPreference(context);
			
		//Send first quake to widget
		QuakeRepository repo = new QuakeRepository(context);
		Quake firstQuake = repo.GetFirstQuake();
		// Skips the widget refresh when no quake is returned, so it is not sent a null quake.
		if (firstQuake != null)
			EarthquakeChecker.SendQuakeToWidget(firstQuake, context);

		//start the auto download service
		if (PreferenceHelper.AutoDownload)
		{
			// AutoDownload is current here only because LoadAllPreference ran at the top of this
			// method.
			Intent i = new Intent();
			i.setAction("Learn.EarthQuakeViewer.Service.EarthQuakeService.Start");
			context.startService(i);
		}
	}

}
