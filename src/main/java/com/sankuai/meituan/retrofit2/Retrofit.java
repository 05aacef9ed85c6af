// through the interceptors, the converters and the call factory (see callfactory.okhttp3).
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Turns an annotated service interface into calls: each method becomes a Request (URL, query,
 * form fields, multipart parts or a converted body) that runs through the interceptors and then
 * the call factory; the raw response is converted back by the converter factories.
 */
public final class Retrofit {
    /**
     * Always non-null for instances made by build(), which puts in a default factory when none was
     * set.
     */
    private final RawCall.Factory callFactory;
    private final String baseUrl;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> callAdapterFactories;
    /**
     * Run in list order ahead of the call factory; build() makes a MockInterceptor the first
     * entry.
     */
    private final List<Interceptor> interceptors;
    private final Executor httpExecutor;
    /**
     * One parsed ServiceMethod per interface method, filled on the first call so annotation
     * parsing and converter lookup happen once per method.
     */
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();
    /**
     * Posts enqueue callbacks to the main thread; it is created when the class loads, from the
     * main Looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Retrofit(Builder builder) {
        this.callFactory = builder.callFactory;
        this.baseUrl = builder.baseUrl;
        // These are copies, so factories or interceptors added to the builder after build() do not
        // reach this instance; list order is kept and decides which factory wins.
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        this.callAdapterFactories = Collections.unmodifiableList(new ArrayList<>(builder.callAdapterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.httpExecutor = builder.httpExecutor;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Returns a dynamic proxy. Each interface call is parsed once into a ServiceMethod, then
     * wrapped in a new HttpCall that the method's call adapter turns into the return value.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString called on the proxy are answered here by
                        // identity and never reach a ServiceMethod.
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return service.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                            }
                        }
                        // Check-then-put on the concurrent map: two threads calling a new method
                        // at once may each build a ServiceMethod, and the later put replaces the
                        // earlier one with an equivalent object.
                        ServiceMethod serviceMethod = serviceMethods.get(method);
                        if (serviceMethod == null) {
                            serviceMethod = new ServiceMethod(method);
                            serviceMethods.put(method, serviceMethod);
                        }
                        return serviceMethod.invoke(args);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private Converter<ResponseBody, ?> responseConverter(Type type, Annotation[] annotations) {
        // Factories are asked in the order they were added and the first non-null converter wins;
        // when none answers, a ResponseBody result type passes the body through unchanged.
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        if (type == ResponseBody.class) {
            return value -> value;
        }
        throw new IllegalArgumentException("No response body converter for " + type);
    }

    private Converter<?, RequestBody> requestConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) {
        // Same lookup as for responses: first non-null factory wins, and a RequestBody parameter
        // falls back to being sent as it is.
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter =
                    factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) {
                return converter;
            }
        }
        if (type == RequestBody.class) {
            return (Converter<RequestBody, RequestBody>) value -> value;
        }
        throw new IllegalArgumentException("No request body converter for " + type);
    }

    private CallAdapter<?, ?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : callAdapterFactories) {
            CallAdapter<?, ?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        // Fallback when no factory takes the type. Call<User> is returned as it is, with User as
        // the type the response converter must produce. A raw, unparameterized Call is not a
        // ParameterizedType and is rejected.
        if (returnType instanceof ParameterizedType
                && ((ParameterizedType) returnType).getRawType() == Call.class) {
            final Type responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            return new CallAdapter<Object, Call<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Call<Object> adapt(Call<Object> call) {
                    return call;
                }
            };
        }
        throw new IllegalArgumentException("No call adapter for " + returnType);
    }

    /** One annotated method of a service interface. */
    private final class ServiceMethod {
        private final String httpMethod;
        private final String relativeUrl;
        private final List<Header> headers = new ArrayList<>();
        /**
         * Per-parameter arrays indexed by parameter position; an entry is null or false when that
         * parameter lacks the matching annotation.
         */
        private final String[] queryNames;
        private final String[] fieldNames;
        private final boolean[] fieldMaps;
        private final boolean[] fieldMapsEncoded;
        private final boolean[] parts;
        private final String[] partNames;
        private int urlIndex = -1;
        private boolean form;
        private boolean multipart;
        private final int bodyIndex;
        private final Converter<Object, RequestBody> bodyConverter;
        private final Converter<ResponseBody, Object> responseConverter;
        private final CallAdapter<Object, Object> callAdapter;

