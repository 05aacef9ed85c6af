// Stand-in for the Dianping app-update library (com.dianping.atlas.appupdate): the app's description of the newest version.
package com.dianping.atlas.appupdate;

public interface IUpdateInfo {
    String getRemoteVersionName();

    int getRemoteVersionCode();

    String getRemoteVersionNote();

    String getRemoteUrl();

    String getDownloadFileSha1();

    boolean forceUpdate();

    int getExpiredVersionCode();

    String getAppName();

    int getAppLogo();

    int getAppWhiteLogoForL();
}
