package com.dianping.nvnetwork;

import rx.Observable;

/** Sees each request of an NVNetworkService and may change it or its response. */
public interface RxInterceptor {
    Observable<Response> intercept(RxChain chain);

    interface RxChain {
        Request request();

        Observable<Response> proceed(Request request);
    }
}
