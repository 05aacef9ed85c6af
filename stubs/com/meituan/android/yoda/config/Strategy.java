// Stand-in for the Yoda SDK's error policy: client-side errors (negative codes, e.g. no verification service) end the verification and go back to the caller.
package com.meituan.android.yoda.config;

import com.meituan.android.yoda.retrofit.Error;

public final class Strategy {
    private Strategy() {
    }

    /** True when the error ends the whole verification and the caller gets onError. */
    public static boolean shouldFinishProcessAndCallback(int code) {
        return code < 0;
    }

    /** True for errors raised on this side (no answer from the verification service). */
    public static boolean isInternalError(Error error) {
        return error != null && error.code < 0;
    }
}
