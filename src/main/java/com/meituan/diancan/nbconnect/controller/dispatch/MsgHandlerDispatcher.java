/*
 * Broadcasts read, write and manual-disconnect message events to every listener in a keyed map,
 * and implements OnMsgHandlerListener itself so one reference can stand for them all. getInstance
 * supplies a single shared instance. put, remove and clear edit the map, and the three callbacks
 * forward each event unchanged, all under the instance lock.
 */
package com.meituan.diancan.nbconnect.controller.dispatch;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgHandlerDispatcher implements OnMsgHandlerListener {
    private static MsgHandlerDispatcher instance;

    //用一个Map保存所有读写消息的Listener
    private volatile ConcurrentHashMap<String, OnMsgHandlerListener> listeners = new ConcurrentHashMap<>();

    //单例双层Double Check
    public static MsgHandlerDispatcher getInstance() {
        // One lock covers the whole check, so only one instance is ever created.
        synchronized (MsgHandlerDispatcher.class) {
            if (instance == null) {
                synchronized (MsgHandlerDispatcher.class) {
                    instance = new MsgHandlerDispatcher();
                }
            }
        }
        return instance;
    }

    public synchronized void put(String address, OnMsgHandlerListener listener) {
        // A dispatcher stored in the map would call its own callbacks again from inside its loop
        // without end, so any MsgHandlerDispatcher is refused.
        if (listener instanceof MsgHandlerDispatcher) {
            throw new IllegalArgumentException("不要重复添加 MsgHandlerDispatcher");
        }
        // An existing key is simply overwritten; there is no replay step here.
        listeners.put(address, listener);
    }

    public synchronized void clear() {
        try {
            // Removing during iteration is fine on a ConcurrentHashMap.
            for (Map.Entry<String, OnMsgHandlerListener> entry : listeners.entrySet()) {
                listeners.remove(entry.getKey());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public synchronized OnMsgHandlerListener remove(String listenerKey) {
        return listeners.remove(listenerKey);
    }

    @Override
    public synchronized void onHandlerReadMsg(BaseDevice baseDevice, Message connectMessage) {
        // Listeners run one after another on the caller's thread; one that throws stops the rest
        // for that event.
        for (OnMsgHandlerListener listener : listeners.values()) {
            listener.onHandlerReadMsg(baseDevice, connectMessage);
        }
    }

    @Override
    public synchronized void onHandlerWriteMsg(BaseDevice baseDevice, Message connectMessage) {
        for (OnMsgHandlerListener listener : listeners.values()) {
            listener.onHandlerWriteMsg(baseDevice, connectMessage);
        }
    }

    @Override
    public synchronized void onHandleDisConnect(BaseDevice baseDevice, Message connectMessage) {
        for (OnMsgHandlerListener listener : listeners.values()) {
            listener.onHandleDisConnect(baseDevice, connectMessage);
        }
    }
}
