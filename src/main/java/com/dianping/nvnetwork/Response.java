/*
 * Carries one answer, built once through Builder. The three public fields tunnel, source and ip
 * can still be set on a built response; the other fields change only by copying through newBuilder
 * and building again. isSuccess judges by status code alone, so a cached answer, or one with an
 * error object, still counts as a success when its code is 2xx.
 */
package com.dianping.nvnetwork;

import java.util.HashMap;

/**
 * The answer to a Request: a status code (negative codes are failures that reached no server),
 * headers, the body bytes, and where it came from (tunnel, source, ip, cache).
 */
public class Response {
    private final int statusCode;
    private final HashMap<String, String> headers;
    private final byte[] result;
    private final Object error;
    private final boolean cache;
    private final String originalUrl;
    private final long timeInterval;
    /**
     * Public and mutable, unlike the fields above, so a response can be tagged with its channel in
     * place after it is built.
     */
    public int tunnel;
    public int source;
    public String ip;

    private Response(Builder builder) {
        statusCode = builder.statusCode;
        headers = builder.headers;
        result = builder.result;
        error = builder.error;
        cache = builder.cache;
        originalUrl = builder.originalUrl;
        timeInterval = builder.timeInterval;
        tunnel = builder.tunnel;
        source = builder.source;
        ip = builder.ip;
    }

    public int statusCode() {
        return statusCode;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public byte[] result() {
        return result;
    }

    public Object error() {
        return error;
    }

    public boolean isSuccess() {
        // Integer division keeps the hundreds digit. 200 and 299 give 2 and succeed; 304 gives 3
        // and -1 gives 0, so both of those fail.
        return statusCode / 100 == 2;
    }

    public boolean isCache() {
        return cache;
    }

    public String originalUrl() {
        return originalUrl;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        /**
         * This is 0 unless set, and isSuccess does not count 0 as a success.
         */
        private int statusCode;
        /**
         * Left null unless set, so headers() of a built response may be null.
         */
        private HashMap<String, String> headers;
        private byte[] result;
        private Object error;
        private boolean cache;
        private String originalUrl;
        private long timeInterval;
        private int tunnel;
        private int source;
        private String ip;

        public Builder() {
        }

        Builder(Response response) {
            statusCode = response.statusCode;
            // The header map and body array are shared with the original response, so changing one
            // in place changes both.
            headers = response.headers;
            result = response.result;
            error = response.error;
            cache = response.cache;
            originalUrl = response.originalUrl;
            timeInterval = response.timeInterval;
            tunnel = response.tunnel;
            source = response.source;
            ip = response.ip;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public Builder originalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
            return this;
        }

        public Builder timeInterval(long timeInterval) {
            this.timeInterval = timeInterval;
            return this;
        }

        public Builder tunnel(int tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        public Builder source(int source) {
            this.source = source;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
