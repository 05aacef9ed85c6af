/*
 * Gatekeeper for the native library: the static block starts loading it and records the outcome,
 * and most public methods check that outcome before touching native code. On success the loaded
 * flag turns true and soLoadStatus holds the reported status. On failure soLoadStatus holds the
 * negated failure type and the flag stays false. While the flag is false, debug, setQuicConfig and
 * setQuicSwitch log and return, transform returns its input unchanged, and quicSocket returns
 * null.
 */
package com.sankuai.meituan.mquic;

import android.os.SystemClock;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.HandlerThreadPool;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.Logger;
import com.meituan.mquic.base.util.SoUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MQuicManager {

    private static final String TAG = "MQuicManager";
    /**
     * Starts true and is only changed by setQuicVersionOk; none of the load-guarded methods here
     * read it.
     */
    private static AtomicBoolean sQuicVersionOk = new AtomicBoolean(true);

    /**
     * 0 before a result, the load status after success, or the failure type negated after failure;
     * for example, failType 3 becomes -3.
     */
    public static AtomicInteger soLoadStatus = new AtomicInteger(0);
    private static final AtomicBoolean sQuicLoadedOk = new AtomicBoolean(false);

    static {
        final long start = SystemClock.elapsedRealtime();
        SoUtil.loadDynSo("mquic", new SoUtil.CallBack() {
            @Override
            public void onSuccess(int loadStatus) {
                sQuicLoadedOk.set(true);
                soLoadStatus.set(loadStatus);
                long end = SystemClock.elapsedRealtime();
                // The time elapsed since the block started, in milliseconds, is cast to int for
                // the report.
                Monitor.getInstance().pv4(0, "mquic_load", 0, 5, loadStatus, 10, 10, (int) (end - start), "", "", 100);
            }

            @Override
            public void onFailed(int failType) {
                soLoadStatus.set(-failType);
                long end = SystemClock.elapsedRealtime();
                Monitor.getInstance().pv4(0, "mquic_load", 0, 5, -failType, 10, 10, (int) (end - start), "", "", 100);
            }
        });
    }

    public static void setQuicVersionOk(boolean isOk) {
        sQuicVersionOk.set(isOk);
    }

    public static boolean isQuicVersionOk() {
        return sQuicVersionOk.get();
    }

    // quic so库是否加载完毕
    public static boolean isQuicLoadedOk() {
        return sQuicLoadedOk.get();
    }

    public static void debug(boolean isDebuggable) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "debug, quic not loaded.");
            return;
        }
        QuicLogger.LOG_DEBUG = isDebuggable;
    }

    /**
     * Works on a copy from newBuilder and forces the BLOCKING read mode; when the library is not
     * loaded, the passed config itself is returned.
     */
    public static ConnectionConfig transform(ConnectionConfig connectionConfig) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "transform, quic not loaded.");
            return connectionConfig;
        }
        ConnectionConfig.Builder builder = connectionConfig.newBuilder();
        builder.readMode(ConnectionConfig.ReadMode.BLOCKING);
        return builder.build();
    }

    /**
     * Callers must handle null, which comes back whenever the library has not loaded.
     */
    public static SocketKitDelegate quicSocket() {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "quicSocket, quic not loaded.");
            return null;
        }
        return new MQuicSocketImplCid();
    }

    /**
     * Not guarded by the load check, so it runs even if the library failed to load.
     */
    public static void initQuicThreadPool(int size, boolean useSingle) {
        HandlerThreadPool.Factory.init("mquic_read_v2", size, useSingle);
    }

    public static void setQuicConfig(MQuicConfig mQuicConfig) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "setQuicConfig, quic not loaded.");
            return;
        }
        long start = SystemClock.elapsedRealtime();
        MQuicAsyncClientV2.nativeSetConfigV2(mQuicConfig);
        long end = SystemClock.elapsedRealtime();
        // Reports a fixed 200 status with the measured duration of the native call.
        Monitor.getInstance().pv4(0, "mquic_set_config", 0, 5, 200, 10, 10, (int) (end - start), "", "", 100);
    }

    public static void setQuicSwitch(int switchName, int switchValue) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "setQuicSwitch, quic not loaded.");
            return;
        }
        MQuicAsyncClientV2.nativeSetSwitchV2(switchName, switchValue);
    }

    /**
     * Unlike the other native-backed methods, this one has no load check and calls straight into
     * MQuicAsyncClientV2.
     */
    public static boolean is0rttCompliant() {
        return MQuicAsyncClientV2.is0rttCompliant();
    }
}
