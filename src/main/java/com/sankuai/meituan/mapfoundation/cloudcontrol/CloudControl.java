/*
 * Wraps Horn registration so callers receive configuration through their own
 * ICloudControlCallback. Each register call builds an adapter callback that ignores failed
 * updates, turns a null result into an empty string, and forwards the text. The two-argument
 * overload delegates with null dynamic info, which selects Horn's plain register call.
 */
package com.sankuai.meituan.mapfoundation.cloudcontrol;

import android.content.Context;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.Map;

public final class CloudControl {

    public static void debug(Context context, String androidQuality, boolean isDebug) {
        Horn.debug(context, androidQuality, isDebug);
    }

    public static void register(String key, final ICloudControlCallback cloudControlCallback) {
        register(key, cloudControlCallback, null);
    }

    public static void register(String key, final ICloudControlCallback cloudControlCallback, Map<String, Object> dyInfo) {
        try {
            HornCallback hornCallback = new HornCallback() {
                @Override
                public void onChanged(boolean isOk, String result) {
                    // A failed update is dropped here, so the caller's callback sees only
                    // successful results.
                    if (!isOk) {
                        return;
                    }
                    // A null result is passed on as "", so cloudConfig never receives null from
                    // this adapter.
                    if (null == result) {
                        result = "";
                    }
                    if (cloudControlCallback != null) {
                        cloudControlCallback.cloudConfig(result);
                    }
                }
            };
            // Null dyInfo chooses the two-argument Horn.register; any non-null map, even an empty
            // one, goes through the three-argument form.
            if (dyInfo == null) {
                Horn.register(key, hornCallback);
            } else {
                Horn.register(key, hornCallback, dyInfo);
            }
        } catch (Exception e) {
        }
    }
}
