// Stand-in for the Yoda SDK's launch settings: verification pages open as full pages (embed mode 0).
package com.meituan.android.yoda.config.launch;

public final class LaunchConfigEntrance {
    private static final LaunchConfigEntrance INSTANCE = new LaunchConfigEntrance();

    private LaunchConfigEntrance() {
    }

    public static LaunchConfigEntrance get() {
        return INSTANCE;
    }

    public int embedMode() {
        return 0;
    }
}
