// Stand-in for the dynamic so/resource loader: keeps the provider; nothing is downloaded.
package com.meituan.android.loader.impl;

import android.content.Context;
import android.util.Log;

public final class DynLoaderInit {
    private static volatile DynParamsProvider provider;

    private DynLoaderInit() {
    }

    public static void init(Context context, DynParamsProvider paramsProvider) {
        provider = paramsProvider;
        Log.d("DynLoader", "init (stand-in, nothing is loaded)");
    }
}
