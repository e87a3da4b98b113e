/*
 * Lists stored places and lets the user add, modify or delete them; tapping one stores its id as
 * the default place and returns RESULT_OK. The list view is backed by _places through
 * PlaceItemAdaptor. Every change to _places is followed by notifyDataSetChanged and a matching
 * call on RepositoryContent.PlaceRepository. Adding and modifying both open PlaceEditView under
 * ACTIVITY_ADD after preloading its static place (null for new), and the edited place is read back
 * from it on return. _selectedPosition, set when a context item is chosen, ties a modify or delete
 * to its row.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.Adaptor.PlaceItemAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;
import Learn.EarthQuakeViewer.Utilities.RepositoryContent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class PlaceManagerView extends Activity{
	/**
	 * Backing list shared with placeAdaptor; changes show on screen only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Place> _places;
	private ListView placeView;
	private PlaceItemAdaptor placeAdaptor;
	/**
	 * Row of the last context-menu action, read again later when the edit returns or the delete is
	 * confirmed.
	 */
	private int _selectedPosition;
	
	/**
	 * One request code serves both add and modify; onActivityResult tells them apart by the
	 * place's id.
	 */
	private final int ACTIVITY_ADD=1;
	private final int MENU_ADD_PLACE=Menu.FIRST;
	private final int CONTEXT_MENU_MODIFY=Menu.FIRST+1;
	private final int CONTEXT_MENU_REMOVE=Menu.FIRST+2;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_CONFIRM_DELETE=4;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_manager_view); 
        _places=new ArrayList<Place>();
        // Must run before the lines below: it creates placeView and placeAdaptor, which the menu
        // registration and the refresh use.
        LoadList();        
        registerForContextMenu(placeView);
        
        //Fill in data into list view        
		ArrayList<Place> places=RepositoryContent.PlaceRepository.GetAll();
		// A null result from the repository leaves the list empty.
		if (places != null) {
			for (Place p : RepositoryContent.PlaceRepository.GetAll()) {
				_places.add(p);
			}
			//Refresh the list of places
			placeAdaptor.notifyDataSetChanged();
		}
    }
	
	private void LoadList() {		
        placeView=(ListView)findViewById(R.id.positionView);	        
        
        placeAdaptor=new PlaceItemAdaptor(this, R.layout.shake_item_view, _places);
		placeView.setAdapter(placeAdaptor);
		
		placeView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Place place;
	    		place=_places.get(arg2);
	    		    		
	    		//Save the place as the default to show in google map
	    		Resources res=getResources();
	    		// Stored both in preferences and in the static DefaultPlace field, so code reading
	    		// either one sees the new choice.
	    		PreferenceHelper.SetIntForPref(PlaceManagerView.this, res.getString(R.string.pref_place_id), place.getId());
	    		PreferenceHelper.DefaultPlace=place.getId();
	    		
	    		PlaceManagerView.this.setResult(RESULT_OK);
	    		PlaceManagerView.this.finish();
			}
        });
        
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case ACTIVITY_ADD:
                if (resultCode == RESULT_OK) {
                	Place place=PlaceEditView.get_place();
                	// Id 0 marks a place PlaceEditView built fresh, so it is created and appended.
                	// Any other id is an existing place that was edited in place; it is updated
                	// and put back at the row remembered in _selectedPosition.
                	if (place.getId()==0){
                		RepositoryContent.PlaceRepository.Create(place);
                    	_places.add(place);
                	}else{
                		RepositoryContent.PlaceRepository.Update(place);
                    	_places.set(_selectedPosition, place);
                	}
                	placeAdaptor.notifyDataSetChanged();                	
                }
                break;                 
        }
            
    }

	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        menu.add(0,MENU_ADD_PLACE,0,"NEW PLACE").setIcon(R.drawable.new_place);
        
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean result=true;
        
        switch (item.getItemId()){
            case MENU_ADD_PLACE:
            	PlaceEditView.set_place(null);
                Intent addIntent=new Intent(this, PlaceEditView.class);
                // Clearing the static place first makes PlaceEditView show empty fields and build
                // a new Place with id 0.
                startActivityForResult(addIntent, ACTIVITY_ADD);
                break;
                
            default:
            	result=false;
            break;
        }
        return result;
    }
       
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Place Options");        
        menu.add(0, CONTEXT_MENU_MODIFY, 0, "Modify Place");
        menu.add(0, CONTEXT_MENU_REMOVE, 0, "Remove Place");
    }
    
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // The cast holds because the context menu is registered only on the ListView placeView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored before the switch because both the edit result and the delete dialog run later
        // and read it.
        _selectedPosition=info.position;
        Place place;
        switch (item.getItemId()){
        	case CONTEXT_MENU_MODIFY:
        		//Edit the selected place
        		place=_places.get(_selectedPosition);
        		PlaceEditView.set_place(place);
        		Intent create=new Intent(this, PlaceEditView.class);
        		startActivityForResult(create, ACTIVITY_ADD);
        		break;
        	case CONTEXT_MENU_REMOVE:
        		//Remove current item from repository
        		showDialog(DIALOG_CONFIRM_DELETE);        		
        		break;
        }
        return true;
              
    }
   
	protected Dialog onCreateDialog(int id) {			
		Dialog dialog = null;
		switch (id) {
			case DIALOG_CONFIRM_DELETE:				
				String notification="Are you sure to delete this task?";				
				dialog = new AlertDialog.Builder(this).setIcon(R.drawable.delete)
						.setTitle("Confirm").setMessage(notification).setPositiveButton("Delete Place",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//Get the selected place object
								Place place=_places.get(_selectedPosition);
								
								//Delete place from the list
								_places.remove(place);
								placeAdaptor.notifyDataSetChanged();
								
								//Delete from data repository
								RepositoryContent.PlaceRepository.Delete(place.getId());
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// User clicked Cancel.
								// The Dialog will automatically close when any button is clicked.
							}
						}).create();
				break;

			default:
				// Ids other than the delete confirmation fall back to the base class.
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
}
