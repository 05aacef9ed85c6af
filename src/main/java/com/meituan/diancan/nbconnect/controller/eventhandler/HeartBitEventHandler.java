/*
 * Turns incoming heartbeats into reconnect attempts. The first time a remote uuid is seen, it
 * looks up the stored devices for that uuid and calls NBConnect.connect on each one with status 0:
 * by IP and the configured port for connect type 0, or by MAC address for type 1. Each uuid is
 * handled once until reset removes it, so repeated heartbeats don't start repeated connects.
 */
package com.meituan.diancan.nbconnect.controller.eventhandler;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.util.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class HeartBitEventHandler {


    private static HeartBitEventHandler instance;

    /**
     * Uuids already checked. An entry blocks further checks until reset is given a device with
     * that uuid; a plain HashSet with no locking.
     */
    private Set<String> remoteUuids = new HashSet<>();

    //单例双层Double Check
    public static HeartBitEventHandler getInstance() {
        synchronized (HeartBitEventHandler.class) {
            if (instance == null) {
                synchronized (HeartBitEventHandler.class) {
                    instance = new HeartBitEventHandler();
                }
            }
        }
        return instance;
    }

    public void checkDevice(String remoteUuid) {
        // A null or empty uuid is only logged.
        if (!TextUtils.isEmpty(remoteUuid)) {
            checkNettyDevice(remoteUuid);
        } else {
            NBLog.getInstance().e("checkDevice 心跳消息中出现空的设备名称");
        }
    }

    private void checkNettyDevice(String remoteUuid) {
        // The uuid is recorded before the lookup, so it counts as checked even when no device
        // matches or nothing is connected.
        if (remoteUuids.contains(remoteUuid)) {
            return;
        }
        remoteUuids.add(remoteUuid);
        List<BaseDevice> baseDevices = DeviceRepository.getInstance().findDeviceList(remoteUuid);
        if (!CollectionUtils.isEmpty(baseDevices)) {
            for (BaseDevice baseDevice : baseDevices) {
                // Status 0 means not connected; devices that are connecting or connected are left
                // alone.
                if (baseDevice.getConnectStatus() == 0) {
                    //未连接
                    if (baseDevice.getConnectType() == 0) {
                        //通过IP和端口连接
                        Timber.tag("netty").d("【" + baseDevice.getRemoteAddress() + "】蓝牙唤醒connect ");
                        // The port comes from Config, not from the device's own port field.
                        NBConnect.getInstance().connect(baseDevice.getRemoteAddress(), NBConnect.getInstance().getConfig().getPort());
                    }
                    if (baseDevice.getConnectType() == 1) {
                        //通过mac地址连接
                        NBConnect.getInstance().connect(baseDevice.getMacAddress());
                    }
                }
            }
        }

    }

    public void reset(BaseDevice baseDevice) {
        // Removing the uuid lets the next heartbeat from that device start a fresh check.
        remoteUuids.remove(baseDevice.getUuid());
    }
}
