/*
 * Reports whether the device has a connected active network, and whether that network is Wi-Fi or
 * mobile. It uses ConnectivityManager.getActiveNetworkInfo, which gives null when no network is
 * active.
 */
package com.meldavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isInternetActivated(Context context) {
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean is3GConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        // Only the active network is checked, so with Wi-Fi and mobile both up, the one the system
        // uses decides which method returns true.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
