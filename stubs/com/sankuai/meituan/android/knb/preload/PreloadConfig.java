// Stand-in for the KNB web container's PreloadConfig: nothing is preloaded, so the callback runs at once.
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;

public final class PreloadConfig {
    private static final PreloadConfig INSTANCE = new PreloadConfig();

    private PreloadConfig() {
    }

    public static PreloadConfig getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void warmWebView(Context context, ValueCallback callback, Bundle arguments, int type) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }
}
