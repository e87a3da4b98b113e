/*
 * Shows a list of shakes that is handed over through the static setter before the activity starts.
 * onCreate binds that list to the list view through a ShakeItemAdaptor.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.Adaptor.ShakeItemAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Shake;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class ShakeHistoryView extends Activity {
	
	private ShakeItemAdaptor _adaptor;
	/**
	 * Static, so every instance shares it, and it must be set before onCreate runs.
	 */
	private static ArrayList<Shake> _shakes;
	
	public static void set_shakes(ArrayList<Shake> shakes) {
		_shakes = shakes;
	}
	
	public static ArrayList<Shake> get_shakes() {
		return _shakes;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.shake_history_view);
	    
	    ListView _lvShakes;
	    
	    _lvShakes = (ListView) findViewById(R.id.lvShakeSets);
	    _adaptor = new ShakeItemAdaptor(this, R.layout.shake_item_view, _shakes);
	    
	    _lvShakes.setAdapter(_adaptor);
   }
	
}
