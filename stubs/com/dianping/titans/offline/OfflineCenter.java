// Stand-in for the Titans web-container library (com.dianping.titans.offline): the offline-bundle center. No bundle
// server is reached: download requests are only remembered (as debug items) and logged.
package com.dianping.titans.offline;

import com.dianping.titans.offline.entity.OfflineHornConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineCenter {
    private static final OfflineCenter INSTANCE = new OfflineCenter();
    private final List<String> debugItems = Collections.synchronizedList(new ArrayList<String>());

    public static OfflineCenter getInstance() {
        return INSTANCE;
    }

    /** Bundles asked for so far, by name. */
    public List<String> getDebugItems() {
        synchronized (debugItems) {
            return new ArrayList<>(debugItems);
        }
    }

    public void downLoadBundle(List<OfflineHornConfig> bundles) {
        for (OfflineHornConfig b : bundles) {
            debugItems.add(b.getBundleName());
            android.util.Log.i("OfflineCenter", "bundle not downloaded (no bundle server): " + b.getBundleName());
        }
    }
}
