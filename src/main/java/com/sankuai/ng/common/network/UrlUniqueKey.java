/*
 * Holds the string keys that tie service interfaces to network factories registered in
 * NetworkManager.
 */
package com.sankuai.ng.common.network;

/**
 * 商户端后台所有接口的key
 *
 */
public final class UrlUniqueKey {
    private UrlUniqueKey() {}

    //线上环境
    public static final String KEY_UNIFORM_ONLINE = "rmsAPI";

    /**
     * A second key, separate from the online one, for which a factory can be registered.
     */
    public static final String KEY_LOCALSERVER = "lsApi";
}
