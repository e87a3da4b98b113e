/*
 * Robolectric tests for the places screens, opened from the main screen's menu. They add a place
 * field by field through the edit, icon and map-picking screens, change and delete places from the
 * list's context menu, and choose a default place that makes the main screen download again. Each
 * screen a test opens is built by hand from the intent the previous screen started, and its result
 * is handed back through receiveResult. AddressBook replaces the geocoder and knows only the names
 * setUp puts in it, so an address search gives a fixed point.
 */
package Learn.EarthQuakeViewer;

import static Learn.EarthQuakeViewer.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = PlacesTest.AddressBook.class)
public class PlacesTest {

	/** The phone's geocoder, knowing the addresses a test gives it. */
	@Implements(Geocoder.class)
	public static class AddressBook {
		/**
		 * The map is static, so it keeps what earlier setUp calls put in it. setUp adds Wellington
		 * before every test.
		 */
		static final Map<String, Address> known = new HashMap<String, Address>();

		@Implementation
		protected void getFromLocationName(String name, int max, double a, double b, double c, double d,
				Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<Address>();
			if (known.containsKey(name))
				found.add(known.get(name));
			// Answers at once, on the calling thread, with the known address, or with an empty
			// list for any other name; that empty list is what brings up the not-found toast. The
			// bounds arguments are ignored.
			listener.onGeocode(found);
		}
	}

	@Before
	public void setUp() throws Exception {
		ServeFeeds();
		SetPref(R.string.pref_load_on_startup, false);
		SetPref(R.string.pref_previous_package_code, 28);
		Address wellington = new Address(Locale.getDefault());
		// These are in degrees. The map search later centres on the same point as
		// GeoPoint(-41290000, 174780000), in millionths of a degree.
		wellington.setLatitude(-41.29);
		wellington.setLongitude(174.78);
		AddressBook.known.put("Wellington", wellington);
	}

	/**
	 * Kept so a test can hand the places screen's result back to the main screen, against the
	 * intent that started it.
	 */
	private Intent places;

	private PlaceManagerView OpenPlaces(Activity main) {
		// Menu item 5 on the main screen opens the places manager.
		shadowOf(main).clickMenuItem(5);
		places = shadowOf(main).getNextStartedActivity();
		assertEquals(PlaceManagerView.class.getName(), places.getComponent().getClassName());
		return Robolectric.buildActivity(PlaceManagerView.class, places).setup().get();
	}

	private Place StorePlace(String name) {
		Place place = new Place();
		place.setName(name);
		place.setIconId(5);
		place.setLatitude(-41290000);
		place.setLongtitude(174780000);
		// Every stored place shares icon 5 and the Wellington point. The returned place carries
		// the id that the default-place test compares.
		return new PlaceRepository(App()).Create(place);
	}

