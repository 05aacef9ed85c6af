// Stand-in for the HttpDns settings: kept in memory; no HttpDns server is ever asked.
package com.meituan.android.httpdns;

import java.util.Collections;
import java.util.List;

public final class HttpDnsBaseConfig {
    private static final HttpDnsBaseConfig INSTANCE = new HttpDnsBaseConfig();
    private String appId;
    private boolean useHttps;
    private boolean enableDebug;
    private boolean enableHttpDns;
    private List<String> whiteList = Collections.emptyList();
    private List<String> blackList = Collections.emptyList();

    public static HttpDnsBaseConfig getInstance() {
        return INSTANCE;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public void setEnableHttpDns(boolean enableHttpDns) {
        this.enableHttpDns = enableHttpDns;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }
}
