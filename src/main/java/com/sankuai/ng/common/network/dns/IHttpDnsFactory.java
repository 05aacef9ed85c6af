package com.sankuai.ng.common.network.dns;

import okhttp3.Dns;

/**
 * Source of okhttp Dns instances, either freshly built or reused, consumed by HttpDnsManager's two
 * getters.
 */
public interface IHttpDnsFactory {

    /**
     * 不缓存的 Dns，每次调用都新建实例
     */
    Dns createNewDns();

    /**
     * 可缓存的 Dns，如果已经创建过实例，会复用
     */
    Dns createCacheDns();

}
