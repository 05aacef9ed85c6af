/*
 * Holds two process-level helpers. One launches a shell listing of this process's open file
 * descriptors. The other uses reflection to clear view fields of the input method service that
 * still point at views of a given context.
 */
package com.dianping.horai.base.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.lang.reflect.Field;

public class ProcessUtils {
    /**
     * Starts "ls" on this process's /proc fd directory; the output is never read and the process
     * is not waited for, so only an IOException at launch is reported.
     */
    public static void getFd(){
        try{
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("ls -ll /proc/" + android.os.Process.myPid() + "/fd");
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (imm == null) {
            return;
        }

        // Names of the private fields on the input method service object that may hold a view.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        // On two specific device brands one extra field name is checked as well.
        if (Build.BRAND.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HONOR")) {
            arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        }

        for (String param : arr) {
            try {
                // getDeclaredField looks only at the runtime class itself; a field that does not
                // exist throws, is printed, and the loop goes on to the next name.
                Field f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                Object obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // A view owned by destContext is detached by setting the field to null. The
                    // first view owned by any other context ends the whole loop, so later names
                    // are not checked; null or non-view values just move on to the next name.
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
