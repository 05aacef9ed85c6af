// Stand-in for the dynamic resource loader's DDLoader: there is no resource server, so every load answers that the
// resources are not available.
package com.meituan.met.mercury.load.core;

import android.util.Log;

import java.util.Set;

public class DDLoader {
    private final String business;

    DDLoader(String business) {
        this.business = business;
    }

    public void batchLoadResources(Set<String> resourceNames, DDLoadStrategy strategy, DDLoadParams params,
            MultiLoadCallback callback) {
        Log.i("DDLoader", business + ": no resource available for " + resourceNames);
        if (callback != null) {
            callback.onFail(new DDLoaderException((short) -1, "resource not available: " + resourceNames,
                    null, null));
        }
    }
}
