/*
 * Robolectric tests for the accelerometer screens: the shake graph reached from the main menu, and
 * the separate Shake Detector launcher entry with its instruction, history and saved-set screens.
 * Readings go in through the shadow SensorManager's listeners, one at a time through Read. A
 * listener catches each MediaPlayer the app creates, so a test can check whether the alarm is
 * playing. The detector tests begin with StartDetector, which launches the detector, opens the
 * instruction screen it starts and returns that screen's result to it.
 */
package Learn.EarthQuakeViewer;

import static Learn.EarthQuakeViewer.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Shake;
import Learn.EarthQuakeViewer.BusinessObject.ShakeSet;
import Learn.EarthQuakeViewer.Repository.ShakeRepository;
import Learn.EarthQuakeViewer.Repository.ShakeSetRepository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeTest {
	/**
	 * The sensor is created anew for each test instance, so every test gets its own accelerometer,
	 * which setUp registers.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private SensorManager sensors = (SensorManager) App().getSystemService(Context.SENSOR_SERVICE);
	private List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// The phone's part: an accelerometer, and a decoder that knows the alarm sound.
		shadowOf(sensors).addSensor(accelerometer);
		// Registers the alarm sound's resource address with a 500 ms duration and no preparation
		// delay, so ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://Learn.EarthQuakeViewer/"
				+ R.raw.t6_sensor), new ShadowMediaPlayer.MediaInfo(500, 0));
		// Every player the app creates lands here, and tests take the latest one as the screen's
		// alarm.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private void Read(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, z }).build());
		// Each reading is followed by Idle, so assertions see its effects.
		Idle();
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void detectModeDrawsTheChangeAndSoundsTheAlarmPastTheLimit() {
		SetPref(R.string.pref_load_on_startup, false);
		SetPref(R.string.pref_previous_package_code, 28);
		Activity main = LaunchMain();
		shadowOf(main).clickMenuItem(4);
		Activity graph = Robolectric.buildActivity(ShakeSensorActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		MediaPlayer alarm = players.get(players.size() - 1);
		// Before any reading, the graph shows no pixels in the line colour.
		assertEquals(0, LinePixels(graph));

		// Ten steady readings draw a line without sounding the alarm. The jump on x that follows
		// sets the alarm off.
		for (int i = 0; i < 10; i++)
			Read(1, 1, 1);
		assertFalse(alarm.isPlaying());
		assertTrue(LinePixels(graph) > 0);

		Read(3, 1, 1);
		assertTrue(alarm.isPlaying());
	}

	/** How many pixels of the shake line colour the graph shows. */
	private int LinePixels(Activity graph) {
		View view = graph.findViewById(android.R.id.content);
		// The whole content view is drawn into an ARGB bitmap, and every pixel is checked.
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		int line = graph.getResources().getColor(R.color.ShakeLine);
		int count = 0;
		for (int x = 0; x < shown.getWidth(); x++)
			for (int y = 0; y < shown.getHeight(); y++)
				if (Near(shown.getPixel(x, y), line, 16) && Near(shown.getPixel(x, y), line, 8)
						&& Near(shown.getPixel(x, y), line, 0))
					count++;
		return count;
	}

	/** Whether one colour channel of two pixels is alike, within what the graph's 16-bit bitmap keeps. */
	private static boolean Near(int pixel, int colour, int shift) {
		// The shift picks the channel. For red, 0xF8 against 0xFF differs by 7, which is under the
		// tolerance of 12, so the pixel still counts.
		return Math.abs((pixel >> shift & 0xff) - (colour >> shift & 0xff)) < 12;
	}

	private ShakeInstruction instruction;
	private ActivityController<ShakeDetector> detectorScreen;

	private ShakeDetector StartDetector(int minIndex, int alertIndex) {
		Intent launcher = null;
		// Looks the detector up among the package's launcher activities and checks that its label
		// is Shake Detector, so the detector is started the way a launcher would start it.
		for (ResolveInfo entry : App().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(App().getPackageName()), 0))
			if (entry.activityInfo.name.equals(ShakeDetector.class.getName())) {
				assertEquals("Shake Detector", entry.loadLabel(App().getPackageManager()).toString());
				launcher = new Intent(Intent.ACTION_MAIN).setClassName(App(), entry.activityInfo.name);
			}
		detectorScreen = Robolectric.buildActivity(ShakeDetector.class, launcher).setup();
		ShakeDetector detector = detectorScreen.get();
		// Starting the detector opens the instruction screen first, and that screen's result
		// decides what the detector does next.
		Intent instructionIntent = shadowOf(detector).getNextStartedActivity();
		assertEquals(ShakeInstruction.class.getName(), instructionIntent.getComponent().getClassName());
		instruction = Robolectric.buildActivity(ShakeInstruction.class, instructionIntent).setup().get();
		// A negative minIndex leaves the instruction screen without pressing Start, so it keeps
		// its default result code. Otherwise the force spinner must start at position 1 before
		// both choices are made.
		if (minIndex >= 0) {
			assertEquals(1, ((Spinner) instruction.findViewById(R.id.spnforce)).getSelectedItemPosition());
			((Spinner) instruction.findViewById(R.id.spnforce)).setSelection(minIndex);
			((Spinner) instruction.findViewById(R.id.spnAlert)).setSelection(alertIndex);
			instruction.findViewById(R.id.btnStart).performClick();
		}
		shadowOf(detector).receiveResult(instructionIntent, shadowOf(instruction).getResultCode(), null);
		return detector;
	}

	private List<String> Listed(ShakeDetector detector) {
		ListView list = (ListView) detector.findViewById(R.id.lvShakes);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			listed.add(((Shake) list.getAdapter().getItem(i)).toString().replaceAll(".* \\* ", ""));
		return listed;
	}

	@Test
	public void detectorListsShakesAtTheMinimumAlertsAndSavesTheSet() throws Exception {
		// Minimum force 3 and alert force 5; the phone lies still, then is knocked.
		ShakeDetector detector = StartDetector(2, 2);
		MediaPlayer alert = players.get(players.size() - 1);

		Read(0, 0, 10);
		assertEquals(List.of(), Listed(detector));
		assertFalse(alert.isPlaying());
		// The list shows the newest shake first. The still reading lists nothing, later readings
		// list 3.0 and then 5.0, and only the 5.0 one sounds the alert.
		Read(2, 0, 10);
		Read(3, 0, 12);
		assertFalse(alert.isPlaying());
		Read(3, 0, 17);
		assertTrue(alert.isPlaying());
		assertEquals(List.of("Force: 5.0", "Force: 3.0"), Listed(detector));

		ToggleButton toggle = (ToggleButton) detector.findViewById(R.id.tbEnable);
		// While the toggle is off, a reading adds no shake. Once it is on again, a hard knock is
		// listed as Force 10.0.
		toggle.performClick();
		Read(1, 1, 1);
		assertEquals(2, Listed(detector).size());
		toggle.performClick();
		Read(27, 1, 2);
		assertEquals(List.of("Force: 10.0", "Force: 5.0", "Force: 3.0"), Listed(detector));

		// Menu item 1 saves the listed shakes as one set.
		shadowOf(detector).clickMenuItem(1);
		List<ShakeSet> sets = new ShakeSetRepository(App()).GetAll();
		assertEquals(1, sets.size());
		assertEquals(3, sets.get(0).get_shakes().size());

		// Turned on its side, the detector is made again, keeps its shakes and the screen awake.
		detector = detectorScreen.recreate().get();
		assertEquals(3, Listed(detector).size());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Brought back after the process was killed, it starts afresh with the instruction screen.
		Field storage = ShakeDetector.class.getDeclaredField("_shakesStorage");
		storage.setAccessible(true);
		storage.set(null, null);
		detector = detectorScreen.recreate().get();
		assertEquals(ShakeInstruction.class.getName(), shadowOf(detector).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void instructionLoadsSavedSetsAndBackOutOfItClosesTheDetector() {
		ShakeDetector detector = StartDetector(-1, -1);
		// Leaving the instruction screen without Start closes the detector, while the instruction
		// screen stays open to load saved sets.
		assertTrue(detector.isFinishing());
		instruction.findViewById(R.id.btnLoad).performClick();
		assertEquals(LoadShakeSetView.class.getName(),
				shadowOf(instruction).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedSetsAreListedOpenedAndDeleted() {
		ShakeDetector detector = StartDetector(0, 0);
		// Two sets are saved, each after two readings, with the lowest minimum and alert choices.
		Read(1, 1, 1);
		Read(3, 1, 1);
		shadowOf(detector).clickMenuItem(1);
		Read(6, 1, 1);
		Read(9, 1, 1);
		shadowOf(detector).clickMenuItem(1);

		// Menu item 2 opens the list of saved sets, each labelled with its time and date.
		shadowOf(detector).clickMenuItem(2);
		Activity load = Robolectric.buildActivity(LoadShakeSetView.class, shadowOf(detector).getNextStartedActivity())
				.setup().get();
		ListView sets = (ListView) load.findViewById(R.id.lvShakeSets);
		assertEquals(2, sets.getAdapter().getCount());
		assertTrue(sets.getAdapter().getItem(0).toString().matches("\\[shakes\\] at: \\d\\d:\\d\\d \\d\\d/\\d\\d"));

		sets.performItemClick(null, 1, 1);
		Activity history = Robolectric.buildActivity(ShakeHistoryView.class, shadowOf(load).getNextStartedActivity())
				.setup().get();
		assertEquals(3, ((ListView) history.findViewById(R.id.lvShakeSets)).getAdapter().getCount());

		// This context item deletes row 0 from both the list and the repository.
		load.onContextItemSelected(ContextItem(1, 0));
		assertEquals(1, sets.getAdapter().getCount());
		assertEquals(1, new ShakeSetRepository(App()).GetAll().size());

		// No set or shake has the id 0.
		assertNull(new ShakeSetRepository(App()).Get(0));
		assertNull(new ShakeRepository(App()).Get(0));
	}
}
