/*
 * Adapts the library's Request to the NV network service and back. Each RawCall copies the headers
 * into a map and buffers the body into bytes. It runs the request synchronously on a service that
 * is created lazily and shared by all calls of this factory, then copies status, headers and bytes
 * into a RawResponse.
 */
package com.sankuai.meituan.retrofit2;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The named call factory of Retrofit.Builder.callFactory(String): sends each request through the
 * NV network service. A negative NV status (no network) fails the call with an IOException.
 */
final class NVCallFactory implements RawCall.Factory {
    private final String name;
    /**
     * Volatile so that the double-checked creation in service() publishes a fully built instance
     * to other threads.
     */
    private volatile NVNetworkService service;

    NVCallFactory(String name) {
        this.name = name;
    }

    private NVNetworkService service() {
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    service = new NVDefaultNetworkService.Builder(NVGlobal.context()).build();
                }
            }
        }
        return service;
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            // Set by execute just before sending, so cancel can reach the request in flight;
            // before that, cancel does nothing.
            private volatile com.dianping.nvnetwork.Request sent;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                HashMap<String, String> headers = new HashMap<>();
                for (Header header : request.headers()) {
                    // Repeated header names collapse to their last value, because the map keeps
                    // one value per name.
                    headers.put(header.getName(), header.getValue());
                }
                com.dianping.nvnetwork.Request.Builder builder = new com.dianping.nvnetwork.Request.Builder()
                        .url(request.url()).method(request.method()).headers(headers);
                RequestBody body = request.body();
                if (body != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    body.writeTo(out);
                    builder.input(new ByteArrayInputStream(out.toByteArray()));
                    // Takes Content-Type from the body only when no header named exactly
                    // Content-Type was given.
                    if (body.contentType() != null && !headers.containsKey("Content-Type")) {
                        headers.put("Content-Type", body.contentType());
                    }
                }
                sent = builder.build();
                com.dianping.nvnetwork.Response response = service().execSync(sent);
                // A status of 0 or below counts as a transport failure, so -1 becomes an
                // IOException rather than a response. Any positive code, including 500, comes back
                // as a response.
                if (response.statusCode() <= 0) {
                    throw new IOException(name + ": network error " + response.statusCode() + " for " + request.url());
                }
                RawResponse.Builder raw = new RawResponse.Builder().url(request.url()).code(response.statusCode());
                if (response.headers() != null) {
                    for (Map.Entry<String, String> header : response.headers().entrySet()) {
                        raw.addHeader(header.getKey(), header.getValue());
                    }
                }
                // A null NV result becomes an empty array, so the response always carries a body.
                byte[] result = response.result() == null ? new byte[0] : response.result();
                // Exact-case map lookup; the type is null when the header is absent.
                String type = response.headers() == null ? null : response.headers().get("Content-Type");
                return raw.body(ResponseBody.create(result, type)).build();
            }

            @Override
            public void cancel() {
                com.dianping.nvnetwork.Request current = sent;
                if (current != null) {
                    service().abort(current);
                }
            }
        };
    }
}
