/*
 * Reports connectivity synchronously, on the caller's thread, from the active network's info.
 */
package com.dallero.sdk.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    public static final int CONNECTED = 5001;
    public static final int NOT_CONNECTED = 5002;

    /**
     * Tells the listener at once whether a network is connected.
     */
    public static void checkConnection(Context context, NetworkListener listener) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as NOT_CONNECTED (5002), the same as a
        // network that exists but is not connected.
        listener.onStatus(networkInfo != null && networkInfo.isConnected()
                ? CONNECTED : NOT_CONNECTED);
    }
}
