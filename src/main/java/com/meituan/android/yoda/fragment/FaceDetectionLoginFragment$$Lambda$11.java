/*
 * Runnable that holds one FaceDetectionLoginFragment and passes it to the static _lambda$null$34
 * when run. The fragment reference is fixed at construction and kept for the Runnable's lifetime.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$$Lambda$11 implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$11(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$11(faceDetectionLoginFragment);
    }

    public void run() {
        FaceDetectionLoginFragment._lambda$null$34(this.fragment);
    }
}
