/*
 * Forwards the five DPPosPrintCallback events to a listener held only through a weak reference, so
 * whatever holds this wrapper does not keep the listener alive. Events arriving after the listener
 * has been collected are dropped. Request ids, PrintResult values and log strings pass through
 * unchanged.
 */
package com.dianping.horai.base.printer;

import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.PrintResult;

import java.lang.ref.WeakReference;

public class WeakPrintCallback implements DPPosPrintCallback {
    /**
     * Set once in the constructor; the garbage collector may clear the referent at any time, after
     * which get() yields null and calls are skipped.
     */
    private WeakReference<DPPosPrintCallback> weakReference;

    public WeakPrintCallback(DPPosPrintCallback callback) {
        this.weakReference = new WeakReference<>(callback);
    }

    @Override
    public void onPrePrint(long requestId) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrePrint(requestId);
        }
    }

    @Override
    public void onPrintFailed(long requestId, PrintResult printResult) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintFailed(requestId, printResult);
        }
    }

    @Override
    public void onPrintSuccess(long requestId, PrintResult printResult) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintSuccess(requestId, printResult);
        }
    }

    @Override
    public void onPrintFinished(long requestId, PrintResult printResult) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintFinished(requestId, printResult);
        }
    }

    @Override
    public void onPrintLog(long requestId, String log) {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPrintLog(requestId, log);
        }
    }
}
