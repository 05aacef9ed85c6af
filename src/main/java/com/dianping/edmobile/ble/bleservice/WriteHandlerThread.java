/*
 * A named Android HandlerThread; cancel() calls quit(), which stops its looper and drops any
 * pending messages.
 */
package com.dianping.edmobile.ble.bleservice;

import android.os.HandlerThread;

public class WriteHandlerThread extends HandlerThread {

	public WriteHandlerThread(String name) {
        super(name);
    }

    public void cancel(){
        quit();
    }
}
