package Learn.EarthQuakeViewer.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    /**
     * True when the mobile or the wifi network is connected. A device without
     * one of them, such as a wifi-only tablet, has no entry for it.
     */
    public static Boolean CheckNetworkConnection (Context c)
    {
        ConnectivityManager connec =
                  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Check for network connections
      if ( (mobile != null && mobile.getState() == android.net.NetworkInfo.State.CONNECTED) ||
            (wifi != null && wifi.getState() == android.net.NetworkInfo.State.CONNECTED) ) 
            return true;
        else
            return false;
    }
    
    /**
     * True only when the active network is wifi and connected; mobile data counts as unavailable.
     */
    public static boolean isOnlyWifiAvailable(Context c)
    {
    	ConnectivityManager connec =
    		(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	NetworkInfo info = connec.getActiveNetworkInfo();
    	if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
    		return info.isConnected();
    	else
    		return false;
    }
}
