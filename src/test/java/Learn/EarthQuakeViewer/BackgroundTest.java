/*
 * Robolectric tests of the app's background work: the service's repeating alarm and its network
 * rules, the home widget, the notification, widget configuration and the boot broadcast. Every
 * test relies on Host's static helpers. setUp clears the served feeds, turns off loading on
 * startup and records version 28 as already seen, so launching the main screen neither downloads
 * nor opens the update notice. The OldTargetContext shadow lets the app's implicit service intents
 * through.
 */
package Learn.EarthQuakeViewer;

import static Learn.EarthQuakeViewer.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Service.EarthQuakeService;
import Learn.EarthQuakeViewer.Widget.QuakeHomeWidgetProvider;
import Learn.EarthQuakeViewer.Widget.WidgetConfiguration;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The shadow is installed for every test here, so each service start goes through the relaxed
 * intent check below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.OldTargetContext.class)
public class BackgroundTest {

	/** A phone takes an implicit service intent from an app that targets an SDK before 21. */
	@Implements(className = "android.app.ContextImpl")
	public static class OldTargetContext extends ShadowContextImpl {
		/**
		 * The framework's check runs only when the app targets SDK 21 or later. Below that, an
		 * intent without a component still starts the service instead of throwing.
		 */
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			if (App().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}
	/**
	 * Both fields are read after each test's setup, so they observe the alarms and widgets that
	 * test creates.
	 */
	private AlarmManager alarms = (AlarmManager) App().getSystemService(Context.ALARM_SERVICE);
	private ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(App()));

	@Before
	public void setUp() throws Exception {
		ServeFeeds();
		SetPref(R.string.pref_load_on_startup, false);
		// 28 matches the stored version code the main screen expects, so no update notice is
		// started.
		SetPref(R.string.pref_previous_package_code, 28);
	}

	/**
	 * SaveAll takes an ArrayList, so the varargs are copied into one.
	 */
	private void Store(Quake... quakes) {
		new QuakeRepository(App()).SaveAll(new ArrayList<Quake>(Arrays.asList(quakes)));
	}

