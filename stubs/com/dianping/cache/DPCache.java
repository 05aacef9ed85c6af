// Stand-in for the Dianping cache library (com.dianping.cache): a cache of byte blobs under the app's cache folder.
package com.dianping.cache;

import android.content.Context;

import java.io.File;

public class DPCache {
    private static final DPCache INSTANCE = new DPCache();
    private volatile File dir;

    public static DPCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        File d = new File(context.getCacheDir(), "dpcache");
        d.mkdirs();
        dir = d;
    }
}
