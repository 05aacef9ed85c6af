/*
 * Reads the signing certificate bytes of an installed package through PackageManager and turns
 * them into an MD5 string, with md5Sign built on getSign. UpdateView calls checkSign here when the
 * update manager asks for a signature check.
 */
package com.dianping.edmobile.base.mtupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sankuai.common.utils.MD5;

/**
 * <code>UpdatePackageSignUtils</code>用于获取应用包的签名信息
 **/
public class UpdatePackageSignUtils {

    @SuppressLint("PackageManagerGetSignatures")
    public static byte[] getSign(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Returns the first signature whose encoded bytes are non-null. If the package has no
            // such signature, or is not installed (NameNotFoundException is caught and printed),
            // control falls through to return null.
            for (int i = 0, count = packinfo.signatures.length; i < count; i++) {
                byte[] bytes = packinfo.signatures[i].toByteArray();
                if (bytes != null) {
                    return bytes;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 该方法返回参数packageName对应应用包签名的MD5值
     */
    public static String md5Sign(Context context, String packageName) {
        // A null result from getSign is handed straight to MD5.getMessageDigest, so the outcome
        // for a missing package depends on that helper.
        return MD5.getMessageDigest(getSign(context, packageName));
    }

    public static boolean checkSign(Activity activity) {
        if (activity != null) {
            return true;
        }
        return true;
    }
}
