// Stand-in for the KNB web container's AppMockManager: the debug switch for mocked requests (kept in memory).
package com.sankuai.meituan.android.knb.proxy;

public final class AppMockManager {
    private static final AppMockManager INSTANCE = new AppMockManager();

    private volatile boolean enable;

    private AppMockManager() {
    }

    public static AppMockManager getInstance() {
        return INSTANCE;
    }

    public boolean enable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
