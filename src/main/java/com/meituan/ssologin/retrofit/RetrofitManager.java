/*
 * Builds and keeps one shared OkHttpClient and wraps it in Retrofit NetService instances for any
 * base URL. init stores the context and builds the client once; getService tries again if the
 * client is still missing, and falls back to Retrofit's default client when building failed. Each
 * request passes the interceptors in the order they are added: signing and identity headers, a
 * network check that forces the cache when offline, a step that hands response headers and cookies
 * to the listeners, logging, and SsoServerInterceptor. The listeners are read per response, so
 * setting them later affects subsequent calls.
 */
package com.meituan.ssologin.retrofit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.utils.BaseHttpTool;
import com.meituan.ssologin.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 单例,可以重复调用
 */
public class RetrofitManager {
    /**
     * Seconds; applied alike to the connect, write and read timeouts in constructClient.
     */
    private static final long TIMEOUT = 10;
    /**
     * Created lazily by getInstance; with the constructor private, this is the only instance.
     */
    private static RetrofitManager mInstance;
    /**
     * Static and kept once built: init and getService only build it while it is null, so a later
     * init with another context replaces mContext but not the client.
     */
    private static OkHttpClient mHttpClient;

    /**
     * Optional and read by the interceptor from getInterceptor on every response, so it may be set
     * or replaced after the client exists.
     */
    private onCookieListener mCookieListener;
    private onHeadersListener mHeaderListener;
    /**
     * Set by init; getService uses it to retry building the client, so calling getService before
     * init hands constructClient a null context.
     */
    private Context mContext;

    public interface onCookieListener {

        /**
         * Receives a fresh list of every Set-Cookie value of one response, empty when the response
         * sets none.
         */
        void obtainCookies(List<String> cookies);

    }

    /**
     * Returns this so both setters can be chained after getInstance().
     */
    public RetrofitManager setOnCookieListener(onCookieListener mCookieListener) {
        this.mCookieListener = mCookieListener;
        return this;
    }

    public interface onHeadersListener {
        /**
         * Receives the response headers before the network interceptor, which runs later on the
         * way back, rewrites Cache-Control.
         */
        void obtainHeaders(Headers headers);

    }

    public RetrofitManager setOnHeaderListener(onHeadersListener mHeaderListener) {
        this.mHeaderListener = mHeaderListener;
        return this;
    }

    /**
     * Call before getService so the client is built with a real context; repeated calls do not
     * rebuild it.
     */
    public void init(Context context) {
        mContext = context;
        if (mHttpClient == null) {
            mHttpClient = constructClient(context);
        }
    }

