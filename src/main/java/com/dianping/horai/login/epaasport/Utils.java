/*
 * Static helpers for the login screens: showing and hiding the soft keyboard, checking whether any
 * of several strings is empty, and asserting that the caller is on the main thread.
 */
package com.dianping.horai.login.epaasport;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @desc: 负责常用方法
 */
public class Utils {
    /**
     * Does nothing for a null activity. With a field, the keyboard is hidden for that field's
     * window only if it was shown implicitly; without one, the activity's decor view window token
     * is used with no flags.
     */
    public static void hideKeybroad(Activity activity, EditText editText) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                        0);
            }
        }
    }


    /**
     * 显示输入光标
     *
     * @param context 当前上下文
     * @param editText 输入框
     */
    public static void showKeybroad(Context context, EditText editText) {
        if (editText != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                // SHOW_FORCED keeps the keyboard up, and any exception from the call is swallowed.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
                //do nothing;
            }
        }
    }

    /**
     * 检测strings集合中是否包含有空的字符串或null
     *
     * @param strings 待检测字符集合
     * @return true:包含空的字符串或null
     */
    public static boolean isEmpty(String... strings) {
        // Returns true at the first null or empty entry; an empty argument list gives false.
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static void checkMainThread() {
        // Compares loopers, so a thread with no looper also fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("the login method must be invoked in main thread. the current thread is " + Thread.currentThread().getName());
        }
    }

    /**
     * 判断输入的charsequence 有一个为null, 或者为空,返回ture
     *
     * @param sequences
     * @return
     */
    public static boolean checkEmptyString(CharSequence... sequences) {
        // Same rule as isEmpty for any CharSequence: the first null or empty entry gives true, and
        // no entries give false.
        for (CharSequence str : sequences) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(@NonNull Activity rootView) {
        // Passes no field, so the decor view's window token is used.
        hideKeybroad(rootView, null);
    }
}
