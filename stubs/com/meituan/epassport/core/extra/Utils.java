// Stand-in for the EPassport SDK's small helpers: whether a screen is still there to take a result, and hiding the keyboard.
package com.meituan.epassport.core.extra;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meituan.epassport.core.basis.ViewControllerOwner;

public class Utils {

    public static boolean isAlive(Object owner) {
        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            return fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        }
        if (owner instanceof ViewControllerOwner) {
            Activity activity = ((ViewControllerOwner<?>) owner).getActivity();
            return activity != null && !activity.isFinishing();
        }
        return owner != null;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
