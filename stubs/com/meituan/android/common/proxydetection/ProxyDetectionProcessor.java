// Stand-in for the proxy detector: reads the JVM/system proxy properties.
package com.meituan.android.common.proxydetection;

import android.text.TextUtils;

public final class ProxyDetectionProcessor {
    private ProxyDetectionProcessor() {
    }

    public static boolean getIsProxy() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }
}
