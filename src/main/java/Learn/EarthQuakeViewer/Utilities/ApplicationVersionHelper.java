package Learn.EarthQuakeViewer.Utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationVersionHelper {

	/**
	 * The installed package's versionCode, or 0 when the package can't be found.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
