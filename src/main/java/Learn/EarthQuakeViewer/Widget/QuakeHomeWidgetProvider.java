/*
 * Home-screen widget that shows the latest quake sent to it by broadcast. onReceive accepts only
 * intents with a nonzero "Mag" double and finds every placed instance of this widget. It passes
 * the intent to refreshWidget, which builds new remote views for each instance. It fills in
 * magnitude, detail and date text and makes every part launch the app.
 */
package Learn.EarthQuakeViewer.Widget;

import Learn.EarthQuakeViewer.R;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class QuakeHomeWidgetProvider extends AppWidgetProvider {

	public static final String URI_SCHEME = "com.Learn.EarthQuakeViewer.FORCE_UPDATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class's onReceive is never called, so only broadcasts that pass these checks
		// update the widget; a magnitude of exactly 0 is treated as missing.
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		if (intent.getDoubleExtra("Mag", 0) == 0) {
			return;
		}
		ComponentName thisWidget = new ComponentName(context,
				QuakeHomeWidgetProvider.class);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		refreshWidget(context, appWidgetManager, appWidgetIds, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	private void refreshWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds, Intent intent) {

		int N = appWidgetIds.length;
		// One pending intent is built and shared by every widget instance and every clickable
		// view.
		PendingIntent lunchItent = getLuanchIntent(context);
		for (int i = 0; i < N; ++i) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.home_widget_layout);

			SetupButtonText(context, intent, views);

			SetupButtonClick(lunchItent, views);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	private void SetupButtonText(Context context, Intent intent,
			RemoteViews views) {

		final double mag = intent.getDoubleExtra("Mag", 0);
		// Colour bands: below 4 is low, 4 up to 6 is mid, 6 to 10 is high, so 5.2 takes the mid
		// colour. Values below 0 or above 10 set no colour and keep the layout's own.
		if (mag >= 0 && mag < 4) {
			views.setTextColor(R.id.wdTxtMag, context.getResources().getColor(
					R.color.lowMag));
		} else if (mag >= 4 && mag < 6) {
			views.setTextColor(R.id.wdTxtMag, context.getResources().getColor(
					R.color.midMag));
		}
		if (mag >= 6 && mag <= 10) {
			views.setTextColor(R.id.wdTxtMag, context.getResources().getColor(
					R.color.highMag));
		}
		views.setTextViewText(R.id.wdTxtMag, Double.toString(mag));
		// Detail and Date come from string extras of the same intent; a missing extra gives null
		// text.
		views.setTextViewText(R.id.wdTxtDetail,
				intent.getStringExtra("Detail"));

		views.setTextViewText(R.id.wdTxtToMe, intent.getStringExtra("Date"));

	}

	private void SetupButtonClick(PendingIntent lunchItent, RemoteViews views) {
		// every part of the widget launches the app
		views.setOnClickPendingIntent(R.id.wdImbLunch, lunchItent);

		views.setOnClickPendingIntent(R.id.wdTxtToMe, lunchItent);

		views.setOnClickPendingIntent(R.id.wdTxtDetail, lunchItent);

		views.setOnClickPendingIntent(R.id.wdTxtMag, lunchItent);

	}

	private PendingIntent getLuanchIntent(Context context) {

		Intent luanch = new Intent(Intent.ACTION_MAIN, null);
		luanch.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName("Learn.EarthQuakeViewer",
				"Learn.EarthQuakeViewer.EarthQuakeViewer");
		luanch.setComponent(cn);
		// The activity is started from a non-activity context, which requires a new task.
		luanch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent p = PendingIntent.getActivity(context, 0, luanch, 0);
		return p;

	}
}
