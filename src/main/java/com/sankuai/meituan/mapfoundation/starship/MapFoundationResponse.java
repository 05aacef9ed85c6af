/*
 * Implements IResponse either by copying another IResponse or by reading a retrofit RawResponse.
 * The RawResponse form takes the url and the code, uses reason as the message, flattens the
 * headers into a map and supplies a body that forwards to the raw body. MapFoundationChain.proceed
 * uses this form to give interceptors an IResponse.
 */
package com.sankuai.meituan.mapfoundation.starship;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class MapFoundationResponse implements IResponse {

    int code;
    String url;
    String message;
    Map<String, String> headers;
    IResponseBody body;

    /**
     * Stores whatever the source's getters return; the headers map and the body are not copied.
     */
    MapFoundationResponse(IResponse iResponse) {
        code = iResponse.code();
        url = iResponse.url();
        message = iResponse.message();
        headers = iResponse.getHeaders();
        body = iResponse.body();
    }

    public MapFoundationResponse(RawResponse response) {
        url = response.url();
        code = response.code();
        message = response.reason();

        // Header names are map keys, so when a header repeats only the last value is kept.
        headers = new HashMap<>();
        if (response.headers() != null) {
            for (Header header : response.headers()) {
                headers.put(header.getName(), header.getValue());
            }
        }

        // body stays null when the raw response has none, and modifyResponse then keeps the raw
        // body.
        if (response.body() != null) {
            final RawResponse raw = response;
            // Each method calls raw.body() when invoked, so nothing is read until a caller asks
            // for it.
            body = new IResponseBody() {
                @Override
                public String contentType() {
                    return raw.body().contentType();
                }

                @Override
                public long contentLength() {
                    return raw.body().contentLength();
                }

                @Override
                public String string() {
                    return raw.body().string();
                }

                @Override
                public InputStream source() {
                    return raw.body().source();
                }

                @Override
                public void close() {
                    raw.body().close();
                }
            };
        }
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public IResponseBody body() {
        return body;
    }
}
