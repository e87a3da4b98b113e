/*
 * Shows the settings screen declared in the preference XML resource, which stores each change in
 * the app's default shared preferences.
 */
package Learn.EarthQuakeViewer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen; PreferenceHelper.LoadAllPreference reads what it stores.
 */
public class PreferenceSetup extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}
}
