// Stand-in for the arbstandard library (not served by any registry): the device's network state.
package com.mhm.arbstandard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ArbInternet {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
