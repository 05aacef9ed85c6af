// Stand-in for the Mars collector's LocationCollector: gives the application context.
package com.meituan.mars.android.collector;

import android.content.Context;

public final class LocationCollector {
    private LocationCollector() {
    }

    public static Context getMyContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
