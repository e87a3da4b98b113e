/*
 * Adapts a list of Shake objects for a list view, giving each row a ShakeItemView that shows the
 * Shake at that row's position.
 */
package Learn.EarthQuakeViewer.Adaptor;

import Learn.EarthQuakeViewer.BusinessObject.Shake;
import Learn.EarthQuakeViewer.View.ShakeItemView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShakeItemAdaptor extends ArrayAdapter<Shake> {

	public ShakeItemAdaptor(Context context, int textViewResourceId, List<Shake> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A new view is created on every call and the recycled view argument is never reused, so
		// each row builds its own ShakeItemView.
		ShakeItemView siv = new ShakeItemView(this.getContext());
		siv.setShakeItem(this.getItem(pos));
		return siv;
	}
}
