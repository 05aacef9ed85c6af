/*
 * Layers in-memory overrides over the caller-supplied IRequiredParams. Each setter stores an
 * override, and the matching getter returns it when set; otherwise it asks the wrapped object
 * again on every call. What counts as unset differs by field: null for most strings, null or empty
 * for uuid, fp, channel and bizLine, -1 for the int fields and false for logDebug. Setting a field
 * back to its unset value clears the override. The appid, org id, multilingual, language type and
 * SSO getters have no override and always forward.
 */
package com.meituan.epassport.base;

import android.text.TextUtils;

/**
 * Description: 代理对应参数
 */

public class RequiredParamsDelegate implements IRequiredParams,IParamsUpdater {

    private final IRequiredParams iRequiredParams;

    private String appKey;
    private String appSecret;
    private String appVersion;
    private String subBrandWaiMaiAppKey;
    private String subBrandWaiMaiAppSecret;
    /**
     * -1 marks unset, so -1 cannot be stored as an override; any other int, including 0, takes
     * precedence. partType follows the same rule.
     */
    private int bgSource = -1;
    private String uuid;
    private String fp;
    private String channel;
    private int partType = -1;
    private String partKey;
    /**
     * false means unset. setLogDebug(true) forces true, but setLogDebug(false) only returns to the
     * wrapped value, which may still be true.
     */
    private boolean logDebug = false;
    private String bizServicePhone;
    private String languageEnv;
    private String interCodeEnv;
    private String bizLine;
    /**
     * The wrapped params are final and serve as the fallback for every getter.
     */
    public RequiredParamsDelegate(IRequiredParams iRequiredParams){
        this.iRequiredParams = iRequiredParams;
    }

    @Override
    public String getAppKey() {
        // Only null counts as unset here, unlike getUUID, where an empty override also falls
        // through.
        if( appKey != null ) {
            return appKey;
        }
        return iRequiredParams.getAppKey();
    }

    @Override
    public String getAppSecret() {
        if( appSecret != null ) {
            return appSecret;
        }
        return iRequiredParams.getAppSecret();
    }

    @Override
    public String getAppVersion() {
        if( appVersion != null ) {
            return appVersion;
        }
        return iRequiredParams.getAppVersion();
    }

    @Override
    public String getSubBrandWaimaiAppKey() {
        if( subBrandWaiMaiAppKey != null ) {
            return subBrandWaiMaiAppKey;
        }
        return iRequiredParams.getSubBrandWaimaiAppKey();
    }

    @Override
    public String getSubBrandWaimaiAppSecret() {
        if( subBrandWaiMaiAppSecret != null ) {
            return subBrandWaiMaiAppSecret;
        }
        return iRequiredParams.getSubBrandWaimaiAppSecret();
    }

    @Override
    public int getBgSource() {
        // Example: after setBgSource(3) this returns 3; after setBgSource(-1) it asks the wrapped
        // params again.
        if( bgSource != -1 ) {
            return bgSource;
        }
        return iRequiredParams.getBgSource();
    }

    @Override
    public String getUUID() {
        // TextUtils.isEmpty treats null and empty alike, so setUuid with an empty string falls
        // back to the wrapped UUID.
        if( !TextUtils.isEmpty(uuid) ) {
            return uuid;
        }
        return iRequiredParams.getUUID();
    }

    @Override
    public String getFp() {
        if( !TextUtils.isEmpty(fp) ) {
            return fp;
        }
        return iRequiredParams.getFp();
    }

    @Override
    public String getChannel() {
        if( !TextUtils.isEmpty(channel) ) {
            return channel;
        }
        return iRequiredParams.getChannel();
    }

    @Override
    public int getPartType() {
        if( partType != -1 ) {
            return partType;
        }
        return iRequiredParams.getPartType();
    }

    @Override
    public String getPartKey() {
        if( partKey != null ) {
            return partKey;
        }
        return iRequiredParams.getPartKey();
    }

    @Override
    public boolean getLogDebug() {
        if( logDebug != false ) {
            return logDebug;
        }
        return iRequiredParams.getLogDebug();
    }

    @Override
    public String getBizServicePhone() {
        if( bizServicePhone != null ) {
            return bizServicePhone;
        }
        return iRequiredParams.getBizServicePhone();
    }

    @Override
    public String getLanguageEnv() {
        if (languageEnv != null) {
            return languageEnv;
        }
        // With no override, a null or empty wrapped value becomes "zh-Hans", so this never returns
        // null. An empty result can only come from an empty override.
        return TextUtils.isEmpty(iRequiredParams.getLanguageEnv()) ?
                "zh-Hans" : iRequiredParams.getLanguageEnv();
    }

    @Override
    public String getInterCodeEnv() {
        if (interCodeEnv != null) {
            return interCodeEnv;
        }
        // Applies the same null-override rule and "zh-Hans" default as getLanguageEnv.
        return TextUtils.isEmpty(iRequiredParams.getInterCodeEnv()) ?
                "zh-Hans" : iRequiredParams.getInterCodeEnv();
    }

    @Override
    public String getBizLine() {
        if( !TextUtils.isEmpty(bizLine) ) {
            return bizLine;
        }
        return iRequiredParams.getBizLine();
    }

    @Override
    public String getAppid() {
        // No override field exists for this and the following getters, so they read the wrapped
        // params on every call.
        return iRequiredParams.getAppid();
    }

    @Override
    public String getOrgId() {
        return iRequiredParams.getOrgId();
    }

    @Override
    public boolean getMultilingualEnabled() {
        return iRequiredParams.getMultilingualEnabled();
    }

    @Override
    public String getLanguageType() {
        return iRequiredParams.getLanguageType();
    }

    @Override
    public String getSsoTitle() {
        return iRequiredParams.getSsoTitle();
    }

    @Override
    public int getSsoHostAppId() {
        return iRequiredParams.getSsoHostAppId();
    }

    /**
     * Setters only store the override; they do no validation and leave the wrapped params
     * unchanged.
     */
    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    @Override
    public void setSubBrandWaiMaiAppKey(String subBrandWaiMaiAppKey) {
        this.subBrandWaiMaiAppKey = subBrandWaiMaiAppKey;
    }

    @Override
    public void setSubBrandWaiMaiAppSecret(String subBrandWaiMaiAppSecret) {
        this.subBrandWaiMaiAppSecret = subBrandWaiMaiAppSecret;
    }

    @Override
    public void setBgSource(int bgSource) {
        this.bgSource = bgSource;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setFp(String fp) {
        this.fp = fp;
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public void setPartType(int partType) {
        this.partType = partType;
    }

    @Override
    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }

    @Override
    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    @Override
    public void setBizServicePhone(String bizServicePhone) {
        this.bizServicePhone = bizServicePhone;
    }

    @Override
    public void setLanguageEnv(String languageEnv) {
        this.languageEnv = languageEnv;
    }

    @Override
    public void setInterCodeEnv(String interCodeEnv) {
        this.interCodeEnv = interCodeEnv;
    }

    @Override
    public void setBizLine(String bizLine) {
        // Because getBizLine uses isEmpty, both null and an empty string clear this override.
        this.bizLine = bizLine;
    }
}
