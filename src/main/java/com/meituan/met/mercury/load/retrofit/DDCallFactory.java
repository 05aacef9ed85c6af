/*
 * Lazily creates and caches two shared RawCall factories. getNetCallFactory tries, in order, the
 * loader environment's factory, then the Retrofit singleton when DDLoadHornConfig.netShark is set,
 * then a locally built OkHttp client. getDownloadCallFactory always uses its own locally built
 * OkHttp client. Both use double-checked locking on the class lock, so concurrent first callers
 * share one instance.
 */
package com.meituan.met.mercury.load.retrofit;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DDCallFactory {

    private static final int DD_DEFAULT_CONNECT_TIMEOUT_SECONDS = 60;
    private static final int DD_DEFAULT_READ_TIMEOUT_SECONDS = 60;
    /**
     * Volatile so a factory assigned inside the lock is fully visible to threads reading it on the
     * unlocked fast path.
     */
    private static volatile RawCall.Factory sCallFactory;
    private static volatile RawCall.Factory downloadCallFactory;

    public static RawCall.Factory getNetCallFactory() {
        if (sCallFactory == null) {
            synchronized (DDCallFactory.class) {
                if (sCallFactory == null) {
                    sCallFactory = DDLoaderContext.getLoaderEnvironment()
                            .getCallFactory();
                }
                // The netShark flag is read only on first creation; once a factory is cached,
                // later changes to the flag have no effect.
                if (sCallFactory == null) {
                    if (DDLoadHornConfig.netShark) {
                        sCallFactory = RetrofitCallFactorySingleton.getInstance();
                    }
                }
                if (sCallFactory == null) {
                    sCallFactory = createRawCallFactory();
                }
            }
        }
        return sCallFactory;
    }

    public static RawCall.Factory getDownloadCallFactory() {
        if(downloadCallFactory == null) {
            synchronized (DDCallFactory.class) {
                if(downloadCallFactory == null) {
                    // Skips the environment factory and the netShark option.
                    downloadCallFactory = createRawCallFactory();
                }
            }
        }
        return downloadCallFactory;
    }

    private static RawCall.Factory createRawCallFactory() {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // Interceptors are added to the builder before build(), so the built client carries them.
        OkHttp3Wrapper.addInterceptorToBuilder(okBuilder);
        okBuilder.connectTimeout(DD_DEFAULT_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DD_DEFAULT_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        OkHttpClient client = okBuilder.build();
        return OkHttp3CallFactory.create(client);
    }
}
