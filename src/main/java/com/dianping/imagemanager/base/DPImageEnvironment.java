/*
 * Holds one process-wide set of image-loading settings and the application context. ensureInit
 * first initializes IMBaseEnvironment, then on its first effective call stores the application
 * context and initializes DPCache and ImageMemoryCache. The public flags are plain fields that
 * callers read and write directly. A static list collects interceptors for downloaded content.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.cache.DPCache;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.GlobalDownloadContentInterceptor;
import com.dianping.imagemanager.utils.downloadphoto.ImageMemoryCache;

import java.util.ArrayList;

public class DPImageEnvironment {

    /**
     * Whether the environment was initialized
     */
    public boolean inited = false;
    /**
     * The Application Context for the package, set by ensureInit
     */
    public Context applicationContext;

    private DPImageEnvironment() {
    }

    /**
     * The JVM initializes this holder, and with it INSTANCE, only when getInstance first refers to
     * it.
     */
    private static class DPImageEnvironmentInnerClass {
        static final DPImageEnvironment INSTANCE = new DPImageEnvironment();
    }

    public static DPImageEnvironment getInstance() {
        return DPImageEnvironmentInnerClass.INSTANCE;
    }

    public void ensureInit(Context context) {
        IMBaseEnvironment.getInstance().ensureInit(context);
        // Only the first call with a non-null context does this work, and later calls keep the
        // stored context. If getApplicationContext() returns null, inited still becomes true but
        // applicationContext stays null, so a later call tries again.
        if (applicationContext == null && context != null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            if (applicationContext != null) {
                DPCache.getInstance().init(context);
                ImageMemoryCache.getInstance().init(context);
            } else {
                CodeLogUtils.e(IMBaseEnvironment.class, "applicationContext == null after ensureInit() called, " +
                        "context=" + context + " context.getApplicationContext=" + context.getApplicationContext());
            }
            inited = true;
        }
    }

    public boolean showImageUsingMobileData = true;

    public int urlCompletionFlag = 0;

    // global interceptors for downloaded image content
    private static ArrayList<GlobalDownloadContentInterceptor> globalDownloadContentInterceptors = new ArrayList<GlobalDownloadContentInterceptor>();
    /**
     * A plain static ArrayList keeps additions in order and accepts the same interceptor twice.
     * remove drops only its first occurrence.
     */
    public static void addGlobalDownloadContentInterceptor(GlobalDownloadContentInterceptor globalDownloadContentInterceptor) {
        globalDownloadContentInterceptors.add(globalDownloadContentInterceptor);
    }
    public static void removeGlobalDownloadContentInterceptor(GlobalDownloadContentInterceptor globalDownloadContentInterceptor) {
        globalDownloadContentInterceptors.remove(globalDownloadContentInterceptor);
    }
    /**
     * Returns the live list, not a copy, so changes made through it are seen by every caller.
     */
    public static ArrayList<GlobalDownloadContentInterceptor> getGlobalDownloadContentInterceptors() {
        return globalDownloadContentInterceptors;
    }

    public boolean globalImageFadeInEnabled = false;

    public boolean animatedImageDefaultToPlay = false;
}
