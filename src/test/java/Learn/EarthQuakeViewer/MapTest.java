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
	private Quake[] quakes = { NewQuake(2.0, "Green quake", -41.0, 174.0, DaysAgo(0)),
			NewQuake(4.0, "Yellow quake", -40.0, 175.0, DaysAgo(1)),
			NewQuake(6.0, "Red quake", -39.0, 176.0, DaysAgo(2)),
			NewQuake(8.0, "Purple quake", -38.0, 177.0, DaysAgo(3)) };

	@Before
	public void setUp() {
		SetPref(R.string.pref_load_on_startup, false);
		SetPref(R.string.pref_previous_package_code, 28);
		new QuakeRepository(App()).SaveAll(new ArrayList<Quake>(Arrays.asList(quakes)));
	}

	private static int Marker(OverlayItem item) {
		Drawable marker = item.getMarker(0);
		return marker == null ? 0 : shadowOf(marker).getCreatedFromResId();
	}

	@Test
	public void tappingARowShowsThatQuakeWithThePlacesAndMyLocation() {
		Place home = new Place();
		home.setName("Home");
		home.setIconId(3);
		home.setLatitude(-41290000);
		home.setLongtitude(174780000);
		new PlaceRepository(App()).Create(home);
		Activity main = LaunchMain();

		// Row 5 is the red quake, under 2 Days ago.
		ListView list = (ListView) main.findViewById(R.id.earthQuakeView);
		list.performItemClick(null, 5, 5);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewInGoogleMap.class.getName(), next.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(ViewInGoogleMap.class, next).setup().get();

		MapView mv = (MapView) map.findViewById(R.id.mvLocation);
		assertEquals(quakes[2].GetGeoPoint(), mv.getMapCenter());
		assertEquals(13, mv.getZoomLevel());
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
		View balloon = mv.findViewById(R.id.balloon_main_layout);
		assertEquals("M6.0: Red quake", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(quakes[2].GetLocalTime(), ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
		balloon.findViewById(R.id.close_img_button).performClick();
		assertEquals(View.GONE, balloon.getVisibility());

		shadowOf(map).clickMenuItem(1);
		assertTrue(mv.isStreetView());
		shadowOf(map).clickMenuItem(2);
		assertTrue(mv.isSatellite());
		assertFalse(mv.isStreetView());
		shadowOf(map).clickMenuItem(4);
		assertEquals(ViewQuake.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showMapColoursByMagnitudeAndReplaysOldestFirstUntilLeft() throws Exception {
		Activity main = LaunchMain();
		shadowOf(main).clickMenuItem(3);
		ActivityController<ViewInGoogleMap> controller = Robolectric.buildActivity(ViewInGoogleMap.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ViewInGoogleMap map = controller.get();
		MapView mv = (MapView) map.findViewById(R.id.mvLocation);
		ItemizedOverlay<?> shown = (ItemizedOverlay<?>) mv.getOverlays().get(2);
		assertEquals(4, shown.size());
		assertEquals(0, Marker(shown.getItem(0)));
		assertEquals(R.drawable.yellow_pin, Marker(shown.getItem(1)));
		assertEquals(R.drawable.red_pin, Marker(shown.getItem(2)));
		assertEquals(R.drawable.purple_pin, Marker(shown.getItem(3)));

		Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		assertEquals("REPLAY QUAKE", menu.findItem(3).getTitle());
		shadowOf(map).clickMenuItem(3);
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(0);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Vibrator vibrator = (Vibrator) App().getSystemService(Context.VIBRATOR_SERVICE);
		List<GeoPoint> walked = new ArrayList<GeoPoint>();
		for (int i = 0; i < 100 && walked.size() < 2; i++) {
			Thread.sleep(50);
			Idle();
			if (walked.isEmpty() || !walked.get(walked.size() - 1).equals(mv.getMapCenter()))
				walked.add(mv.getMapCenter());
			if (walked.size() == 2) {
				assertEquals(6 * 6 * 6, shadowOf(vibrator).getMilliseconds());
				assertEquals("M6.0: Red quake",
						((TextView) mv.findViewById(R.id.balloon_item_title)).getText().toString());
			}
		}
		// The map opened at the newest quake; the walk starts at the oldest.
		assertEquals(Arrays.asList(quakes[3].GetGeoPoint(), quakes[2].GetGeoPoint()), walked.subList(walked.size() - 2, walked.size()));

		controller.pause().stop();
		Thread.sleep(2500);
		Idle();
		assertEquals(quakes[2].GetGeoPoint(), mv.getMapCenter());
	}
}
