// Stand-in for metricx's context holder: answers the running Application.
package com.meituan.android.common.metricx.helpers;

import android.content.Context;

public final class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();
    private volatile Context context;

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) context = (Context) app;
            } catch (Exception ignored) {
            }
        }
        return context;
    }
}
