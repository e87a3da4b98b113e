/*
 * Adapts a list of Place objects for a list view, giving each row a PlaceItemView that shows the
 * Place at that row's position.
 */
package Learn.EarthQuakeViewer.Adaptor;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.View.PlaceItemView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class PlaceItemAdaptor extends ArrayAdapter<Place> {

	public PlaceItemAdaptor(Context context, int textViewResourceId, List<Place> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A new view is created on every call and the recycled view argument is never reused, so
		// each row builds its own PlaceItemView.
		PlaceItemView piv = new PlaceItemView(this.getContext());
		piv.SetPositionItem(this.getItem(pos));
		return piv;
	}
}
