// Stand-in for the Dianping Shark push library (com.dianping.sharkpush): keeps push registrations in memory; it opens
// no push connection, so its tunnel stays disconnected and no push arrives.
package com.dianping.sharkpush;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SharkPush {
    private static final String TAG = "SharkPush";
    /** tunnelStatus() while connected. */
    public static final int STATUS_CONNECTED = 10000;
    /** tunnelStatus() while not connected. */
    public static final int STATUS_DISCONNECTED = -1;

    public interface StatusListener {
        void onStatusChanged(int status);
    }

    private static final Map<Integer, String> registrations = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static volatile boolean debug;
    private static volatile String unionid;

    public static void init() {
        Log.i(TAG, "init (no push connection)");
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void updateUnionid(String id) {
        unionid = id;
    }

    public static int tunnelStatus() {
        return STATUS_DISCONNECTED;
    }

    /** Registers for pushes of cmd; returns the id that unRegisterPush takes. */
    public static int registerPush(String cmd, SharkPushRequest.PushCallback callback) {
        int id = nextId.getAndIncrement();
        registrations.put(id, cmd);
        Log.i(TAG, "registered " + cmd + " as " + id);
        return id;
    }

    public static int registerPush(String cmd, boolean option1, boolean option2, SharkPushRequest.PushCallback callback) {
        return registerPush(cmd, callback);
    }

    public static void unRegisterPush(int id) {
        registrations.remove(id);
    }
}
