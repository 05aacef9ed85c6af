/*
 * execute stores the message, hands onExecute a new result to fill, then toNotify puts the
 * returned data on that result and calls each listener in the order added. A subclass can call
 * toNotify again later with the same result to send a delayed answer.
 */
package com.meituan.android.mtnb;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeCommandResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One native command called from JS: execute runs onExecute with the message, and its answer (or a later
 * one sent through toNotify) is handed to every listener.
 */
public abstract class JsAbstractNativeCommand implements JsNativeCommand {
    protected JsMessage message;
    private JsNativeBridge jsBridge;
    /**
     * Copy-on-write, so a listener added while toNotify is looping does not break the loop; it is
     * only reached on the next notify.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    protected abstract Object onExecute(JsNativeCommandResult jsNativeCommandResult);

    @Override
    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setJsBridge(JsNativeBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    public JsNativeBridge getJsBridge() {
        return jsBridge;
    }

    public JsNativeCommandResult execute(JsMessage msg) {
        // Set before onExecute so the subclass can read it; a later toNotify reports whichever
        // message the last execute stored.
        this.message = msg;
        JsNativeCommandResult result = new JsNativeCommandResult();
        Object data = onExecute(result);
        toNotify(result, data);
        return result;
    }

    protected void toNotify(JsNativeCommandResult result, Object data) {
        // Overwrites any data onExecute put on the result, and null data is set as is.
        result.setData(data);
        for (Listener listener : listeners) {
            listener.onCommandResult(result, message);
        }
    }
}
