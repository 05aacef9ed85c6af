/*
 * Runnable that captures a fragment, a raw HashMap of params, a url string and a File. When run,
 * it passes all four to the static _lambda$uploadFile$41.
 */
package com.meituan.android.yoda.fragment;

import java.io.File;
import java.util.HashMap;

final class FaceDetectionLoginFragment$$Lambda$9 implements Runnable {

    private final FaceDetectionLoginFragment fragment;
    /**
     * Raw HashMap stored by reference, so entries added or removed before run() executes are
     * visible to the call.
     */
    private final HashMap params;
    private final String url;
    private final File file;

    private FaceDetectionLoginFragment$$Lambda$9(FaceDetectionLoginFragment faceDetectionLoginFragment, HashMap params, String url, File file) {
        this.fragment = faceDetectionLoginFragment;
        this.params = params;
        this.url = url;
        this.file = file;
    }

    public static Runnable lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment, HashMap params, String url, File file) {
        return new FaceDetectionLoginFragment$$Lambda$9(faceDetectionLoginFragment, params, url, file);
    }

    public void run() {
        FaceDetectionLoginFragment._lambda$uploadFile$41(this.fragment, this.params, this.url, this.file);
    }
}
