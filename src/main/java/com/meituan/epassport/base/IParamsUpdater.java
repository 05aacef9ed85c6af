/*
 * Write side of the parameters the host gives the account SDK. Its setters share names with many
 * of the getters in IRequiredParams, and bgSource and partType are ints there as here.
 */
package com.meituan.epassport.base;

public interface IParamsUpdater {

    void setAppKey(String appKey);

    void setAppSecret(String appSecret);

    void setAppVersion(String appVersion);

    void setSubBrandWaiMaiAppKey(String subBrandWaiMaiAppKey);

    void setSubBrandWaiMaiAppSecret(String subBrandWaiMaiAppSecret);

    void setBgSource(int bgSource);

    void setUuid(String uuid);

    void setFp(String fp);

    void setChannel(String channel);

    void setPartType(int partType);

    void setPartKey(String partKey);

    void setLogDebug(boolean logDebug);

    void setBizServicePhone(String bizServicePhone);

    void setLanguageEnv(String languageEnv);

    void setInterCodeEnv(String interCodeEnv);

    void setBizLine(String bizLine);
}
