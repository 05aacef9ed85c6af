/*
 * Click listener that keeps one TimeoutDialogRunnable and forwards each click, with the clicked
 * view, to that class's static _lambda$run$19.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginFragment$TimeoutDialogRunnable$$Lambda$2 implements View.OnClickListener {
    private final FaceDetectionLoginFragment.TimeoutDialogRunnable runnable;

    private FaceDetectionLoginFragment$TimeoutDialogRunnable$$Lambda$2(FaceDetectionLoginFragment.TimeoutDialogRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Returns a new listener on each call, and each listener is bound to the runnable given to it.
     */
    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment.TimeoutDialogRunnable runnable) {
        return new FaceDetectionLoginFragment$TimeoutDialogRunnable$$Lambda$2(runnable);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment.TimeoutDialogRunnable._lambda$run$19(this.runnable, view);
    }
}
