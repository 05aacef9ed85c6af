/*
 * Android implementation of the Cat monitor interceptor. It reports each request URL under a fixed
 * monitoring host, the debug or release one picked by the config provider's isDebug flag. It also
 * maps the device's current connection type onto Cat's network codes.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.common.utils.ApplicationHelper;
import com.sankuai.ng.common.utils.ConnectionUtils;
import com.sankuai.ng.retrofit2.HttpUrl;

/**
 * @description Android 拦截器
 */
public class AndroidLsMonitorInterceptor extends AbstractLsMonitorInterceptor {

    private static final String LS_CAT_URL_OFFLINE = "pos.ng.ls.debug";
    private static final String LS_CAT_URL_ONLINE = "pos.ng.ls";

    public AndroidLsMonitorInterceptor(IConfigProvider configProvider) {
        super(configProvider);
    }

    @Override
    protected String getCatUrl(String url) {
        // Only the host is replaced, so scheme, path and query are kept; e.g. a path /api/x still
        // reads /api/x under the monitoring host.
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        builder.host(mIConfigProvider.isDebug() ? LS_CAT_URL_OFFLINE : LS_CAT_URL_ONLINE);
        return builder.build().toString();
    }

    @Override
    protected int getCatNetWorkType() {
        // 将 ConnectionUtils 的网络类型映射为 Cat 的网络类型
        switch (ConnectionUtils.getNetworkType(ApplicationHelper.getContext())) {
            // Wi-Fi maps to 1 and 2G, 3G and 4G map to 2, 3 and 4; any other value reports 0.
            case ConnectionUtils.NETWORK_WIFI:
                return 1;
            case ConnectionUtils.NETWORK_2G:
                return 2;
            case ConnectionUtils.NETWORK_3G:
                return 3;
            case ConnectionUtils.NETWORK_4G:
                return 4;
            default:
                return 0;
        }
    }
}
