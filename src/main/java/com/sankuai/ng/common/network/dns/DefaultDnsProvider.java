/*
 * Supplies fixed defaults for six IHttpDnsProvider methods, leaving getAppId and getHostWhiteList
 * for subclasses to implement.
 */
package com.sankuai.ng.common.network.dns;

import java.util.Collections;
import java.util.List;

/**
 * 适配器类型，为部分字段提供默认值
 */
public abstract class DefaultDnsProvider implements IHttpDnsProvider {

    //默认为true，表示需要使用httpDns
    @Override public boolean isUseHttpDns() {
        return true;
    }

    //默认为false，表示httpDns的接口使用http方式
    @Override public boolean isUseHttps() {
        return false;
    }

    //默认为false，表示线上环境
    @Override public boolean isDebug() {
        return false;
    }

    //默认空集合
    @Override public List<String> getHostBlackList() {
        // A non-null empty list, which AbstractHttpdnsFactory can wrap with unmodifiableList
        // without failing.
        return Collections.emptyList();
    }

    //默认为0
    @Override public long getHttpDnsTimeOut() {
        return 0;
    }

    //默认为0
    @Override public long getHttpDnsPrefetchTimeOut() {
        return 0;
    }
}
