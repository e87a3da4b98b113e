/*
 * Robolectric tests of the main screen: day-grouped rows and their painted text, distance strings
 * and units, startup download and refresh, feed parsing for every area under a foreign zone and
 * locale, behaviour with no network, cancelling with back, long-press details, preference changes,
 * and the once-per-version update notice. setUp clears the served feeds and the static location
 * fix, and records version 28 as seen. Tests that set static fields or JVM defaults set them
 * explicitly before use.
 */
package Learn.EarthQuakeViewer;

import static Learn.EarthQuakeViewer.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Factory.QuakeSourceBase;
import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Service.EarthQuakeService;
import Learn.EarthQuakeViewer.Utilities.MyLocationListner;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * LEGACY graphics mode is required by Host.Painted, which casts the canvas shadow to
 * ShadowLegacyCanvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		ServeFeeds();
		// The fix is static and outlives a test, so each test starts without one.
		MyLocationListner.set_location(null);
		// The update notice has been seen for this version.
		SetPref(R.string.pref_previous_package_code, 28);
	}

	private void Store(Quake... quakes) {
		new QuakeRepository(App()).SaveAll(new ArrayList<Quake>(Arrays.asList(quakes)));
	}

	@Test
	public void listsStoredQuakesByDayAndPaintsEachRow() {
		// A minimum magnitude of 3 hides the 2.5 and 2.9 quakes.
		SetPref(R.string.pref_load_on_startup, false);
		SetPref(R.string.pref_min_mag, 3);
		SetLocation(-41.29, 174.78);
		Place home = new Place();
		home.setName("Home");
		// Coordinates here are in millionths of a degree: -41290000 is -41.29 and 175780000 is
		// 175.78. That is one degree east of the fix, about 83 km at that latitude, hence the
		// "Home: 8x km" pattern.
		home.setLatitude(-41290000);
		home.setLongtitude(175780000);
		new PlaceRepository(App()).Create(home);
		SetPref(R.string.pref_place_id, home.getId());
		Store(NewQuake(4.5, "Near Wellington", -41.3, 174.8, DaysAgo(0)),
				NewQuake(2.5, "Too small", -41.3, 174.8, DaysAgo(0)),
				NewQuake(3.5, "Yesterday quake", -40, 175, DaysAgo(1)),
				NewQuake(5.0, "Two days quake", -39, 176, DaysAgo(2)),
				NewQuake(2.9, "Small and old", -39, 176, DaysAgo(5)),
				NewQuake(6.0, "Old quake", -38, 177, DaysAgo(5)));

		Activity main = LaunchMain();

		// Quakes from five days back fall under "Older". The 2.5 and 2.9 quakes are missing
		// because of the magnitude filter.
		assertEquals(Arrays.asList("Today", "4.5 Near Wellington", "Yesterday", "3.5 Yesterday quake",
				"2 Days ago", "5.0 Two days quake", "Older", "6.0 Old quake"), Rows(main));
		ListView list = (ListView) main.findViewById(R.id.earthQuakeView);
		// Position 1 is the first quake, right after the "Today" separator. The fix is about 2 km
		// from it, so "Me" shows two decimals in km.
		List<String> painted = Painted(list, 1);
		assertEquals("4.5", painted.get(0));
		assertEquals("Near Wellington", painted.get(1));
		assertTrue(painted.get(2), painted.get(2).matches("\\d\\d:\\d\\d  Me: \\d\\.\\d\\d km  Home: 8\\d km"));
		// Position 6 is the "Older" separator, which paints its name as its first text.
		assertEquals("Older", Painted(list, 6).get(0).trim());
	}

	@Test
	public void distancesSwitchUnitsAtOneAndTenKilometres() {
		android.location.Location me = new android.location.Location("fix");
		MyLocationListner.set_location(me);
		// With no default place there is no Home part, and a fresh Location sits at 0, 0.
		EarthQuakeViewer.defaultPlace = null;
		// 0.0077 degrees of latitude is about 850 m.
		double[] latitudes = { 0.0077, 0.0226, 0.2261 };
		// Metric shows whole metres below 1 km, two decimals from 1 to 10 km, and whole kilometres
		// above. The imperial results for the same quakes are 0.53, 1.55 and 15 miles.
		String[] metric = { "Me: 851 m", "Me: 2.50 km", "Me: 25 km" };
		String[] imperial = { "Me: 0.53 mi", "Me: 1.55 mi", "Me: 15 mi" };
		for (int i = 0; i < latitudes.length; i++) {
			Quake q = NewQuake(5, "", latitudes[i], 0, DaysAgo(0));
			// MeasureUnit is a static field, so it is set directly without going through
			// preferences.
			PreferenceHelper.MeasureUnit = PreferenceHelper.MEASURE_UNIT_METRIC;
			assertEquals(metric[i], q.GetDistanceStr());
			PreferenceHelper.MeasureUnit = PreferenceHelper.MEASURE_UNIT_IMPERIAL;
			assertEquals(imperial[i], q.GetDistanceStr());
		}
	}

	@Test
	public void downloadsOnStartAndRefreshSaysUpToDateUntilTheFeedChanges() throws Exception {
		// A wifi-only tablet: it has no mobile network at all.
		SetNetwork(false, true);
		// The missing mobile network info checks that the startup download still runs on wifi
		// alone.
		shadowOf((ConnectivityManager) App().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		WriteUsgs(USGS_M5, NewQuake(6.1, "Off Kokopo", -5.3, 151.8, DaysAgo(0)),
				NewQuake(5.2, "Fiji Islands", -24.6, 179.9, DaysAgo(3)));

		EarthQuakeViewer main = LaunchMain();
		WaitForDownload(main);
		// Day separators appear even with no quakes under them, and the three-day-old quake is
		// listed under "Older".
		assertEquals(Arrays.asList("Today", "6.1 Off Kokopo", "Yesterday", "2 Days ago", "Older",
				"5.2 Fiji Islands"), Rows(main));
		assertEquals(2, new QuakeRepository(App()).GetAll().size());

		// Menu item 1 refreshes. An unchanged feed gives the up-to-date toast instead of a reload.
		shadowOf(main).clickMenuItem(1);
		WaitForDownload(main);
		assertEquals("Earthquakes up to date", ShadowToast.getTextOfLatestToast());

		// Adding a quake one second newer changes the feed, and the refresh lists it first.
		WriteUsgs(USGS_M5, NewQuake(5.8, "Near Tonga", -20, -175, DaysAgo(0) + 1000),
				NewQuake(6.1, "Off Kokopo", -5.3, 151.8, DaysAgo(0)));
		shadowOf(main).clickMenuItem(1);
		WaitForDownload(main);
		assertEquals(Arrays.asList("Today", "5.8 Near Tonga", "6.1 Off Kokopo", "Yesterday", "2 Days ago",
				"Older"), Rows(main));
	}

	@Test
	public void eachAreasFeedTurnsIntoQuakesThatAreThenUpToDate() throws Exception {
		// A phone in New Zealand that is set to German.
		TimeZone zone = TimeZone.getDefault();
		// The German locale and NZ zone are saved here, and the finally block restores them
		// because JVM defaults outlive the test.
		Locale locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
		Locale.setDefault(Locale.GERMAN);
		try {
			Quake newest = NewQuake(4.7, "20 km north of Taupo", -38.5, 176.1, DaysAgo(1));
			// Mid-January, when GeoNet gives NZ daylight time.
			Quake older = NewQuake(3.2, "15 km east of Seddon", -41.7, 174.3, 1768435200000L);
			// All four feeds hold the same two quakes, so each area's source must yield them
			// whatever feed it reads.
			WriteUsgs(USGS_M5, newest, older);
			WriteUsgs(USGS_M25, newest, older);
			WriteGeoNet(GEONET, newest, older);
			WriteGeoNet(GEONET_RAPID, newest, older);

			for (int area = 0; area < 4; area++) {
				PreferenceHelper.Area = area;
				QuakeSourceBase source = QuakeSourceBase.GetQuakeSourceFromPref();
				List<Quake> quakes = source.DownloadQuakes();
				assertEquals("area " + area, 2, quakes.size());
				Quake q = quakes.get(0);
				assertEquals(4.7, q.getMagnitude(), 0);
				assertEquals("20 km north of Taupo", q.getDetails());
				assertEquals(-38.5, q.getLocation().getLatitude(), 1e-9);
				assertEquals(176.1, q.getLocation().getLongitude(), 1e-9);
				// Times must come back at the exact millisecond, for UTC feeds and for NZ feeds
				// alike, under the non-English default locale.
				assertEquals("area " + area, newest.getDate().getTimeInMillis(), q.getDate().getTimeInMillis());
				assertEquals("area " + area, older.getDate().getTimeInMillis(), quakes.get(1).getDate().getTimeInMillis());
				// The short time string is HH:mm in the default zone, here Auckland.
				assertEquals(new SimpleDateFormat("HH:mm").format(newest.getDate().getTime()), q.getSimpleDateString());
				assertEquals(newest.getHtml(), q.getHtml());

				// Right after saving, the same feed needs no update.
				source.SaveQuakeIntoDB(App());
				assertFalse("area " + area, source.CheckNeedUpdate(App()));
			}

			// An entry that does not fit the feed's shape gives no quake; the other still loads.
			Write(USGS_M5, "<feed><entry><title>Quake near Taupo</title></entry><entry><title>M 4.7, Taupo</title>"
					+ "<updated>2026-12-01T00:00:00Z</updated><link href=\"/e\"/><summary>s</summary>"
					+ "<georss:point>-38.5 176.1</georss:point></entry></feed>");
			// The first entry lacks the "M x, place" title and every other field, so area 0, which
			// reads the USGS M5 feed, gives only the second.
			PreferenceHelper.Area = 0;
			assertEquals(1, QuakeSourceBase.GetQuakeSourceFromPref().DownloadQuakes().size());
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	@Test
	public void noNetworkSaysSoAndDownloadsNothing() throws Exception {
		// No network must show the toast, hide the loading bar and save nothing.
		WriteUsgs(USGS_M5, NewQuake(6.1, "Off Kokopo", -5.3, 151.8, DaysAgo(0)));
		SetNetwork(false, false);

		Activity main = LaunchMain();

		assertEquals("No internet connect. please make sure the internet is avaiable.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
		assertEquals(0, new QuakeRepository(App()).GetAll().size());
	}

	@Test
	public void backDuringADownloadCancelsItAndListsWhatIsStored() throws Exception {
		Store(NewQuake(4.0, "Stored quake", -41, 174, DaysAgo(0)));
		WriteUsgs(USGS_M5, NewQuake(6.1, "Off Kokopo", -5.3, 151.8, DaysAgo(0)));
		final List<Runnable> held = new ArrayList<Runnable>();
		// A slow network: the download does not get to run.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			// Tasks are collected and never run, so the download stays in progress while back is
			// pressed.
			public void execute(Runnable r) {
				held.add(r);
			}
		});

		// The loading bar is visible because the held download never finishes.
		Activity main = LaunchMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());

		// Back is consumed while downloading: it hides the loading bar, keeps the screen open and
		// lists the stored quake.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
		assertFalse(main.isFinishing());
		assertEquals(Arrays.asList("Today", "4.0 Stored quake", "Yesterday", "2 Days ago", "Older"), Rows(main));
	}

	@Test
	public void longPressOpensTheQuakesDetails() {
		// Position 1 is the stored quake, below the "Today" separator.
		SetPref(R.string.pref_load_on_startup, false);
		SetLocation(-41.29, 174.78);
		Store(NewQuake(5.5, "Cook Strait", -41.5, 174.5, DaysAgo(0)));
		Activity main = LaunchMain();

		ListView list = (ListView) main.findViewById(R.id.earthQuakeView);
		// The long press is consumed, so it opens no map as a click would.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		// The details intent is built into ViewQuake, whose web view loads the quake's HTML. The
		// distance from the fix is a two-digit number of km.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewQuake.class.getName(), next.getComponent().getClassName());

		Activity details = Robolectric.buildActivity(ViewQuake.class, next).setup().get();
		WebView web = (WebView) details.findViewById(R.id.webView);
		assertEquals("<p>M5.5 Cook Strait</p>", shadowOf(web).getLastLoadData().data);
		assertTrue(((TextView) details.findViewById(R.id.txtDistance)).getText().toString().matches("Me: \\d\\d km"));
		assertEquals("Cook Strait", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());

		// Brought back after the process was killed, the details screen has no quake and closes.
		ViewQuake.set_quake(null);
		// With the static quake cleared, ViewQuake finishes while it is being created.
		assertTrue(Robolectric.buildActivity(ViewQuake.class, next).setup().get().isFinishing());

		// A main screen that is destroyed, as on a rotation, lets its location listener go.
		Robolectric.buildActivity(EarthQuakeViewer.class).setup().destroy();
		// Only the first main screen's listener remains, so destroying the second removed its own.
		assertEquals(1, shadowOf((LocationManager) App().getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().size());
	}

	@Test
	public void changedPreferencesReloadDownloadAndRunTheService() throws Exception {
		SetLocation(-41.29, 174.78);
		WriteUsgs(USGS_M5, NewQuake(6.1, "Off Kokopo", -5.3, 151.8, DaysAgo(0)));
		WriteGeoNet(GEONET, NewQuake(5.1, "Near Taupo", -38.5, 176.1, DaysAgo(0) - 60000),
				NewQuake(4.2, "Near Seddon", -41.7, 174.3, DaysAgo(0) - 120000));
		EarthQuakeViewer main = LaunchMain();
		WaitForDownload(main);

		// Menu item 2 opens the preference screen. Its values are then changed: area "2", minimum
		// magnitude "5", unit "1" and auto download on.
		shadowOf(main).clickMenuItem(2);
		Intent prefs = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferenceSetup.class.getName(), prefs.getComponent().getClassName());
		PreferenceSetup setup = Robolectric.buildActivity(PreferenceSetup.class, prefs).setup().get();
		((ListPreference) setup.findPreference(setup.getString(R.string.pref_quake_area))).setValue("2");
		((ListPreference) setup.findPreference(setup.getString(R.string.pref_min_mag))).setValue("5");
		((ListPreference) setup.findPreference(setup.getString(R.string.pref_measure_unit))).setValue("1");
		((CheckBoxPreference) setup.findPreference(setup.getString(R.string.pref_auto_download))).setChecked(true);
		// A cancelled result still makes the main screen reload its preferences and download.
		shadowOf(main).receiveResult(prefs, Activity.RESULT_CANCELED, null);
		WaitForDownload(main);

		// Area 2 reads the GeoNet recent feed. The minimum of 5 hides the 4.2 quake, and unit "1"
		// gives miles, about 200-odd for Taupo from the fix.
		assertEquals(Arrays.asList("Today", "5.1 Near Taupo", "Yesterday", "2 Days ago", "Older"), Rows(main));
		assertTrue(Painted((ListView) main.findViewById(R.id.earthQuakeView), 1).get(2).matches(".*Me: 2\\d\\d mi"));
		assertEquals(EarthQuakeService.class.getName(),
				shadowOf(App()).getNextStartedService().getComponent().getClassName());

		((CheckBoxPreference) setup.findPreference(setup.getString(R.string.pref_auto_download))).setChecked(false);
		// Started services are cleared so that turning auto download off can be shown to start
		// none and stop the service.
		shadowOf(App()).clearStartedServices();
		shadowOf(main).receiveResult(prefs, Activity.RESULT_CANCELED, null);
		WaitForDownload(main);
		assertNull(shadowOf(App()).getNextStartedService());
		assertEquals(EarthQuakeService.class.getName(),
				shadowOf(App()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void updateNoticeOpensOnceForEachNewVersion() {
		SetPref(R.string.pref_load_on_startup, false);
		// A stored 27 is below the installed 28, so the notice opens once and the stored code
		// becomes 28. The next launch then opens nothing.
		SetPref(R.string.pref_previous_package_code, 27);

		Activity main = LaunchMain();
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateView.class.getName(), notice.getComponent().getClassName());
		assertEquals(28, PreferenceHelper.GetIntFromPref(App(), App().getString(R.string.pref_previous_package_code)));
		Activity update = Robolectric.buildActivity(UpdateView.class, notice).setup().get();
		update.findViewById(R.id.btnOK).performClick();
		assertTrue(update.isFinishing());

		assertNull(shadowOf(LaunchMain()).getNextStartedActivity());
	}
}
