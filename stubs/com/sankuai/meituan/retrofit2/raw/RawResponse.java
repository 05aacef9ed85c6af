// Stand-in for the Meituan retrofit fork (com.sankuai.meituan.retrofit2)'s RawResponse: the HTTP response a call factory returns.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.List;

public interface RawResponse {
    String url();

    int code();

    String reason();

    List<Header> headers();

    ResponseBody body();

    /** Copies a response so that its code, headers or body can be changed. */
    final class Builder {
        private String url;
        private int code;
        private String reason;
        private final List<Header> headers = new java.util.ArrayList<>();
        private ResponseBody body;

        public Builder() {
        }

        public Builder(RawResponse response) {
            url = response.url();
            code = response.code();
            reason = response.reason();
            if (response.headers() != null) {
                headers.addAll(response.headers());
            }
            body = response.body();
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        public Builder removeHeader(String name) {
            for (java.util.Iterator<Header> it = headers.iterator(); it.hasNext(); ) {
                if (it.next().getName().equalsIgnoreCase(name)) {
                    it.remove();
                }
            }
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public RawResponse build() {
            final String u = url;
            final int c = code;
            final String r = reason;
            final List<Header> h = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(headers));
            final ResponseBody b = body;
            return new RawResponse() {
                @Override
                public String url() {
                    return u;
                }

                @Override
                public int code() {
                    return c;
                }

                @Override
                public String reason() {
                    return r;
                }

                @Override
                public List<Header> headers() {
                    return h;
                }

                @Override
                public ResponseBody body() {
                    return b;
                }
            };
        }
    }
}
