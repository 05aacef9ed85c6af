// Stand-in for the Titans web-container library (com.dianping.titans.offline): the offline-bundle center. No bundle
// server is reached: download requests are only remembered (as debug items) and logged.
package com.dianping.titans.offline;

import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.sankuai.meituan.android.knb.debug.entity.OfflineDebugItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineCenter {
    private static final OfflineCenter INSTANCE = new OfflineCenter();
    private final List<OfflineDebugItem> debugItems = Collections.synchronizedList(new ArrayList<OfflineDebugItem>());

    public static OfflineCenter getInstance() {
        return INSTANCE;
    }

    /** Bundles asked for so far (scope = bundle name). */
    public List<OfflineDebugItem> getDebugItems() {
        synchronized (debugItems) {
            return new ArrayList<>(debugItems);
        }
    }

    public void downLoadBundle(List<OfflineHornConfig> bundles) {
        for (OfflineHornConfig b : bundles) {
            OfflineDebugItem item = new OfflineDebugItem();
            item.scope = b.getBundleName();
            debugItems.add(item);
            android.util.Log.i("OfflineCenter", "bundle not downloaded (no bundle server): " + b.getBundleName());
        }
    }
}
