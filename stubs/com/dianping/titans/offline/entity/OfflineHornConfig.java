// Stand-in for the Titans web-container library (com.dianping.titans.offline.entity): remote config of one offline bundle.
package com.dianping.titans.offline.entity;

public class OfflineHornConfig {
    private String bundleName;
    private boolean preDownload;
    private boolean switcher;

    public String getBundleName() {
        return bundleName;
    }

    public boolean isPreDownload() {
        return preDownload;
    }

    public boolean isSwitcher() {
        return switcher;
    }
}
