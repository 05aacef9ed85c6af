/*
 * Runnable that captures a fragment together with a List and hands both to the static
 * _lambda$null$32 when run.
 */
package com.meituan.android.yoda.fragment;

import java.util.List;

final class FaceDetectionLoginFragment$$Lambda$12 implements Runnable {

    private final FaceDetectionLoginFragment fragment;
    /**
     * Raw List type, stored as the reference given, so changes made to that list before run()
     * executes are seen by the call.
     */
    private final List list;

    private FaceDetectionLoginFragment$$Lambda$12(FaceDetectionLoginFragment faceDetectionLoginFragment, List list) {
        this.fragment = faceDetectionLoginFragment;
        this.list = list;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment, List list) {
        return new FaceDetectionLoginFragment$$Lambda$12(faceDetectionLoginFragment, list);
    }

    public void run() {
        FaceDetectionLoginFragment._lambda$null$32(this.fragment, this.list);
    }
}
