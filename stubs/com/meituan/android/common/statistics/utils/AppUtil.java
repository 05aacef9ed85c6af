// Stand-in for the statistics SDK's page key helper: one key per page object.
package com.meituan.android.common.statistics.utils;

public final class AppUtil {
    private AppUtil() {
    }

    public static String generatePageInfoKey(Object page) {
        if (page == null) return "";
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }
}
