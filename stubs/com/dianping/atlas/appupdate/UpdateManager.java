// Stand-in for the Dianping app-update library (com.dianping.atlas.appupdate): keeps the app's update info in memory;
// it downloads and installs nothing.
package com.dianping.atlas.appupdate;

import android.content.Context;

public class UpdateManager {
    private static volatile IUpdateInfo updateInfo;

    public static void init(Context context, IUpdateInfo info) {
        updateInfo = info;
    }
}
