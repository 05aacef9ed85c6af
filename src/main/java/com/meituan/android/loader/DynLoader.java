package com.meituan.android.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Loads native libraries that may be fetched after install. No download server is reached here: a
 * library is available only when it ships in the app's native library folder, and a fetch fails.
 */
public final class DynLoader {
    private static final String TAG = "DynLoader";

    private DynLoader() {
    }

    /** The loader needs no remote set-up here, so the listener is told at once. */
    public static void registerInitListener(String business, DynLoaderInitListener listener) {
        if (listener != null) {
            listener.onInitFinish();
        }
    }

    /** True when lib<name>.so is in the app's native library folder. */
    public static boolean available(String soName, int type) {
        Context context = appContext();
        if (context == null || soName == null) {
            return false;
        }
        String dir = context.getApplicationInfo().nativeLibraryDir;
        return dir != null && new File(dir, System.mapLibraryName(soName)).isFile();
    }

    public static boolean load(String soName) {
        try {
            System.loadLibrary(soName);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "load " + soName + " failed: " + t);
            return false;
        }
    }

    /** No download server here: the fetch fails. */
    public static void toggleDownload(DynLoaderDownloadCallBack callBack, DynParams params, boolean silent) {
        Log.i(TAG, "download " + (params == null ? "[]" : params.getSoFiles()) + ": no download server");
        if (callBack != null) {
            callBack.onDynDownloadFailure();
        }
    }

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
