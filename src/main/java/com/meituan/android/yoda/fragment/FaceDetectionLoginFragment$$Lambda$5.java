/*
 * Click listener capturing a fragment, a message and a retrofit Error. On click it forwards the
 * fragment, message, error and clicked View to the static _lambda$onVerifyError$37.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionLoginFragment$$Lambda$5 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    private final Error error;
    private final String message;

    /**
     * Takes message before error, matching the argument order of _lambda$onVerifyError$37. The
     * fields are declared in a different order, which does not affect behaviour.
     */
    private FaceDetectionLoginFragment$$Lambda$5(FaceDetectionLoginFragment faceDetectionLoginFragment, String message, Error error) {
        this.fragment = faceDetectionLoginFragment;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment, String message, Error error) {
        return new FaceDetectionLoginFragment$$Lambda$5(faceDetectionLoginFragment, message, error);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$onVerifyError$37(this.fragment, this.message, this.error, view);
    }
}
