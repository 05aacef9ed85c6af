/*
 * Stateless static helpers. They check network connectivity, show, hide or detect the soft
 * keyboard, and set the EditText cursor drawable through reflection. They also read the ERP flag
 * from the required params and copy a token response into a User. Each method reads what it needs
 * from the Context, Activity, View or model passed in, or from ParamsManager.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import java.lang.reflect.Field;

public class AccountUtils {

    public static final int NETWORK_NO = -1;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_UNKNOWN = 5;

    /**
     * Same values as TelephonyManager's NETWORK_TYPE_GSM, NETWORK_TYPE_TD_SCDMA and
     * NETWORK_TYPE_IWLAN constants.
     */
    public static final int NETWORK_TYPE_TD_SCDMA = 17;
    public static final int NETWORK_TYPE_IWLAN = 18;
    public static final int NETWORK_TYPE_GSM = 16;

    /**
     * 当前网络是否可用
     *
     * @return 网络是否已连接
     */
    public static boolean isConnected(Context context) {
        final NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // Returns false when there is no active network (null info), and also when the active one
        // is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Assumes the connectivity service exists; if the manager were null, this line would
        // throw.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 设置输入框光标颜色
     *
     * @param epEditText editText
     * @param DrawableId drawableId
     */
    public static void setCursorDrawableColor(EditText epEditText, int DrawableId) {
        // Writes a drawable resource id into TextView's private mCursorDrawableRes field, so
        // DrawableId must be a drawable resource, not a colour. Any reflection failure, such as
        // the field being missing or blocked on the running platform, is swallowed and the default
        // cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(epEditText, DrawableId);
        } catch (Exception ignored) {
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param activity activity
     */
    public static void hideSoftInput(Activity activity) {
        // peekDecorView returns null before the window's decor view exists, and in that case
        // nothing is hidden.
        final View view = activity.getWindow().peekDecorView();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param view view
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Does nothing if the view is null or the input method service is missing.
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏键盘
     *
     * @param context activity 传 mContext
     * @param editText  聚焦的 EditText
     */
    public static void hideSoftInput(Context context, EditText editText) {
        // Clears focus before hiding, so the field also loses its cursor.
        editText.clearFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 展示键盘
     *
     * @param context  activity 传 mContext
     * @param editText 聚焦的 EditText
     */
    public static void showSoftInput(Context context, EditText editText) {

        // Makes the field focusable and gives it focus first, because the input method shows the
        // keyboard only for the view that currently has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 切换键盘
     *
     * @param context activity 传 mContext
     * @param editText  聚焦的 EditText
     */
    public static void toggleSoftInput(Context context, EditText editText) {

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A SHOW_FORCED toggle shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /*
     * 判断虚拟键盘是否处于打开状态
     */
    public static boolean isSoftKeyboardShown(Activity activity) {
        final View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // Treats the keyboard as open when the hidden part of the window is taller than 128dp.
        // Example: at density 3, a 2340px root with a 1400px visible frame hides 940px, which is
        // above 384px, so the result is true.
        return rootView.getRootView().getHeight() - (r.bottom - r.top) > 128.0f * dm.density;//128dp
    }

    public static boolean isERP() {
        // Any partType other than 0 counts as ERP.
        return ParamsManager.INSTANCE.getRequiredParams().getPartType() != 0;
    }

    /**
     * Always returns a new User. If the model has no biz account or no access token, that group of
     * fields keeps its User defaults.
     */
    public static User tokenToUser(@NonNull TokenBaseModel model) {
        User user = new User();
        AccountInfo accountInfo = model.getBizAcct();
        if (accountInfo != null) {
            user.setBizAcctId(accountInfo.getId());
            user.setLogin(accountInfo.getLogin());
            user.setName(accountInfo.getName());
            user.setContact(accountInfo.getContact());
            user.setMaskMobile(accountInfo.getMaskMobile());
            user.setBgSources(accountInfo.getBgSources());
        }
        AccessToken accessToken = model.getAccessToken();
        if (accessToken != null) {
            user.setRefreshToken(accessToken.getRefreshToken());
            user.setAccessToken(accessToken.getAccessToken());
            user.setRefreshIn(accessToken.getRefreshIn());
            user.setExpireIn(accessToken.getExpireIn());
        }
        return user;
    }
}
