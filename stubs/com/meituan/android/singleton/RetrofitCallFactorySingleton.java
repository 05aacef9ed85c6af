// Stand-in for the app-wide shared Retrofit call factory singleton: one okhttp3-backed factory for the process.
package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

public class RetrofitCallFactorySingleton {

    private static class Holder {
        static final RawCall.Factory INSTANCE = OkHttp3CallFactory.create(new OkHttpClient());
    }

    public static RawCall.Factory getInstance() {
        return Holder.INSTANCE;
    }
}
