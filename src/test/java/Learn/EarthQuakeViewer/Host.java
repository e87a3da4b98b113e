/*
 * Static helpers shared by the Robolectric tests. ServeFeeds starts a local HTTP server once per
 * JVM and routes the app's requests to it through the http proxy system properties. Feed files
 * written under one temporary directory are what the app downloads. Other helpers build quakes and
 * USGS or GeoNet feed text, set preferences, network and location, launch the main screen, and
 * drive the main looper. The screens are read back as rows, painted text or menu choices.
 * ServeFeeds must run before any Write, because the feeds directory is created there.
 */
package Learn.EarthQuakeViewer;

import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Quake;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import feedserver.FeedServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;

/**
 * What the phone and the feed servers do for the app in the tests: feeds written here are served
 * by the feed server stand-in, which the app reaches through the JVM's http proxy setting.
 */
public class Host {
	/**
	 * These four relative paths name the feed files under the feeds directory; ServeFeeds deletes
	 * each of them before every test.
	 */
	static final String USGS_M5 = "earthquake.usgs.gov/earthquakes/catalogs/7day-M5.xml";
	static final String USGS_M25 = "earthquake.usgs.gov/earthquakes/catalogs/7day-M2.5.xml";
	static final String GEONET = "www.geonet.org.nz/feeds/earthquake/geonet-recent-quakes.rss";
	static final String GEONET_RAPID = "www.geonet.org.nz/quakes/services/all.rss";
	/**
	 * HOUR is a long, so days * 24 * HOUR is computed in long arithmetic.
	 */
	static final long HOUR = 3600 * 1000L;

	/**
	 * feeds is null until the first ServeFeeds call and is then kept for every later test in the
	 * JVM.
	 */
	private static File feeds;

	static Application App() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The server is started on port 0 and gets any free port, and the proxy properties are set
	 * only once. Each later call only deletes the four known feed files, so a test starts with
	 * none of them served.
	 */
	static void ServeFeeds() throws Exception {
		if (feeds == null) {
			feeds = Files.createTempDirectory("feeds").toFile();
			int port = FeedServer.Start(0, feeds).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		for (String path : new String[] { USGS_M5, USGS_M25, GEONET, GEONET_RAPID })
			new File(feeds, path).delete();
	}

	/** A time on the day that is the given number of days before today. */
	static long DaysAgo(int days) {
		// For days = 0 the result is the later of ten past midnight today and one minute ago,
		// floored to a whole second. At 15:30:27.400 that gives 15:29:27.000, and at 00:05 it
		// gives 00:10. The whole second lets a time written to a feed at second precision parse
		// back to equal milliseconds. Any other day gives noon, midnight minus days * 24 hours
		// plus 12 hours.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		if (days == 0)
			return Math.max(midnight.getTimeInMillis() + 10 * 60000, System.currentTimeMillis() - 60000) / 1000 * 1000;
		return midnight.getTimeInMillis() - days * 24 * HOUR + 12 * HOUR;
	}

	static Quake NewQuake(double magnitude, String place, double latitude, double longitude, long time) {
		// The HTML is "<p>M" + magnitude + " " + place + "</p>", so 5.5 and "Cook Strait" give
		// "<p>M5.5 Cook Strait</p>".
		Location location = new Location("feed");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		return new Quake(date, place, location, magnitude, "", "<p>M" + magnitude + " " + place + "</p>");
	}

	/** A USGS Atom feed, newest quake first, whose first updated time sits in bytes 600-700. */
	static void WriteUsgs(String path, Quake... quakes) throws Exception {
		// Times are written in UTC with a literal Z, at whole-second precision.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder feed = new StringBuilder(
				"<?xml version=\"1.0\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:georss=\"http://www.georss.org/georss\">\n<title>USGS</title>\n");
		// Spaces pad the header to 610 characters before the first updated tag.
		while (feed.length() < 610)
			feed.append(' ');
		// quakes[0] supplies the feed's updated time, so at least one quake is required.
		feed.append("<updated>" + utc.format(quakes[0].getDate().getTime()) + "</updated>\n");
		// A 6.3 quake at "Off Kokopo" gives the title "M 6.3, Off Kokopo". The georss point is
		// latitude, a space, then longitude.
		for (Quake q : quakes)
			feed.append("<entry><title>M " + q.getMagnitude() + ", " + q.getDetails() + "</title><updated>"
					+ utc.format(q.getDate().getTime()) + "</updated><link href=\"/e/" + q.getMagnitude()
					+ "\"/><summary type=\"html\"><![CDATA[" + q.getHtml() + "]]></summary><georss:point>"
					+ q.getLocation().getLatitude() + " " + q.getLocation().getLongitude()
					+ "</georss:point></entry>\n");
		Write(path, feed.append("</feed>\n").toString());
	}

