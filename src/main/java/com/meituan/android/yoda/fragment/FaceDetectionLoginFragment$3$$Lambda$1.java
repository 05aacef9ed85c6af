/*
 * Click listener holding one FaceDetectionLoginFragment$3; it forwards each click to that class's
 * static _lambda$run$30, which posts the retry to the main handler.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$3$$Lambda$1 implements View.OnClickListener {
    private final FaceDetectionLoginFragment$3 task;

    private FaceDetectionLoginFragment$3$$Lambda$1(FaceDetectionLoginFragment$3 task) {
        this.task = task;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$3 task) {
        return new FaceDetectionLoginFragment$3$$Lambda$1(task);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment$3._lambda$run$30(this.task, view);
    }
}
