/*
 * Draws one earthquake list row straight onto the canvas, over an inflated layout. init sizes and
 * colours the paints once from resources. setEarthQuakeItem stores the quake, and draw reads it on
 * every render, so setEarthQuakeItem must be called before the first draw. A quake flagged as a
 * separator becomes a fully shaded header with a rule under it. Any other quake gets a shaded band
 * whose start depends on magnitude, plus magnitude, details and date text.
 */
package Learn.EarthQuakeViewer.View;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class EarthQuakeItemView extends LinearLayout {

	/**
	 * Shared paints, set up once in init and reused on every draw; only the shading paint is built
	 * anew in each draw.
	 */
	Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint txtDetails = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint txtMag = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint txtSeperator = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint txtline = new Paint(Paint.ANTI_ALIAS_FLAG);

	Paint txtUpdateTime = new Paint(Paint.ANTI_ALIAS_FLAG);

	Quake _quake;

	final float scale = getContext().getResources().getDisplayMetrics().density;

	public EarthQuakeItemView(Context context) {
		super(context);
		init();
	}

	public EarthQuakeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.quake_item_view, this, true);

		Resources res = getResources();

		// set text

		txtPaint.setTextSize(res.getDimension(R.dimen.item_font_size));
		txtPaint.setColor(res.getColor(R.color.text_color));

		// set mag
		txtMag.setTextSize(res.getDimension(R.dimen.mag_font_size));
		txtMag.setColor(res.getColor(R.color.text_color));

		// set details
		txtDetails.setTextSize(res.getDimension(R.dimen.detail_font_size));
		txtDetails.setColor(res.getColor(R.color.description_color));

		// set Seperator

		txtSeperator.setTextSize(res.getDimension(R.dimen.saperator_font_size));
		txtSeperator.setColor(res.getColor(R.color.description_color));
		txtline.setStrokeWidth(3);
		txtline.setColor(res.getColor(R.color.description_color));

		// set update time
		txtUpdateTime.setTextSize(res.getDimension(R.dimen.detail_font_size));
		txtUpdateTime.setColor(res.getColor(R.color.update_time));

	}

	public void setEarthQuakeItem(Quake earthQuake) {
		// LinearLayout does not draw itself by default; clearing that flag lets the framework run
		// this view's own draw so the overlay appears.
		setWillNotDraw(false);

		_quake = earthQuake;
	}

	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);

		Resources res = getResources();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		Paint blockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blockerPaint.setColor(res.getColor(R.color.blocker_color));

		if (_quake.IsSaperator()) {

			// Separators shade the whole row rather than a magnitude-based part of it.
			RectF blocker = new RectF(0, 0, width, height);
			canvas.drawRect(blocker, blockerPaint);
			canvas.drawText(_quake.getDetails(),
					res.getDimension(R.dimen.left),
					res.getDimension(R.dimen.mag_position_height),
					txtSeperator);

			// The rule sits two pixels above the bottom, so the 3-pixel stroke stays inside the
			// row.
			canvas.drawLine(0, height - 2, width, height - 2, txtline);

		} else {

			// Shading starts at magnitude/10 of the width and runs to the right edge, so larger
			// quakes leave more of the row unshaded: magnitude 6.5 on a 400 px row starts at 260.
			// A magnitude of 10 or more puts the start at or past the edge, leaving nothing
			// shaded.
			float blockerStart = (float) ((_quake.getMagnitude() / 10.0) * width);
			RectF blocker = new RectF(blockerStart, 0, width, height);
			canvas.drawRect(blocker, blockerPaint);

			canvas.drawText(String.valueOf(_quake.getMagnitude()),
					res.getDimension(R.dimen.left),
					res.getDimension(R.dimen.mag_position_height), txtMag);
			canvas.drawText(_quake.getDetails(),
					res.getDimension(R.dimen.detail_left),
					res.getDimension(R.dimen.font_position_hight), txtPaint);

			String detail = String.format("%1$-6s " + _quake.GetDistanceStr(),
					_quake.getSimpleDateString(), "1233");

			canvas.drawText(detail, res.getDimension(R.dimen.detail_left),
					(res.getDimension(R.dimen.descirption_height)),
					txtDetails);
		}
	}

}
