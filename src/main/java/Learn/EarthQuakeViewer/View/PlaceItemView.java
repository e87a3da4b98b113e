/*
 * Shows a place as a row of name, description and icon. init inflates the layout and caches the
 * three child views, so SetPositionItem can fill them without looking them up each time.
 */
package Learn.EarthQuakeViewer.View;

import Learn.EarthQuakeViewer.BusinessObject.Place;
import Learn.EarthQuakeViewer.ChooseIcon;
import Learn.EarthQuakeViewer.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlaceItemView extends LinearLayout {

	private TextView txtName;
	private TextView txtDescription;
	private ImageView imgIcon;

	public PlaceItemView(Context context) {
		super(context);
		init();
	}

	public PlaceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.place_item_view, this, true);
		txtName = (TextView) findViewById(R.id.txtName);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
	}

	/**
	 * Relies on init, which every constructor runs, to have cached the views. The place's icon id
	 * is mapped to a drawable resource through ChooseIcon before it is set.
	 */
	public void SetPositionItem(Place p) {
		txtName.setText(p.getName());
		txtDescription.setText(p.getDescrption());
		imgIcon.setImageResource(ChooseIcon.GetDrawableFromIconId(p
				.getIconId()));

	}

}
