/*
 * Fans connection-state callbacks out to every listener stored under a string key, and is itself
 * an OnConnectStateListener, so one source can feed many receivers. getInstance gives one shared
 * instance that holds the map. put registers a listener and replays each stored device's state
 * from DeviceRepository on the main thread, while the two callbacks forward live events
 * synchronously on the caller's thread. Every method that edits the map or delivers an event locks
 * the instance, so registration and delivery never interleave.
 */
package com.meituan.diancan.nbconnect.controller.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class ConnectStateDispatcher implements OnConnectStateListener {

    private static ConnectStateDispatcher instance;

    private volatile ConcurrentHashMap<String, OnConnectStateListener> listeners = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so the replay posted from put reaches listeners on the UI thread;
     * clear empties its queue.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    //单例双层Double Check
    public static ConnectStateDispatcher getInstance() {
        // The whole check runs under the class lock, so concurrent first callers all get the same
        // instance; the inner lock re-enters the same monitor.
        synchronized (ConnectStateDispatcher.class) {
            if (instance == null) {
                synchronized (ConnectStateDispatcher.class) {
                    instance = new ConnectStateDispatcher();
                }
            }
        }
        return instance;
    }

    public synchronized void put(String listenerKey, OnConnectStateListener connectListener) {
        // Only a new key triggers the replay; an existing key goes straight to the final put,
        // which swaps in the new listener without replaying anything.
        if (!listeners.containsKey(listenerKey)) {//放进来的不重复
            listeners.put(listenerKey, connectListener);
            Log.e("TTT", "put1 :" + listeners.size());
            List<BaseDevice> baseDevices = DeviceRepository.getInstance().loadAllDevices();
            Timber.tag("TTT").e("ConnectStateDispatcher put2 baseDevices.size :%s", baseDevices.size());
            for (BaseDevice baseDevice : baseDevices) {
                if (baseDevice.getConnectType() == 0) {
                    NBLog.getInstance().d(baseDevice.getDeviceName() + " remoteAddress:" + baseDevice.getRemoteAddress() + " port:" + baseDevice.getPort());
                } else {
                    NBLog.getInstance().d(baseDevice.getDeviceName() + " macAddress:" + baseDevice.getMacAddress());
                }
                // TODO: 如果查询到的设备是没有连接的 0 暂未连接，包括连接失败和断开连接 这里不应该发送
                Log.e("TTT", "put3");
                // The replay goes to every registered listener, not only the new one: with
                // listener A present and three stored devices, adding B queues six posts, and A
                // hears all three devices again.
                for (OnConnectStateListener listener : listeners.values()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later on the main thread, and getConnectStatus is read when the
                            // runnable runs, not when it was queued.
                            listener.onConnectingOrSuccess(baseDevice, baseDevice.getConnectStatus());
                        }
                    });
                }
                Log.e("TTT", "put4");
            }
            Log.e("TTT", "put5");
        }
        listeners.put(listenerKey, connectListener);
        Log.e("TTT", "put6");
    }

    public synchronized OnConnectStateListener remove(String listenerKey) {
        return listeners.remove(listenerKey);
    }

    public synchronized void clear() {
        try {
            // Removing while iterating is allowed here because ConcurrentHashMap iterators are
            // weakly consistent and do not throw ConcurrentModificationException.
            for (Map.Entry<String, OnConnectStateListener> entry : listeners.entrySet()) {
                listeners.remove(entry.getKey());
            }
            // The handler is shared, so this also drops replay posts from put that have not run
            // yet, whichever key queued them.
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public synchronized void onConnectingOrSuccess(BaseDevice device, int connectStatus) {
        // Delivered synchronously on the caller's thread, unlike the posted replay in put.
        for (OnConnectStateListener listener : listeners.values()) {
            listener.onConnectingOrSuccess(device, connectStatus);
        }
    }

    @Override
    public synchronized void onConnectFailed(BaseDevice device, int errorCode, String errorCodeDesc) {
        for (OnConnectStateListener listener : listeners.values()) {
            listener.onConnectFailed(device, errorCode, errorCodeDesc);
        }
    }
}
