/*
 * Gates okhttp2 requests through PrivacyUtil while it is open. A URL it flags is either sent on
 * with a replacement URL or answered locally with a 403 response whose body is empty. onWrapper
 * installs this interceptor and then OkHttp2CandyInterceptor on a client, so the candy step runs
 * after this one and sees any rewritten request.
 */
package com.meituan.metrics.traffic.okhttp;

import android.support.annotation.Keep;

import com.meituan.metrics.traffic.reflection.ReflectWrapper;
import com.meituan.privacy.PrivacyUtil;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.RealResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

@Keep
public class OkHttp2PrivacyInterceptor implements Interceptor, ReflectWrapper {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!PrivacyUtil.isOpen()) {
            return chain.proceed(request);
        }

        if (PrivacyUtil.shouldFilterUrl(request.url())) {
            // Only result codes 1 and 2 change anything; any other code falls through, and the
            // original request proceeds.
            final PrivacyUtil.Result result = PrivacyUtil.shouldFilterUrl(1, request.url());
            if (result.code == 1) {
                return chain.proceed(request.newBuilder().url(result.url).build());
            } else if (result.code == 2) {
                // No network call is made for this request; the built response has an empty header
                // set and a body that ends at once.
                return new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_0)
                        .code(403)
                        .message("CIPPrivacy forbid request")
                        .body(new RealResponseBody(Headers.of(), Okio.buffer(new ErrorLengthSource())))
                        .build();
            }
        }

        return chain.proceed(request);
    }

    @Override
    public void onWrapper(Object object) {
        if (object instanceof OkHttpClient) {
            ((OkHttpClient)object).interceptors().add(this);
            ((OkHttpClient)object).interceptors().add(new OkHttp2CandyInterceptor());
        }
    }


    /**
     * Body source for the local 403 response: read reports end of stream (-1) on the first call,
     * so the body has zero bytes, and close has nothing to release.
     */
    private static class ErrorLengthSource implements Source {

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            return -1;
        }
    }
}
