/*
 * Shows the details of one quake handed over through the static set_quake. Its HTML goes into a
 * web view, and its distance and details text go into a custom title bar.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.BusinessObject.Quake;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

public class ViewQuake extends Activity {
	private static Quake _quake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the process was killed no quake is handed on, so the screen closes.
		if (_quake == null) {
			finish();
			return;
		}
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.quake_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		WebView wv = (WebView)findViewById(R.id.webView);
		wv.loadData(_quake.getHtml(), "text/html", "UTF-8");
		TextView tvDistance = (TextView)findViewById(R.id.txtDistance);
		tvDistance.setText(_quake.GetDistanceStr());
		TextView tvTitle = (TextView)findViewById(R.id.txtTitle);
		tvTitle.setText(_quake.getDetails());
	}

	public static void set_quake(Quake quake) {
		_quake = quake;
	}

	
	
}
