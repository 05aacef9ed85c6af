// Stand-in for the older EPassport SDK's error helpers: no picture-captcha service is offered here, so a captcha-protected request keeps its error; other errors are logged.
package com.meituan.epassport.network.errorhanding;

import android.util.Log;

import rx.Observable;
import rx.functions.Func2;

public class BizErrorHelper {
    private static final String TAG = "BizErrorHelper";

    /** Logs an error for a screen; the screen shows its own message. */
    public static void handleThrowable(Object view, Throwable throwable) {
        Log.w(TAG, "request failed", throwable);
    }

    /**
     * Would retry the request with the tokens of a solved captcha. No captcha service stands
     * behind this stand-in, so the request keeps its error.
     */
    public static <T> Observable<T> captchaErrorResume(Object view, Throwable throwable, int captchaType,
                                                       Func2<String, String, Observable<T>> retry) {
        Log.w(TAG, "captcha not available", throwable);
        return Observable.error(throwable);
    }
}
