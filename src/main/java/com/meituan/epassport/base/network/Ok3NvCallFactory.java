/*
 * Adapts Retrofit's raw calls to the NV network service. Each call copies the request's method,
 * URL, headers and body into an NV request, executes it synchronously and turns the NV answer back
 * into a RawResponse. The call keeps the NV request it sent so that cancel can abort it.
 */
package com.meituan.epassport.base.network;

import android.util.Log;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * EPassport's call factory: the Shark (NV) switch picks the NV tunnel or plain HTTP. In this build
 * both paths go through the NV network service, whose backend is the stand-in MApiBackend, so no
 * request reaches a server; the okhttp client is kept only for its settings.
 */
public final class Ok3NvCallFactory implements RawCall.Factory {
    private static final String TAG = "Ok3NvCallFactory";

    private final OkHttpClient client;
    private final NVNetworkService nvNetworkService;
    /**
     * Can be set at any time from any thread and is read in each execute, hence volatile; it
     * starts as false.
     */
    private volatile boolean useNVNetwork;

    private Ok3NvCallFactory(OkHttpClient client, NVNetworkService nvNetworkService) {
        this.client = client;
        this.nvNetworkService = nvNetworkService;
    }

    public static Ok3NvCallFactory create(OkHttpClient client, NVNetworkService nvNetworkService) {
        return new Ok3NvCallFactory(client, nvNetworkService);
    }

    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            // Written by execute and read by cancel, which may run on another thread; null until
            // execute has built the request.
            private volatile com.dianping.nvnetwork.Request sent;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                Log.d(TAG, (useNVNetwork ? "nv " : "http ") + request.method() + " " + request.url());
                HashMap<String, String> headers = new HashMap<>();
                // Headers go into a HashMap, so when two headers share a name only the last one
                // survives.
                for (Header header : request.headers()) {
                    headers.put(header.getName(), header.getValue());
                }
                com.dianping.nvnetwork.Request.Builder builder = new com.dianping.nvnetwork.Request.Builder()
                        .url(request.url()).method(request.method()).headers(headers);
                RequestBody body = request.body();
                if (body != null) {
                    // The whole body is buffered in memory and handed to NV as a byte stream.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    body.writeTo(out);
                    builder.input(new ByteArrayInputStream(out.toByteArray()));
                    // The body's content type is added only when no header is keyed exactly
                    // "Content-Type"; the key check is case-sensitive, so a lowercase content-type
                    // header does not count.
                    if (body.contentType() != null && !headers.containsKey("Content-Type")) {
                        headers.put("Content-Type", body.contentType());
                    }
                }
                sent = builder.build();
                com.dianping.nvnetwork.Response response = nvNetworkService.execSync(sent);
                // A status of zero or less becomes an IOException; any positive code, 404 or 500
                // included, is passed on as a response for Retrofit to judge.
                if (response.statusCode() <= 0) {
                    throw new IOException("network error " + response.statusCode() + " for " + request.url());
                }
                RawResponse.Builder raw = new RawResponse.Builder().url(request.url()).code(response.statusCode());
                if (response.headers() != null) {
                    for (Map.Entry<String, String> header : response.headers().entrySet()) {
                        raw.addHeader(header.getKey(), header.getValue());
                    }
                }
                // A null result becomes an empty body; the body type comes from the answer's
                // Content-Type, or is null when the answer has no headers.
                byte[] result = response.result() == null ? new byte[0] : response.result();
                String type = response.headers() == null ? null : response.headers().get("Content-Type");
                return raw.body(ResponseBody.create(result, type)).build();
            }

            @Override
            public void cancel() {
                // Reads the field once so the null check and abort use the same request; a cancel
                // before execute does nothing.
                com.dianping.nvnetwork.Request current = sent;
                if (current != null) {
                    nvNetworkService.abort(current);
                }
            }
        };
    }
}
