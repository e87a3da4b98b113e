package Learn.EarthQuakeViewer.View;

import Learn.EarthQuakeViewer.R;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a balloon with the item's title and snippet over the map at the
 * item's point, when its marker is tapped or PopupBallon is called. The balloon's close button
 * hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView _mapView;
	private View _balloonView;
	private TextView _title;
	private TextView _snippet;
	/**
	 * How many pixels above the point the balloon's bottom sits, so it clears the marker.
	 */
	private int _viewOffset;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		_mapView = mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		_viewOffset = pixels;
	}

	public void PopupBallon(int index) {
		Item item = getItem(index);

		if (_balloonView == null) {
			_balloonView = LayoutInflater.from(_mapView.getContext()).inflate(
					R.layout.balloon_overlay, null);
			_title = (TextView) _balloonView.findViewById(R.id.balloon_item_title);
			_snippet = (TextView) _balloonView.findViewById(R.id.balloon_item_snippet);
			_balloonView.findViewById(R.id.close_img_button).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							_balloonView.setVisibility(View.GONE);
						}
					});
		}

		_title.setText(item.getTitle());
		_snippet.setText(item.getSnippet());

		// Placed again at each popup, so the balloon moves to the new item's point.
		_mapView.removeView(_balloonView);
		_mapView.addView(_balloonView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(), 0, -_viewOffset, MapView.LayoutParams.BOTTOM_CENTER));
		_balloonView.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean onTap(int index) {
		PopupBallon(index);
		return true;
	}
}
