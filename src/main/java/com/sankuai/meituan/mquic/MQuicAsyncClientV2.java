/*
 * Java side of a native connection client: one instance wraps one connection at a time, identified
 * by the string id that nativeInitQuicClientV2 returns and kept in mCid. startConnecion creates
 * and starts the connection. The stream, write, state and diagnostic methods pass mCid to their
 * native counterparts, and closeConn closes the connection and blanks the id. Each per-connection
 * method checks mCid first, so before a start or after a close it returns a fixed fallback instead
 * of calling native code. Events go through processQuicEvent to the callback given at
 * construction, and the static storage helpers share one storage instance created at class load.
 */
package com.sankuai.meituan.mquic;

import android.os.Process;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.meituan.android.cipstorage.CIPStorageCenter;

import dianping.com.nvlinker.NVLinker;

import java.util.HashMap;

public class MQuicAsyncClientV2 {
    private static final String TAG = "MQuicAsyncClient";
    /**
     * Bound once in the static block, using the context NVLinker returns at that moment; every
     * static storage helper goes through it.
     */
    private static CIPStorageCenter mCipStorageCenter;
    private static final int QUIC_EVENT_CONN_ERROR = 100;
    private static final int QUIC_EVENT_CONN_SUCCESS = 101;
    private static final int QUIC_EVENT_CONN_CLOSED = 102;
    private static final int QUIC_EVENT_READ_DATA = 103;
    private static final int QUIC_EVENT_STREAM_CLOSED = 104;
    private static final int QUIC_EVENT_STREAM_WRITABLE = 105;
    private static final int QUIC_EVENT_CONN_MIGRATE = 106;
    private static final int QUIC_EVENT_EARLY_DATA_ACCEPTED = 107;
    private static final int QUIC_EVENT_LOG = 200;
    private static final int QUIC_EVENT_CUSTOM_REPORT = 201;

    private final QuicEventCallback mQuicEventCallback;
    /**
     * Volatile so that unsynchronized readers such as canWrite and write see the id that the
     * synchronized startConnecion and closeConn set or clear.
     */
    private volatile String mCid;
    /**
     * Thread id of the first thread that delivers an event through processQuicEvent; -1 until
     * then.
     */
    private volatile long mTid = -1;
    private final Object mLock = new Object();

    static {
        // Native logging is only initialized if LOG_DEBUG is already true when this class first
        // loads, so MQuicManager.debug(true) has to run before that to take effect here.
        if (QuicLogger.LOG_DEBUG) {
            nativeInitLogV2(true);
        }
        mCipStorageCenter = CIPStorageCenter.instance(NVLinker.getContext(), "mquic");
    }

    public static native void nativeSetConfigV2(MQuicConfig config);

    public static native void nativeSetSwitchV2(int switchName, int switchValue);

    private static native void nativeInitLogV2(boolean debug);

    private native String nativeInitQuicClientV2();

    private native void nativeStartConnectV2(String cid, String host, int port, byte[] data);

    private native void nativeWriteDataV2(String cid, byte[] data, int len, boolean finish);

    private native int nativeWriteRealDataV2(String cid, long streamId, byte[] data, int len, boolean finish);

    private native boolean nativeCanWriteV2(String cid, long streamId);

    private static native boolean nativeIs0rttCompliantV2();

    private native void nativeCloseConnV2(String cid);

    private native long nativeCreateStreamV2(String cid);

    private native boolean nativeIsConnectedV2(String cid);

    private native byte[] nativeGetMquicMonitorDataV2(String cid, long streamId);

    private native byte[] nativeGetMquicHandshakeDataV2(String cid);

    private native byte[] nativeGetMquicHandshakeTraceV2(String cid);

    public MQuicAsyncClientV2(QuicEventCallback quicEventCallback) {
        mQuicEventCallback = quicEventCallback;
    }

    /**
     * If the native side returns an empty id, mCid stays empty, no connect is started, and the
     * other per-connection methods keep returning their fallbacks.
     */
    public synchronized void startConnecion(String host, int port, byte[] serverConfig) {
        mCid = nativeInitQuicClientV2();
        if (StringUtils.isEmpty(mCid)) return;
        nativeStartConnectV2(mCid, host, port, serverConfig);
    }

    public boolean canWrite(long streamId) {
        if (StringUtils.isEmpty(mCid)) return false;
        return nativeCanWriteV2(mCid, streamId);
    }

