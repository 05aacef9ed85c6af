/*
 * Opens the phone dialer with a number filled in and shows a toast when that fails.
 */
package com.meituan.epassport.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.meituan.epassport.base.R;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * 打开拨打电话界面
     *
     * @param context     上下文
     * @param phoneNumber 电话号码
     */
    public static void startDialActivity(Context context, String phoneNumber) {
        // A null context returns silently. The DIAL action only fills in the number, and the user
        // still places the call. A missing dialer app gets a specific toast; any other error gets
        // a generic one.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Can't find android.intent.action.DIAL");
            ToastUtil.show(context, context.getString(R.string.epassport_not_dial));
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            ToastUtil.show(context, context.getString(R.string.epassport_unknown_error));
        }
    }
}
