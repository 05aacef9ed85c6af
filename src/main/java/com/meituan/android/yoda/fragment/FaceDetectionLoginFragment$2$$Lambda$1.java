/*
 * Runnable bound to a FaceDetectionLoginFragment$2 instance. Running it calls that class's static
 * _lambda$onSuccess$21 with the instance, so the callback's work can be posted as a Runnable.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$2$$Lambda$1 implements Runnable {

    private final FaceDetectionLoginFragment$2 callback;

    private FaceDetectionLoginFragment$2$$Lambda$1(FaceDetectionLoginFragment$2 callback) {
        this.callback = callback;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment$2 callback) {
        return new FaceDetectionLoginFragment$2$$Lambda$1(callback);
    }

    public void run() {
        FaceDetectionLoginFragment$2._lambda$onSuccess$21(this.callback);
    }
}
