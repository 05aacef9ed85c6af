/*
 * Static entry points for foreground and background transitions, each passing its Context straight
 * to the matching AppStateHandler hook.
 */
package com.sankuai.meituan.mapfoundation.appstate;

import android.content.Context;

public class AppStateListener{
    public static void onTurnIntoForeground(final Context context) {
        AppStateHandler.foregroundTask(context);

    }

    public static void onTurnIntoBackground(final Context context) {
        AppStateHandler.backgroundTask(context);
    }
}
