/*
 * Renders one shake row. init inflates the layout and sets up the text paint, and setShakeItem
 * stores the shake. draw then shades part of the row and writes the shake's text over it, so
 * setShakeItem must be called before the first draw.
 */
package Learn.EarthQuakeViewer.View;

import Learn.EarthQuakeViewer.BusinessObject.Shake;
import Learn.EarthQuakeViewer.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ShakeItemView extends LinearLayout {

	Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Shake _shake;

	public ShakeItemView(Context context) {
		super(context);
		init();
	}

	public ShakeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.shake_item_view, this, true);

		Resources res = getResources();

		// set text

		txtPaint.setTextSize(res.getDimension(R.dimen.shake_font_size));
		txtPaint.setColor(res.getColor(R.color.text_color));

	}

	public void setShakeItem(Shake shake) {
		// Without this the framework would skip this layout's own draw and only draw its children.
		setWillNotDraw(false);

		_shake = shake;
	}

	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);

		Resources res = getResources();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Shading grows with the square of the level and starts at level*level/100 of the width;
		// level 10 puts the start at the right edge, so nothing is shaded.
		float blockerStart = _shake.get_level() * _shake.get_level() / 100 * width;
		RectF blocker = new RectF(blockerStart, 0, width, height);

		Paint blockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blockerPaint.setColor(res.getColor(R.color.blocker_color));
		canvas.drawRect(blocker, blockerPaint);

		canvas.drawText(_shake.toString(), res.getDimension(R.dimen.left),
				res.getDimension(R.dimen.shake_item_height), txtPaint);
	}

}
