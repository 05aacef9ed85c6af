package com.sankuai.ng.common.network.dns;

import java.util.List;

/**
 * Configuration read by AbstractHttpdnsFactory's constructor, which copies the app id, https,
 * debug and enable flags, and both host lists, into HttpDnsBaseConfig; that constructor does not
 * read the two timeouts.
 */
public interface IHttpDnsProvider {

    /**
     * httpDns是否启用
     */
    boolean isUseHttpDns();

    /**
     * 请求相关httpDns的接口的通讯协议，是http还是https
     */
    boolean isUseHttps();

    /**
     * 是否为调试模式，false：线上环境
     */
    boolean isDebug();

    /**
     * 请求相关httpDns接口时的请求超时时间
     */
    long getHttpDnsTimeOut();

    /**
     * 预取域名时httpDns请求的超时
     */
    long getHttpDnsPrefetchTimeOut();

    /**
     * HttpDns 的 AppId
     */
    int getAppId();

    /**
     * 域名白名单
     */
    List<String> getHostWhiteList();

    /**
     * 域名黑名单
     */
    List<String> getHostBlackList();
}
