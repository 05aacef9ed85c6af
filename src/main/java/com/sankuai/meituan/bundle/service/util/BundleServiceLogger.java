/*
 * Writes bundle download messages to Logan as warnings, always under one fixed tag and one fixed
 * log type.
 */
package com.sankuai.meituan.bundle.service.util;

import android.text.TextUtils;

import com.dianping.networklog.Logan;

public class BundleServiceLogger {
    private static final String[] TAG_BUNDLE_SERVICE = {
            "bundle_service_download"
    };
    private static final int TYPE_KNB = 35;

    public static void downloadLog(String name, String message) {
        // A null or empty message is logged as the name followed only by a colon and a space.
        Logan.w(name + ": " + (TextUtils.isEmpty(message) ? "" : message), TYPE_KNB,
                TAG_BUNDLE_SERVICE);
    }
}
