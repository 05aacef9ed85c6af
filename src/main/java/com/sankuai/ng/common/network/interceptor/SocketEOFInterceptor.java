package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.EOFException;
import java.io.IOException;

/**
 * A kept-alive connection the server has already closed ends in an EOFException; the request
 * is then tried once more on a fresh connection.
 */
public class SocketEOFInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (EOFException e) {
            return chain.proceed(chain.request());
        }
    }
}
