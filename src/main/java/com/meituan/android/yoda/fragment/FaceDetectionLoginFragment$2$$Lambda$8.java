/*
 * Runnable holding a FaceDetectionLoginFragment$2 callback. When run, it passes the callback to
 * the static _lambda$null$24, so that call can be scheduled wherever a Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginFragment$2$$Lambda$8 implements Runnable {

    private final FaceDetectionLoginFragment$2 callback;

    private FaceDetectionLoginFragment$2$$Lambda$8(FaceDetectionLoginFragment$2 callback) {
        this.callback = callback;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment$2 callback) {
        return new FaceDetectionLoginFragment$2$$Lambda$8(callback);
    }

    public void run() {
        FaceDetectionLoginFragment$2._lambda$null$24(this.callback);
    }
}
