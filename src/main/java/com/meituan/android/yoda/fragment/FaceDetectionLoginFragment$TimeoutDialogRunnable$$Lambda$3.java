/*
 * Runnable that keeps one TimeoutDialogRunnable and, when run, calls that class's static
 * _lambda$null$17 with it and nothing else.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$TimeoutDialogRunnable$$Lambda$3 implements Runnable {
    private final FaceDetectionLoginFragment.TimeoutDialogRunnable runnable;

    private FaceDetectionLoginFragment$TimeoutDialogRunnable$$Lambda$3(FaceDetectionLoginFragment.TimeoutDialogRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Creates a new instance per call, so each post carries its own reference to the runnable.
     */
    public static Runnable lambdaFactory$(FaceDetectionLoginFragment.TimeoutDialogRunnable runnable) {
        return new FaceDetectionLoginFragment$TimeoutDialogRunnable$$Lambda$3(runnable);
    }

    @Override
    public void run() {
        FaceDetectionLoginFragment.TimeoutDialogRunnable._lambda$null$17(this.runnable);
    }
}
