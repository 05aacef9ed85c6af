/*
 * Reads the WeChat app key from the application's manifest meta-data. It falls back to the same
 * fixed placeholder string when the package info, the meta-data bundle or the key is missing, or
 * when the lookup throws.
 */
package com.meituan.epassport.base.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class EPManifestUtil {

    public static final String WEIXIN_KEY = "weixin_key";

    public static String getWeiXinAppKey(Context context) {
        try {
            String key = null;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) return "YOUR_WEIXIN_APP_ID";
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // String.valueOf turns a missing entry into the literal text "null", which is why
                // the return below rejects that text as well as empty.
                key = String.valueOf(metaData.get(WEIXIN_KEY));
            }
            return !TextUtils.isEmpty(key) && !TextUtils.equals("null", key) ? key : "YOUR_WEIXIN_APP_ID";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_WEIXIN_APP_ID";
    }
}
