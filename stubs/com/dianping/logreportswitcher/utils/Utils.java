// Stand-in for the Dianping log-report switcher (com.dianping.logreportswitcher.utils): the app's version, from PackageManager.
package com.dianping.logreportswitcher.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo pi = packageInfo(context);
        return pi == null ? 0 : pi.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = packageInfo(context);
        return pi == null ? "" : pi.versionName;
    }
}
