/*
 * Feeds Quake objects to a list view, drawing each row as an EarthQuakeItemView and making
 * separator quakes rows that cannot be selected.
 */
package Learn.EarthQuakeViewer.Adaptor;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.View.EarthQuakeItemView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemAdaptor extends ArrayAdapter<Quake>{
	 
	List<Quake> quakes = new ArrayList<Quake>();
	
    public ItemAdaptor(Context context, int textViewResourceId, List<Quake> objects){
        super(context, textViewResourceId, objects);
        quakes = objects; 
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent){
    	// A new view is built for every row; the recycled view passed in is not reused.
    	EarthQuakeItemView liv = new EarthQuakeItemView(this.getContext());
        Quake item = this.getItem(pos);
        liv.setEarthQuakeItem(item);
        return liv;
    }
    
    @Override
	 public boolean areAllItemsEnabled() {
		 // Returning false makes the list ask isEnabled for each position instead of treating
		 // every row as selectable.
		 return false;
	 }
	 
	 @Override
	 public boolean isEnabled(int position) {
		 // Indexes the list given to the constructor, so positions match the rows the adapter
		 // shows.
		 return !quakes.get(position).IsSaperator();
	 }
}
