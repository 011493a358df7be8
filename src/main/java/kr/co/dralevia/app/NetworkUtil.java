/*
 * Reports the current connection as a short label that the rest of the app compares against.
 */
package kr.co.dralevia.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    // "wifi", "lte" on a mobile network, "none" without a network
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "lte";
            }
        }
        // Reached when there is no active network, and also for any other active type, such as
        // Ethernet, which is reported as "none".
        return "none";
    }
}
