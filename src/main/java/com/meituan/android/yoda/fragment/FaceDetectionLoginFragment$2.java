/*
 * Handles the reply to the face-verification request for FaceDetectionLoginFragment by writing the
 * reply's settings into the fragment's shared fields, or by showing a dialog on failure. On
 * success, onSuccess copies the optional keys of the prompt map into fragment fields and into
 * mCameraManager. When a specific action is set, it also schedules the camera preview to start 200
 * ms later on mMainHandler. On error, onError uses the fragment's own checks to pick one of three
 * dialogs and fills the shared mBuilder with it. The static handlers run when the dialog's buttons
 * are pressed: they dismiss it, clear verifyFlowBlock and then retry, open a page or notify
 * activityYodaProxyListener.
 */
package com.meituan.android.yoda.fragment;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FaceDetectionLoginFragment$2 implements IRequestListener<YodaResult> {
    /**
     * Fragment whose fields this listener reads and writes; all state lives there and none is kept
     * in this listener.
     */
    final FaceDetectionLoginFragment fragment;

    FaceDetectionLoginFragment$2(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String token, @NonNull YodaResult response) {
        // idle() runs before any parsing, as it also does at the start of onError, so both
        // outcomes begin the same way.
        this.fragment.idle();
        if (response.data != null) {
            Object prompt = response.data.get("prompt");
            // Each key below is optional, and its field is written only when the key is present,
            // so a field keeps its earlier value when the key is absent. A JSONException in this
            // outer try, such as a non-numeric "specified", skips every later key. livenessAction,
            // videoRecord and imageSecretKey have their own catches.
            JSONObject jsonPrompt = new JSONObject((Map)prompt);

            try {
                if (jsonPrompt.has("specified")) {
                    this.fragment.mSpecificAction = jsonPrompt.getInt("specified");
                }

                if (jsonPrompt.has("faceAction")) {
                    // value is read but not used
                    jsonPrompt.getInt("faceAction");
                }

                if (jsonPrompt.has("s3")) {
                    String s3Str = jsonPrompt.getString("s3");
                    if (s3Str != null) {
                        // The s3 string is decrypted with the request token as the second
                        // argument, and the resulting JSON is mapped onto S3Parameter.
                        String s3 = NineDiagramEncryption.decrypt(s3Str, token);
                        this.fragment.mS3Parameter = new Gson().fromJson(s3, S3Parameter.class);
                    }
                }

                if (jsonPrompt.has("livenessAction")) {
                    try {
                        String livenessAction = jsonPrompt.getString("livenessAction");
                        // For example "1,3,2" yields mActionSeq {1,3,2}. A part such as " 3" or
                        // "a" makes parseInt throw. The catch then leaves mActionSeq allocated
                        // with only the earlier parts filled, and setActionSeq is never called.
                        String[] actionSplitArr = livenessAction.split(",");
                        this.fragment.mActionSeq = new int[actionSplitArr.length];

                        for(int i = 0; i < actionSplitArr.length; ++i) {
                            this.fragment.mActionSeq[i] = Integer.parseInt(actionSplitArr[i]);
                        }

                        this.fragment.mCameraManager.setActionSeq(this.fragment.mActionSeq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (jsonPrompt.has("returnImage")) {
                    // The value is read as a double and truncated, so 2.9 gives a count of 2.
                    Double returnImageNum = jsonPrompt.getDouble("returnImage");
                    this.fragment.mReturnImageCount = returnImageNum.intValue();
                }

                if (jsonPrompt.has("videoRecord")) {
                    // Any value that getInt rejects leaves videoFlag at 0, which switches
                    // recording off instead of ending the parse; only a value above zero turns
                    // recording on.
                    int videoFlag = 0;

                    try {
                        videoFlag = jsonPrompt.getInt("videoRecord");
                    } catch (Exception e) {
                        ;
                    }

                    this.fragment.mCameraManager.videoRecord = videoFlag > 0;
                }

                try {
                    // Any failure in decryption or JSON mapping is swallowed and mAESKeys keeps
                    // its prior value; an empty decryption result is skipped as well.
                    if (jsonPrompt.has("imageSecretKey")) {
                        String imageSecretKeyJson = NineDiagramEncryption.decrypt(jsonPrompt.getString("imageSecretKey"), token);
                        if (!TextUtils.isEmpty(imageSecretKeyJson)) {
                            this.fragment.mAESKeys = new Gson().fromJson(imageSecretKeyJson, AESKeys.class);
                        }
                    }
                } catch (Exception e) {
                    ;
                }

                if (jsonPrompt.has("feLiveType")) {
                    // The same FeLiveType instance is kept on the fragment and handed to the
                    // camera manager.
                    String feLiveType = jsonPrompt.getString("feLiveType");
                    this.fragment.mFeLiveType = new FeLiveType(feLiveType);
                    this.fragment.mCameraManager.setFeLiveType(this.fragment.mFeLiveType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This check runs even when data was null, using whatever mSpecificAction the fragment
        // already holds; a value of zero or below skips the preview start entirely.
        if (this.fragment.mSpecificAction > 0) {
            this.fragment.mCameraManager.setWhich(this.fragment.mSpecificAction);
            // When mActionSeq has a first entry, that entry overrides mSpecificAction as the
            // action passed to setWhich; with livenessAction "4,2" the camera gets 4.
            if (this.fragment.mActionSeq != null && this.fragment.mActionSeq.length > 0) {
                this.fragment.mCameraManager.setWhich(this.fragment.mActionSeq[0]);
            } else {
                this.fragment.mCameraManager.setWhich(this.fragment.mSpecificAction);
            }

            // The preview start is deferred by 200 ms through the main handler instead of running
            // inline.
            this.fragment.mMainHandler.postDelayed(FaceDetectionLoginFragment$2$$Lambda$1.lambdaFactory$(this), 200L);
        }

    }

    /**
     * A startPreview failure is only printed, so startLivenessVerifyTime is still set to the
     * current time after the attempt.
     */
    static void _lambda$onSuccess$21(FaceDetectionLoginFragment$2 listener) {
        try {
            listener.fragment.mCameraManager.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.fragment.startLivenessVerifyTime = System.currentTimeMillis();
    }

    @Override
    public void onError(String token, @NonNull Error error) {
        // icons stays null unless Strategy.shouldShowIconTips accepts the error code. In that case
        // the server's icons are used, or the fragment's defaults when that list is null or empty.
        List icons = null;
        this.fragment.idle();
        if (Strategy.shouldShowIconTips(error.code)) {
            icons = error.icons != null && !error.icons.isEmpty() ? error.icons : this.fragment.getDefaultTipsIcons();
        }

        // The branches are tried in order: the refresh check first, then processError with false,
        // and the generic error dialog only when both return false.
        if (this.fragment.processErrorWithRefresh(token, error)) {
            this.fragment.verifyFlowBlock = true;
            // This blocks the flow and reuses mBuilder with the error message. The cancel button's
            // handler is built with the token and the retry button's handler without it.
            this.fragment.mBuilder.setTile(error.message, 17.0F).setMessageVisibility(8).setNegativeButton(this.fragment.cancelActionTitle, 17, FaceDetectionLoginFragment$2$$Lambda$2.lambdaFactory$(this, token)).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionLoginFragment$2$$Lambda$3.lambdaFactory$(this)).setTipsIcons(icons).show();
        } else if (this.fragment.processError(token, error, false)) {
            // The pending timeoutDialogRunnable is removed first, so the scheduled timeout
            // runnable no longer fires once this dialog is up.
            this.fragment.mMainHandler.removeCallbacks(this.fragment.timeoutDialogRunnable);
            if (this.fragment.mBuilder != null) {
                if (this.fragment.mBuilder.isShowing()) {
                    this.fragment.mBuilder.dismiss();
                }

                // The negative button uses cancelActionTitle only when customerConfigCancelUrl is
                // set, and the help string otherwise.
                String cancelTitle = this.fragment.customerConfigCancelUrl ? this.fragment.cancelActionTitle : Utils.getString(R.string.yoda_face_verify_help);
                this.fragment.mBuilder.setTile(Utils.getString(R.string.yoda_net_check_error_tips2), 17.0F).setMessageVisibility(8).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionLoginFragment$2$$Lambda$4.lambdaFactory$(this)).setNegativeButton(cancelTitle, 17, FaceDetectionLoginFragment$2$$Lambda$5.lambdaFactory$(this, token)).setTipsIcons(icons).show();
            }
        } else {
            // The error is marked before the dialog is built, because both button handlers receive
            // this same Error object.
            error.YODErrorUserInteractionKey = 1;
            this.fragment.verifyFlowBlock = true;
            if (this.fragment.mBuilder != null) {
                if (this.fragment.mBuilder.isShowing()) {
                    this.fragment.mBuilder.dismiss();
                }

                this.fragment.mBuilder.setTile(error.message, 17.0F).setMessageVisibility(8).setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, FaceDetectionLoginFragment$2$$Lambda$6.lambdaFactory$(this, token, error)).setPositiveButton(this.fragment.errorActionTitle, 17, FaceDetectionLoginFragment$2$$Lambda$7.lambdaFactory$(this, token, error)).setTipsIcons(icons).show();
            }
        }

    }

    /**
     * Cancel handler: verifyFlowBlock stays true through dismiss and is cleared only afterwards.
     * Then the page at cancelActionJumpURL opens, and the proxy listener, if set, gets onCancel
     * with the token.
     */
    static void _lambda$onError$22(FaceDetectionLoginFragment$2 listener, String token, View view) {
        listener.fragment.verifyFlowBlock = true;
        listener.fragment.mBuilder.dismiss();
        listener.fragment.verifyFlowBlock = false;
        listener.fragment.jumpCustomerKNBUrl(listener.fragment.cancelActionJumpURL);
        if (listener.fragment.activityYodaProxyListener != null) {
            listener.fragment.activityYodaProxyListener.onCancel(token);
        }

    }

    /**
     * Retry handler: it dismisses the dialog, unblocks the flow and calls info() directly during
     * the click.
     */
    static void _lambda$onError$23(FaceDetectionLoginFragment$2 listener, View view) {
        listener.fragment.mBuilder.dismiss();
        listener.fragment.verifyFlowBlock = false;
        listener.fragment.info();
    }

    /**
     * This retry handler does not act inline; it posts its work to mMainHandler, so the work runs
     * after the current click dispatch finishes.
     */
    static void _lambda$onError$25(FaceDetectionLoginFragment$2 listener, View view) {
        listener.fragment.mMainHandler.post(FaceDetectionLoginFragment$2$$Lambda$8.lambdaFactory$(listener));
    }

    /**
     * Posted retry body: unlike the direct retry, it also stops the camera preview before calling
     * info().
     */
    static void _lambda$null$24(FaceDetectionLoginFragment$2 listener) {
        listener.fragment.mBuilder.dismiss();
        listener.fragment.verifyFlowBlock = false;
        listener.fragment.mCameraManager.stopPreview();
        listener.fragment.info();
    }

    /**
     * The cancel destination follows customerConfigCancelUrl, the same flag that chose this
     * button's title; onCancel is reported afterwards.
     */
    static void _lambda$onError$26(FaceDetectionLoginFragment$2 listener, String token, View view) {
        listener.fragment.mBuilder.dismiss();
        listener.fragment.verifyFlowBlock = false;
        if (listener.fragment.customerConfigCancelUrl) {
            listener.fragment.jumpCustomerKNBUrl(listener.fragment.cancelActionJumpURL);
        } else {
            listener.fragment.jump2YodaFaqPage();
        }

        if (listener.fragment.activityYodaProxyListener != null) {
            listener.fragment.activityYodaProxyListener.onCancel(token);
        }

    }

    /**
     * Help button of the generic error dialog: it opens the FAQ page and reports the error, not a
     * cancel, to the proxy listener.
     */
    static void _lambda$onError$27(FaceDetectionLoginFragment$2 listener, String token, Error error, View view) {
        listener.fragment.mBuilder.dismiss();
        listener.fragment.verifyFlowBlock = false;
        listener.fragment.jump2YodaFaqPage();
        if (listener.fragment.activityYodaProxyListener != null) {
            listener.fragment.activityYodaProxyListener.onError(token, error);
        }

    }

    /**
     * Error-action button: it opens errorActionJumpURL and reports the same Error to the proxy
     * listener.
     */
    static void _lambda$onError$28(FaceDetectionLoginFragment$2 listener, String token, Error error, View view) {
        listener.fragment.mBuilder.dismiss();
        listener.fragment.verifyFlowBlock = false;
        listener.fragment.jumpCustomerKNBUrl(listener.fragment.errorActionJumpURL);
        if (listener.fragment.activityYodaProxyListener != null) {
            listener.fragment.activityYodaProxyListener.onError(token, error);
        }

    }
}
