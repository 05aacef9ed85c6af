package com.meituan.epassport.base;

/**
 * Parameters the host app gives the account SDK: keys, versions, device ids and business line.
 */
public interface IRequiredParams {

    String getAppKey();

    String getAppSecret();

    String getAppVersion();

    String getSubBrandWaimaiAppKey();

    String getSubBrandWaimaiAppSecret();

    int getBgSource();

    String getUUID();

    /** Device fingerprint; none unless the host gives one. */
    default String getFp() {
        return null;
    }

    String getChannel();

    int getPartType();

    String getPartKey();

    boolean getLogDebug();

    String getBizServicePhone();

    String getLanguageEnv();

    String getInterCodeEnv();

    String getBizLine();

    String getAppid();

    String getOrgId();

    /** Whether texts follow the chosen language; off unless the host turns it on. */
    default boolean getMultilingualEnabled() {
        return false;
    }

    String getLanguageType();

    String getSsoTitle();

    int getSsoHostAppId();
}
