// Stand-in for the Yoda verification SDK's entry: starts the verification of a request code. No verification service stands behind it, so every verification ends in onError (never in a granted response code).
package com.meituan.android.yoda;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meituan.android.yoda.retrofit.Error;

public class YodaConfirm {
    private static final String TAG = "YodaConfirm";
    /** Error code of a verification that could not reach the verification service. */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    private final Context context;
    private final YodaResponseListener listener;
    private YodaUIConfig uiConfig;

    private YodaConfirm(Context context, YodaResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static YodaConfirm getInstance(Context context, YodaResponseListener listener) {
        return new YodaConfirm(context, listener);
    }

    public YodaConfirm registerBusinessUIConfig(YodaUIConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    /** Starts verifying; the listener hears the result on the main thread. */
    public YodaConfirm startConfirm(String requestCode) {
        Log.i(TAG, "verification requested for " + requestCode + ": no verification service");
        Error error = new Error(CODE_SERVICE_UNAVAILABLE, "verification service unavailable");
        error.requestCode = requestCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(requestCode, error);
            }
        });
        return this;
    }
}
