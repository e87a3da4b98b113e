/*
 * Configuration step run when the widget is placed. Without showing any UI, it turns auto-download
 * on, restarts the quake service and sends the first stored quake to the widget. It then finishes
 * with RESULT_OK, carrying the widget id.
 */
package Learn.EarthQuakeViewer.Widget;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.R;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Service.EarthQuakeService;
import Learn.EarthQuakeViewer.Service.EarthquakeChecker;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WidgetConfiguration extends Activity {

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve appwidget_id from intent sent by
		// AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras the id stays invalid but is still returned with RESULT_OK.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// auto update earth
		PreferenceHelper.SetBoolForPref(this,
				getResources().getString(R.string.pref_auto_download), true);
		// Both the stored preference and the static flag are set, so code that reads either one
		// sees auto-download on.
		PreferenceHelper.AutoDownload = true;
		CheckToRunService();

		// sending the first stored earth quake to the widget
		QuakeRepository repo = new QuakeRepository(this);
		Quake first = repo.GetFirstQuake();
		// With an empty repository the widget keeps its layout defaults until a broadcast arrives.
		if (first != null) {
			EarthquakeChecker.SendQuakeToWidget(first, this);
		}
		// Make sure we pass back the original appWidgetId.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	private void CheckToRunService() {

		// restart the service
		Intent intent = new Intent(this, EarthQuakeService.class);

		// Stopping first makes startService create the service again if it was already running.
		stopService(intent);
		long intervalTime = 2 * 60L;
		Log.d("EarthQuake", "Service started with interval: " + intervalTime
				+ " seconds.");
		startService(intent);
	}

}
