/*
 * Static hooks that AppStateListener calls when the app moves to the foreground or background,
 * each receiving that Context.
 */
package com.sankuai.meituan.mapfoundation.appstate;

import android.content.Context;

public class AppStateHandler {

    public static void backgroundTask(final Context context){

    }

    public static void foregroundTask(final Context context){

    }
}