    /**
     * @return 无连接时返回-1，否则返回native写入结果
     */
    public int write(long streamId, byte[] data, int len, boolean finish) {
        if (StringUtils.isEmpty(mCid)) return -1;
        return nativeWriteRealDataV2(mCid, streamId, data, len, finish);
    }

    public static boolean is0rttCompliant() {
        return nativeIs0rttCompliantV2();
    }

    /**
     * Compares the calling thread's id with the one recorded by processQuicEvent; before any event
     * mTid is -1, which no real thread id matches.
     */
    private boolean isQuicNativeThread() {
        return Process.myTid() == mTid;
    }

    /**
     * Runs the task directly on the thread that delivers events, and under mLock on any other
     * thread.
     */
    private void exeTask(Runnable r) {
        if (isQuicNativeThread()) {
            r.run();
        } else {
            synchronized (mLock) {
                r.run();
            }
        }
    }

    /**
     * Static, so there is no instance: global events go straight to MQuicSocketImplCid rather than
     * to a per-client callback.
     */
    private static void processQuicGlobalEvent(int eventType, int intInfo, byte[] byteUid, int intUid, HashMap<String, String> headers) {
        MQuicSocketImplCid.onReceiveQuicGlobalEvent(eventType, intInfo, byteUid, intUid, headers);
    }

    /**
     * The first call fixes mTid, and later calls keep it even if they arrive on another thread.
     * With a null callback, events are dropped after that.
     */
    private void processQuicEvent(int eventType, int intInfo, byte[] byteInfo, final int length) {
        if (mTid == -1) {
            mTid = Process.myTid();
        }
        if (mQuicEventCallback != null) {
            mQuicEventCallback.onReceiveQuicEvent(eventType, intInfo, byteInfo, length);
        }
    }

    /**
     * Blanking mCid after the close sends every later per-connection call down its fallback path:
     * write returns -1, isConnected returns false, and a second closeConn returns early.
     */
    public synchronized void closeConn() {
        if (StringUtils.isEmpty(mCid)) return;
        nativeCloseConnV2(mCid);
        mCid = "";
    }

    /**
     * The constant values mirror the private constants declared in the outer class.
     */
    public interface QuicEventCallback {
        int QUIC_EVENT_CONN_ERROR = 100;
        int QUIC_EVENT_CONN_SUCCESS = 101;
        int QUIC_EVENT_CONN_CLOSED = 102;
        int QUIC_EVENT_READ_DATA = 103;
        int QUIC_EVENT_STREAM_CLOSED = 104;
        int QUIC_EVENT_STREAM_WRITABLE = 105;
        int QUIC_EVENT_CONN_MIGRATE = 106;
        int QUIC_EVENT_EARLY_DATA_ACCEPTED = 107;
        int QUIC_EVENT_LOG = 200;
        int QUIC_EVENT_CUSTOM_REPORT = 201;

        void onReceiveQuicEvent(int eventType, int intInfo, byte[] byteInfo, final int length);
    }

    public long createStream() {
        if (StringUtils.isEmpty(mCid)) return -1;
        return nativeCreateStreamV2(mCid);
    }

    public boolean isConnected() {
        if (StringUtils.isEmpty(mCid)) return false;
        return nativeIsConnectedV2(mCid);
    }

    public byte[] getMquicMonitorData(long streamId) {
        if (StringUtils.isEmpty(mCid)) return null;
        return nativeGetMquicMonitorDataV2(mCid, streamId);
    }

    public byte[] getMquicHandshakeData() {
        if (StringUtils.isEmpty(mCid)) return null;
        return nativeGetMquicHandshakeDataV2(mCid);
    }

    public byte[] getMquicHandshakeTrace() {
        if (StringUtils.isEmpty(mCid)) return null;
        return nativeGetMquicHandshakeTraceV2(mCid);
    }

    public static boolean storageWriteString(String key, String value) {
        return mCipStorageCenter.setString(key, value);
    }

    /**
     * Passes null as the fallback, so a missing key reads as null; storageReadData does the same
     * for bytes.
     */
    public static String storageReadString(String key) {
        return mCipStorageCenter.getString(key, null);
    }

    public static boolean storageWriteData(String key, byte[] data) {
        return mCipStorageCenter.setBytes(key, data);
    }

    public static byte[] storageReadData(String key) {
        return mCipStorageCenter.getBytes(key, null);
    }

    public static boolean storageIsExist(String key) {
        return mCipStorageCenter.isExist(key);
    }

    public static boolean storageRemove(String key) {
        return mCipStorageCenter.remove(key);
    }
}