	/** A GeoNet RSS feed, newest quake first, with its times in NZST or NZDT as the date falls. */
	static void WriteGeoNet(String path, Quake... quakes) throws Exception {
		// The English locale fixes the month names and AM/PM markers, and the Auckland zone prints
		// NZST or NZDT as the date falls.
		SimpleDateFormat nz = new SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss a (z)", Locale.ENGLISH);
		nz.setTimeZone(TimeZone.getTimeZone("Pacific/Auckland"));
		StringBuilder feed = new StringBuilder(
				"<?xml version=\"1.0\"?>\n<rss xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>\n");
		int reference = 1;
		for (Quake q : quakes) {
			String when = nz.format(q.getDate().getTime());
			feed.append("<item><title>M " + q.getMagnitude() + ", Reference " + reference + ", " + when + ", "
					+ q.getDetails() + "</title>\n<description>Reference Number: " + reference++ + ", M "
					+ q.getMagnitude() + ", " + when + "</description>\n<guid>http://geonet/" + reference
					+ "</guid><content:encoded><![CDATA[" + q.getHtml() + "]]></content:encoded><geo:lat>"
					+ q.getLocation().getLatitude() + "</geo:lat><geo:long>" + q.getLocation().getLongitude()
					+ "</geo:long></item>\n");
		}
		Write(path, feed.append("</channel></rss>\n").toString());
	}

	/**
	 * Parent directories are created because each path contains directory parts. feeds must
	 * already be set by ServeFeeds.
	 */
	static void Write(String path, String text) throws Exception {
		File file = new File(feeds, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Booleans are stored as booleans and every other value as its toString, so 28 becomes "28".
	 * commit() writes synchronously, so the app reads the new value at once.
	 */
	static void SetPref(int key, Object value) {
		String name = App().getString(key);
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(App()).edit().putBoolean(name, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(App()).edit().putString(name, value.toString()).commit();
	}

	/**
	 * The active network is wifi when wifi is on and otherwise the mobile info, even when
	 * disconnected. So (false, false) leaves a disconnected mobile network active rather than
	 * none.
	 */
	static void SetNetwork(boolean mobile, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) App().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = Network(ConnectivityManager.TYPE_MOBILE, mobile);
		NetworkInfo wifiInfo = Network(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobileInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
	}

	private static NetworkInfo Network(int type, boolean connected) {
		// Each NetworkInfo is marked available, and its detailed and plain states agree with the
		// connected flag.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected
				? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Location on, with a fix at the given point. */
	static void SetLocation(double latitude, double longitude) {
		// Every provider is enabled and given the same last known fix.
		LocationManager lm = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, here);
		}
	}

	static EarthQuakeViewer LaunchMain() {
		// The intent comes from the package manager's launch intent for the app, and setup() takes
		// the activity through create, start and resume.
		Intent launcher = App().getPackageManager().getLaunchIntentForPackage(App().getPackageName());
		return Robolectric.buildActivity(EarthQuakeViewer.class, launcher).setup().get();
	}

	/** Lets the main screen's download run until its loading bar hides. */
	static void WaitForDownload(Activity main) throws InterruptedException {
		// The loop polls up to 600 times 50 ms, 30 seconds in all. Each sleep lets the background
		// download run, and each idle runs what it posted to the main thread. On timeout it
		// returns quietly and the caller's assertions report the failure.
		View loading = main.findViewById(R.id.loading);
		for (int i = 0; i < 600 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main list's rows: section names, and magnitude and place for each quake. */
	static List<String> Rows(Activity main) {
		// A separator adds its trimmed details; a quake adds magnitude, a space and details, as in
		// "4.5 Near Wellington".
		ListView list = (ListView) main.findViewById(R.id.earthQuakeView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Quake q = (Quake) list.getAdapter().getItem(i);
			rows.add(q.IsSaperator() ? q.getDetails().trim() : q.getMagnitude() + " " + q.getDetails());
		}
		return rows;
	}

	/** The text a list row paints. */
	static List<String> Painted(ListView list, int position) {
		// The row is measured at exactly 480 px wide with free height, laid out and drawn onto a
		// 480x100 bitmap. The legacy canvas shadow then yields each drawn text in draw order,
		// which needs the LEGACY graphics mode.
		View row = list.getAdapter().getView(position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888));
		row.draw(canvas);
		ShadowLegacyCanvas painted = (ShadowLegacyCanvas) Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < painted.getTextHistoryCount(); i++)
			texts.add(painted.getDrawnTextEvent(i).text);
		return texts;
	}

	/** A context menu's item as chosen on the given row. */
	static MenuItem ContextItem(final int id, int position) {
		// The proxy answers only getItemId and getMenuInfo and returns null for every other
		// method. A method with a primitive return type would therefore throw NullPointerException
		// if called.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id
						: method.getName().equals("getMenuInfo") ? info : null);
	}
}
