// Stand-in for the dynamic-loader's parameter source.
package com.meituan.android.loader.impl;

import android.content.Context;

public interface DynParamsProvider {
    long getUserID(Context context);

    String getVersionName(Context context);

    String getChannel(Context context);

    String getUUID(Context context);
}
