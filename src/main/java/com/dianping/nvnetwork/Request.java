/*
 * Holds the settings of one request, fixed at build time and made only through Builder, whose
 * build checks that a URL is set. newBuilder copies a request's fields back into a builder, so a
 * changed copy can be built, for example inside an interceptor. Header maps handed to the builder
 * are kept as given, not copied; only newBuilder makes a fresh map.
 */
package com.dianping.nvnetwork;

import java.io.InputStream;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * One request of the NV network layer: URL, method, headers, an optional body stream, and the
 * values the monitor reads (CAT command, extra fields, sampling rate).
 */
public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    /**
     * Kept as given; the stream is neither read nor copied here.
     */
    private final InputStream input;
    private final Proxy proxy;
    /**
     * This is 0 unless the builder's timeout was called.
     */
    private final int timeout;
    private final String catCommand;
    private final Map<String, String> catExtendMap;
    /**
     * This is 100 unless the builder's samplingRate was called.
     */
    private final int samplingRate;
    private final Object tag;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        // The request holds the builder's own header map, so addHeader calls on that same builder
        // after build also show in this request.
        headers = builder.headers;
        input = builder.input;
        proxy = builder.proxy;
        timeout = builder.timeout;
        catCommand = builder.catCommand;
        catExtendMap = builder.catExtendMap;
        samplingRate = builder.samplingRate;
        tag = builder.tag;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    public Proxy proxy() {
        return proxy;
    }

    public int timeout() {
        return timeout;
    }

    public String catCommand() {
        return catCommand;
    }

    public Map<String, String> getCatExtendMap() {
        return catExtendMap;
    }

    public int samplingRate() {
        return samplingRate;
    }

    public Object tag() {
        return tag;
    }

    /**
     * The new builder gets its own copy of the header map, so headers added there leave this
     * request untouched; the body stream, extend map and tag are shared.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        // Gives only the method and URL, so headers and body never appear where a request is
        // turned into a string.
        return method + " " + url;
    }

    public static class Builder {
        private String url;
        /**
         * The method stays GET unless method or post changes it.
         */
        private String method = "GET";
        private HashMap<String, String> headers = new HashMap<>();
        private InputStream input;
        private Proxy proxy;
        private int timeout;
        private String catCommand;
        private Map<String, String> catExtendMap;
        private int samplingRate = 100;
        private Object tag;

        public Builder() {
        }

        Builder(Request request) {
            url = request.url;
            method = request.method;
            headers = request.headers == null ? new HashMap<String, String>() : new HashMap<>(request.headers);
            input = request.input;
            proxy = request.proxy;
            timeout = request.timeout;
            catCommand = request.catCommand;
            catExtendMap = request.catExtendMap;
            samplingRate = request.samplingRate;
            tag = request.tag;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            // A null map becomes an empty one, so a later addHeader does not fail.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // Writes into whichever map was set last, which may be the caller's own map passed to
            // headers.
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Builder proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder catCommand(String catCommand) {
            this.catCommand = catCommand;
            return this;
        }

        public Builder catExtendMap(Map<String, String> catExtendMap) {
            this.catExtendMap = catExtendMap;
            return this;
        }

        public Builder samplingRate(int samplingRate) {
            this.samplingRate = samplingRate;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** A GET request, built. */
        public Request get() {
            // Overrides any earlier method call, so method("POST").get() still builds a GET.
            method = "GET";
            return build();
        }

        /** A POST request sending the stream, built. */
        public Request post(InputStream body) {
            method = "POST";
            // Replaces any stream set earlier through input.
            input = body;
            return build();
        }

        public Request build() {
            // Only the URL is required; every other field may stay at its default.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
