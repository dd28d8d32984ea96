/*
 * Reports whether the device has an active Wi-Fi or cellular connection, using the
 * network-capabilities API from Android 6.0 on and the older NetworkInfo API before it.
 */
package com.garrovik.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the transport type is checked here, not whether the network reaches the internet;
        // Ethernet and other transports count as unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                return (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)));
            } else {
                return false;
            }
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // On older versions the network must also report isConnected, and only TYPE_WIFI or
            // TYPE_MOBILE qualify.
            return (networkInfo != null
                    && networkInfo.isConnected()
                    && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE));
        }
    }
}
