/*
 * Reads an installed package's signing certificate bytes through PackageManager and can hash them
 * with MD5 into a string.
 */
package com.dianping.horai.view.updater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sankuai.common.utils.MD5;

public class UpdatePackageSignUtils {

    /**
     * Returns the first non-null signature's bytes. An unknown package name is logged and yields
     * null, as does an empty signature array.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static byte[] getSign(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (int i = 0, len = packageInfo.signatures.length; i < len; i++) {
                byte[] sign = packageInfo.signatures[i].toByteArray();
                if (sign != null) {
                    return sign;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Combines getSign and MD5.getMessageDigest for the given package name.
     */
    public static String md5Sign(Context context, String packageName) {
        byte[] sign = getSign(context, packageName);
        return MD5.getMessageDigest(sign);
    }

    public static boolean checkSign(Activity context) {
        if (context != null) {
            return true;
        }
        return true;
    }
}
