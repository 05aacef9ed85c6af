/*
 * Process-wide holder for a single IHttpDnsFactory, reached through a lazily created singleton.
 * init must run first; until then both getters return null instead of a Dns. After init they
 * delegate to the factory for a cached or a fresh Dns.
 */
package com.sankuai.ng.common.network.dns;

import okhttp3.Dns;

/**
 * 为了保持和美团的 HttpDNS 的 Base 项目解耦，Base 项目不直接引入 HttpDNS 相关的代码
 * 使用 HttpDNS 的版本必须实现 IHttpDnsFactory，返回美团提供的 HttpDns 的实例
 */
public final class  HttpDnsManager {

    private IHttpDnsFactory httpDnsFactory;

    private HttpDnsManager() { }

    public static HttpDnsManager getInstance() {
        return HttpDnsManager.HOLDER.INSTANCE;
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE only when getInstance first
     * touches HOLDER.
     */
    private static class HOLDER {
        private static final HttpDnsManager INSTANCE = new HttpDnsManager();
    }

    /**
     * 初始化 HttpDNS
     */
    public void init(IHttpDnsFactory httpDnsFactory) {

        if (httpDnsFactory == null) {
            throw new NullPointerException("IHttpDnsFactory can not be null");
        }

        // A later init call replaces the previously stored factory.
        this.httpDnsFactory = httpDnsFactory;
    }

    public Dns getCacheHttpDns() {
        if (httpDnsFactory == null) {
            return null;
        }
        return httpDnsFactory.createCacheDns();
    }


    public Dns getNewHttpDns() {
        if (httpDnsFactory == null) {
            return null;
        }
        return httpDnsFactory.createNewDns();
    }


}
