/*
 * Lists saved shake sets from the repository and lets the user open or delete them. Tapping a row
 * hands that set's shakes to ShakeHistoryView through its static setter and then starts that
 * screen. A long press opens a context menu whose Delete removes the set from both the list and
 * the repository by id. The adapter wraps _shakeSets itself, so row positions index it directly,
 * and changing the list then calling notifyDataSetChanged refreshes the view.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.BusinessObject.Shake;
import Learn.EarthQuakeViewer.BusinessObject.ShakeSet;
import Learn.EarthQuakeViewer.Utilities.RepositoryContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class LoadShakeSetView extends Activity {
	private ListView _lvShakeSet;
	private ArrayList<ShakeSet> _shakeSets;
	private ArrayAdapter<ShakeSet> _adaptor;
	
	private final int DELETE_SHAKE_SET = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_shake_set_view);
		_lvShakeSet = (ListView) findViewById(R.id.lvShakeSets);
		_shakeSets = RepositoryContent.ShakeSetRepository.GetAll();
		
		// simple_list_item_1 displays each ShakeSet using its toString.
		_adaptor = new ArrayAdapter<ShakeSet>(this, android.R.layout.simple_list_item_1,
				_shakeSets);
		_lvShakeSet.setAdapter(_adaptor);
		
		_lvShakeSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ShakeSet ss = _shakeSets.get(arg2);
				
				//set shake history.
				ArrayList<Shake> shakes = ss.get_shakes();
				// This must run before startActivity, because ShakeHistoryView takes its data from
				// this static rather than from the intent.
				ShakeHistoryView.set_shakes(shakes);
				
				//Display shake history graph.
				Intent showShakeHistory = new Intent(getApplicationContext(), ShakeHistoryView.class);
				startActivity(showShakeHistory);
				
			}
		});
		
		// Registering the list makes a long press on a row open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(_lvShakeSet);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Options");
		menu.add(0, DELETE_SHAKE_SET, 0, "Delete")
				.setIcon(R.drawable.delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// info.position is the pressed row, and it indexes _shakeSets because the adapter wraps
		// that same list.
		ShakeSet deleteSet = _shakeSets.get(info.position);
		switch (menuItemIndex) {
		case DELETE_SHAKE_SET:

			// The set is removed from the in-memory list and from the database, then the adapter
			// is told to redraw.
			_shakeSets.remove(deleteSet);
			RepositoryContent.ShakeSetRepository.Delete(deleteSet.get_id());
			_adaptor.notifyDataSetChanged();
			break;
		}

		return true;
	}	
}
