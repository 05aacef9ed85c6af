/*
 * Sends GET and POST requests through OkHttp, either asynchronously on a cached thread pool or
 * synchronously on the caller's thread. For each request the params go into the URL query. The
 * inner Chain runs it through the wrapped interceptors and sends it with the current call factory,
 * then the body is read as text and converted to the target class. Async results and failures are
 * posted to the main thread, and the calls map ties each callback to its in-flight RawCall so
 * cancel can stop it.
 */
package com.sankuai.meituan.mapfoundation.starship;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.starship.interceptor.CatInterceptor;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * The IStarShip that StarShipCarrier hands out: sends requests with OkHttp through the starship
 * interceptors, converts the body to String (or to a bean with Gson) and calls back on the main
 * thread. Every call factory type sends through OkHttp: the NV (Shark) channel and its
 * CatInterceptor are not reachable from here, so a CatInterceptor is not run.
 */
class StarShip implements IStarShip {
    private static final String TAG = "StarShip";
    /**
     * A 10 MiB response cache, used only when isCacheMode holds and MapFoundation has a context.
     */
    private static final long CACHE_SIZE = 10L * 1024 * 1024;
    /**
     * Runs every async request; threads are created on demand, so concurrent requests do not wait
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Delivers every async callback on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final boolean isCacheMode;
    private final List<com.sankuai.meituan.retrofit2.Interceptor> interceptors = new ArrayList<>();
    /**
     * Maps a callback to its in-flight call. Worker threads add and remove entries while cancel
     * may run on any thread, so all access synchronizes on the map. Only async requests with a
     * non-null callback get an entry.
     */
    private final Map<Response, RawCall> calls = new HashMap<>();
    /**
     * Volatile because configHttpClient can replace the factory while worker threads read it in
     * Chain.proceed.
     */
    private volatile RawCall.Factory callFactory;

    StarShip() {
        // Both shorter constructors turn the cache on and add no interceptors.
        this(null, true, null);
    }

    StarShip(StarShipCarrier.CallFactoryType callFactoryType) {
        this(null, true, null);
        // The requested type only appears in the debug log; the client is the same OkHttp one.
        Log.d(TAG, "call factory " + callFactoryType + " sends through OkHttp");
    }

    StarShip(Config config, boolean isCacheMode, CatInterceptor catInterceptor, Interceptor... inters) {
        this.isCacheMode = isCacheMode;
        if (catInterceptor != null) {
            Log.d(TAG, "CatInterceptor " + catInterceptor + " belongs to the NV channel: not run");
        }
        // Each interceptor is wrapped in MapFoundationInterceptor in the given order, which is the
        // order Chain runs them.
        if (inters != null) {
            for (Interceptor interceptor : inters) {
                interceptors.add(new MapFoundationInterceptor(interceptor));
            }
        }
        configHttpClient(config);
    }

