// Stand-in for the Dianping monitor library (com.dianping.monitor): facts about the app and device.
package com.dianping.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class UtilTools {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
