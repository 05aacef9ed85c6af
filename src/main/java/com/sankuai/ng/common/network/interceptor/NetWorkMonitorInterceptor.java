/*
 * Counts every request as it starts on the shared NetworkEventManager counters. Failed requests
 * are then split into timeouts and other failures, and the exception is rethrown unchanged so
 * callers see the same failure.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.network.eventlistener.NetworkEventManager;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class NetWorkMonitorInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {

        Request request = chain.request();
        try {
            /*
             * 成功请求数，失败请求数，超时数在这里统计
             *
             * 注：code不是200时并不会回调onFailure方法，实际请求异常才会，因此在这里统一在catch里面统计
             */
            NetworkEventManager.getInstance().addTotalCount();
            // Only an IOException from the chain is counted as a failure; a response with any
            // status code, non-200 included, reaches the caller without touching the failure
            // counters.
            return chain.proceed(request);
        } catch (IOException e) {
            //超时异常和其他异常区分对待
            if (e instanceof SocketTimeoutException) {
                NetworkEventManager.getInstance().addTimeOutCount();
            } else {
                NetworkEventManager.getInstance().addFailedCount();
            }
            throw e;
        }

    }

}
