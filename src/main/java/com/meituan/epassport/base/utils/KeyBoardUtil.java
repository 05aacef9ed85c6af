/*
 * Both methods return at once for a null view and skip the call when no input method service is
 * returned.
 */
package com.meituan.epassport.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a field.
 */
public class KeyBoardUtil {

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view takes focus first because the input method shows the keyboard for the focused
        // view; SHOW_IMPLICIT marks the request as not explicitly made by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window token, so the view need not have focus; flag 0 hides the
        // keyboard however it was shown.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
