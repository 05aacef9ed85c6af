// Stand-in for the Metrics SDK's OkHttp 2 wrapper: loads the okhttp2 metrics interceptors by name (when they are in
// the build) and lets each attach itself to the client.
package com.meituan.metrics.traffic.reflection;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

public final class OkHttp2Wrapper {
    private static final String[] INTERCEPTORS = {
            "com.meituan.metrics.traffic.okhttp.OkHttp2PrivacyInterceptor",
            "com.meituan.metrics.traffic.okhttp.OkHttp2RequestInterceptor",
    };

    private OkHttp2Wrapper() {
    }

    public static void addInterceptorToClient(OkHttpClient client) {
        if (client == null) {
            return;
        }
        for (String name : INTERCEPTORS) {
            try {
                Object wrapper = Class.forName(name).newInstance();
                if (wrapper instanceof ReflectWrapper) {
                    ((ReflectWrapper) wrapper).onWrapper(client);
                }
            } catch (Throwable t) {
                Log.d("OkHttp2Wrapper", name + " not attached: " + t);
            }
        }
    }
}
