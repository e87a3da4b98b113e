/*
 * The start example, not a test: it serves the sample feeds in stubs/feeds with the feed server
 * stand-in on this machine, points the JVM's http proxy setting at it and launches
 * EarthQuakeViewer in Robolectric as a phone's launcher does, with location on. Once the start-up
 * download is over it prints the main list's rows, any toast and any screen the app opened next,
 * and writes the screen to target/main-screen.png.
 *
 * Run: mvn -q test-compile exec:exec@start
 */
import static org.robolectric.Shadows.shadowOf;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.EarthQuakeViewer;
import Learn.EarthQuakeViewer.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEarthQuakeViewer {

	public static void main(String[] args) throws Exception {
		HttpServer server = FeedServer.Start(0, new File("stubs/feeds"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Result result = new JUnitCore().run(StartEarthQuakeViewer.class);
		server.stop(0);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The phone's part: location is on with a fix in Wellington.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-41.29);
		here.setLongitude(174.78);
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, here);
		}

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(EarthQuakeViewer.class, launcher).setup().get();

		// The download runs in the background; the loading bar hides when it is over.
		View loading = main.findViewById(R.id.loading);
		for (int i = 0; i < 1200 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Main screen:");
		ListAdapter rows = ((android.widget.ListView) main.findViewById(R.id.earthQuakeView)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Quake q = (Quake) rows.getItem(i);
			if (q.IsSaperator())
				System.out.println("  -- " + q.getDetails().trim() + " --");
			else
				System.out.println("  M" + q.getMagnitude() + "  " + q.getDetails() + "  "
						+ q.getSimpleDateString() + "  " + q.GetDistanceStr());
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("Toast: " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("Next screen: " + (next == null ? "none" : next.getComponent().getShortClassName()));

		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/main-screen.png");
	}
}
