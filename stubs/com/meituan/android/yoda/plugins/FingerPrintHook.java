// Stand-in for the Yoda verification SDK's hook through which the app supplies the device fingerprint.
package com.meituan.android.yoda.plugins;

public abstract class FingerPrintHook {
    public abstract String requestfingerPrint();
}
