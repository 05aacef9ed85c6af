/*
 * Click listener that captures a FaceDetectionLoginFragment$2 callback and a message. A click
 * forwards both, with the clicked View, to the static _lambda$onError$22 of that class.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$2$$Lambda$2 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$2 callback;
    /**
     * Fixed at construction and reused unchanged on every click.
     */
    private final String message;

    private FaceDetectionLoginFragment$2$$Lambda$2(FaceDetectionLoginFragment$2 callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$2 callback, String message) {
        return new FaceDetectionLoginFragment$2$$Lambda$2(callback, message);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment$2._lambda$onError$22(this.callback, this.message, view);
    }
}
