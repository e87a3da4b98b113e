/*
 * Main screen that lists stored earthquakes in Today, Yesterday, 2 Days ago and Older sections,
 * keeping only quakes at or above the minimum magnitude preference. onCreate loads preferences,
 * the default place and the service setting, and may start a download. ReloadListFromDB rebuilds
 * the list from the quake repository on resume, after a download and after a cancel. The inner
 * AsyncTask asks the configured source whether an update is needed, then downloads, saves and
 * reports coarse progress. Static fields and static setters on other screens pass the selected
 * quakes and the default place along.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.Adaptor.ItemAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Factory.QuakeSourceBase;
import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.Service.EarthQuakeService;
import Learn.EarthQuakeViewer.Service.EarthquakeChecker;
import Learn.EarthQuakeViewer.Utilities.ApplicationVersionHelper;
import Learn.EarthQuakeViewer.Utilities.MyLocationListner;
import Learn.EarthQuakeViewer.Utilities.NetworkHelper;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;
import Learn.EarthQuakeViewer.Utilities.RepositoryContent;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.util.ArrayList;

public class EarthQuakeViewer extends Activity {
	private static final int ACTIVITY_PLACE = 2;
	private ProgressBar pbDownload;
	private LinearLayout llLoading;
	/**
	 * This is static, so it outlives this activity instance and is read by other screens through
	 * getSelectedQuakes. setupQuakeList recreates it empty.
	 */
	private static ArrayList<Quake> selectedQuakes;
	/**
	 * Backing list of quakeAdaptor, holding header rows and filtered quakes, so a list position
	 * indexes straight into it.
	 */
	private ArrayList<Quake> quakes = new ArrayList<Quake>();
	private String STATE_RELOAD = "reload";
	private EarthQuakeBackGroundTask _task;
	private ItemAdaptor quakeAdaptor;
	private ListView earhQuakeListView;
	private Vibrator viberator;
	private LocationListener ll;
	/**
	 * Full stored list, expected in ascending DayApart order by the section loops. It is static,
	 * and only ReloadListFromDB replaces it.
	 */
	private static ArrayList<Quake> _storageQuakes = new ArrayList<Quake>();
	public static final String APPLICATION_LOG_TAG = "EarthQuake";
	private AdView _admob;
	/**
	 * Menu ids start at Menu.FIRST and step by one, giving each option a distinct id for
	 * onOptionsItemSelected.
	 */
	private static final int MENU_FRESH = Menu.FIRST;
	private static final int MENU_PREF = Menu.FIRST + 1;
	private static final int MENU_SHOW_ALL = Menu.FIRST + 2;
	private static final int MENU_DETECT_SHAKE = Menu.FIRST + 3;
	private static final int MENU_POSITION_MANSGER = Menu.FIRST + 4;
	/**
	 * Public and static so other screens can read the place chosen in preferences; GetDefaultPlace
	 * sets it.
	 */
	public static Place defaultPlace;

	public static ArrayList<Quake> getSelectedQuakes() {
		return selectedQuakes;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		pbDownload = (ProgressBar) findViewById(R.id.pbdownload);
		llLoading = (LinearLayout) findViewById(R.id.loading);
		llLoading.setVisibility(View.GONE);
		viberator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		SetLocationService();

		_admob = (AdView) findViewById(R.id.ad);

		setupQuakeList();

		// Preferences must be loaded before GetDefaultPlace, CheckToRunService and the
		// DownloadOnStartUp check, because all of them read PreferenceHelper's static fields.
		PreferenceHelper.LoadAllPreference(this);
		GetDefaultPlace();
		CheckToRunService();

		if (PreferenceHelper.DownloadOnStartUp)
			DownloadInfo();

		CheckifUpdated();

	}

	private void CheckifUpdated() {
		int versinoCode = ApplicationVersionHelper.getVersionCode(this);
		// A stored previous code of 0 counts as a first install. Saving the current code here
		// makes later launches take the else branch.
		if (PreferenceHelper.PreviousPackgeCode == 0) {
			// this is the first time application has been installed.

			PreferenceHelper.SetIntForPref(this, getResources().getString(
					R.string.pref_previous_package_code), versinoCode);

			// Only version 28 shows the update screen on first install.
			if (versinoCode == 28) {
				Intent it = new Intent(this, UpdateView.class);
				startActivity(it);
			}
		} else {
			// Any change of version code, up or down, saves the new code and opens UpdateView
			// once. Equal codes do nothing.
			if (PreferenceHelper.PreviousPackgeCode != versinoCode) {
				
				PreferenceHelper.SetIntForPref(this, getResources().getString(
						R.string.pref_previous_package_code), versinoCode);
				
				Intent it = new Intent(this, UpdateView.class);
				startActivity(it);
			}

		}

	}

	private void GetDefaultPlace() {

		PlaceRepository placeRepository = new PlaceRepository(this);
		Place p = placeRepository.Get(PreferenceHelper.DefaultPlace);
		defaultPlace = p;

	}

	private void setupQuakeList() {

		selectedQuakes = new ArrayList<Quake>();
		// Repositories are set up here, before onResume calls ReloadListFromDB, which reads
		// RepositoryContent.QuakeRepository.
		RepositoryContent.InitializeRepositories(this);

		earhQuakeListView = (ListView) findViewById(R.id.earthQuakeView);
		earhQuakeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 indexes quakes directly, header rows included, because the adapter
						// is built over that same list.
						Quake selectedQuake = quakes.get(arg2);
						selectedQuakes.clear();
						selectedQuakes.add(selectedQuake);
						// ViewInGoogleMap takes its quakes from this static setter, not from the
						// intent, so the setter must run before startActivity.
						ViewInGoogleMap.Set_Quakes(selectedQuakes);
						Intent intent = new Intent(EarthQuakeViewer.this,
								ViewInGoogleMap.class);
						startActivity(intent);
					}

				});

		earhQuakeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						Quake selectedQuake = quakes.get(arg2);
						ViewQuake.set_quake(selectedQuake);
						viberator.vibrate(35);
						Intent intent = new Intent(EarthQuakeViewer.this,
								ViewQuake.class);
						startActivity(intent);
						// The long press is consumed, so no click follows it.
						return true;
					}
				});

		// quakes is handed over by reference, so the list is refreshed by changing quakes and
		// calling notifyDataSetChanged.
		quakeAdaptor = new ItemAdaptor(this, R.layout.quake_item_view, quakes);
		earhQuakeListView.setAdapter(quakeAdaptor);
	}

	NotificationManager notificationManager;

	@Override
	protected void onResume() {

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The new-quake notification is cleared both on resume and on pause, whenever this screen
		// comes to the front or leaves it.
		notificationManager.cancel(EarthQuakeService.NOTIFICATION_ID);

		// The list is rebuilt from the database on every resume, so it picks up quakes saved while
		// the screen was away.
		ReloadListFromDB();
		super.onResume();
	}

	@Override
	protected void onPause() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(EarthQuakeService.NOTIFICATION_ID);
		super.onPause();
	}

	private void SetLocationService() {

		// Acquire a reference to the system Location Manager
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Define a listener that responds to location updates
		ll = new MyLocationListner();

		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		// With enabledOnly true, getBestProvider returns null when no matching provider is
		// enabled, which leads to the warning branch.
		String provider = lm.getBestProvider(crit, true);
		if (provider == null) {
			Toast.makeText(
					this,
					"The Location Service is not available, please turn on GPS/Location service.",
					Toast.LENGTH_LONG).show();
		} else {
			// Seeds the listener with the last known fix before live updates arrive. A minTime and
			// minDistance of 0 request every update the provider delivers.
			MyLocationListner.set_location(lm.getLastKnownLocation(provider));
			lm.requestLocationUpdates(provider, 0, 0, ll);
		}

	}

	private void DownloadInfo() {
		try {
			if (NetworkHelper.CheckNetworkConnection(getApplicationContext())) {
				// A new task is created only when none exists or the last one has finished, so two
				// downloads never run at once. An AsyncTask instance can be executed only once, so
				// each run needs a fresh object.
				if (_task == null
						|| _task.getStatus().equals(AsyncTask.Status.FINISHED)) {
					_task = new EarthQuakeBackGroundTask();
					_task.execute((Void[]) null);
				}
			} else {
				Toast
						.makeText(
								getApplicationContext(),
								"No internet connect. please make sure the internet is avaiable.",
								Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			// Any exception from the network check or from starting the task ends up here and is
			// shown as a time-out toast.
			Toast.makeText(this, "Time out!", Toast.LENGTH_LONG).show();
		}

	}

	private void ReloadListFromDB() {

		_storageQuakes = RepositoryContent.QuakeRepository.GetAll();

		// The list is hidden and emptied first, then refilled and shown again at the end of the
		// method.
		earhQuakeListView.setVisibility(View.GONE);
		quakes.clear();
		quakeAdaptor.notifyDataSetChanged();

		synchronized (_storageQuakes) {

			// counter counts the quakes added so far, and each later section starts scanning
			// _storageQuakes at that index. For example, 3 quakes today and 2 yesterday give
			// counter 5, so the 2 Days ago loop starts at index 5.
			int counter = 0;
			// Header rows are placeholder Quakes whose second argument is the section label and
			// whose magnitude is 0.0.
			quakes.add(new Quake(null, "Today     ", null, 0.0, "", ""));
			for (Quake q : _storageQuakes) {
				int day = q.DayApart();
				// A day-0 quake below MinimumMag is skipped and not counted. The first day-1 quake
				// ends this loop, since the entries after it are older.
				if ((day == 0 && q.getMagnitude() >= PreferenceHelper.MinimumMag)) {
					quakes.add(q);
					counter++;
					continue;
				} else if (day == 1) {
					break;
				}

			}

			quakes.add(new Quake(null, "Yesterday     ", null, 0.0, "", ""));
			for (Quake q : _storageQuakes.subList(counter, _storageQuakes
					.size())) {
				int day = q.DayApart();
				if ((day == 1 && q.getMagnitude() >= PreferenceHelper.MinimumMag)) {
					quakes.add(q);
					counter++;
					continue;
				} else if (day == 2) {
					break;
				}
			}

			quakes.add(new Quake(null, "2 Days ago     ", null, 0.0, "", ""));
			for (Quake q : _storageQuakes.subList(counter, _storageQuakes
					.size())) {
				int day = q.DayApart();
				if ((day == 2 && q.getMagnitude() >= PreferenceHelper.MinimumMag)) {
					quakes.add(q);
					counter++;
					continue;
				} else if (day == 3)
					break;
			}

			quakes.add(new Quake(null, "Older     ", null, 0.0, "", ""));
			for (Quake q : _storageQuakes.subList(counter, _storageQuakes
					.size())) {
				int day = q.DayApart();
				// The last section has no early exit: it adds every remaining quake older than two
				// days that meets the minimum magnitude.
				if ((day > 2 && q.getMagnitude() >= PreferenceHelper.MinimumMag)) {
					quakes.add(q);
				}
			}
		}

		quakeAdaptor.notifyDataSetChanged();
		earhQuakeListView.setVisibility(View.VISIBLE);

		// Send last earth quake info to widget.
		if (_storageQuakes.size() > 0)
			EarthquakeChecker.SendQuakeToWidget(_storageQuakes.get(0), this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_RELOAD, true);
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(ll);
		super.onDestroy();
	}

	/**
	 * The download runs off the UI thread, while onPreExecute, onProgressUpdate and onPostExecute
	 * run on the UI thread and drive the loading panel and progress bar.
	 */
	public class EarthQuakeBackGroundTask extends
			AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Progress goes 1, 5, 10, and then either 99 when no update is needed, or 50 followed
			// by 100 after downloading and saving.
			publishProgress(1); // indicator start

			PreferenceHelper.LoadAllPreference(EarthQuakeViewer.this);

			publishProgress(5); // preference loaded.

			// The source depends on the preferences, so it is read only after LoadAllPreference
			// has run above.
			QuakeSourceBase source = QuakeSourceBase.GetQuakeSourceFromPref();

			publishProgress(10); // New Quake factory set.

			if (!source.CheckNeedUpdate(EarthQuakeViewer.this)) {
				publishProgress(99); // 99 short message for data up to date.
			} else {
				publishProgress(50); // New quakes downloading.
				synchronized (_storageQuakes) {
					// The download goes to a list of its own, so the shared list that the screen
					// walks is never swapped under it; onPostExecute reloads the screen from the
					// database. Saving happens only when at least one quake came back, so an empty
					// download leaves the database unchanged.
					ArrayList<Quake> downloaded = source.DownloadQuakes();
					if (downloaded.size() > 0) {
						// save quakes into database.
						source.SaveQuakeIntoDB(EarthQuakeViewer.this);
					}
				}

				publishProgress(100); // 100 Finish download/save process.
			}

			return null;

		}

		@Override
		protected void onPreExecute() {

			pbDownload.setProgress(0);
			llLoading.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			llLoading.setVisibility(View.GONE);
			// Whether the run downloaded or found no update, the list is rebuilt from the database
			// rather than from the downloaded list.
			ReloadListFromDB();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			int progress = values[0]; // First element of values is percentage.
			if (progress == 0)
				DownloadInfo();

			// 99 marks "no update needed" rather than a percentage; it shows the up-to-date toast
			// and also sets the bar to 99.
			if (progress == 99) {
				Toast.makeText(EarthQuakeViewer.this,
						"Earthquakes up to date", Toast.LENGTH_LONG).show();
			}

			pbDownload.setProgress(progress);

			super.onProgressUpdate(values);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing Back during a running download cancels it and consumes the key; otherwise
			// Back behaves as usual.
			if (CancelDownloading())
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private boolean CancelDownloading() {

		// Any status other than FINISHED means the task is pending or running, which is the only
		// case where there is something to cancel.
		if (_task == null || _task.getStatus() == AsyncTask.Status.FINISHED) {
			return false;
		}

		// cancel(true) may interrupt the worker thread. Clearing _task lets DownloadInfo start a
		// fresh task, and the list is reloaded from what the database already holds.
		_task.cancel(true);
		_task = null;
		llLoading.setVisibility(View.GONE);
		Log
				.d(APPLICATION_LOG_TAG,
						"Cancel Running downloading task, now load previouse earthquakes from db.");
		ReloadListFromDB();

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_FRESH, 0, R.string.context_menu_refresh).setIcon(
				R.drawable.refresh);
		menu.add(0, MENU_POSITION_MANSGER, 0, "PLACE").setIcon(
				R.drawable.place);
		menu.add(0, MENU_SHOW_ALL, 0, "SHOW MAP").setIcon(R.drawable.map);
		menu.add(0, MENU_PREF, 0, R.string.preference_string).setIcon(
				R.drawable.pref);
		menu.add(0, MENU_DETECT_SHAKE, 0, "DETECT MODE")
				.setIcon(R.drawable.detect);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MENU_FRESH:
			DownloadInfo();
			return true;
		case MENU_PREF:
			Intent i = new Intent(this, PreferenceSetup.class);
			// Request code 1 identifies the preference screen in onActivityResult, which handles
			// it whatever the result code.
			startActivityForResult(i, 1);
			return true;
		case MENU_DETECT_SHAKE:
			Intent detectIntent = new Intent(this, ShakeSensorActivity.class);
			startActivity(detectIntent);
			// Detect mode and the place manager break out of the switch and reach return false,
			// while the other options return true.
			break;
		case MENU_SHOW_ALL:
			// selectedQuakes becomes a shallow copy of the displayed list, headers included, while
			// the map receives the full stored list, below-minimum quakes included.
			selectedQuakes = (ArrayList<Quake>) quakes.clone();
			ViewInGoogleMap.Set_Quakes(_storageQuakes);
			Intent intent = new Intent(EarthQuakeViewer.this,
					ViewInGoogleMap.class);
			startActivity(intent);
			return true;
		case MENU_POSITION_MANSGER:
			Intent t = new Intent(this, PlaceManagerView.class);
			startActivityForResult(t, ACTIVITY_PLACE);
			break;

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		switch (requestCode) {
		case 1:
			// After preferences change, the code reloads them, downloads again, refreshes the ad,
			// and restarts or stops the service to match.
			PreferenceHelper.LoadAllPreference(this);
			DownloadInfo();

			if (_admob != null)
				_admob.requestFreshAd();

			CheckToRunService();

			break;
		case ACTIVITY_PLACE:
			// The place screen triggers a new download only when it returns RESULT_OK.
			if (resultCode == RESULT_OK) {
				GetDefaultPlace();
				DownloadInfo();
			}
			break;
		}
	}

	private void CheckToRunService() {
		// The service is always stopped first, so with AutoDownload on it starts fresh. The value
		// of minutes appears only in the log message, as 120 seconds.
		stopService(new Intent(this, EarthQuakeService.class));
		if (PreferenceHelper.AutoDownload) {
			int minutes = 2;
			Log.d(APPLICATION_LOG_TAG, "Service started with interval: "
					+ String.valueOf(minutes * 60) + " seconds.");
			startService(new Intent(this, EarthQuakeService.class));
		} else {
			stopService(new Intent(this, EarthQuakeService.class));
		}
	}

}