        @SuppressWarnings("unchecked")
        ServiceMethod(Method method) {
            String verb = null;
            String path = null;
            // Method annotations pick the verb and path and turn on form or multipart encoding; a
            // method without GET or POST is rejected below.
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof GET) {
                    verb = "GET";
                    path = ((GET) annotation).value();
                } else if (annotation instanceof POST) {
                    verb = "POST";
                    path = ((POST) annotation).value();
                } else if (annotation instanceof FormUrlEncoded) {
                    form = true;
                } else if (annotation instanceof Multipart) {
                    multipart = true;
                }
            }
            if (verb == null) {
                throw new IllegalArgumentException("No HTTP method annotation on " + method);
            }
            httpMethod = verb;
            relativeUrl = path;

            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            Type[] parameterTypes = method.getGenericParameterTypes();
            queryNames = new String[parameterTypes.length];
            fieldNames = new String[parameterTypes.length];
            fieldMaps = new boolean[parameterTypes.length];
            fieldMapsEncoded = new boolean[parameterTypes.length];
            parts = new boolean[parameterTypes.length];
            partNames = new String[parameterTypes.length];
            int body = -1;
            Converter<Object, RequestBody> converter = null;
            // Each annotation on a parameter is recorded. The body converter is looked up here, so
            // a missing converter fails on the method's first call, before any request is built.
            for (int i = 0; i < parameterTypes.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Query) {
                        queryNames[i] = ((Query) annotation).value();
                    } else if (annotation instanceof Url) {
                        urlIndex = i;
                    } else if (annotation instanceof Field) {
                        fieldNames[i] = ((Field) annotation).value();
                    } else if (annotation instanceof FieldMap) {
                        fieldMaps[i] = true;
                        fieldMapsEncoded[i] = ((FieldMap) annotation).encoded();
                    } else if (annotation instanceof Part) {
                        parts[i] = true;
                        partNames[i] = ((Part) annotation).value();
                    } else if (annotation instanceof Body) {
                        body = i;
                        converter = (Converter<Object, RequestBody>) requestConverter(parameterTypes[i],
                                parameterAnnotations[i], method.getAnnotations());
                    }
                }
            }
            bodyIndex = body;
            bodyConverter = converter;

            // The call adapter is chosen first because its responseType, not the declared return
            // type, decides which response converter is needed.
            callAdapter = (CallAdapter<Object, Object>) callAdapter(method.getGenericReturnType(), method.getAnnotations());
            responseConverter = (Converter<ResponseBody, Object>) responseConverter(callAdapter.responseType(),
                    method.getAnnotations());
        }

        Object invoke(Object[] args) {
            // A method without parameters gives a null args array; the empty array keeps the index
            // loops in toRequest safe.
            return callAdapter.adapt(new HttpCall<>(this, args == null ? new Object[0] : args));
        }

        Request toRequest(Object[] args) throws IOException {
            // A non-null @Url argument replaces the annotated path, and either one is then
            // resolved against baseUrl.
            String url = resolve(urlIndex >= 0 && args[urlIndex] != null ? String.valueOf(args[urlIndex]) : relativeUrl);
            StringBuilder query = new StringBuilder();
            // Null query arguments are left out. Names and values are percent-encoded, so q="a b"
            // becomes q=a%20b.
            for (int i = 0; i < queryNames.length; i++) {
                if (queryNames[i] != null && args[i] != null) {
                    query.append(query.length() == 0 ? "" : "&")
                            .append(encode(queryNames[i])).append('=').append(encode(String.valueOf(args[i])));
                }
            }
            if (query.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            RequestBody body = null;
            if (bodyIndex >= 0) {
                // A null @Body is refused rather than sent as no body.
                if (args[bodyIndex] == null) {
                    throw new IllegalArgumentException("Body parameter value must not be null.");
                }
                body = bodyConverter.convert(args[bodyIndex]);
            } else if (form) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                // Null @Field arguments are skipped. In a @FieldMap, entries with null values are
                // skipped, and the encoded flag passes keys and values as already encoded.
                for (int i = 0; i < args.length; i++) {
                    if (fieldNames[i] != null && args[i] != null) {
                        formBuilder.add(fieldNames[i], String.valueOf(args[i]));
                    } else if (fieldMaps[i] && args[i] != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet()) {
                            if (entry.getValue() == null) {
                                continue;
                            }
                            if (fieldMapsEncoded[i]) {
                                formBuilder.addEncoded(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            } else {
                                formBuilder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                }
                body = formBuilder.build();
            } else if (multipart) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                // Only @Part parameters with non-null values are added. A ready Part goes in
                // unchanged, a RequestBody is wrapped as form-data under the part name with no
                // file name, and anything else is sent as its string value.
                for (int i = 0; i < args.length; i++) {
                    if (!parts[i] || args[i] == null) {
                        continue;
                    }
                    if (args[i] instanceof MultipartBody.Part) {
                        multipartBuilder.addPart((MultipartBody.Part) args[i]);
                    } else if (args[i] instanceof RequestBody) {
                        multipartBuilder.addPart(MultipartBody.Part.createFormData(partNames[i], null, (RequestBody) args[i]));
                    } else {
                        multipartBuilder.addPart(MultipartBody.Part.createFormData(partNames[i], String.valueOf(args[i])));
                    }
                }
                body = multipartBuilder.build();
            }
            // For methods with no @Body, form or multipart encoding, body stays null and the
            // request carries no payload.
            Request.Builder builder = new Request.Builder().url(url).method(httpMethod, body);
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
            return builder.build();
        }

        private String resolve(String path) {
            if (path == null) {
                path = "";
            }
            // Absolute http(s) paths are used untouched, and so is any path when no baseUrl is
            // set.
            if (path.startsWith("http://") || path.startsWith("https://") || baseUrl == null || baseUrl.isEmpty()) {
                return path;
            }
            okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(baseUrl);
            okhttp3.HttpUrl resolved = base == null ? null : base.resolve(path);
            if (resolved != null) {
                return resolved.toString();
            }
            // Reached when baseUrl does not parse as an http(s) URL. Plain concatenation drops one
            // slash when both sides have one, so "x/" + "/a" gives "x/a".
            return baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        }

        private String encode(String text) throws UnsupportedEncodingException {
            // URLEncoder does form encoding and turns spaces into '+'. A literal '+' has already
            // become %2B, so the replace only changes spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        }

        Response<Object> toResponse(RawResponse raw) throws IOException {
            int code = raw.code();
            // Any code outside 200..299 is an error. Its body is read fully into memory and the
            // original closed, so the error body stays readable afterwards.
            if (code < 200 || code >= 300) {
                return Response.error(buffer(raw.body()), raw);
            }
            // 204 and 205 carry no content, so the converter is not called and the success value
            // is null; the same happens when the raw body is null.
            if (code == 204 || code == 205 || raw.body() == null) {
                return Response.success(null, raw);
            }
            return Response.success(responseConverter.convert(raw.body()), raw);
        }

        private ResponseBody buffer(ResponseBody body) throws IOException {
            if (body == null) {
                return null;
            }
            // Copies in 8 KB chunks. The original is closed even when reading fails, and the copy
            // keeps the original content type.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = body.source();
            try {
                if (in != null) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                    }
                }
            } finally {
                body.close();
            }
            return ResponseBody.create(out.toByteArray(), body.contentType());
        }
    }

    /** A call of one service method with its arguments: interceptors first, then the call factory. */
    private final class HttpCall<T> implements Call<T> {
        private final ServiceMethod serviceMethod;
        private final Object[] args;
        /**
         * executed allows a single execute per call. canceled is checked before the exchange
         * starts and again just before the call factory runs.
         */
        private volatile boolean executed;
        private volatile boolean canceled;
        /**
         * Set only when the chain reaches the call factory, so cancel() can stop an exchange
         * already under way.
         */
        private volatile RawCall rawCall;
        private volatile Request request;

        HttpCall(ServiceMethod serviceMethod, Object[] args) {
            this.serviceMethod = serviceMethod;
            this.args = args;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Response<T> execute() throws IOException {
            // Check and set happen under the lock, so only one of several concurrent execute or
            // enqueue calls gets past; use clone() to run the same call again.
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already executed.");
                }
                executed = true;
            }
            if (canceled) {
                throw new IOException("Canceled");
            }
            // Starts the chain at interceptor 0 with the cached request. With two interceptors,
            // the first gets Chain(1), the second gets Chain(2), and Chain(2).proceed calls the
            // call factory.
            RawResponse raw = new Chain(0, request()).proceed(request());
            return (Response<T>) serviceMethod.toResponse(raw);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            // The exchange runs on a worker; the callback is answered on the main thread.
            Runnable task = () -> {
                Response<T> response;
                try {
                    response = execute();
                } catch (final Throwable t) {
                    MAIN.post(() -> callback.onFailure(HttpCall.this, t));
                    return;
                }
                final Response<T> result = response;
                MAIN.post(() -> callback.onResponse(HttpCall.this, result));
            };
            // Without an executor, each enqueue starts a thread of its own.
            if (httpExecutor != null) {
                httpExecutor.execute(task);
            } else {
                new Thread(task, "retrofit").start();
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            // Before execution, the flag alone makes the later run throw; during the exchange, the
            // raw call is canceled as well.
            canceled = true;
            RawCall call = rawCall;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @SuppressWarnings("CloneDoesntCallSuperClone")
        @Override
        public Call<T> clone() {
            // A fresh, unexecuted call that shares the service method and the same argument array.
            return new HttpCall<>(serviceMethod, args);
        }

        @Override
        public synchronized Request request() {
            if (request == null) {
                try {
                    request = serviceMethod.toRequest(args);
                } catch (IOException e) {
                    throw new IllegalArgumentException("Unable to create request.", e);
                }
            }
            return request;
        }

        private final class Chain implements Interceptor.Chain {
            private final int index;
            private final Request chainRequest;

            Chain(int index, Request request) {
                this.index = index;
                this.chainRequest = request;
            }

            @Override
            public Request request() {
                return chainRequest;
            }

            @Override
            public RawResponse proceed(Request next) throws IOException {
                // Each interceptor gets a chain one step further along, carrying the request it
                // was given, so it may pass a different request to proceed.
                if (index < interceptors.size()) {
                    return interceptors.get(index).intercept(new Chain(index + 1, next));
                }
                if (canceled) {
                    throw new IOException("Canceled");
                }
                if (callFactory == null) {
                    throw new IllegalStateException("callFactory == null");
                }
                // Stored before executing so a concurrent cancel() can reach the running raw call.
                rawCall = callFactory.get(next);
                return rawCall.execute();
            }
        }
    }

    public static final class Builder {
        private RawCall.Factory callFactory;
        private String baseUrl;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private Executor httpExecutor;

        public Builder callFactory(RawCall.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        /**
         * A call factory by name: "oknv" (and any other name) sends through the NV network
         * service of com.dianping.nvnetwork.
         */
        public Builder callFactory(String name) {
            this.callFactory = new NVCallFactory(name);
            return this;
        }

        /** The server the services' relative paths are resolved against; may be left null for a URL interceptor. */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addInterceptors(List<Interceptor> list) {
            interceptors.addAll(list);
            return this;
        }

        /** Runs the calls of Call.enqueue. */
        public Builder httpExecutor(Executor executor) {
            this.httpExecutor = executor;
            return this;
        }

        public Retrofit build() {
            // Without a factory, the default named one is used.
            if (callFactory == null) {
                callFactory = new NVCallFactory("oknv");
            }
            // Changes the builder's own list. A MockInterceptor goes first unless one is already
            // there, so calling build() twice does not add a second.
            if (interceptors.isEmpty() || !(interceptors.get(0) instanceof MockInterceptor)) {
                interceptors.add(0, new MockInterceptor());
            }
            return new Retrofit(this);
        }
    }
}