	@Test
	public void newPlaceAsksForEachMissingFieldThenIsStoredAndListed() {
		PlaceManagerView places = OpenPlaces(LaunchMain());
		shadowOf(places).clickMenuItem(1);
		Intent editIntent = shadowOf(places).getNextStartedActivity();
		PlaceEditView edit = Robolectric.buildActivity(PlaceEditView.class, editIntent).setup().get();
		assertEquals("", ((EditText) edit.findViewById(R.id.txtName)).getText().toString());

		// Saving checks the fields in a fixed order: icon first, then location, then name. Each
		// missing field shows its own toast.
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("Place choose an icon", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.btnIcon).performClick();
		Intent iconIntent = shadowOf(edit).getNextStartedActivity();
		ChooseIcon icons = Robolectric.buildActivity(ChooseIcon.class, iconIntent).setup().get();
		// Button ib7 chooses icon 7, which is later stored as iconId 7 and drawn as R.drawable.f7.
		icons.findViewById(R.id.ib7).performClick();
		assertTrue(icons.isFinishing());
		shadowOf(edit).receiveResult(iconIntent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("Place choose an place on the map", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.btnSetLocation).performClick();
		Intent mapIntent = shadowOf(edit).getNextStartedActivity();
		PointMyHomeView point = Robolectric.buildActivity(PointMyHomeView.class, mapIntent).setup().get();
		MapView mv = (MapView) point.findViewById(R.id.mvLocation);
		((EditText) point.findViewById(R.id.txtSearch)).setText("Nowhere at all");
		point.findViewById(R.id.btnSearch).performClick();
		assertEquals("Can't find the address: Nowhere at all", ShadowToast.getTextOfLatestToast());
		((EditText) point.findViewById(R.id.txtSearch)).setText("Wellington");
		point.findViewById(R.id.btnSearch).performClick();
		assertEquals(new GeoPoint(-41290000, 174780000), mv.getMapCenter());

		// A tap on the middle of the map takes the point there.
		mv.layout(0, 0, 320, 400);
		long now = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 200, 0));
		assertTrue(point.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(point).getResultCode());
		// The result comes back with no data, yet the next two checks require the edit screen to
		// show the tapped point.
		shadowOf(edit).receiveResult(mapIntent, Activity.RESULT_OK, null);
		assertEquals("Latitude: -41.29", ((TextView) edit.findViewById(R.id.txtLat)).getText().toString());
		assertEquals("Longtitude: 174.78", ((TextView) edit.findViewById(R.id.txtLong)).getText().toString());

		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("Place enter name for the place", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.txtName)).setText("Home");
		edit.findViewById(R.id.btnSave).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(places).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);

		ListView list = (ListView) places.findViewById(R.id.positionView);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row for position 0.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Home", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("Latitude: -41.29  Longitude: 174.78",
				((TextView) row.findViewById(R.id.txtDescription)).getText().toString());
		assertEquals(R.drawable.f7, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
		List<Place> stored = new PlaceRepository(App()).GetAll();
		assertEquals("Home", stored.get(0).getName());
		assertEquals(7, stored.get(0).getIconId());
	}

	@Test
	public void modifyUpdatesAndRemoveDeletesAfterAsking() {
		StorePlace("Office");
		StorePlace("Beach");
		PlaceManagerView places = OpenPlaces(LaunchMain());
		ListView list = (ListView) places.findViewById(R.id.positionView);

		// This context item opens row 1 for editing, which is Beach, the second place stored.
		places.onContextItemSelected(ContextItem(2, 1));
		Intent editIntent = shadowOf(places).getNextStartedActivity();
		PlaceEditView edit = Robolectric.buildActivity(PlaceEditView.class, editIntent).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.txtName);
		assertEquals("Beach", name.getText().toString());
		assertEquals("Latitude: -41.29", ((TextView) edit.findViewById(R.id.txtLat)).getText().toString());
		name.setText("Surf beach");
		edit.findViewById(R.id.btnSave).performClick();
		shadowOf(places).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		assertEquals("Surf beach", ((Place) list.getAdapter().getItem(1)).getName());
		assertEquals("Surf beach", new PlaceRepository(App()).GetAll().get(1).getName());

		// This context item asks before deleting row 0, Office. The list and the store are checked
		// only after the confirm click and Idle.
		places.onContextItemSelected(ContextItem(3, 0));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		assertEquals(1, list.getAdapter().getCount());
		List<Place> stored = new PlaceRepository(App()).GetAll();
		assertEquals(1, stored.size());
		assertEquals("Surf beach", stored.get(0).getName());
	}

	@Test
	public void tappingAPlaceMakesItTheDefaultAndTheMainScreenDownloadsAgain() throws Exception {
		Place office = StorePlace("Office");
		// My location and the quake are about 4.65 degrees of latitude apart, some 517 km, which
		// fits the 5xx km the pattern below expects.
		SetLocation(-36.85, 174.76);
		Quake q = NewQuake(5.5, "Cook Strait", -41.5, 174.5, DaysAgo(0));
		WriteUsgs(USGS_M5, q);
		Activity main = LaunchMain();
		PlaceManagerView manager = OpenPlaces(main);

		ListView list = (ListView) manager.findViewById(R.id.positionView);
		// Tapping row 0, Office, stores its id as the default place and closes the manager.
		list.performItemClick(null, 0, 0);
		assertTrue(manager.isFinishing());
		assertEquals(office.getId(), PreferenceHelper.GetIntFromPref(App(), App().getString(R.string.pref_place_id)));

		// The manager's result goes back to the main screen, and WaitForDownload waits for the
		// download that follows.
		shadowOf(main).receiveResult(places, shadowOf(manager).getResultCode(), null);
		WaitForDownload(main);
		ListView quakes = (ListView) main.findViewById(R.id.earthQuakeView);
		assertEquals("5.5 Cook Strait", Rows(main).get(1));
		String painted = Painted(quakes, 1).get(2);
		// Office at -41.29, 174.78 is about 0.21 degrees of latitude and 0.28 of longitude from
		// the quake, roughly 33 km, hence the two-digit distance.
		assertTrue(painted, painted.matches(".*Me: 5\\d\\d km  Office: \\d\\d km"));
	}
}
