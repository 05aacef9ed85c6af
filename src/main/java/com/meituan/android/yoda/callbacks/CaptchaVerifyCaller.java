/*
 * Sends a typed captcha answer for verification. Either createCall overload puts the captcha under
 * "captchacode" and reads from the activity's AccessibilityManager whether touch exploration is
 * on. It then calls NetworkHelper.requestVerify with the fixed value 1 and the stored action. The
 * response goes to the inherited yodaRequestCallback.
 */
package com.meituan.android.yoda.callbacks;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.accessibility.AccessibilityManager;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;

public final class CaptchaVerifyCaller extends BaseCaller {
    private final static String TAG = "CaptchaVerifyCaller";

    /**
     * Text the user entered, sent unchanged as the captchacode entry.
     */
    private String captcha;

    private String action;

    public CaptchaVerifyCaller(FragmentActivity activity, IRequestListener<YodaResult> requestCallback, String captcha,
                        String action) {
        super(activity, requestCallback);
        this.captcha = captcha;
        this.action = action;
    }

    @Override
    public void createCall(String requestCode) {
        HashMap<String, String> additions = new HashMap<String, String>();
        additions.put("captchacode", captcha);
        Activity activity = getActivity();
        // Stays false when the activity is gone or the service is unavailable, so the request is
        // still sent either way.
        boolean isFeedback = false;
        if (activity != null) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                isFeedback = accessibilityManager.isTouchExplorationEnabled();
            }
        }
        NetworkHelper.instance().requestVerify(TAG, 1, action, requestCode, "0", isFeedback, additions, yodaRequestCallback);
    }

    /**
     * Identical to the one-argument form except that additionCode, not requestCode, is passed as
     * the request's code; requestCode itself is not used.
     */
    @Override
    public void createCall(String requestCode, String additionCode) {
        HashMap<String, String> additions = new HashMap<String, String>();
        additions.put("captchacode", captcha);
        Activity activity = getActivity();
        boolean isFeedback = false;
        if (activity != null) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                isFeedback = accessibilityManager.isTouchExplorationEnabled();
            }
        }
        NetworkHelper.instance().requestVerify(TAG, 1, action, additionCode, "0", isFeedback, additions, yodaRequestCallback);
    }

}
