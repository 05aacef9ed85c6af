/*
 * Click listener that captures a FaceDetectionLoginFragment$2 callback, a message and a retrofit
 * Error. On click it forwards them, with the clicked View, to the static _lambda$onError$27.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionLoginFragment$2$$Lambda$6 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$2 callback;
    private final Error error;
    private final String message;

    /**
     * Message precedes error here and in the forwarded call; because one is a String and the other
     * an Error, a call site that swaps them fails to compile.
     */
    private FaceDetectionLoginFragment$2$$Lambda$6(FaceDetectionLoginFragment$2 callback, String message, Error error) {
        this.callback = callback;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$2 callback, String message, Error error) {
        return new FaceDetectionLoginFragment$2$$Lambda$6(callback, message, error);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment$2._lambda$onError$27(this.callback, this.message, this.error, view);
    }
}
