/*
 * One shared instance keeps the app context, the test flag and the last upgrade info. init has to
 * run before getVersionCode can read a real version, and setUpgradeInfo feeds the fallback
 * UpgradeDialogActivity uses.
 */
package com.meituan.android.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meituan.android.uptodate.model.VersionInfo;

/** The upgrade SDK's state: the app context, whether the test environment is used, and the last upgrade info. */
public final class UpgradeManager {
    private static final UpgradeManager INSTANCE = new UpgradeManager();

    private Context appContext;
    private boolean testEnv;
    private VersionInfo upgradeInfo;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean testEnv) {
        if (context != null) {
            // Stores the application context, so an activity passed in is not kept; a null context
            // leaves the earlier one in place.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // Set even when context is null, and each later init overwrites it.
        this.testEnv = testEnv;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    /** The installed app's version code; 0 before init. */
    public int getVersionCode() {
        if (appContext == null) {
            return 0;
        }
        try {
            // Any failure, a missing package among them, returns 0, the same as before init, so
            // callers cannot tell the two cases apart.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public VersionInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(VersionInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
