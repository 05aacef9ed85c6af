package com.sankuai.meituan.mapfoundation.starship;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/** A request as starship interceptors see it: URL, method, headers, query params and body. */
public interface IRequest {
    String url();

    String method();

    Map<String, String> getHeaders();

    Map<String, String> getParams();

    IRequestBody body();

    /** The bytes of a request body and their content type. */
    interface IRequestBody {
        String contentType();

        long contentLength();

        void writeTo(OutputStream sink) throws IOException;
    }
}
