/*
 * Wraps each Retrofit call to time it, then logs the URL, HTTP code and elapsed milliseconds at
 * debug level, passing the response on unchanged.
 */
package com.sankuai.ng.common.network.interceptor;

import android.content.Context;
import android.util.Log;

import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Network monitoring of each Retrofit call: logs the url, HTTP code and time taken (nothing is
 * uploaded).
 */
public class MtRetrofitInterceptor implements Interceptor {
    private static final String TAG = "MtRetrofitInterceptor";
    private final Context context;

    public MtRetrofitInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Taken before proceed, so the figure covers the rest of the chain as well as the network
        // round trip.
        long start = System.currentTimeMillis();
        RawResponse response = chain.proceed(request);
        // A null response is logged as "null" instead of a code; if proceed throws, nothing is
        // logged and the exception passes on.
        Log.d(TAG, request.url() + " -> " + (response == null ? "null" : String.valueOf(response.code()))
                + " in " + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
