/*
 * Click listener that captures a fragment and a message string at creation. On click it forwards
 * both, plus the clicked View, to the static _lambda$onVerifyError$36.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$$Lambda$4 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    /**
     * Captured at creation, so the click uses the string as it was when lambdaFactory$ was called.
     */
    private final String message;

    private FaceDetectionLoginFragment$$Lambda$4(FaceDetectionLoginFragment faceDetectionLoginFragment, String message) {
        this.fragment = faceDetectionLoginFragment;
        this.message = message;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment, String message) {
        return new FaceDetectionLoginFragment$$Lambda$4(faceDetectionLoginFragment, message);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$onVerifyError$36(this.fragment, this.message, view);
    }
}
