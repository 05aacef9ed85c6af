/*
 * Runnable that clears the fragment's busy state and shows the image-upload failure dialog in the
 * shared mBuilder, with a retry button and a cancel button.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;

class FaceDetectionLoginFragment$3 implements Runnable {
    final FaceDetectionLoginFragment fragment;

    FaceDetectionLoginFragment$3(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.idle();
        if (this.fragment.mBuilder != null) {
            if (this.fragment.mBuilder.isShowing()) {
                this.fragment.mBuilder.dismiss();
            }

            // No tips icons are passed here, unlike the request-error dialogs, which may pass a
            // list.
            this.fragment.mBuilder.setTile(Utils.getString(R.string.yoda_face_verify_image_upload_fail_message), 17.0F).setMessageVisibility(8).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionLoginFragment$3$$Lambda$1.lambdaFactory$(this)).setNegativeButton(this.fragment.cancelActionTitle, 17, FaceDetectionLoginFragment$3$$Lambda$2.lambdaFactory$(this)).setTipsIcons(null).show();
        }

    }

    /**
     * The retry click is posted to mMainHandler instead of running inline; the posted runnable
     * dismisses the dialog, unblocks the flow and calls info().
     */
    static void _lambda$run$30(FaceDetectionLoginFragment$3 task, View view) {
        task.fragment.mMainHandler.post(FaceDetectionLoginFragment$3$$Lambda$3.lambdaFactory$(task));
    }

    static void _lambda$null$29(FaceDetectionLoginFragment$3 task) {
        task.fragment.mBuilder.dismiss();
        task.fragment.verifyFlowBlock = false;
        task.fragment.info();
    }

    /**
     * The cancel click dismisses the dialog, unblocks the flow and opens cancelActionJumpURL; no
     * proxy listener is notified on this path.
     */
    static void _lambda$run$31(FaceDetectionLoginFragment$3 task, View view) {
        task.fragment.mBuilder.dismiss();
        task.fragment.verifyFlowBlock = false;
        task.fragment.jumpCustomerKNBUrl(task.fragment.cancelActionJumpURL);
    }
}
