package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.Adaptor.ShakeItemAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Shake;
import Learn.EarthQuakeViewer.BusinessObject.ShakeSet;
import Learn.EarthQuakeViewer.Utilities.RepositoryContent;
import Learn.EarthQuakeViewer.Utilities.ShakeListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Lists detected shakes, plays an alert above the alert force and holds a dim wake lock while
 * detecting; thresholds come from ShakeInstruction.
 */
public class ShakeDetector extends Activity {
	private static final int MENU_ITEM_SAVE = 1;
	private static final int MENU_ITEM_LOAD = 2;
	
	private static final int START_SHAKE_INSTRUCTION = 1;
	
	private ListView _lvShakes;
	private ToggleButton _tbEnable;
	
	private ArrayList<Shake> _shakes;
	private ShakeItemAdaptor _adaptor;
	
	private PowerManager _pm;
	private PowerManager.WakeLock _wl;

	private MediaPlayer _mp;
	
	private String STATE_RELOAD = "reload";
	
	private ShakeListener mShaker;
	
	/**
	 * Static so shakes survive activity recreation; it is reset only on a fresh start, and onShake
	 * adds to it alongside _shakes.
	 */
	private static ArrayList<Shake> _shakesStorage;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // ShakeDetector has its own launcher entry, so the main screen may not have set up the
	    // repositories that saving and loading shake sets use.
	    RepositoryContent.InitializeRepositories(this);
	    
	    _mp = MediaPlayer.create(getApplicationContext(), R.raw.t6_sensor);
		// MediaPlayer volume is a 0.0 to 1.0 scalar per channel, so anything above 1 acts as full
		// volume.
		_mp.setVolume(9000, 9000);
		_mp.setScreenOnWhilePlaying(true);
		
		_shakes = new ArrayList<Shake>();
	    
	    setContentView(R.layout.shake_detect_view);

	    _lvShakes = (ListView) findViewById(R.id.lvShakes);
	    _tbEnable = (ToggleButton) findViewById(R.id.tbEnable);
	    _tbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (mShaker != null) {
						mShaker.resume();
					}
				} else {
					if (mShaker != null) {
						mShaker.pause();
					}
				}
			}
		});
	    
	    //setup the adaptor for listbox.
	    _adaptor = new ShakeItemAdaptor(this, R.layout.shake_item_view, _shakes);
	    _lvShakes.setAdapter(_adaptor);
	    
	    //restore data if its reload. After the process was killed the shakes and forces are gone,
	    //so it starts afresh.
	   if(savedInstanceState != null && _shakesStorage != null) {
	    	// Only a bundle written by onSaveInstanceState carries this flag; without it nothing
	    	// is restored and no sensor is created.
	    	if(savedInstanceState.getBoolean(STATE_RELOAD)) {
	    		ReloadList();
	    		// Thresholds are read from ShakeInstruction's static fields, which keep the last
	    		// values chosen there while the process lives.
	    		initializeSensor(ShakeInstruction.get_minForce());
	    		// The screen made again keeps the device awake, as the one before it did.
	    		acquireWakeLock();
	    	} 
	    } else {
	    	//get all shakes of this visit
	    	_shakesStorage = new ArrayList<Shake>();
	    	
	    	//must get sensor value from shake instruction
	    	startActivityForResult(new Intent(this, ShakeInstruction.class), START_SHAKE_INSTRUCTION);
	    }

    }
	
	/**
	 * Copies the static storage back into the adapter list after recreation, keeping its
	 * newest-first order.
	 */
	private void ReloadList() {
		for(Shake shake: _shakesStorage) {
			_shakes.add(shake);
			_adaptor.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always true, so every recreation restores the list instead of reopening the instruction
		// screen.
		outState.putBoolean(STATE_RELOAD, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		//populate the menu options.
		MenuItem mSave, mLoad;
		
		mSave = menu.add(Menu.NONE, MENU_ITEM_SAVE, Menu.NONE, "save");
		mSave.setIcon(R.drawable.save);
		
		mLoad = menu.add(Menu.NONE, MENU_ITEM_LOAD, Menu.NONE, "load");
		mLoad.setIcon(R.drawable.load);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch(item.getItemId()) {
			case MENU_ITEM_SAVE:
				
				ShakeSet shakeSet = new ShakeSet();
				shakeSet.set_name("shakes");
				shakeSet.set_recordedTime(System.currentTimeMillis());
				// The set shares the live list, so shakes added after saving also appear in that
				// same object.
				shakeSet.set_shakes(_shakes);
				
				RepositoryContent.ShakeSetRepository.Create(shakeSet);
				break;
				
			case MENU_ITEM_LOAD:
				Intent loadIntent = new Intent(getApplicationContext(), LoadShakeSetView.class);
				startActivity(loadIntent);
				break;
		}
		// Returning false for every item, including the handled ones.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case START_SHAKE_INSTRUCTION:
			//check the result code
			if(resultCode == RESULT_OK) {
				
				initializeSensor(ShakeInstruction.get_minForce());
				
				// Checking the toggle fires its listener, which resumes the shaker created just
				// before.
				_tbEnable.setChecked(true);
				
				//acquire wake lock to keep the device awake while detecting
				acquireWakeLock();
				
			} else {
				//exit the activity
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		}
		
	}
	
	/**
	 * Acquired when detecting starts and again when the screen is made again; onDestroy releases it,
	 * so it is held for the whole detecting session.
	 */
	private void acquireWakeLock() {
		_pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		_wl = _pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sensor detector");
		_wl.acquire();
	}
	
	private void initializeSensor(int force){
		//initiate sensor.
		mShaker = new ShakeListener(this, force);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShake(float force, long now) {
				
				// At or above the alert force the sound plays, and the shake is recorded either
				// way.
				if(force >= ShakeInstruction.get_alertForce()){
					//alert unexpected shake
					try {
						_mp.start();	
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), 
								"Can't start the sound! please restart the device.", 
								Toast.LENGTH_LONG).show();
					}
				}
				
				Shake s = new Shake();
				s.set_level(force);
				s.set_shakeTime(now);
				
				// Index 0 keeps the newest shake at the top of the list.
				_shakes.add(0,s);
				_shakesStorage.add(0, s);
				_adaptor.notifyDataSetChanged();
				
			}
		});
		
		// A recreated activity keeps the toggle's restored state, so the new listener starts
		// paused when the toggle is off.
		if (!_tbEnable.isChecked()) {
				mShaker.pause();
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if (_mp != null)
			_mp.release();
		
		if (_wl != null)
			_wl.release();
		
	}
	
	@Override
	protected void onPause() {
		// The shaker is paused on every pause and resumed in onResume only while the toggle is
		// checked.
		if (mShaker != null)
			mShaker.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (_tbEnable.isChecked()){
			if (mShaker != null) {
				mShaker.resume();
			}
		}
		super.onResume();
	}
}
