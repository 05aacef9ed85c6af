/*
 * Click listener holding one FaceDetectionLoginFragment$3; it forwards each click to
 * _lambda$run$31, the cancel path that dismisses the dialog and opens cancelActionJumpURL.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$3$$Lambda$2 implements View.OnClickListener {
    private final FaceDetectionLoginFragment$3 task;

    private FaceDetectionLoginFragment$3$$Lambda$2(FaceDetectionLoginFragment$3 task) {
        this.task = task;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment$3 task) {
        return new FaceDetectionLoginFragment$3$$Lambda$2(task);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment$3._lambda$run$31(this.task, view);
    }
}
