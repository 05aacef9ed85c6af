/*
 * Click listener bound to one fragment; a click passes that fragment and the clicked View to the
 * static _lambda$onVerifyError$38.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$$Lambda$6 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$6(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$6(faceDetectionLoginFragment);
    }

    /**
     * The View argument is forwarded unchanged; how it is used depends on the target method.
     */
    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$onVerifyError$38(this.fragment, view);
    }
}
