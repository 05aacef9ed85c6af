/*
 * Click listener capturing a fragment, a message string and a retrofit Error. On click, all three
 * plus the clicked View go to the static _lambda$processError$40.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionLoginFragment$$Lambda$8 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    private final Error error;
    private final String message;

    /**
     * Because message is a String and error an Error, passing them in the wrong order fails to
     * compile. The order here matches the forwarded call.
     */
    private FaceDetectionLoginFragment$$Lambda$8(FaceDetectionLoginFragment faceDetectionLoginFragment, String message, Error error) {
        this.fragment = faceDetectionLoginFragment;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionLoginFragment faceDetectionLoginFragment, String message, Error error) {
        return new FaceDetectionLoginFragment$$Lambda$8(faceDetectionLoginFragment, message, error);
    }

    public void onClick(View view) {
        FaceDetectionLoginFragment._lambda$processError$40(this.fragment, this.message, this.error, view);
    }
}
