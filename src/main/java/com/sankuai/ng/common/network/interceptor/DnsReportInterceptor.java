/*
 * Reports, per host, the addresses that system DNS resolves, at most once per host in any 30
 * second window. intercept takes the host from each request's URL and passes the request on
 * unchanged. The map keeps the time of each host's last scheduled report. Resolution and the
 * report to the CAT monitor run on a background io thread, so the request is not delayed by them.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.business.common.monitor.cat.CatMonitorManager;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.CollectionsUtils;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.HttpUrl;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DNS自定义上报
 * 
 */
public class DnsReportInterceptor implements Interceptor {

    /**
     * Throttle window in milliseconds (30 000).
     */
    private static final int        UPLOAD_DNS_DURATION = 30 * 1000;
    /**
     * Maps a host to the time in ms of its last scheduled report; concurrent because intercept
     * runs on many request threads.
     */
    private ConcurrentHashMap<String, Long> urlMap              = new ConcurrentHashMap<>();

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            String host = HttpUrl.parse(request.url()).host();
            uploadDnsResult(host);
        } catch (Exception e) {
            //ignore
        }
        // Any failure in parsing the URL or scheduling the report was swallowed above, so
        // reporting never stops the request.
        return chain.proceed(request);
    }

    private void uploadDnsResult(final String host) {
        // A host not seen yet counts as last reported at time 0, so its first request passes the
        // check. Example: reported at 100 000 ms, a request at 125 000 gives 25 000 ≤ 30 000 and
        // is skipped; one at 131 000 is reported.
        Long uploadDnsTime = urlMap.get(host) == null ? 0 : urlMap.get(host);
        long nowTime = System.currentTimeMillis();
        // 相同的host在一定时间内不会重复上报DNS
        if (nowTime - uploadDnsTime <= UPLOAD_DNS_DURATION) {
            return;
        }
        // 先标记上报过了，如果上报失败，后面还会上报的
        urlMap.put(host, nowTime);
        Schedulers.io("DNS-reporter").execute(new Runnable() {
            @Override
            public void run() {
                List<String> dns = new ArrayList<>();
                // An empty host is dropped here on the worker thread, after its time was already
                // recorded.
                if (StringUtils.isEmpty(host)) {
                    return;
                }
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    for (InetAddress address : addresses) {
                        String tmp = address.getHostAddress();
                        if (!StringUtils.isEmpty(tmp)) {
                            dns.add(tmp);
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }

                // Nothing is sent when resolution failed or produced no non-empty address text.
                if(!CollectionsUtils.isEmpty(dns)){
                    CatMonitorManager.getInstance().getCatMonitorService().reportHttpDns(host, dns);
                }
            }
        });
    }
}
