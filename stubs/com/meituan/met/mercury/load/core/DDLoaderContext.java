// Stand-in for the dynamic resource loader's DDLoaderContext: its folder under the app's files folder; no business
// SDK version is cached and the environment gives no call factory (callers then make their own).
package com.meituan.met.mercury.load.core;

import android.app.Application;

import java.io.File;

public final class DDLoaderContext {
    /** The host's settings for the loader. */
    public static class LoaderEnvironment {
        /** The host's network call factory, or null when the host gives none. */
        public <T> T getCallFactory() {
            return null;
        }
    }

    private static final LoaderEnvironment ENVIRONMENT = new LoaderEnvironment();

    private DDLoaderContext() {
    }

    public static LoaderEnvironment getLoaderEnvironment() {
        return ENVIRONMENT;
    }

    public static String getCacheBusinessSdkVersion(String business) {
        return null;
    }

    public static String getConfigFolder() {
        File dir;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            dir = new File(app.getFilesDir(), "ddd/config");
        } catch (Exception e) {
            dir = new File(System.getProperty("java.io.tmpdir"), "ddd/config");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
