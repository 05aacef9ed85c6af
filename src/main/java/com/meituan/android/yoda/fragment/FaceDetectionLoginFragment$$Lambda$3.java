/*
 * Click listener bound to a FaceDetectionLoginFragment; onClick passes the fragment and the
 * clicked View to the static _lambda$onVerifyError$35.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$$Lambda$3 implements View.OnClickListener {

    /**
     * Only field, set once by the private constructor, which is reached only through
     * lambdaFactory$.
     */
    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$3(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$3(faceDetectionLoginFragment);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$onVerifyError$35(this.fragment, view);
    }
}
