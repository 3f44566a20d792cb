/*
 * Answers connection questions from the active network. activeNetwork yields it only while it is
 * connected, and each check tests that result, so every check is false when offline or when there
 * is no connectivity service.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns null when there is no usable network: no manager, no active network, or one not yet
     * connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isConnectNetwork(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** A mobile connection through a WAP access point. */
    public static boolean isWap(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The match ignores case, so an extra info such as "net-WAP" counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
    }
}
