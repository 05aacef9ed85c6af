/*
 * Wraps an IHoraiPrintCallback in a WeakReference, so the object that receives print events does
 * not keep the real callback alive. Each event is forwarded while the callback is still reachable.
 * After the garbage collector clears it, events are dropped without any error or log.
 */
package com.dianping.horai.printer;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import com.dianping.horai.base.printer.HoraiPrinterException;

/**
 * A null callback passed in gives a wrapper that ignores every event.
 */
public class WeakHoraiPrintCallback implements IHoraiPrintCallback {
    private WeakReference<IHoraiPrintCallback> printCallbackWeakReference;

    public WeakHoraiPrintCallback(IHoraiPrintCallback printCallback) {
        printCallbackWeakReference = new WeakReference<>(printCallback);
    }

    @Override
    public void onPrePrint(long sn) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrePrint(sn);
        }
    }

    @Override
    public void onPrintSuccess(long sn) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintSuccess(sn);
        }
    }

    @Override
    public void onPrintFail(long sn, @NotNull HoraiPrinterException e) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintFail(sn, e);
        }
    }

    @Override
    public void onPrintFinished(long sn) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintFinished(sn);
        }
    }

    @Override
    public void onPrintLog(long sn, @NotNull String log) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintLog(sn, log);
        }
    }
}
