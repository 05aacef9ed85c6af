// Stand-in for the fingerprint SDK's device info collector: a few Build values and the host's environment checks.
package com.meituan.android.common.dfingerprint.impl;

import android.os.Build;

import com.google.gson.JsonObject;
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck;
import com.meituan.android.common.dfingerprint.interfaces.IDFPBase;

public class DfpInfoCollector {
    private final IDFPBase manager;

    public DfpInfoCollector(IDFPBase manager) {
        this.manager = manager;
    }

    /** JSON object of the collected values; isFull adds the environment checks. */
    public String collect(IAdditionalEnvCheck envChecker, boolean isFull) {
        JsonObject obj = new JsonObject();
        obj.addProperty("platform", "android");
        obj.addProperty("brand", Build.BRAND);
        obj.addProperty("model", Build.MODEL);
        obj.addProperty("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
        obj.addProperty("version", Build.VERSION.RELEASE);
        if (manager != null && manager.getContext() != null) {
            obj.addProperty("packageName", manager.getContext().getPackageName());
        }
        obj.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        if (isFull && envChecker != null) {
            obj.addProperty("isProxy", String.valueOf(envChecker.isProxy()));
            obj.addProperty("is_emu", String.valueOf(envChecker.emu()));
            obj.addProperty("rooted", String.valueOf(envChecker.root()));
            obj.addProperty("debug", String.valueOf(envChecker.debug()));
            obj.addProperty("ui_counts", String.valueOf(envChecker.uiAutomatorCounts()));
        }
        return obj.toString();
    }
}
