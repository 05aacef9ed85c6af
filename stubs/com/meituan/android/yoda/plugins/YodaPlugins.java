// Stand-in for the Yoda verification SDK's registry of the app's hooks (fingerprint, server environment).
package com.meituan.android.yoda.plugins;

public class YodaPlugins {
    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private FingerPrintHook fingerPrintHook;
    private NetEnvHook netEnvHook;

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public YodaPlugins registerFingerPrintHook(FingerPrintHook hook) {
        fingerPrintHook = hook;
        return this;
    }

    public YodaPlugins registerNetEnvHook(NetEnvHook hook) {
        netEnvHook = hook;
        return this;
    }

    public FingerPrintHook getFingerPrintHook() {
        return fingerPrintHook;
    }

    public NetEnvHook getNetEnvHook() {
        return netEnvHook;
    }
}
