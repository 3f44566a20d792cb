/*
 * Forwards the connection check to NetworkUtils.isConnectNetwork.
 */
package com.nordaza.code.util;

import android.content.Context;

public class NetWorkUtil {

    public static boolean checkNetworkConnection(Context context) {
        return NetworkUtils.isConnectNetwork(context);
    }
}
