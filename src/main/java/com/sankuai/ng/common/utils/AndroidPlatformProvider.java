/*
 * Fixed answers for PlatformUtils on Android: immersive mode supported, Android environment true,
 * Windows false; passed to PlatformUtils.init.
 */
package com.sankuai.ng.common.utils;

public class AndroidPlatformProvider implements PlatformUtils.IPlatform {
    @Override
    public boolean isSupportImmersive() {
        return true;
    }

    @Override
    public boolean isAndroidEnv() {
        return true;
    }

    @Override
    public boolean isWindowsEnv() {
        return false;
    }
}
