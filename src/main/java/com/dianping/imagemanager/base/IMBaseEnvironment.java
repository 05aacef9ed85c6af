package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.NetworkInfoHelper;

/**
 * Singleton holding the library-wide services and settings.
 */
public class IMBaseEnvironment {

    /**
     * The code log used by the library
     */
    public IMCodeLog codeLog;

    /**
     * The Network Info Helper for querying network information
     */
    public NetworkInfoHelper networkInfoHelper;

    /**
     * The monitor service used for reporting
     */
    public IMMonitorService monitorService;

    /**
     * Whether the environment was initialized
     */
    public boolean inited = false;

    /**
     * The Application Context for the package, set by ensureInit
     */
    public Context applicationContext;

    /**
     * Indicates whether the library is in debug mode
     */
    public static boolean isDebugging = false;

    /**
     * The time in millis at which this class was loaded
     */
    public static final long INIT_TIME_MILLS = System.currentTimeMillis();

    private IMBaseEnvironment() {
    }

    /**
     * The holder class creates INSTANCE lazily on first use, and class initialization makes that
     * thread-safe.
     */
    private static class IMBaseEnvironmentInnerClass {
        static final IMBaseEnvironment INSTANCE = new IMBaseEnvironment();
    }

    public static IMBaseEnvironment getInstance() {
        return IMBaseEnvironmentInnerClass.INSTANCE;
    }

    /**
     * The first non-null context wins, and later calls do nothing. An Application is stored as is;
     * any other context is replaced by its application context. networkInfoHelper is created and
     * inited set even if that lookup returns null.
     */
    public void ensureInit(Context context) {
        if (applicationContext == null && context != null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            networkInfoHelper = new NetworkInfoHelper(applicationContext);
            inited = true;
            if (applicationContext == null) {
                CodeLogUtils.e(IMBaseEnvironment.class, "applicationContext == null after ensureInit() called, " +
                        "context=" + context + " context.getApplicationContext=" + context.getApplicationContext());
            }
        }
    }

}
