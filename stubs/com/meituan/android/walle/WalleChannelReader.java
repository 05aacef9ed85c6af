// Stand-in for the Walle channel reader (reads the channel written into the APK signing block).
package com.meituan.android.walle;

import android.content.Context;
import android.util.Log;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** This build writes no channel block into the APK, so there is no channel to read. */
    public static String getChannel(Context context) {
        Log.d("WalleChannelReader", "no channel block in this build");
        return null;
    }
}
