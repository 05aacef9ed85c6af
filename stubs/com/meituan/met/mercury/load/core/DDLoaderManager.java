// Stand-in for the dynamic resource loader's DDLoaderManager: one DDLoader per business.
package com.meituan.met.mercury.load.core;

import java.util.HashMap;
import java.util.Map;

public final class DDLoaderManager {
    private static final Map<String, DDLoader> LOADERS = new HashMap<>();

    private DDLoaderManager() {
    }

    public static synchronized DDLoader getLoader(String business) {
        DDLoader loader = LOADERS.get(business);
        if (loader == null) {
            loader = new DDLoader(business);
            LOADERS.put(business, loader);
        }
        return loader;
    }
}
