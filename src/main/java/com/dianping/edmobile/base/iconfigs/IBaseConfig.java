/*
 * Declares the app identity and environment values the base module reads: device ids, version,
 * channel, app key and secret, host, debug flag, user agent and manifest metadata lookup.
 */
package com.dianping.edmobile.base.iconfigs;

import android.content.Context;

public interface IBaseConfig {
    String getUuid();

    String getUUID();

    String getVersionName();

    int getVersionCode();

    String getImei();

    String getWifiMac();

    String getAppChannel();

    String getAppKey();

    String getAppSecret();
    int getAppId();
    String getAppHost();

    boolean isDebug();

    String getMapiUserAgent();

    String getAppMetaData(Context context, String metaDataName);
}
