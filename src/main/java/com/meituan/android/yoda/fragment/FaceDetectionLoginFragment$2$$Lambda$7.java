/*
 * Click listener capturing a FaceDetectionLoginFragment$2 callback, a message and a retrofit
 * Error. A click sends all three, plus the clicked View, to the static _lambda$onError$28.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionLoginFragment$2$$Lambda$7 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$2 callback;
    /**
     * The click uses the same Error object and message string that were given to lambdaFactory$,
     * held by reference from creation.
     */
    private final Error error;
    private final String message;

    private FaceDetectionLoginFragment$2$$Lambda$7(FaceDetectionLoginFragment$2 callback, String message, Error error) {
        this.callback = callback;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$2 callback, String message, Error error) {
        return new FaceDetectionLoginFragment$2$$Lambda$7(callback, message, error);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment$2._lambda$onError$28(this.callback, this.message, this.error, view);
    }
}