	/**
	 * Reads the text of a view in the widget's most recently applied layout, so it reflects the
	 * last widget update.
	 */
	private String Shown(int widget, int id) {
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	private int MagnitudeColour(int widget) {
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.wdTxtMag)).getCurrentTextColor();
	}

	/** The alarm going off, as the phone does it. */
	private void FireAlarm() throws Exception {
		// Sends the PendingIntent of the first scheduled alarm. Idle then runs the broadcast or
		// service work it causes on the main looper. The test first asserts that exactly one alarm
		// is scheduled.
		shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
		Idle();
	}

	@Test
	public void serviceAlarmDownloadsWhenAllowedAndUpdatesWidgetAndNotification() throws Exception {
		SetPref(R.string.pref_auto_download, true);
		SetPref(R.string.pref_send_notification, true);
		// The widget exists before the service runs, so the download's widget update has a widget
		// to reach.
		int widget = widgets.createWidget(QuakeHomeWidgetProvider.class, R.layout.home_widget_layout);
		Activity main = LaunchMain();
		// The service intent the main screen started is replayed through a service controller.
		// onStartCommand then schedules the repeating alarm asserted next.
		Intent started = shadowOf(App()).getNextStartedService();
		ServiceController<EarthQuakeService> service = Robolectric.buildService(EarthQuakeService.class, started)
				.create().startCommand(0, 1);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// 2 * 60 * 1000 is 120000 ms, a two-minute repeat.
		assertEquals(2 * 60 * 1000, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());

		// No network, then mobile data with wifi only: nothing is downloaded.
		WriteUsgs(USGS_M5, NewQuake(6.3, "Off Kokopo", -5.3, 151.8, DaysAgo(0)));
		// Neither network is connected. The next step has mobile data connected and wifi off, with
		// the wifi-only preference on. Both alarm firings must download nothing, which the empty
		// repository confirms.
		SetNetwork(false, false);
		FireAlarm();
		SetPref(R.string.pref_wifi_only, true);
		SetNetwork(true, false);
		FireAlarm();
		assertEquals(0, new QuakeRepository(App()).GetAll().size());

		// The alarm goes off in a new process, where the service has not run.
		EarthQuakeService.newEarthQuakeNotification = null;
		// Wifi connected is the one case here that downloads. The stored quake, the widget text
		// and notification 1, titled "M" + magnitude + " " + details, all come from that one
		// alarm.
		SetNetwork(true, true);
		FireAlarm();
		assertEquals("Off Kokopo", new QuakeRepository(App()).GetFirstQuake().getDetails());
		assertEquals("6.3", Shown(widget, R.id.wdTxtMag));
		Notification notice = shadowOf((NotificationManager) App().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("M6.3 Off Kokopo", shadowOf(notice).getContentTitle().toString());

		// Destroying the service cancels its alarm, leaving none scheduled.
		service.destroy();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void addedWidgetTurnsOnAutoDownloadAndShowsTheNewestQuakeByBand() throws Exception {
		// The widget should show the newest quake by date, the 4.0 from today, rather than the
		// larger 7.0 from two days ago.
		Store(NewQuake(4.0, "Near Taupo", -38.5, 176.1, DaysAgo(0)), NewQuake(7.0, "Older", -38.5, 176.1, DaysAgo(2)));
		int widget = widgets.createWidget(QuakeHomeWidgetProvider.class, R.layout.home_widget_layout);

		// setup() takes the configure activity through create, start and resume. Idle then runs
		// anything it posted before its result is read.
		ActivityController<WidgetConfiguration> configure = Robolectric.buildActivity(WidgetConfiguration.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget))
				.setup();
		Idle();
		assertEquals(Activity.RESULT_OK, shadowOf(configure.get()).getResultCode());
		assertEquals(widget, shadowOf(configure.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(App())
				.getBoolean(App().getString(R.string.pref_auto_download), false));
		assertEquals(EarthQuakeService.class.getName(), shadowOf(App()).getNextStartedService().getComponent().getClassName());
		assertEquals("4.0", Shown(widget, R.id.wdTxtMag));
		// 4.0 falls in the middle colour band. The loop below shows 3.9 falling below that band
		// and 6.0 above it.
		assertEquals(App().getResources().getColor(R.color.midMag), MagnitudeColour(widget));
		assertEquals("Near Taupo", Shown(widget, R.id.wdTxtDetail));

		double[] magnitudes = { 3.9, 6.0, 4.0 };
		int[] colours = { R.color.lowMag, R.color.highMag, R.color.midMag };
		for (int i = 0; i < magnitudes.length; i++) {
			// Each broadcast carries Mag, Detail and Date extras. The Date string is shown in the
			// widget's wdTxtToMe view.
			App().sendBroadcast(new Intent(QuakeHomeWidgetProvider.URI_SCHEME).putExtra("Mag", magnitudes[i])
					.putExtra("Detail", "Quake " + i).putExtra("Date", "18/12 10:0" + i));
			Idle();
			assertEquals(Double.toString(magnitudes[i]), Shown(widget, R.id.wdTxtMag));
			assertEquals(App().getResources().getColor(colours[i]), MagnitudeColour(widget));
			assertEquals("18/12 10:0" + i, Shown(widget, R.id.wdTxtToMe));
		}

		// No extras, or magnitude 0: nothing changes.
		App().sendBroadcast(new Intent(QuakeHomeWidgetProvider.URI_SCHEME));
		// Neither the extra-less broadcast nor the one with magnitude 0.0 may change the widget,
		// so it still shows "Quake 2" from the last loop pass.
		App().sendBroadcast(new Intent(QuakeHomeWidgetProvider.URI_SCHEME).putExtra("Mag", 0.0).putExtra("Detail", "None"));
		Idle();
		assertEquals("Quake 2", Shown(widget, R.id.wdTxtDetail));

		// The widget's launch button opens the main EarthQuakeViewer screen.
		widgets.getViewFor(widget).findViewById(R.id.wdImbLunch).performClick();
		Idle();
		assertEquals(EarthQuakeViewer.class.getName(),
				shadowOf(App()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootShowsTheNewestQuakeAndStartsTheServiceWhenAutoDownloadIsOn() {
		Store(NewQuake(5.4, "Cook Strait", -41.5, 174.5, DaysAgo(0)));
		int widget = widgets.createWidget(QuakeHomeWidgetProvider.class, R.layout.home_widget_layout);

		// With auto download off, a boot only refreshes the widget from the stored quakes and
		// starts no service.
		App().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Idle();
		assertEquals("Cook Strait", Shown(widget, R.id.wdTxtDetail));
		assertNull(shadowOf(App()).getNextStartedService());

		SetPref(R.string.pref_auto_download, true);
		App().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Idle();
		// The started intent may carry no component, so the test checks which service it resolves
		// to instead of reading its class name.
		Intent start = shadowOf(App()).getNextStartedService();
		assertEquals(EarthQuakeService.class.getName(),
				App().getPackageManager().resolveService(start, 0).serviceInfo.name);
	}
}
