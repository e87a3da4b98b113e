/*
 * Shows twelve image buttons and returns the one the user taps to the calling activity. All the
 * buttons share one click listener, which reads the tapped button's tag as an integer and returns
 * it in the result under "icoId". The static GetDrawableFromIconId turns such a number back into a
 * drawable resource, so callers can keep only the number and look up the picture later.
 */
package Learn.EarthQuakeViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class ChooseIcon extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_ico);

		// One listener serves all twelve buttons; they are told apart by each button's tag, not by
		// its view id.
		final View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processIcon(v);

			}
		};

		final ImageButton ib1 = (ImageButton) findViewById(R.id.ib1);
		ib1.setOnClickListener(click);

		final ImageButton ib2 = (ImageButton) findViewById(R.id.ib2);
		ib2.setOnClickListener(click);

		final ImageButton ib3 = (ImageButton) findViewById(R.id.ib3);
		ib3.setOnClickListener(click);

		final ImageButton ib4 = (ImageButton) findViewById(R.id.ib4);
		ib4.setOnClickListener(click);

		final ImageButton ib5 = (ImageButton) findViewById(R.id.ib5);
		ib5.setOnClickListener(click);

		final ImageButton ib6 = (ImageButton) findViewById(R.id.ib6);
		ib6.setOnClickListener(click);

		final ImageButton ib7 = (ImageButton) findViewById(R.id.ib7);
		ib7.setOnClickListener(click);

		final ImageButton ib8 = (ImageButton) findViewById(R.id.ib8);
		ib8.setOnClickListener(click);

		final ImageButton ib9 = (ImageButton) findViewById(R.id.ib9);
		ib9.setOnClickListener(click);

		final ImageButton ib10 = (ImageButton) findViewById(R.id.ib10);
		ib10.setOnClickListener(click);

		final ImageButton ib11 = (ImageButton) findViewById(R.id.ib11);
		ib11.setOnClickListener(click);

		final ImageButton ib12 = (ImageButton) findViewById(R.id.ib12);
		ib12.setOnClickListener(click);
	}

	private void processIcon(View v) {
		final Intent outData = new Intent();
		// The tag must be set and must hold a decimal integer string. A missing tag throws
		// NullPointerException and a non-numeric tag throws NumberFormatException, both before any
		// result is set. For example, tag "7" yields icoId 7.
		outData.putExtra("icoId", Integer.parseInt(v.getTag().toString()));
		// Setting RESULT_OK and calling finish() right away closes the picker, so only the first
		// tap counts.
		setResult(RESULT_OK, outData);
		finish();

	}

	public static int GetDrawableFromIconId(int IconId) {
		// This default covers ids outside 1..12, such as 0 or 13, which match no case and return
		// the map drawable.
		int res = R.drawable.map;

		switch (IconId) {
		case 1:
			res = R.drawable.f1;
			break;
		case 2:
			res = R.drawable.f2;
			break;
		case 3:
			res = R.drawable.f3;
			break;
		case 4:
			res = R.drawable.f4;
			break;
		case 5:
			res = R.drawable.f5;
			break;
		case 6:
			res = R.drawable.f6;
			break;
		case 7:
			res = R.drawable.f7;
			break;
		case 8:
			res = R.drawable.f8;
			break;
		case 9:
			res = R.drawable.f9;
			break;
		case 10:
			res = R.drawable.f10;
			break;
		case 11:
			res = R.drawable.f11;
			break;
		case 12:
			res = R.drawable.f12;
			break;
		}

		return res;
	}

}
