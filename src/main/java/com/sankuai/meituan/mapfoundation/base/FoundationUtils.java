/*
 * Reads app identity values from the Context that MapFoundation.init stored and caches them in
 * static fields: package name, SHA-1 of the first signing certificate, version name and version
 * code. Until MapFoundation has a context, each getter returns "" or 0. Any PackageManager failure
 * is printed and leaves the earlier value. The three string getters return early once their field
 * is non-empty, so a failed or context-less call is retried next time, while getVersionCode
 * queries PackageManager on every call and keeps only the last success.
 */
package com.sankuai.meituan.mapfoundation.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.sankuai.meituan.mapfoundation.security.HashUtils;

public final class FoundationUtils {

    /**
     * Empty means not yet loaded; because the getters test with TextUtils.isEmpty, a stored null
     * is also treated as unloaded and fetched again.
     */
    private static String PACKAGE_NAME = "";
    private static String SIGNATURE_SHA1 = "";
    private static String APP_VERSION = "";
    private static int VERSION_CODE = 0;

    /**
     * 获取 app 的包名
     *
     * @return 包名
     */
    public static String getPackageName() {
        if (!TextUtils.isEmpty(PACKAGE_NAME)) {
            return PACKAGE_NAME;
        }
        Context mapContext = MapFoundation.mapContext();
        if (mapContext != null) {
            PACKAGE_NAME = mapContext.getPackageName();
        }
        return PACKAGE_NAME;
    }

    /**
     * 获取 app 的签名信息
     *
     * @return 签名信息的 string 值
     */
    public static String getSignatureSha1() {
        if (!TextUtils.isEmpty(SIGNATURE_SHA1)) {
            return SIGNATURE_SHA1;
        }
        Context mapContext = MapFoundation.mapContext();
        if (mapContext != null) {
            PackageManager pm = mapContext.getPackageManager();
            String packageName = mapContext.getPackageName();
            //用PackageManager的getPackageInfo()方法获取签名
            try {
                // GET_SIGNATURES fills packageInfo.signatures; only index 0 is hashed, so any
                // further signers are ignored.
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                byte[] sBytes = signatures[0].toByteArray();
                //签名信息转为 string 值
                SIGNATURE_SHA1 = HashUtils.hash(sBytes, "SHA1", ":", true);
            } catch (Exception e) {
                // An empty or null signatures array also ends here, leaving SIGNATURE_SHA1 empty
                // so the next call tries again.
                e.printStackTrace();
            }
        }
        return SIGNATURE_SHA1;
    }

    /**
     * 获取 app 的 version name
     *
     * @return app 的 version name
     */
    public static String getAppVersion() {
        if (!TextUtils.isEmpty(APP_VERSION)) {
            return APP_VERSION;
        }
        // Goes through the cached getter, which also fills PACKAGE_NAME as a side effect.
        String packName = getPackageName();
        Context mapContext = MapFoundation.mapContext();

        if (mapContext != null) {
            PackageManager pm = mapContext.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(packName, 0);
                // A null versionName keeps APP_VERSION counting as unloaded, so the lookup repeats
                // on later calls.
                APP_VERSION = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return APP_VERSION;
    }

    /**
     * 获取 app 的 version code
     *
     * @return app 的 version code
     */
    public static int getVersionCode() {
        String packName = getPackageName();
        Context mapContext = MapFoundation.mapContext();
        if (mapContext != null) {
            PackageManager pm = mapContext.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(packName, 0);
                // On failure VERSION_CODE keeps its previous value, which is 0 before any success.
                VERSION_CODE = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return VERSION_CODE;
    }
}
