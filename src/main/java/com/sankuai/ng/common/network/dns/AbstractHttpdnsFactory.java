/*
 * Copies settings from an IHttpDnsProvider into the shared HttpDnsBaseConfig singleton when
 * constructed. It then hands out okhttp Dns instances built by the subclass's buildDns.
 * createNewDns builds a new instance on every call, while createCacheDns builds one on the first
 * call and returns that same instance afterwards.
 */
package com.sankuai.ng.common.network.dns;

import com.meituan.android.httpdns.HttpDnsBaseConfig;

import java.util.Collections;

import okhttp3.Dns;

/**
 * HttpDNS 的具体实现必须继承此类并具体实现 buildDns
 * IHttpDnsFactory#createCacheDns() 创建的 Dns 可以复用
 * IHttpDnsFactory#createNewDns() 则每次调用均创建并返回新的实例
 */
public abstract class AbstractHttpdnsFactory implements IHttpDnsFactory {

    /**
     * Stays null until the first createCacheDns call.
     */
    private Dns cacheDns;

    protected IHttpDnsProvider provider;

    public AbstractHttpdnsFactory(IHttpDnsProvider provider) {
        if (provider == null) {
            throw new NullPointerException("IHttpDnsProvider can not be null");
        }
        this.provider = provider;
        // 初始化base信息
        HttpDnsBaseConfig.getInstance().setAppId(String.valueOf(provider.getAppId()));
        HttpDnsBaseConfig.getInstance().setUseHttps(provider.isUseHttps());
        HttpDnsBaseConfig.getInstance().setEnableDebug(provider.isDebug());
        HttpDnsBaseConfig.getInstance().setEnableHttpDns(provider.isUseHttpDns());

        // 白名单和黑名单以不可修改的列表传入
        HttpDnsBaseConfig.getInstance().setWhiteList(Collections.unmodifiableList(provider.getHostWhiteList()));
        HttpDnsBaseConfig.getInstance().setBlackList(Collections.unmodifiableList(provider.getHostBlackList()));
    }


    @Override
    public Dns createNewDns() {
        // 每次调用都创建一个新的实例
        return buildDns();
    }

    @Override
    public Dns createCacheDns() {
        if (cacheDns == null) {
            cacheDns = buildDns();
        }
        return cacheDns;
    }

    /**
     * Called on every createNewDns call and on the first createCacheDns call.
     */
    protected abstract Dns buildDns();
}
