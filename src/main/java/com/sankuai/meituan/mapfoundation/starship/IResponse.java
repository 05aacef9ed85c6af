package com.sankuai.meituan.mapfoundation.starship;

import java.io.InputStream;
import java.util.Map;

/** A response as starship interceptors see it: URL, code, message, headers and body. */
public interface IResponse {
    String url();

    int code();

    String message();

    Map<String, String> getHeaders();

    IResponseBody body();

    /** The body of a response, read as text or as a stream. */
    interface IResponseBody {
        String contentType();

        long contentLength();

        String string();

        InputStream source();

        void close();
    }
}
