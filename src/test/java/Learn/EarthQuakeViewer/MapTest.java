/*
 * Robolectric tests that open the map screen from the main quake list and check what it draws: the
 * map centre and zoom, then three overlays in a fixed order of my location, stored places and
 * quakes, each with its marker resource. setUp stores four quakes a day apart before the main
 * screen launches, so both tests read the same rows. The first test follows one quake through its
 * balloon, map modes and details screen. The second replays quakes on the map and records each
 * move of the centre, using the Replay helper to drive the dialog.
 */
package Learn.EarthQuakeViewer;

import static Learn.EarthQuakeViewer.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapTest {
	/**
	 * Magnitudes 2, 4, 6 and 8, from zero to three days ago, each a degree apart. Tests pick them
	 * by index, so quakes[2] is the red one and quakes[0] is the newest.
	 */
	private Quake[] quakes = { NewQuake(2.0, "Green quake", -41.0, 174.0, DaysAgo(0)),
			NewQuake(4.0, "Yellow quake", -40.0, 175.0, DaysAgo(1)),
			NewQuake(6.0, "Red quake", -39.0, 176.0, DaysAgo(2)),
			NewQuake(8.0, "Purple quake", -38.0, 177.0, DaysAgo(3)) };

	@Before
	public void setUp() {
		SetPref(R.string.pref_load_on_startup, false);
		SetPref(R.string.pref_previous_package_code, 28);
		// These rows are saved before any activity starts, so the main list and the map find them
		// in the repository.
		new QuakeRepository(App()).SaveAll(new ArrayList<Quake>(Arrays.asList(quakes)));
	}

	private static int Marker(OverlayItem item) {
		Drawable marker = item.getMarker(0);
		// A null marker means the item has no drawable of its own and uses the overlay's default,
		// which this reports as 0. Otherwise the shadow tells which resource built the marker, so
		// assertions can compare it against R.drawable ids.
		return marker == null ? 0 : shadowOf(marker).getCreatedFromResId();
	}

	@Test
	public void tappingARowShowsThatQuakeWithThePlacesAndMyLocation() {
		Place home = new Place();
		home.setName("Home");
		home.setIconId(3);
		// Coordinates are stored in millionths of a degree, so -41290000 is -41.29 degrees.
		home.setLatitude(-41290000);
		home.setLongtitude(174780000);
		new PlaceRepository(App()).Create(home);
		Activity main = LaunchMain();

		// Row 5 is the red quake, under 2 Days ago.
		ListView list = (ListView) main.findViewById(R.id.earthQuakeView);
		list.performItemClick(null, 5, 5);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewInGoogleMap.class.getName(), next.getComponent().getClassName());
		ActivityController<ViewInGoogleMap> controller = Robolectric.buildActivity(ViewInGoogleMap.class, next).setup();
		Activity map = controller.get();

		MapView mv = (MapView) map.findViewById(R.id.mvLocation);
		assertEquals(quakes[2].GetGeoPoint(), mv.getMapCenter());
		assertEquals(13, mv.getZoomLevel());
		// The asserts below use overlay index 0 for my location, 1 for places and 2 for quakes.
		// Reordering the overlays breaks every one of these checks.
		assertTrue(((MyLocationOverlay) mv.getOverlays().get(0)).isMyLocationEnabled());
		ItemizedOverlay<?> places = (ItemizedOverlay<?>) mv.getOverlays().get(1);
		assertEquals(1, places.size());
		assertEquals("Home", places.getItem(0).getTitle());
		assertEquals(R.drawable.f3, Marker(places.getItem(0)));
		ItemizedOverlay<?> shown = (ItemizedOverlay<?>) mv.getOverlays().get(2);
		assertEquals(1, shown.size());
		assertEquals("M6.0: Red quake", shown.getItem(0).getTitle());
		assertEquals(R.drawable.red_pin, Marker(shown.getItem(0)));

		// A tap on the quake's marker, in the middle of the map, pops its balloon; close hides it.
		long now = android.os.SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mv.getWidth() / 2f, mv.getHeight() / 2f, 0));
		// The balloon is found as a descendant of the MapView itself.
		View balloon = mv.findViewById(R.id.balloon_main_layout);
		assertEquals("M6.0: Red quake", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(quakes[2].GetLocalTime(), ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
		balloon.findViewById(R.id.close_img_button).performClick();
		assertEquals(View.GONE, balloon.getVisibility());

		// Menu item 1 turns on street view. Item 2 switches to satellite and turns street view
		// off. Item 4 opens the quake's details.
		shadowOf(map).clickMenuItem(1);
		assertTrue(mv.isStreetView());
		shadowOf(map).clickMenuItem(2);
		assertTrue(mv.isSatellite());
		assertFalse(mv.isStreetView());
		shadowOf(map).clickMenuItem(4);
		assertEquals(ViewQuake.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// Back from the details shows the map again, with my location on again.
		controller.pause().stop().restart().resume();
		assertTrue(((MyLocationOverlay) mv.getOverlays().get(0)).isMyLocationEnabled());
	}

	@Test
	public void showMapColoursByMagnitudeAndReplaysTheChosenCountOldestFirstUntilLeft() throws Exception {
		List<Quake> older = new ArrayList<Quake>();
		for (int day = 4; day < 12; day++)
			older.add(NewQuake(1.0, "Older quake " + day, -37.0 + day, 178.0, DaysAgo(day)));
		new QuakeRepository(App()).SaveAll(new ArrayList<Quake>(older));
		Activity main = LaunchMain();
		// Menu item 3 on the main screen opens the map with every stored quake, so all 12 appear
		// in the quake overlay.
		shadowOf(main).clickMenuItem(3);
		ActivityController<ViewInGoogleMap> controller = Robolectric.buildActivity(ViewInGoogleMap.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ViewInGoogleMap map = controller.get();
		MapView mv = (MapView) map.findViewById(R.id.mvLocation);
		ItemizedOverlay<?> shown = (ItemizedOverlay<?>) mv.getOverlays().get(2);
		assertEquals(12, shown.size());
		// The magnitude 2 quake has no marker of its own and so reads as 0, while the stronger
		// ones get yellow, red and purple pins.
		assertEquals(0, Marker(shown.getItem(0)));
		assertEquals(R.drawable.yellow_pin, Marker(shown.getItem(1)));
		assertEquals(R.drawable.red_pin, Marker(shown.getItem(2)));
		assertEquals(R.drawable.purple_pin, Marker(shown.getItem(3)));

		Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		assertEquals("REPLAY QUAKE", menu.findItem(3).getTitle());
		// All quakes starts at the oldest; leaving the screen ends the replay there.
		Replay(map, 3);
		// Polls up to 100 times, 50 ms apart, so about 5 s, with Idle between sleeps. It stops
		// once the centre reaches the oldest quake, the one from 11 days ago.
		for (int i = 0; i < 100 && !older.get(7).GetGeoPoint().equals(mv.getMapCenter()); i++) {
			Thread.sleep(50);
			Idle();
		}
		assertEquals(older.get(7).GetGeoPoint(), mv.getMapCenter());
		controller.pause().stop();
		// After the screen stops, another 2.5 s of waiting must leave the centre where it was,
		// which shows the replay ended rather than moving on.
		Thread.sleep(2500);
		Idle();
		assertEquals(older.get(7).GetGeoPoint(), mv.getMapCenter());

		// Shown again, the last 10 of the 12 play, oldest first, ending with the newest.
		controller.restart().resume();
		// Choice 0 plays ten quakes. Its first step moves away from the centre the earlier replay
		// left, so every stop is recorded in walked.
		Replay(map, 0);
		Vibrator vibrator = (Vibrator) App().getSystemService(Context.VIBRATOR_SERVICE);
		List<GeoPoint> walked = new ArrayList<GeoPoint>();
		GeoPoint centre = mv.getMapCenter();
		// Polls up to 500 times, 50 ms apart, so about 25 s, and ends once the centre reaches the
		// newest quake.
		for (int i = 0; i < 500 && !centre.equals(quakes[0].GetGeoPoint()); i++) {
			Thread.sleep(50);
			Idle();
			if (!mv.getMapCenter().equals(centre)) {
				centre = mv.getMapCenter();
				walked.add(centre);
				if (centre.equals(quakes[2].GetGeoPoint())) {
					// At the magnitude 6 quake the phone vibrates for the cube of the magnitude: 6
					// * 6 * 6 = 216 ms.
					assertEquals(6 * 6 * 6, shadowOf(vibrator).getMilliseconds());
					assertEquals("M6.0: Red quake", ((TextView) mv.findViewById(R.id.balloon_item_title)).getText().toString());
				}
			}
		}
		// Older quakes 5 down to 0 are 9 to 4 days old, then quakes 3 down to 0 are 3 to 0 days
		// old: ten points, oldest first.
		List<GeoPoint> expected = new ArrayList<GeoPoint>();
		for (int k = 5; k >= 0; k--)
			expected.add(older.get(k).GetGeoPoint());
		for (int q = 3; q >= 0; q--)
			expected.add(quakes[q].GetGeoPoint());
		assertEquals(expected, walked);
		controller.pause().stop();
	}

	/** REPLAY QUAKE, the given choice, then Start. */
	private static void Replay(ViewInGoogleMap map, int choice) {
		shadowOf(map).clickMenuItem(3);
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(choice);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
