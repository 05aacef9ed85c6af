// Stand-in for the Kitefly SDK's utility class (the app uses only its class as a log tag).
package com.meituan.android.common.kitefly.utils;

public final class CommonUtils {
    private CommonUtils() {
    }
}