    @Override
    public void configHttpClient(Config config) {
        // A null config is replaced by a default Config. One timeout value, in seconds, applies to
        // connect, read and write.
        final Config c = config == null ? new Config() : config;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(c.timeout, TimeUnit.SECONDS)
                .readTimeout(c.timeout, TimeUnit.SECONDS)
                .writeTimeout(c.timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(c.retryOnConnectionFailure);
        if (c.lookup != null) {
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // The host's lookup is tried first; a null or empty answer falls back to the
                    // system resolver.
                    List<InetAddress> addresses = c.lookup.getInetAddressByHostAsync(hostname);
                    return addresses == null || addresses.isEmpty() ? Dns.SYSTEM.lookup(hostname) : addresses;
                }
            });
        }
        Context context = MapFoundation.mapContext();
        // The cache lives in <cache dir>/starship; without a MapFoundation context the client runs
        // uncached.
        if (isCacheMode && context != null) {
            builder.cache(new Cache(new File(context.getCacheDir(), "starship"), CACHE_SIZE));
        }
        // The new factory is used by every request whose Chain reaches the send step after this
        // assignment.
        callFactory = OkHttp3CallFactory.create(builder.build());
    }

    @Override
    public NetworkChannelType getChannelType() {
        return NetworkChannelType.OKHTTP;
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, Map<String, Object> headers, Response<T> response) {
        enqueue(StarShipCarrier.GET, url, params, headers, null, response);
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, Map<String, Object> headers, IRequest.IRequestBody requestBody, Response<T> response) {
        enqueue(StarShipCarrier.POST, url, params, headers, requestBody, response);
    }

    @Override
    public void cancel(Response response) {
        // The entry is removed under the lock and the call cancelled outside it. An unknown or
        // already finished callback finds no entry, and nothing happens.
        RawCall call;
        synchronized (calls) {
            call = calls.remove(response);
        }
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public <T> T getSync(String url, Map<String, Object> params, Map<String, Object> headers, Class<T> clazz) throws IOException {
        // Sync calls pass no callback, so their calls are never registered and cancel cannot reach
        // them.
        return execute(StarShipCarrier.GET, url, params, headers, null, clazz, null).getResponse();
    }

    @Override
    public <T> T postSync(String url, Map<String, Object> params, Map<String, Object> headers, IRequest.IRequestBody requestBody, Class<T> clazz) throws IOException {
        return execute(StarShipCarrier.POST, url, params, headers, requestBody, clazz, null).getResponse();
    }

    @Override
    public <T> SyncResponse<T> postSyncWithFullResponse(String url, Map<String, Object> params, Map<String, Object> headers, IRequest.IRequestBody requestBody, Class<T> clazz) throws IOException {
        return execute(StarShipCarrier.POST, url, params, headers, requestBody, clazz, null);
    }

    private <T> void enqueue(final String method, final String url, final Map<String, Object> params, final Map<String, Object> headers,
                             final IRequest.IRequestBody requestBody, final Response<T> response) {
        // The target class is resolved on the caller's thread, before the request is queued.
        final Class<T> clazz = responseClass(response);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final SyncResponse<T> result = execute(method, url, params, headers, requestBody, clazz, response);
                    // The response is read and converted on the worker thread, so JSON parsing
                    // stays off the main thread; only the callback is posted.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onResponse(result.getCode(), result.getHeaders(), result.getResponse());
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, network or parsing, reaches onFailure on the main thread.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onFailure(e);
                            }
                        }
                    });
                } finally {
                    // The entry is removed once the work ends, after the callback has been posted,
                    // so a later cancel with this callback finds nothing.
                    synchronized (calls) {
                        calls.remove(response);
                    }
                }
            }
        });
    }

    /** The T of the callback's Response<T> as declared by its class, or String. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> responseClass(Response<T> response) {
        if (response != null) {
            // Only interfaces declared directly on the callback's class are checked. For new
            // Response<User>() {...} the interface is Response<User>, so User.class is used. A
            // lambda, a raw Response, or an argument that is a type variable or a parameterized
            // type such as List<User> falls back to String.
            for (java.lang.reflect.Type type : response.getClass().getGenericInterfaces()) {
                if (type instanceof java.lang.reflect.ParameterizedType
                        && ((java.lang.reflect.ParameterizedType) type).getRawType() == Response.class) {
                    java.lang.reflect.Type arg = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<T>) arg;
                    }
                }
            }
        }
        return (Class<T>) String.class;
    }

    private <T> SyncResponse<T> execute(String method, String url, Map<String, Object> params, Map<String, Object> headers,
                                        final IRequest.IRequestBody requestBody, Class<T> clazz, Response<T> response) throws IOException {
        // Params go into the query for POST as well as GET, each value through String.valueOf, so
        // a null value becomes the text "null".
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(uri.build().toString());
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        // Adapts the starship body to the retrofit RequestBody by delegating all three methods;
        // with no body the request is built with null, as GET needs.
        RequestBody body = requestBody == null ? null : new RequestBody() {
            @Override
            public String contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return requestBody.contentLength();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                requestBody.writeTo(out);
            }
        };
        builder.method(method, body);
        Request request = builder.build();
        // The chain starts at the first interceptor; the response returned here is whatever the
        // outermost interceptor returned.
        RawResponse raw = new Chain(0, request, response).proceed(request);
        Map<String, Object> responseHeaders = new HashMap<>();
        if (raw.headers() != null) {
            for (Header header : raw.headers()) {
                // Headers go into a plain map, so for a repeated header name only the last value
                // survives: two Set-Cookie headers leave the second.
                responseHeaders.put(header.getName(), header.getValue());
            }
        }
        String text = null;
        ResponseBody responseBody = raw.body();
        if (responseBody != null) {
            // The whole body is read into memory as text, and the body is closed even when reading
            // throws.
            try {
                text = responseBody.string();
            } finally {
                responseBody.close();
            }
        }
        // The status code is passed through unchecked, so a 404 or 500 still comes back as a
        // result with its converted body, not as a failure.
        return new SyncResponse<>(raw.code(), responseHeaders, convert(text, clazz));
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(String text, Class<T> clazz) {
        // String, Object, no class or no body return the text as it is. Any other class is parsed
        // by a new Gson, e.g. {"id":1} into a class with an int id field.
        if (text == null || clazz == null || clazz == String.class || clazz == Object.class) {
            return (T) text;
        }
        return new Gson().fromJson(text, clazz);
    }

    /** Runs the interceptors in order, then sends the request. */
    private class Chain implements com.sankuai.meituan.retrofit2.Interceptor.Chain {
        /**
         * Index of the next interceptor to run; when it equals the interceptor count, proceed
         * sends the request.
         */
        private final int index;
        private final Request request;
        private final Response<?> response;

        Chain(int index, Request request, Response<?> response) {
            this.index = index;
            this.request = request;
            this.response = response;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse proceed(Request next) throws IOException {
            if (index < interceptors.size()) {
                // Each interceptor gets a new Chain one step on, carrying the request it passed
                // in. With two interceptors, Chain 0 calls interceptor 0 with Chain 1, which calls
                // interceptor 1 with Chain 2, which sends.
                return interceptors.get(index).intercept(new Chain(index + 1, next, response));
            }
            RawCall call = callFactory.get(next);
            if (response != null) {
                synchronized (calls) {
                    // The call is registered before execute, so cancel can reach a call that is
                    // still blocking; interceptors run before any registration.
                    calls.put(response, call);
                }
            }
            // execute blocks this thread until the response arrives or the call fails.
            return call.execute();
        }
    }
}
