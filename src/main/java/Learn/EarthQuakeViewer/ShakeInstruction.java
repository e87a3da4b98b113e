package Learn.EarthQuakeViewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Lets the user choose the minimum and alert forces, publishes them through static fields and
 * keeps the chosen spinner positions in preferences.
 */
public class ShakeInstruction extends Activity {

	private String[] _forces;
	private String[] _alert;
	
	/**
	 * Static so ShakeDetector can read the thresholds after this activity finishes.
	 */
	private static int _minForce;
	
	private static int _alertForce;
	
	private Spinner _spnForce;
	private Spinner _spnAlert;
	
	private SharedPreferences _pref;
	
	/**
	 * Spinner positions are stored rather than force values, so they assume the force arrays keep
	 * their order and length.
	 */
	private static final String MIN_FORCE_INDEX = "minForceIndex";
	private static final String ALERT_FORCE_INDEX = "alertForceIndex";
	
	public static void set_minForce(int minForce) {
		_minForce = minForce;
	}
	
	public static int get_minForce() {
		return _minForce;
	}
	
	public static void set_alertForce(int alertForce) {
		_alertForce = alertForce;
	}
	
	public static int get_alertForce() {
		return _alertForce;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shake_instruction);
		
		//get resources
		Resources r = getResources();
		
		//get force values
		_forces = r.getStringArray(R.array.min_force);
		_alert = r.getStringArray(R.array.alert_force);
		
		_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		//wire button up
		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//get chosen item
				int selectedforce = _spnForce.getSelectedItemPosition();
				int selectedalert = _spnAlert.getSelectedItemPosition();
				
				//parse return into integer
				_minForce = Integer.parseInt(_forces[selectedforce]);
				_alertForce = Integer.parseInt(_alert[selectedalert]);
				
				//save shared setting
				SharedPreferences.Editor editor = _pref.edit();
				editor.putInt(MIN_FORCE_INDEX, selectedforce);
				editor.putInt(ALERT_FORCE_INDEX, selectedalert);
				// commit writes synchronously before finish; apply would not block.
				editor.commit();
				
				// RESULT_OK is set only here; leaving by back gives RESULT_CANCELED, so the caller
				// finishes.
				setResult(RESULT_OK);
				//finish the instruction after tapping on start
				finish();
				
			}
		});
		
		Button btnLoad = (Button) findViewById(R.id.btnLoad);
		btnLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//go to load shake set activity
				Intent loadIntent = new Intent(getApplicationContext(), LoadShakeSetView.class);
				startActivity(loadIntent);
			}
		});
		
		//getting spinner from workspace.
		_spnForce = (Spinner) findViewById(R.id.spnforce);
		_spnAlert = (Spinner) findViewById(R.id.spnAlert);
		
		//populate spinners.
		loadSpinnerValues();
		
		//get last selection for spinner
		int minIndex = _pref.getInt(MIN_FORCE_INDEX, 1);
		_spnForce.setSelection(minIndex);
		
		int alertIndex = _pref.getInt(ALERT_FORCE_INDEX, 0);
		_spnAlert.setSelection(alertIndex);
	}
	
	/**
	 * Load the values of forces onto spinners.
	 */
	private void loadSpinnerValues() {
		
		ArrayAdapter<CharSequence> minForceAdaptor;
		
		//fill in values for min forces.
		minForceAdaptor = ArrayAdapter.createFromResource(this,R.array.min_force, android.R.layout.simple_spinner_item);
		
		//we want to see a dropDownList view.
		minForceAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//map spinner with adaptor.
		_spnForce.setAdapter(minForceAdaptor);
		
		//fill in values for alert forces
		ArrayAdapter<CharSequence> alertForceAdaptor;
		alertForceAdaptor = ArrayAdapter.createFromResource(this, R.array.alert_force, android.R.layout.simple_spinner_item);
		alertForceAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnAlert.setAdapter(alertForceAdaptor);
		
	}
}
