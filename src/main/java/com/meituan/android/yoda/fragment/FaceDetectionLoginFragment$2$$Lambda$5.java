/*
 * Click listener capturing a FaceDetectionLoginFragment$2 callback and a message string. On click,
 * both go with the clicked View to the static _lambda$onError$26.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$2$$Lambda$5 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$2 callback;
    private final String message;

    private FaceDetectionLoginFragment$2$$Lambda$5(FaceDetectionLoginFragment$2 callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    /**
     * Each call creates a listener with its own captured message, so listeners built with
     * different strings stay independent.
     */
    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$2 callback, String message) {
        return new FaceDetectionLoginFragment$2$$Lambda$5(callback, message);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment$2._lambda$onError$26(this.callback, this.message, view);
    }
}
