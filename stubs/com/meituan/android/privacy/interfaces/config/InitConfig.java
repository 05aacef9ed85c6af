// Stand-in for the privacy SDK's init settings: the app logo shown in the permission dialog (0 = none).
package com.meituan.android.privacy.interfaces.config;

public class InitConfig {
    private final int appLogo;

    public InitConfig(int appLogo) {
        this.appLogo = appLogo;
    }

    public int getAppLogo() {
        return appLogo;
    }
}
