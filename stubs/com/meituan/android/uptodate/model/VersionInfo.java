// Stand-in for the app-update service's answer: the version fields the app reads.
package com.meituan.android.uptodate.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public boolean isUpdated;
    public int forceupdate;
    public String versionname;
    public String changeLog;
    public int currentVersion;
    public boolean isManual;
    public int netLimit;
    public long publishId;
    public int publishType;

    @Override
    public String toString() {
        return "VersionInfo{isUpdated=" + isUpdated + ", forceupdate=" + forceupdate + ", versionname=" + versionname
                + ", currentVersion=" + currentVersion + ", publishId=" + publishId + ", publishType=" + publishType + "}";
    }
}
