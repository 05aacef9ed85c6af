/*
 * Connects a package-level Interceptor to retrofit2's interceptor API. Each intercept call wraps
 * the retrofit chain in a new MapFoundationChain, lets the wrapped interceptor work on an IRequest
 * and return an IResponse, and converts that result back into a RawResponse.
 */
package com.sankuai.meituan.mapfoundation.starship;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

class MapFoundationInterceptor implements com.sankuai.meituan.retrofit2.Interceptor {

    com.sankuai.meituan.mapfoundation.starship.Interceptor interceptor;

    public MapFoundationInterceptor(com.sankuai.meituan.mapfoundation.starship.Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // A new chain per call keeps request and response state separate for each request.
        MapFoundationChain mapFoundationChain = new MapFoundationChain(request, chain);

        IResponse iResponse = interceptor.intercept(mapFoundationChain);

        return mapFoundationChain.getRawResponse(iResponse);
    }
}
