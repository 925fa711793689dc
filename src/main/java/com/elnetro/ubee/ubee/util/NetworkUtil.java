/*
 * Reports whether the Wi-Fi network is connected, without checking whether the internet is
 * reachable.
 */
package com.elnetro.ubee.ubee.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Missing Wi-Fi network info counts as not connected rather than as an error.
        return wifi != null && wifi.isConnected();
    }
}
