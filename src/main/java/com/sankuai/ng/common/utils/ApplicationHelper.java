package com.sankuai.ng.common.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no other way to reach it.
 */
public class ApplicationHelper {
    private static Application sApplication;

    public static void initContext(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }
}
