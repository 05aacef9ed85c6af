/*
 * Assembles Retrofit and OkHttp clients. createRetrofit takes the call factory, host, call
 * adapters and interceptor lists from an IConfigProvider, adds the library's own converter,
 * executor and interceptors, and builds the Retrofit. The two createOkHttp3 methods build OkHttp
 * clients, one with fixed default timeouts and one with caller-chosen timeouts.
 */
package com.sankuai.ng.common.network;

import com.sankuai.ng.common.network.convert.ErpConverterFactory;
import com.sankuai.ng.common.network.interceptor.HeaderInterceptor;
import com.sankuai.ng.common.network.interceptor.LogInterceptor;
import com.sankuai.ng.common.network.interceptor.ParameterInterceptor;
import com.sankuai.ng.common.network.interceptor.SocketEOFInterceptor;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.CollectionsUtils;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * http相关的创建类
 *
 *
 */
public final class HttpBuilder {

    /**
     * These timeouts are in seconds and are used only by the no-argument createOkHttp3.
     */
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;

    private HttpBuilder() {
    }

    /**
     * 创建retrofit
     *
     * @param provider 配置信息
     * @return
     */
    public static Retrofit createRetrofit(IConfigProvider provider) {
        // A null provider fails at once instead of failing later on its first getter call.
        if (provider == null) {
            throw new IllegalArgumentException("provider == null");
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        // Responses are converted by ErpConverterFactory, and calls run on the io scheduler.
        builder.callFactory(provider.getCallFactory())
                .addConverterFactory(ErpConverterFactory.create())
                .httpExecutor(Schedulers.io())
                .baseUrl(provider.getHost());
        // The provider must return a non-null list here, because the for-each loop throws on null;
        // an empty list adds no adapters.
        for (CallAdapter.Factory factory : provider.getCallAdapterFactoryList()) {
            builder.addCallAdapterFactory(factory);
        }

        // Interceptors are added in this order: socket EOF, headers, common parameters, the
        // provider's custom list, the provider's default list, and logging last.
        builder.addInterceptor(new SocketEOFInterceptor());

        // The header and parameter interceptors receive the whole provider rather than a copy of
        // its values.
        builder.addInterceptor(new HeaderInterceptor(provider));
        // 添加公共参数
        builder.addInterceptor(new ParameterInterceptor(provider));

        // A null or empty custom list is skipped.
        if (!CollectionsUtils.isEmpty(provider.getCustomInterceptors())) {
            builder.addInterceptors(provider.getCustomInterceptors());
        }

        if (!CollectionsUtils.isEmpty(provider.getDefaultInterceptors())) {
            builder.addInterceptors(provider.getDefaultInterceptors());
        }
        // The logging interceptor is always appended after every other interceptor.
        builder.addInterceptor(new LogInterceptor());
        return builder.build();
    }

    /**
     * 创建okhttp
     *
     * @return
     */
    public static OkHttpClient createOkHttp3() {
        // Uses 15 s to connect and 60 s to read and write, and retries on connection failure.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool())
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * 根据超时创建给定超时的okhttp
     *
     * @return
     */
    public static OkHttpClient createOkHttp3(int connectTimeout, int readTimeout, int writeTimeout, TimeUnit unit) {
        // Unlike the no-argument version, this client does not retry on connection failure, so
        // each timeout value limits a single attempt.
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, unit)
                .readTimeout(readTimeout, unit)
                .writeTimeout(writeTimeout, unit)
                .connectionPool(new ConnectionPool())
                .retryOnConnectionFailure(false)
                .build();
    }
}
