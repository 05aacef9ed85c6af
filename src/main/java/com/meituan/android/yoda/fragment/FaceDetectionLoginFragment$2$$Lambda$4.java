/*
 * Click listener bound to a FaceDetectionLoginFragment$2 instance; each click calls the static
 * _lambda$onError$25 with that instance and the clicked View.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$2$$Lambda$4 implements View.OnClickListener {

    /**
     * Sole state, set once through lambdaFactory$ because the constructor is private.
     */
    private final FaceDetectionLoginFragment$2 callback;

    private FaceDetectionLoginFragment$2$$Lambda$4(FaceDetectionLoginFragment$2 callback) {
        this.callback = callback;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$2 callback) {
        return new FaceDetectionLoginFragment$2$$Lambda$4(callback);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment$2._lambda$onError$25(this.callback, view);
    }
}
