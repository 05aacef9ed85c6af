// Stand-in for the Meituan retrofit fork (com.sankuai.meituan.retrofit2)'s OkHttp3CallFactory: sends each request with okhttp3.
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.internal.http.HttpMethod;
import okio.BufferedSink;

public final class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttp3CallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        return new OkHttp3CallFactory(client);
    }

    @Override
    public RawCall get(Request request) {
        return new OkHttp3RawCall(client, request);
    }

    private static final class OkHttp3RawCall implements RawCall {
        private final OkHttpClient client;
        private final Request request;
        private volatile okhttp3.Call call;
        private volatile boolean canceled;

        OkHttp3RawCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(request.url());
            if (url == null) {
                throw new IOException("Not an http or https URL: " + request.url());
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
            for (Header header : request.headers()) {
                builder.addHeader(header.getName(), header.getValue());
            }
            builder.method(request.method(), toOkBody(request));
            call = client.newCall(builder.build());
            if (canceled) {
                call.cancel();
            }
            final okhttp3.Response response = call.execute();
            return new OkRawResponse(response);
        }

        private static okhttp3.RequestBody toOkBody(Request request) {
            final com.sankuai.meituan.retrofit2.RequestBody body = request.body();
            if (body == null) {
                return HttpMethod.requiresRequestBody(request.method())
                        ? okhttp3.RequestBody.create(null, new byte[0]) : null;
            }
            final okhttp3.MediaType type = body.contentType() == null ? null : okhttp3.MediaType.parse(body.contentType());
            return new okhttp3.RequestBody() {
                @Override
                public okhttp3.MediaType contentType() {
                    return type;
                }

                @Override
                public long contentLength() {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    body.writeTo(sink.outputStream());
                }
            };
        }

        @Override
        public void cancel() {
            canceled = true;
            okhttp3.Call current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }

    private static final class OkRawResponse implements RawResponse {
        private final okhttp3.Response response;
        private final List<Header> headers = new ArrayList<>();
        private final ResponseBody body;

        OkRawResponse(okhttp3.Response response) {
            this.response = response;
            okhttp3.Headers okHeaders = response.headers();
            for (int i = 0; i < okHeaders.size(); i++) {
                headers.add(new Header(okHeaders.name(i), okHeaders.value(i)));
            }
            final okhttp3.ResponseBody okBody = response.body();
            body = okBody == null ? null : new ResponseBody() {
                private InputStream stream;

                @Override
                public String contentType() {
                    return okBody.contentType() == null ? null : okBody.contentType().toString();
                }

                @Override
                public long contentLength() {
                    return okBody.contentLength();
                }

                @Override
                public synchronized InputStream source() {
                    if (stream == null) {
                        stream = okBody.byteStream();
                    }
                    return stream;
                }
            };
        }

        @Override
        public String url() {
            return response.request().url().toString();
        }

        @Override
        public int code() {
            return response.code();
        }

        @Override
        public String reason() {
            return response.message();
        }

        @Override
        public List<Header> headers() {
            return headers;
        }

        @Override
        public ResponseBody body() {
            return body;
        }
    }
}
