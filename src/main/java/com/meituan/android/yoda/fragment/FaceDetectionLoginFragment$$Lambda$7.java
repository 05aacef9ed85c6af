/*
 * Click listener holding a FaceDetectionLoginFragment; onClick calls the static
 * _lambda$processError$39 with it and the clicked View.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$$Lambda$7 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$7(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    /**
     * Each call builds a separate listener. The fragment passed in stays referenced for as long as
     * the listener itself is reachable, for example while it is set on a view.
     */
    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$7(faceDetectionLoginFragment);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$processError$39(this.fragment, view);
    }
}
