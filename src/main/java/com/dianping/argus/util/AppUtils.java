/*
 * Reads the debuggable flag and the version code of the host app from its Context, returning
 * fallbacks instead of throwing.
 */
package com.dianping.argus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 一些相关的app信息
 */
public class AppUtils {
    /**
     * 判断是否为 Debug 版本
     */
    public static boolean isDebug(Context context) {
        // A null context gives false; otherwise only the FLAG_DEBUGGABLE bit of the application
        // flags decides.
        return context!=null &&(context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 获得versionCode
     *
     */
    public static String getVersionCode(Context context) {
        // Returns "" for a null context and "0" when the package lookup throws; otherwise it
        // returns versionCode as a decimal string.
        String versionCode = "";
        if (context == null) {
            return versionCode;
        }
        versionCode = "0";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = String.valueOf(pinfo.versionCode);
        } catch (Exception e) {
            // 获取失败时返回 "0"
        }
        return versionCode;
    }


}
