package com.dianping.horai.base.utils.upload;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

/**
 * Shared HTTP pieces of the uploads: one OkHttpClient for every UploadTask, and a main-thread
 * handler that UploadTask posts its progress and failures to.
 */
public class HttpInstanceUtils {

    private static OkHttpClient okHttpClient;

    private static Handler handler;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
