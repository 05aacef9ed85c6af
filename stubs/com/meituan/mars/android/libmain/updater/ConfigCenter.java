// Stand-in for the Mars location SDK's ConfigCenter: its settings live in the "mars_config" shared preferences
// (no config is pushed, so the callers' defaults apply).
package com.meituan.mars.android.libmain.updater;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConfigCenter {
    private ConfigCenter() {
    }

    public static SharedPreferences getConfigSharePreference(Context context) {
        return context.getSharedPreferences("mars_config", Context.MODE_PRIVATE);
    }
}
