// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): describes the current network.
package com.dianping.imagemanager.utils;

import android.content.Context;

import com.dianping.util.NetworkUtils;

public class NetworkInfoHelper {
    private final Context context;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    /** "WIFI", "4G", ... or "NONE" (see NetworkUtils.getNetworkType). */
    public String getNetworkInfo() {
        return NetworkUtils.getNetworkType(context);
    }
}
