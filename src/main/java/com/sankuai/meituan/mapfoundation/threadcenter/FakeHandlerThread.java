package com.sankuai.meituan.mapfoundation.threadcenter;

import android.os.HandlerThread;

/** A handler thread handed out by ThreadCenter under the caller's name. */
public class FakeHandlerThread extends HandlerThread {
    public FakeHandlerThread(String name) {
        super(name);
    }
}
