/*
 * Runs a delayed callback for JavaScript. `onExecute` parses the payload into a handler id and a
 * wait time, then schedules a task on the shared `MTNB.ThreadPool` and returns status 0 at once.
 * The task sleeps, then sends a second result through `toNotify` tagged with that handler id. The
 * `delayCommandData` field is written before the task is queued and read inside it.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeCommandResult;
import com.meituan.android.mtnb.JsAbstractNativeCommand;
import com.meituan.android.mtnb.MTNB;

public class DelayCommand extends JsAbstractNativeCommand {

    /**
     * Written in `onExecute` and read later by the pool thread when the task runs.
     */
    DelayCommandData delayCommandData;

    @Override
    protected Object onExecute(final JsNativeCommandResult jsCallbackParam) {
        // the real result is delivered later through toNotify
        jsCallbackParam.setStatus(12);
        final Gson gson = new Gson();
        // When parsing yields null, the fallback below gives the task a wait of 0 ms and a null
        // handler id, so it never dereferences null.
        delayCommandData = gson.fromJson(message.getData(), DelayCommandData.class);
        if (delayCommandData == null) {
            delayCommandData = new DelayCommandData();
        }
        MTNB.ThreadPool threadPool = MTNB.ThreadPool.getInstance();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait is in milliseconds. If the thread is interrupted, the trace is
                    // printed and the notification is still sent, only earlier.
                    Thread.sleep(delayCommandData.time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JsNativeCommandResult jsNativeCommandResult = new JsNativeCommandResult();
                DelayResponse delayResponse = new DelayResponse();
                // The handler id ties this late result to the JavaScript callback that asked for
                // the delay.
                jsNativeCommandResult.setHandlerId(delayCommandData.handlerId);
                jsNativeCommandResult.setStatus(10);
                delayResponse.setStatus(0);
                toNotify(jsNativeCommandResult, delayResponse);
            }
        });
        // This separate response is returned right away, before the sleep has finished.
        DelayResponse delayResponse = new DelayResponse();
        delayResponse.setStatus(0);
        return delayResponse;
    }

    public static class DelayResponse{
        int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    private class DelayCommandData {
        String handlerId;
        long time;
    }
}
