/*
 * Reports connectivity through the system ConnectivityManager: isOnline tells whether the active
 * network is connected, and networkType classifies the connection as one of the three NetworkType
 * strings.
 */
package app.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public String networkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        boolean isMobile = false;
        // Wi-Fi wins whenever any network is connected and the Wi-Fi interface is available, even
        // if the active network is mobile. A connected network that is neither, such as Ethernet,
        // reports disconnected.
        if (isConnected) {
            isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A device without Wi-Fi has no Wi-Fi network info.
            if (info != null && info.isAvailable()) {
                return NetworkType.wifi;
            } else if (isMobile) {
                return NetworkType.data;
            }
        }
        return NetworkType.disconnected;

    }

    public boolean isOnline() {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }

    /**
     * The three values networkType returns.
     */
    public static class NetworkType {
        public static String wifi = "wifi";
        public static String data = "data";
        public static String disconnected = "disconnected";
    }
}
