// Stand-in for the Dianping data-service library (com.dianping.dataservice.http): describes the current network.
package com.dianping.dataservice.http;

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
