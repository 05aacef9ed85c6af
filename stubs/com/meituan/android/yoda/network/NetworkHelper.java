// Stand-in for the Yoda SDK's verification server client: no server stands behind it, so every request ends in onError (nothing is sent, nothing is granted).
package com.meituan.android.yoda.network;

import android.util.Log;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;

public final class NetworkHelper {
    public static final int CODE_SERVICE_UNAVAILABLE = -1;
    private static final NetworkHelper INSTANCE = new NetworkHelper();

    private NetworkHelper() {
    }

    public static NetworkHelper instance() {
        return INSTANCE;
    }

    public void requestVerify(String tag, int type, String action, String requestCode, String autoSms, boolean touchExplore,
                              HashMap<String, String> additions, IRequestListener<YodaResult> listener) {
        fail("verify", tag, requestCode, listener);
    }

    public void requestInfo(String tag, int type, String action, String requestCode, String autoSms, boolean touchExplore,
                            HashMap<String, String> additions, IRequestListener<YodaResult> listener) {
        fail("info", tag, requestCode, listener);
    }

    public void getPageData(String requestCode, IRequestListener<YodaResult> listener) {
        fail("pageData", "NetworkHelper", requestCode, listener);
    }

    private static void fail(String what, String tag, String requestCode, IRequestListener<YodaResult> listener) {
        Log.i("NetworkHelper", what + " request from " + tag + " for " + requestCode + ": no verification service");
        if (listener != null) {
            Error error = new Error(CODE_SERVICE_UNAVAILABLE, "verification service unavailable");
            error.requestCode = requestCode;
            listener.onError(requestCode, error);
        }
    }
}
