// Stand-in for the Yoda SDK's factory of verification pages by type: no verification service stands behind them, so every confirm ends in onError.
package com.meituan.android.yoda.action;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;

public final class ConfirmFactory {
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    private ConfirmFactory() {
    }

    public static Confirm getConfirmByType(int type) {
        return new Confirm(type);
    }

    public static final class Confirm {
        private final int type;

        Confirm(int type) {
            this.type = type;
        }

        public void confirm(int embedMode, String requestCode, FragmentActivity activity, int containerId,
                            YodaResponseListener listener, Object statusWatcher) {
            confirm(embedMode, requestCode, requestCode, activity, containerId, listener, statusWatcher);
        }

        public void confirm(int embedMode, String originalRequestCode, String requestCode, FragmentActivity activity,
                            int containerId, YodaResponseListener listener, Object statusWatcher) {
            Log.i("ConfirmFactory", "verification type " + type + " for " + requestCode + ": no verification service");
            if (listener != null) {
                Error error = new Error(CODE_SERVICE_UNAVAILABLE, "verification service unavailable");
                error.requestCode = requestCode;
                listener.onError(requestCode, error);
            }
        }
    }
}
