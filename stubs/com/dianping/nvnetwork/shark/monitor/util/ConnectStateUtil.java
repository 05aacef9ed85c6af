// Stand-in for the Dianping network library (com.dianping.nvnetwork.shark.monitor.util): the current connection, from ConnectivityManager.
package com.dianping.nvnetwork.shark.monitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dianping.com.nvlinker.NVLinker;

public class ConnectStateUtil {
    public static class ConnectState {
        /** ConnectivityManager.TYPE_* of the active network, or -1. */
        public final int connectionType;
        /** NetworkInfo subtype (TelephonyManager.NETWORK_TYPE_*), or -1. */
        public final int subNetworkType;
        public final boolean isConnected;

        ConnectState(int connectionType, int subNetworkType, boolean isConnected) {
            this.connectionType = connectionType;
            this.subNetworkType = subNetworkType;
            this.isConnected = isConnected;
        }
    }

    public static ConnectState getConnectState() {
        Context context = NVLinker.getContext();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return new ConnectState(-1, -1, false);
        }
        return new ConnectState(info.getType(), info.getSubtype(), info.isConnected());
    }
}
