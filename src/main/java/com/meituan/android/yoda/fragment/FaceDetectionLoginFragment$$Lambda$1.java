/*
 * Wraps a FaceDetectionLoginFragment as a Runnable that, when run, calls the static
 * _lambda$onResume$20 with that fragment, so the work can be handed to anything that accepts a
 * Runnable.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$$Lambda$1 implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$1(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$1(faceDetectionLoginFragment);
    }

    public void run() {
        FaceDetectionLoginFragment._lambda$onResume$20(this.fragment);
    }
}
