/*
 * Adapts a FaceDetectionLoginFragment to View.OnClickListener: a click forwards the fragment and
 * the clicked view to the static _lambda$configFapButton$42.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$$Lambda$10 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$10(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    /**
     * Returns a new listener on every call, so two calls for the same fragment give distinct
     * listener objects.
     */
    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$10(faceDetectionLoginFragment);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$configFapButton$42(this.fragment, view);
    }
}