    private Context getContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private RetrofitManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 实例化service
     */
    public NetService getService(String baseUrl) {
        // Covers init never having been called or an earlier construction having returned null.
        if (mHttpClient == null) {
            mHttpClient = constructClient(mContext);
        }
        Retrofit retrofit = null;
        // Retrofit then uses its own default client, so the headers, cache, timeouts, logging and
        // listeners set up in constructClient do not apply.
        if (mHttpClient == null) {
            // mHttpClient初始化失败时不调用client()
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(mHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }
        // A new Retrofit and service proxy is made on every call; only the OkHttpClient is shared.
        return retrofit.create(NetService.class);
    }

    /**
     * Returns null instead of throwing when any step fails, and getService reads null as a cue to
     * leave the client unset.
     */
    private OkHttpClient constructClient(final Context context) {
        OkHttpClient client = null;
        try {
            File cacheFile = new File(getExternalCacheDir(context));
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Runs before the interceptors below are added, so anything it registers sits ahead of
            // them in the chain.
            OkHttp3Wrapper.addInterceptorToBuilder(clientBuilder);
            // The cache holds 1024 * 1024 * 100 = 104,857,600 bytes; the header interceptor is
            // added first, so every later interceptor sees the signed request.
            clientBuilder = clientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .cache(new Cache(cacheFile, 1024 * 1024 * 100))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                            Request request = chain.request();
                            HttpUrl baseUrl = request.url();
                            // Only the URL path is passed to getLoginAuthorization; host and query
                            // string are not.
                            String path = baseUrl.url().getPath();
                            // Taken once and used for both the Date header and the Authorization
                            // value, so the two always agree within one request.
                            String date = BaseHttpTool.getDate();
                            Request requestBuilder = request.newBuilder()
                                    .addHeader("Date", date)
                                    .addHeader("Authorization", BaseHttpTool.getLoginAuthorization(request.method(), path, date))
                                    .addHeader("version", AppInfo.getInstance().getVersion())
                                    .addHeader("client-type", "native")
                                    .addHeader("scene-type", "NativeScene")
                                    .addHeader("platform", "4")
                                    /*clientId*/
                                    .addHeader("native-client-id", SsoLoginAgent.INSTANCE.getBuilder().getClientId())
                                    .build();
                            return chain.proceed(requestBuilder);
                        }
                    })
                    .addInterceptor(getNetworkInterceptor(context))
                    .addInterceptor(getInterceptor())
                    .retryOnConnectionFailure(true);
            HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String s) {
                    // Each log line goes both to OkHttp's platform logger and to Utils.logi under
                    // the tag okhttpRequest.
                    Platform.get().log(Platform.INFO, s, null);
                    Utils.logi("okhttpRequest", s);
                }
            };
            // A null context counts as not debuggable.
            boolean debuggable = context != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // BODY logs headers and bodies in debuggable builds; NONE turns logging off otherwise.
            clientBuilder.addInterceptor(new HttpLoggingInterceptor(logger)
                    .setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE));
            // Added last, so it is nearest the network among these interceptors and sees the
            // request with all headers applied.
            clientBuilder.addInterceptor(new SsoServerInterceptor());
            client = clientBuilder.build();
        } catch (Throwable e) {
            // The failure is only printed; client stays null and is returned as such.
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Tries, in order, the app's external cache dir, Android/data/<package>/cache under mounted
     * external storage, then the internal cache dir. Any exception, for example from a null
     * context, switches to a cache folder under the public external "sso" directory.
     */
    public String getExternalCacheDir(Context mContext) {
        StringBuilder cacheDir = new StringBuilder();
        try {
            File cacheDir1 = mContext.getExternalCacheDir();
            if (cacheDir1 != null) {
                cacheDir.append(cacheDir1.getAbsolutePath());
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir.append(Environment.getExternalStorageDirectory().getPath());
                cacheDir.append("/Android/data/");
                cacheDir.append(mContext.getPackageName()).append("/cache").toString();
            } else {
                cacheDir.append(mContext.getCacheDir().getAbsolutePath());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                File file = Environment.getExternalStoragePublicDirectory("sso");
                File cacheFolder = new File(file, "cache");
                String path = cacheFolder.toString();
                // Makes only the parent directories of path (the sso folder), not the cache folder
                // itself.
                createFileFolder(path);
                return path;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Empty if the try block threw and the fallback failed as well.
        return cacheDir.toString();
    }

    private Interceptor getNetworkInterceptor(final Context mContext) {
        return new Interceptor() {
            /**
             * 网络拦截器
             */
            @Override
            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                // 获取request
                Request request = chain.request();
                // 判断网络
                if (Utils.isNetworkAvailable(mContext)) {
                    // 有网络时 响应头设置最长过期为4周
                    int maxStale = 60 * 60 * 24 * 28;
                    // Online: the request goes out as is, and only the response passed back up the
                    // chain is altered.
                    okhttp3.Response response = chain.proceed(request);
                    // maxStale is 60 * 60 * 24 * 28 = 2,419,200 seconds; header() replaces any
                    // Cache-Control the server sent.
                    response = response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached,max-stale=" + maxStale)
                            .removeHeader("Pragma")// 清除头信息，因为服务器如果不支持，会返回一些干扰信息，不清除下面无法生效
                            .build();
                    return response;
                } else {
                    // 无网络时，强制使用缓存  只对get有用,post没有缓冲
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    // With FORCE_CACHE, OkHttp answers only from the cache; a miss returns an
                    // unsuccessful 504 response instead of using the network.
                    okhttp3.Response response = chain.proceed(request);
                    if (response != null && response.isSuccessful()) {
                        return response;
                    } else {
                        // Offline failures, including cache misses, reach callers as a connection
                        // error.
                        throw new ConnectException();
                    }
                }
            }
        };
    }

    private Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                // Runs after the request has passed logging and SsoServerInterceptor and returned,
                // so the listeners see the server's headers.
                okhttp3.Response response = chain.proceed(chain.request());
                // Either listener may be null, in which case it is skipped.
                if (mHeaderListener != null)
                    mHeaderListener.obtainHeaders(response.headers());
                if (mCookieListener != null) {
                    // A new list per response, so the listener can keep or change it without
                    // touching the response.
                    List<String> cookies = new ArrayList<>();
                    cookies.addAll(response.headers("Set-Cookie"));
                    mCookieListener.obtainCookies(cookies);
                }
                return response;
            }
        };
    }

    /**
     * Creates only the parent directories of filePath; errors, including a path with no parent,
     * are printed and ignored.
     */
    public static void createFileFolder(String filePath) {
        try {
            File file = new File(filePath);
            // 创建上级文件夹
            file.getParentFile().mkdirs();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
