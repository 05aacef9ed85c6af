/*
 * Wraps an optional IEventHandler so every connection event is first logged under the "event
 * handler" tag, with the server/client role and the device's addresses, and then passed on
 * unchanged. The delegate may be null, and events are then only logged. The heartbeat callback
 * does one more thing on the client side: after the delegate returns, it asks HeartBitEventHandler
 * whether devices with the sender's uuid need reconnecting.
 */
package com.meituan.diancan.nbconnect.controller.eventhandler;

import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.event.IEventHandler;

import timber.log.Timber;

public class DefaultEventHandler implements IEventHandler {
    private IEventHandler iEventHandler;

    /**
     * Null is accepted; each callback checks for it before forwarding.
     */
    public DefaultEventHandler(IEventHandler iEventHandler) {
        this.iEventHandler = iEventHandler;
    }

    @Override
    public void onReaderIdle(BaseDevice device) {
        // Logging comes before the null check, so the line is written even when no delegate is
        // set.
        Timber.tag("event handler").d("onReaderIdle" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.onReaderIdle(device);
        }
    }

    /**
     * The role is read from NBConnect's config at each call. A null device gets fixed fallback
     * text instead of being dereferenced.
     */
    private String getLogContent(BaseDevice device) {
        if (device != null) {
            return "isFromServer:"
                    + NBConnect.getInstance().getConfig().isServer()
                    + " connectType:"
                    + device.getConnectType()
                    + " localAddress:"
                    + device.getLocalAddress()
                    + " remoteAddress:"
                    + device.getRemoteAddress()
                    + " macAddress:"
                    + device.getMacAddress();
        } else {
            return "ip或macAddress无效";
        }
    }

    @Override
    public void onWriterIdle(BaseDevice device) {
        Timber.tag("event handler").d("onWriterIdle" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.onWriterIdle(device);
        }
    }

    @Override
    public void onAllIdle(BaseDevice device) {
        Timber.tag("event handler").d("onAllIdle" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.onAllIdle(device);
        }
    }

    @Override
    public void channelInactive(BaseDevice device) {
        Timber.tag("event handler").d("channelInactive" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.channelInactive(device);
        }
    }

    @Override
    public void channelActive(BaseDevice device) {
        Timber.tag("event handler").d("channelActive" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.channelActive(device);
        }
    }

    @Override
    public void onExceptionCaught(BaseDevice device, Throwable cause) {
        Timber.tag("event handler").d("onExceptionCaught" + getLogContent(device));
        // The cause is forwarded but not logged.
        if (iEventHandler != null) {
            iEventHandler.onExceptionCaught(device, cause);
        }
    }

    @Override
    public void onHandleDisConnect(BaseDevice device, Message connectMessage) {
        Timber.tag("event handler").d("onHandleDisConnect" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.onHandleDisConnect(device, connectMessage);
        }
    }

    @Override
    public void onHandlerHeartBit(int heartBitCode, String currentName, String currentUuid, String remoteName, String remoteUuid, String remoteIpOrMacAddress, long startTime, long endTime, long processTime) {
        // heartBitCode and remoteIpOrMacAddress are left out of this log line but are still
        // forwarded below.
        Timber.tag("event handler").d("onHandlerHeartBit: "
                + "currentName:" + currentName
                + " currentUuid:" + currentUuid
                + " remoteName:" + remoteName
                + " remoteUuid:" + remoteUuid
                + " startTime:" + startTime
                + " endTime:" + endTime
                + " totalTime:" + processTime);
        if (iEventHandler != null) {
            iEventHandler.onHandlerHeartBit(heartBitCode, currentName, currentUuid, remoteName, remoteUuid,
                    remoteIpOrMacAddress, startTime, endTime, processTime);
        }
        // Only a client checks for reconnects. The check comes after the delegate, so a delegate
        // that throws skips it.
        if (!NBConnect.getInstance().getConfig().isServer()) {
            //客户端收到心跳时检查对端设备是否需要重连
            HeartBitEventHandler.getInstance().checkDevice(remoteUuid);
        }
    }
}
