/*
 * Times each NV request and logs its URL, status code and elapsed milliseconds as each response is
 * emitted, leaving the response stream itself unchanged.
 */
package com.sankuai.ng.common.network.interceptor;

import android.util.Log;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;
import rx.functions.Action1;

/**
 * Network monitoring of each NV (Shark) request: logs the url, status code and time taken
 * (nothing is uploaded).
 */
public class NVMonitorInterceptor implements RxInterceptor {
    private static final String TAG = "NVMonitorInterceptor";

    @Override
    public Observable<Response> intercept(RxChain chain) {
        final Request request = chain.request();
        // Both values are final so the callback below can read them when the response arrives.
        final long start = System.currentTimeMillis();
        // doOnNext logs on every emitted response; an error from proceed skips the log and reaches
        // the subscriber as it is.
        return chain.proceed(request).doOnNext(new Action1<Response>() {
            @Override
            public void call(Response response) {
                Log.d(TAG, request.url() + " -> " + (response == null ? "null" : String.valueOf(response.statusCode()))
                        + " in " + (System.currentTimeMillis() - start) + "ms");
            }
        });
    }
}
