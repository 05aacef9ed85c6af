package com.dianping.crashreport;

import android.content.Context;

/** Decides which kinds of crash are caught and whether a caught one is reported. */
public interface Strategy {
    /** @param crashType 1 Java crash, 2 JNI crash, 3 ANR */
    boolean isSwitcherOn(int crashType);

    boolean needReport(int crashType, boolean debug, Context context);
}
