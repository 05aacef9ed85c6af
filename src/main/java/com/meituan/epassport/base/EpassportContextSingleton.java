/*
 * Holds one process-wide Context set by bindInstance; the volatile field makes the latest binding
 * visible to other threads.
 */
package com.meituan.epassport.base;

import android.content.Context;

public class EpassportContextSingleton {
    private volatile static Context instance;

    public static void bindInstance(Context context) {
        instance = context;
    }

    public static Context getInstance() {
        return instance;
    }
}
