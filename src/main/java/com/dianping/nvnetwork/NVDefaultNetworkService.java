/*
 * Builds each response by passing the request down a chain of interceptors, with one Chain object
 * per position. At the end of the chain, send runs when the Observable is subscribed. send may
 * sleep and may fake a failure with code -1, as the NVGlobal debug switches say. Otherwise it
 * hands the method, URL, headers and body bytes to MApiBackend.sendRaw and copies the answer into
 * a Response. Nothing is kept between calls.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.dataservice.mapi.impl.MApiBackend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import rx.Observable;

/**
 * The NV network service: each request runs through the interceptors, then the debug switches of
 * NVGlobal (delay, injected errors), then is handed to the backend (MApiBackend.sendRaw), whose
 * status code, content type and body become the response.
 */
public class NVDefaultNetworkService implements NVNetworkService {
    private final Context context;
    private final List<RxInterceptor> interceptors;
    /**
     * Only isMock reports this value; send does not read it.
     */
    private final boolean mock;
    private final Random random = new Random();

    private NVDefaultNetworkService(Builder builder) {
        context = builder.context;
        // Copied, so interceptors added to the builder after build do not reach this service.
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        mock = builder.mock;
    }

    public boolean isMock() {
        return mock;
    }

    @Override
    public Observable<Response> exec(final Request request) {
        // A chain at index 0 starts with the first interceptor, or goes straight to send when
        // there are none.
        return new Chain(0).proceed(request);
    }

    @Override
    public Response execSync(Request request) {
        // Blocks the calling thread until send has run, because fromCallable does its work on
        // subscription.
        return exec(request).toBlocking().first();
    }

    @Override
    public void abort(Request request) {
        // Requests are answered at once; there is nothing in flight to stop.
    }

    private Response send(Request request) {
        long start = System.currentTimeMillis();
        // The delay counts toward timeInterval because start is taken before it.
        if (NVGlobal.debug() && NVGlobal.debugDelay() > 0) {
            try {
                Thread.sleep(NVGlobal.debugDelay());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        MApiBackend.RawAnswer answer = null;
        int code;
        // With debugErrorPercent at 30, nextInt(100) gives 0 to 99 and the values 0 to 29 fail, so
        // about 30 in 100 requests fail. At 0 none fail, and at 100 all do.
        if (NVGlobal.debug() && random.nextInt(100) < NVGlobal.debugErrorPercent()) {
            // Here answer stays null, so the response carries no body and no Content-Type header.
            code = -1;
        } else {
            answer = MApiBackend.sendRaw(request.method(), request.url(), request.headers(), body(request.input()));
            code = answer.code;
        }
        HashMap<String, String> headers = new HashMap<>();
        if (answer != null && answer.contentType != null) {
            headers.put("Content-Type", answer.contentType);
        }
        // Only a negative code gets the error text. A backend code of zero or more, even 500,
        // leaves error null, so isSuccess is what tells a 500 from a 2xx.
        return new Response.Builder()
                .statusCode(code)
                .headers(headers)
                .result(answer == null ? null : answer.body)
                .error(code < 0 ? "network unavailable" : null)
                .originalUrl(request.url())
                .timeInterval(System.currentTimeMillis() - start)
                .build();
    }

    /** The bytes of a request body; null when there is none. */
    static byte[] body(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies only the n bytes each read filled and stops when read returns -1 or 0; the
            // stream is not closed here.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A read error drops the whole body, which the backend then sees the same as no body.
            return null;
        }
    }

    private final class Chain implements RxInterceptor.RxChain {
        private final int index;
        private Request request;

        Chain(int index) {
            this.index = index;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Observable<Response> proceed(final Request next) {
            // Records the request, so request() returns what this step was given.
            request = next;
            if (index < interceptors.size()) {
                Chain chain = new Chain(index + 1);
                // The next chain starts out holding the same request, so an interceptor that calls
                // chain.request() before proceeding sees it.
                chain.request = next;
                // Each interceptor decides whether to call proceed on the next chain. One that
                // returns its own Observable without calling proceed skips the remaining
                // interceptors and send.
                return interceptors.get(index).intercept(chain);
            }
            return Observable.fromCallable(() -> send(next));
        }
    }

    public static class Builder {
        private final Context context;
        private final List<RxInterceptor> interceptors = new ArrayList<>();
        private boolean mock;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addInterceptor(RxInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder enableMock(boolean enable) {
            mock = enable;
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
