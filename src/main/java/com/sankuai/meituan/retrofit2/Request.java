/*
 * An immutable HTTP request built through Builder, holding URL text, a method that defaults to
 * GET, ordered headers that may repeat, and an optional body. newBuilder copies every field, so a
 * changed copy can be built while this one stays as it is. build refuses a missing URL.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    private final RequestBody body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The header list is copied and wrapped, so later Builder changes and callers of headers()
        // cannot alter it; the body object itself is shared.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
    }

    /** The URL as text; before a URL interceptor runs it may still be relative to the server. */
    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return headers;
    }

    /** The value of the first header with this name (any case), or null. */
    public String header(String name) {
        // Linear, case-insensitive lookup; with Accept: a followed by accept: b, header("ACCEPT")
        // returns a.
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + "}";
    }

    public static final class Builder {
        private String url;
        private String method = "GET";
        private final List<Header> headers = new ArrayList<>();
        private RequestBody body;

        public Builder() {
        }

        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            // Headers are copied into the builder's own list while the body reference is reused,
            // so both requests share one body instance.
            this.headers.addAll(request.headers);
            this.body = request.body;
        }

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }

        /**
         * A null body is allowed here for any method; only a null or empty method is rejected.
         */
        public Builder method(String method, RequestBody body) {
            if (method == null || method.isEmpty()) {
                throw new IllegalArgumentException("method is empty");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * Drops every header with this name in any case, not only the first.
         */
        public Builder removeHeader(String name) {
            for (java.util.Iterator<Header> it = headers.iterator(); it.hasNext(); ) {
                if (it.next().getName().equalsIgnoreCase(name)) {
                    it.remove();
                }
            }
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
