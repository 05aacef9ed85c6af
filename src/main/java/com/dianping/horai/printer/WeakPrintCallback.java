/*
 * Works the same way for DPPosPrintCallback: each event is passed with its serial number and
 * PrintResult to the wrapped callback, as long as it has not been collected. After that, events
 * are ignored and nothing is logged.
 */
package com.dianping.horai.printer;

import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.PrintResult;

import java.lang.ref.WeakReference;

/**
 * Holding this wrapper does not keep the real callback reachable, so it can be collected while
 * print jobs are still reporting.
 */
public class WeakPrintCallback implements DPPosPrintCallback {
    private WeakReference<DPPosPrintCallback> weakReference;

    public WeakPrintCallback(DPPosPrintCallback dpPosPrintCallback) {
        weakReference = new WeakReference<>(dpPosPrintCallback);
    }

    @Override
    public void onPrePrint(long sn) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrePrint(sn);
        }
    }

    @Override
    public void onPrintFailed(long sn, PrintResult result) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintFailed(sn, result);
        }
    }

    @Override
    public void onPrintSuccess(long sn, PrintResult result) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintSuccess(sn, result);
        }
    }

    @Override
    public void onPrintFinished(long sn, PrintResult result) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintFinished(sn, result);
        }
    }

    @Override
    public void onPrintLog(long sn, String log) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintLog(sn, log);
        }
    }
}
