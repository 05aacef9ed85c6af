package com.dianping.crashreport;

import android.content.Context;

/** Every kind of crash is caught; reports are made in release builds only. */
public class DefaultStrategy implements Strategy {

    @Override
    public boolean isSwitcherOn(int crashType) {
        return crashType == 1 || crashType == 2 || crashType == 3;
    }

    @Override
    public boolean needReport(int crashType, boolean debug, Context context) {
        return !debug;
    }
}
