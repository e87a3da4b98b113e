/*
 * Builds a version-11 database holding only shake-set and shake tables, then runs repository
 * initialization on it. It checks that the old shake set is still read back and that a place and a
 * quake can be saved and read back.
 */
package Learn.EarthQuakeViewer;

import static Learn.EarthQuakeViewer.Host.*;
import static org.junit.Assert.*;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Repository.ShakeSetRepository;
import Learn.EarthQuakeViewer.Utilities.RepositoryContent;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void storeFromVersion11KeepsItsShakeSetsAndGainsPlacesAndQuakes() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(App().getDatabasePath("QuickQuakeViewer.db"), null);
		// Raw SQL creates only the older tables, so no repository table exists before
		// initialization.
		old.execSQL("create table shakeSets ( _id integer primary key autoincrement, name text not null, recordedTime long )");
		old.execSQL("create table shakes ( _id integer primary key autoincrement, shakeTime long, LEVEL long, shakeSetId int)");
		old.execSQL("insert into shakeSets (name, recordedTime) values (?, ?)", new Object[] { "shakes", 1000L });
		// Version 11 marks the file as the old schema; closing releases it before the repositories
		// open it.
		old.setVersion(11);
		old.close();

		RepositoryContent.InitializeRepositories(App());
		// The set inserted above must still be the first row returned.
		assertEquals("shakes", new ShakeSetRepository(App()).GetAll().get(0).get_name());
		Place home = new Place();
		home.setName("Home");
		new PlaceRepository(App()).Create(home);
		assertEquals("Home", new PlaceRepository(App()).GetAll().get(0).getName());
		new QuakeRepository(App()).SaveAll(new ArrayList<Quake>(Arrays.asList(NewQuake(5.1, "Kept", 1, 2, DaysAgo(0)))));
		// Only one quake was saved, so the first quake is it.
		assertEquals("Kept", new QuakeRepository(App()).GetFirstQuake().getDetails());
	}
}
