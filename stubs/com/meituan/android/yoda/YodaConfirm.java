// Stand-in for the Yoda verification SDK's entry and its verification service: verifying a request code shows a plain
// confirmation ("is this you?"). When the user confirms, the listener hears onYodaResponse with a new response code,
// which the service keeps so that the server that asked for the verification can check it (verified); when the user
// declines, onCancel. Without a screen to show it on, the verification ends in onError. Nothing is sent.
package com.meituan.android.yoda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meituan.android.yoda.retrofit.Error;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class YodaConfirm {
    private static final String TAG = "YodaConfirm";
    /** Error code of a verification that could not be shown. */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;
    /** Request code -> the response code its confirmation gave. */
    private static final Map<String, String> CONFIRMED = new ConcurrentHashMap<>();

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

    /**
     * For the server that asked for a verification: whether the user confirmed this request code and was given this
     * response code. A response code is good for one check.
     */
    public static boolean verified(String requestCode, String responseCode) {
        return requestCode != null && responseCode != null && CONFIRMED.remove(requestCode, responseCode);
    }

    /** Starts verifying; the listener hears the result on the main thread. */
    public YodaConfirm startConfirm(String requestCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                Log.i(TAG, "verification of " + requestCode + ": no screen to show it on");
                Error error = new Error(CODE_SERVICE_UNAVAILABLE, "verification unavailable");
                error.requestCode = requestCode;
                if (listener != null) {
                    listener.onError(requestCode, error);
                }
                return;
            }
            String title = uiConfig != null && uiConfig.getToolbarTitle() != null ? uiConfig.getToolbarTitle() : "安全验证";
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage("为了您的账号安全，请确认是本人操作")
                    .setCancelable(false)
                    .setPositiveButton("确认", (dialog, which) -> {
                        String responseCode = UUID.randomUUID().toString();
                        CONFIRMED.put(requestCode, responseCode);
                        Log.i(TAG, "verification of " + requestCode + " confirmed");
                        if (listener != null) {
                            listener.onYodaResponse(requestCode, responseCode);
                        }
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        Log.i(TAG, "verification of " + requestCode + " cancelled");
                        if (listener != null) {
                            listener.onCancel(requestCode);
                        }
                    })
                    .show();
        });
        return this;
    }
}
