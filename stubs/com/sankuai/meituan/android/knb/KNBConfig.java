// Stand-in for the KNB web container's KNBConfig: remote switches; there is no config, so callers' defaults apply.
package com.sankuai.meituan.android.knb;

public final class KNBConfig {
    private static volatile boolean sFirstPageWeb;

    private KNBConfig() {
    }

    public static void setFirstPageWeb(boolean firstPageWeb) {
        sFirstPageWeb = firstPageWeb;
    }

    public static boolean isFirstPageWeb() {
        return sFirstPageWeb;
    }

    /** No remote config is loaded: always the default. */
    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        return defaultValue;
    }
}
