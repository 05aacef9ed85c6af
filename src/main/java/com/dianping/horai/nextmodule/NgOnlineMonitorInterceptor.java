/*
 * Customizes the network library's monitoring interceptor. It rewrites each request URL's host to
 * a debug or online reporting name, and it maps the connection type reported by ConnectionUtils
 * onto the code the monitor expects.
 */
package com.dianping.horai.nextmodule;

import com.dianping.horai.base.initapplication.AppContext;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.common.network.interceptor.AbstractLsMonitorInterceptor;
import com.sankuai.ng.common.utils.ConnectionUtils;
import com.sankuai.ng.retrofit2.HttpUrl;

public class NgOnlineMonitorInterceptor extends AbstractLsMonitorInterceptor {
    private static final String CAT_URL_OFFLINE = "waiter.ng.online.debug";
    private static final String CAT_URL_ONLINE = "waiter.ng.online";

    public NgOnlineMonitorInterceptor(IConfigProvider iConfigProvider) {
        super(iConfigProvider);
    }

    @Override
    protected String getCatUrl(String url) {
        // Only the host changes; scheme, path and query are kept. When the provider's isDebug() is
        // true the new host is CAT_URL_OFFLINE, otherwise CAT_URL_ONLINE.
        return HttpUrl.parse(url).newBuilder().host(mIConfigProvider.isDebug() ?
                CAT_URL_OFFLINE : CAT_URL_ONLINE).build().toString();
    }

    @Override
    protected int getCatNetWorkType() {
        int netWorkType = ConnectionUtils.getNetworkType(AppContext.application);

        // 将ConnectionUtils的网络类型映射为监控上报的网络类型
        switch (netWorkType) {

            case 0:
                return 1;

            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }
}
