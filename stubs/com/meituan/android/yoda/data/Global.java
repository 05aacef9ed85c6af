// Stand-in for the Yoda SDK's table of verifications in progress, by request code.
package com.meituan.android.yoda.data;

import java.util.concurrent.ConcurrentHashMap;

public final class Global {
    private static final ConcurrentHashMap<String, CallerPackage> PACKAGES = new ConcurrentHashMap<>();

    private Global() {
    }

    public static void put(String requestCode, CallerPackage pkg) {
        if (requestCode != null && pkg != null) {
            PACKAGES.put(requestCode, pkg);
        }
    }

    public static CallerPackage query(String requestCode) {
        return requestCode == null ? null : PACKAGES.get(requestCode);
    }
}
