/*
 * Shows earthquakes and saved places as pins on a map, and can replay the quakes one by one. The
 * quake list arrives through the static Set_Quakes before the screen starts. onCreate loads the
 * places and builds three overlays: the user's location, place pins and quake pins. The quake
 * overlay also fills the shared items list. The replay task reads that list on a background thread
 * and moves the map to each quake on the UI thread, until the task finishes or onStop sets the
 * stop flag.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.View.BalloonItemizedOverlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ViewInGoogleMap extends MapActivity {

	/**
	 * Static, so the calling screen must call Set_Quakes before starting this one; it may hold
	 * separator entries, which are skipped everywhere here.
	 */
	private static ArrayList<Quake> _quakes;	
	private MapView _mvLocation;
	private ArrayList<Place> _places;
	private MyLocationOverlay ol;
	private QuakeOverlay ql;	
	private Vibrator viberator;	
	private int currentQuakeDemo;
	private  int selectQuakeSize = 10;
	private final int MENU_STREET_VIEW = 1;
	private final int MENU_SATELLITE_VIEW = 2;
	private final int MENU_REPLAY_QUAKE = 3;
	private final int MENU_QUAKE_DETAIL = 4;
	private final int DIALOG_SINGLE_CHOICE = 1;
	private final int QUAKE_DIALOG = 2;
	/**
	 * Written by onStop on the UI thread and read by the replay loop on its worker thread, so
	 * leaving the screen ends a running replay.
	 */
	private Boolean stop=false;
	/**
	 * Hands the quake list to the next instance of this screen, which reads it in onCreate.
	 */
	public static void Set_Quakes(ArrayList<Quake> quakes) {
		_quakes = quakes;
	}

	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
			
		setContentView(R.layout.view_in_google_map);

		
		_mvLocation = (MapView) findViewById(R.id.mvLocation);
		PlaceRepository placeRepository = new PlaceRepository(this);
		// Must run before PlaceOverlay is built, because its constructor iterates _places.
		_places = placeRepository.GetAll();
		
		
		viberator = ((Vibrator)getSystemService(Service.VIBRATOR_SERVICE));
		
		
		PlaceOverlay pl = new PlaceOverlay(getResources().getDrawable(R.drawable.home));
	    // Built after _mvLocation is found, since the constructor passes the map view to its
	    // superclass, and it fills items.
	    ql = new QuakeOverlay(getResources().getDrawable(R.drawable.gree_pin));	    
	    ol = new MyLocationOverlay(this, _mvLocation);
	    // Paired with disableMyLocation in onStop, so location updates run only while the screen
	    // is in use.
	    ol.enableMyLocation();
		
	    _mvLocation.setBuiltInZoomControls(true);		
		if(_quakes!=null)
		{
			// Center on the first real quake, skipping separator entries
			for (Quake q : _quakes) {
				if(q.IsSaperator())
					continue;
				_mvLocation.getController().animateTo(q.GetGeoPoint());
				_mvLocation.getController().setZoom(13);
				break;
			}
		}
		
		// Overlays are drawn in list order, so quake pins end up above place pins and the location
		// marker.
		_mvLocation.getOverlays().add(ol);
	    _mvLocation.getOverlays().add(pl);
        _mvLocation.getOverlays().add(ql);
	}


	protected void onStop() {
		ol.disableMyLocation();	
		stop=true;
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
		ol.enableMyLocation();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_STREET_VIEW, 0, "STREET VIEW").setIcon(R.drawable.map);
		menu.add(0, MENU_SATELLITE_VIEW, 0, "SATELLITE VIEW").setIcon(R.drawable.street);

		// A single quake gets a detail entry instead of the replay entry, since a replay of one
		// quake adds nothing.
		if(_quakes.size()==1)
			menu.add(0,MENU_QUAKE_DETAIL,0,"QUAKE DETAIL").setIcon(R.drawable.detail);
		else
			menu.add(0, MENU_REPLAY_QUAKE, 0, "REPLAY QUAKE").setIcon(R.drawable.demo);
		return true;
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
		switch (item.getItemId()) {
		case (MENU_STREET_VIEW):
			_mvLocation.setStreetView(true);			
			_mvLocation.setSatellite(false);
			break;
		case (MENU_SATELLITE_VIEW):
			_mvLocation.setSatellite(true);			
			_mvLocation.setStreetView(false);
			break;
		case(MENU_REPLAY_QUAKE):
			showDialog(DIALOG_SINGLE_CHOICE);
			break;
		case(MENU_QUAKE_DETAIL):
			if(_quakes.size()!=0)
			{
				// Must come before startActivity: ViewQuake reads this static value in its
				// onCreate and closes itself when it is null.
				ViewQuake.set_quake(_quakes.get(0));
				intent = new Intent(this, ViewQuake.class);
				startActivity(intent);
			}
			break;
	
		default:
			break;
		}
	
		// Returns false for every item, after the selected action has already run.
		return false;
	}



	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case (DIALOG_SINGLE_CHOICE):
			// Index 0 is preselected, which matches selectQuakeSize's starting value of 10, so
			// pressing Start without a choice replays 10 quakes.
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.demo)
					.setTitle("Choose the number of quakes to replay")
					.setSingleChoiceItems(new String[] { "Last 10 quakes",
							"Last 20 quakes", "Last 30 quakes",
							"All quakes" }, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									switch (whichButton) {
									case 0:
										selectQuakeSize = 10;
										break;
									case 1:
										selectQuakeSize = 20;
										break;
									case 2:
										selectQuakeSize = 30;
										break;
									case 3:
										// 9999 stands for "all"; the replay loop skips indexes
										// past the end of items, so only the existing quakes play.
										selectQuakeSize = 9999;
										break;
									}
								}
							}).setPositiveButton("Start",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// A new task is made on every Start, because an AsyncTask can
									// execute only once.
									AsyncExperienceQuake _task = new AsyncExperienceQuake();
									_task.execute((Void[]) null);
								}
							}).setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {}
							}).create();
			break;

		case (QUAKE_DIALOG):
				LayoutInflater factory = LayoutInflater.from(this);
	            final View quakeDetailsView = factory.inflate(R.layout.quake_details, null);
				AlertDialog.Builder quakeDialog = new AlertDialog.Builder(this);
				quakeDialog.setTitle("Quake Details");
				quakeDialog.setView(quakeDetailsView);
				dialog = quakeDialog.create();				
			break;
		}

		return dialog;
	}
	

	
	
	private class AsyncExperienceQuake extends AsyncTask<java.lang.Void, Quake, java.lang.Void> {
	
		@Override
		protected java.lang.Void doInBackground(java.lang.Void... params) {
			quakeItem item;
			// Reset on each run, so a replay started after onStop is not ended at once by the old
			// stop value.
			currentQuakeDemo=0;
			stop=false;
			// Counts down from selectQuakeSize - 1 to 0, so the oldest selected quake plays first and
			// index 0 plays last. With "All quakes" (9999), indexes at or past items.size() are
			// skipped without a pause.
			for (int i=selectQuakeSize-1;i>=0;i--) {
				if(stop)
					break;
					
				if(i<items.size())
				{
					item = items.get(i);
					// Sends the quake to onProgressUpdate on the UI thread, since the map can only
					// be changed there.
					publishProgress(item.getQ());
					// Pauses the worker before the next quake, so larger quakes stay on screen
					// longer.
					getSomeSleep((int)item.getQ().getMagnitude());
					currentQuakeDemo++;
				}
				
				if(currentQuakeDemo>selectQuakeSize)
					break;
			
			}
			return null;
		}

		
		
		private void getSomeSleep(int m) 
		{
			try {
				// The pause grows with the cube of the magnitude: magnitude 4 gives 1000 + 64 +
				// 600 = 1664 ms, and magnitude 0 gives 1600 ms.
				Thread.sleep(1000 + m*m*m + 600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}



		

		
	    protected void onProgressUpdate(Quake... values) {
	    	final Quake q = values[0];
	    	
	    	// The Runnable runs once the map has finished moving, so the vibration and balloon
	    	// come when the quake is on screen.
	    	_mvLocation.getController().animateTo(q.GetGeoPoint(),new Runnable() {
	    		public void run() 
	    		{
					// The vibration length in milliseconds is also the cube of the whole-number
					// magnitude of the quake animated to, so magnitude 4 vibrates for 64 ms.
					int m= (int)q.getMagnitude();
					viberator.vibrate(m*m*m);
					// The balloon is shown for that quake's item.
					for (int i = 0; i < items.size(); i++)
						if (items.get(i).getQ() == q)
							ql.PopupBallon(i);
	    		}
			  });
	    	
	    	
	    	super.onProgressUpdate(values);
	    }
	    
	    
	    
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    }
	}
	
	

	protected boolean isRouteDisplayed() {
		return false;
	}

	private class PlaceOverlay extends ItemizedOverlay<OverlayItem> {
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

		public PlaceOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));

			Drawable pin= null;

			// Each place gets its own icon from its icon id, and bounds are set before
			// boundCenterBottom so the icon's bottom center sits on the point.
			for (Place p : _places) {
				pin = getResources().getDrawable(ChooseIcon.GetDrawableFromIconId(p.getIconId()));
				pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin.getIntrinsicHeight()); 
				OverlayItem item = new OverlayItem(p.get_geoPoint(), p.getName(), p.getName());
				item.setMarker(boundCenterBottom(pin));
				items.add(item);
			}

			
			// Called only after items is full, because populate reads size and createItem to build
			// the overlay.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		public int size() {
			return items.size();
		}
	}

	/**
	 * Its indexes match the quake overlay's item indexes, because createItem returns items.get(i);
	 * the replay uses this to pop up balloon i.
	 */
	private ArrayList<quakeItem> items;

	private class QuakeOverlay extends BalloonItemizedOverlay<quakeItem> {

		public QuakeOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker), _mvLocation);

			if (_quakes == null) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				items = new ArrayList<quakeItem>();
				setBalloonBottomOffset(32);
				quakeItem item = null;
				Drawable pin = getResources().getDrawable(R.drawable.red_pin);
				Drawable yellowpin = getResources().getDrawable(
						R.drawable.yellow_pin);
				Drawable purpule = getResources()
						.getDrawable(R.drawable.purple_pin);

				pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin
						.getIntrinsicHeight());
				yellowpin.setBounds(0, 0, yellowpin.getIntrinsicWidth(),
						yellowpin.getIntrinsicHeight());
				purpule.setBounds(0, 0, purpule.getIntrinsicWidth(), purpule
						.getIntrinsicHeight());

				for (Quake quake : _quakes) {					
					if(quake.IsSaperator())
						continue;
					
					
					item = new quakeItem(quake.GetGeoPoint(), "M"
							+ Double.toString(quake.getMagnitude()) + ": "
							+ quake.getDetails(), quake.GetLocalTime());

					// Magnitude 3–5 gets yellow, 5–7 red, 7–10 purple; below 3 or from 10 up, no
					// marker is set, so the default marker given to the constructor is used.
					if (quake.getMagnitude() >= 3.0
							&& quake.getMagnitude() < 5.0) {
						item.setMarker(boundCenterBottom(yellowpin));
					} else if (quake.getMagnitude() >= 5.0
							&& quake.getMagnitude() < 7.0) {
						item.setMarker(boundCenterBottom(pin));
					} else if (quake.getMagnitude() >= 7.0
							&& quake.getMagnitude() < 10.0) {
						item.setMarker(boundCenterBottom(purpule));
					}
					// Keeps the source quake on the item, so the replay can find it by identity
					// and get its magnitude.
					item.setQ(quake);
					items.add(item);
				}

				populate();
			}
		}

		@Override
		protected quakeItem createItem(int i) {
			return items.get(i);
		}

		public int size() {
			return items.size();
		}
	}

	

	private class quakeItem extends OverlayItem {
		private Quake q;

		public quakeItem(GeoPoint point, String title, String snippet) {
			super(point, title, snippet);
		}

		public void setQ(Quake q) {
			this.q = q;
		}

		public Quake getQ() {
			return q;
		}
	}	
}
