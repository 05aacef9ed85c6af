// Stand-in for the Yoda verification SDK's hook through which the app names the server environment (1 release, others test).
package com.meituan.android.yoda.plugins;

public abstract class NetEnvHook {
    public abstract int getNetEnv();
}
