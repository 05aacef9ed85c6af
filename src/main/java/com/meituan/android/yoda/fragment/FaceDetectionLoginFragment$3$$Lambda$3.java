/*
 * Runnable holding one FaceDetectionLoginFragment$3; when the posted retry runs, it calls
 * _lambda$null$29 to dismiss the dialog, unblock the flow and call info().
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$3$$Lambda$3 implements Runnable {
    private final FaceDetectionLoginFragment$3 task;

    private FaceDetectionLoginFragment$3$$Lambda$3(FaceDetectionLoginFragment$3 task) {
        this.task = task;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment$3 task) {
        return new FaceDetectionLoginFragment$3$$Lambda$3(task);
    }

    @Override
    public void run() {
        FaceDetectionLoginFragment$3._lambda$null$29(this.task);
    }
}
