/*
 * Lazily builds one shared Ok3NvCallFactory that wraps an OkHttp 2 client and an NV network
 * service, each given a metrics interceptor. getInstance uses double-checked locking on a volatile
 * field, so both clients are created once, on the first call.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.metrics.traffic.reflection.OkHttp2Wrapper;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * 网络实例的管理类。
 **/
public class CallFactory {

    /**
     * Timeouts in seconds, applied only to the OkHttp client.
     */
    private static final int CONNECT_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;
    private static volatile Ok3NvCallFactory sCallFactory;

    private CallFactory() {

    }

    public static Ok3NvCallFactory getInstance() {
        if (sCallFactory == null) {
            synchronized (CallFactory.class) {
                // The second check, under the lock, keeps two threads from building two factories;
                // volatile lets threads that skip the lock see the finished object.
                if (sCallFactory == null) {
                    sCallFactory = Ok3NvCallFactory.create(createOkHttpClient(), createNVNetworkService());
                }
            }
        }
        return sCallFactory;
    }

    private static OkHttpClient createOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        //ok2  metrics插件添加interceptor
        OkHttp2Wrapper.addInterceptorToClient(client);
        client.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return client;
    }

    private static NVNetworkService createNVNetworkService() {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(EPassportSdkManager.getContext());
        //metrics 插件添加interceptor
        SharkWrapper.addInterceptorToBuilder(builder);
        // Mocking is enabled only when the SDK reports debug mode; EPassportSdkManager must supply
        // a context by this point.
        return builder.enableMock(EPassportSdkManager.isDebug()).build();
    }
}
