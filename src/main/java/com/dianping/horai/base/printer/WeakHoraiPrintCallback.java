/*
 * Wraps an IHoraiPrintCallback in a weak reference and forwards each of the five print events to
 * it, so holding this wrapper does not keep the real callback reachable. Once the callback has
 * been garbage collected, every event is silently dropped instead of failing. The wrapped object
 * is fixed at construction.
 */
package com.dianping.horai.base.printer;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class WeakHoraiPrintCallback implements IHoraiPrintCallback {
    /**
     * Never reassigned after construction, so the null checks below really guard the referent,
     * which get() returns as null once the callback is collected.
     */
    private WeakReference<IHoraiPrintCallback> printCallbackWeakReference;

    public WeakHoraiPrintCallback(IHoraiPrintCallback callback) {
        this.printCallbackWeakReference = new WeakReference<>(callback);
    }

    @Override
    public void onPrePrint(long requestId) {
        // Each method checks get() and then calls it again, dispatching the event only while the
        // callback is still reachable.
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrePrint(requestId);
        }
    }

    @Override
    public void onPrintSuccess(long requestId) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintSuccess(requestId);
        }
    }

    @Override
    public void onPrintFail(long requestId, @NotNull HoraiPrinterException exception) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintFail(requestId, exception);
        }
    }

    @Override
    public void onPrintFinished(long requestId) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintFinished(requestId);
        }
    }

    @Override
    public void onPrintLog(long requestId, @NotNull String log) {
        if (printCallbackWeakReference != null && printCallbackWeakReference.get() != null) {
            printCallbackWeakReference.get().onPrintLog(requestId, log);
        }
    }
}
