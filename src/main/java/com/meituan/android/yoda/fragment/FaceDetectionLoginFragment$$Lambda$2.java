/*
 * Runnable bound to one FaceDetectionLoginFragment. Running it calls the static
 * _lambda$onVerifySuccess$33 with that fragment, so the work can be posted or scheduled wherever a
 * Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$$Lambda$2 implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$2(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        this.fragment = faceDetectionLoginFragment;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment) {
        return new FaceDetectionLoginFragment$$Lambda$2(faceDetectionLoginFragment);
    }

    public void run() {
        FaceDetectionLoginFragment._lambda$onVerifySuccess$33(this.fragment);
    }
}
