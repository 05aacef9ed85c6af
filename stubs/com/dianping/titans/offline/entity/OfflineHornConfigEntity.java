// Stand-in for the Titans web-container library (com.dianping.titans.offline.entity): remote config of the offline bundles.
package com.dianping.titans.offline.entity;

import java.util.List;

public class OfflineHornConfigEntity {
    private boolean openPreDownload;
    private List<OfflineHornConfig> configList;

    public boolean isOpenPreDownload() {
        return openPreDownload;
    }

    public List<OfflineHornConfig> getConfigList() {
        return configList;
    }
}
