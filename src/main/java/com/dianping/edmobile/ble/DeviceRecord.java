/*
 * Holds the BleService for each address in a single shared, lazily created instance. get and put
 * turn away empty keys and catch failures; they report these to config's event handler instead of
 * throwing, and fall back to printing if that report fails too. getChatServiceList hands out a
 * copy, so callers can loop while entries are removed. clearDisconnectedService removes every
 * service whose state is neither 1 nor 2, which stops it with code 4, and asks BleManager to
 * disconnect its device.
 */
package com.dianping.edmobile.ble;

import android.text.TextUtils;

import com.dianping.edmobile.ble.bleservice.BleService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRecord {
    /**
     * Keys are remote MACs for client services and the local adapter address for the server
     * service. ConcurrentHashMap rejects null values, so put(id, null) throws and is reported by
     * put's catch.
     */
    private ConcurrentHashMap<String, BleService> chatServiceList = new ConcurrentHashMap<>();

    public static DeviceRecord getInstance() {
        synchronized (DeviceRecord.class) {
            if (instance == null) {
                synchronized (DeviceRecord.class) {
                    instance = new DeviceRecord();
                }
            }
        }
        return instance;
    }

    private static DeviceRecord instance;

    public ArrayList<BleService> getChatServiceList() {
        // Each call makes a fresh copy, so changes to the map after this point do not affect the
        // returned list.
        return new ArrayList<>(chatServiceList.values());
    }

    public void put(String id, BleService service) {
        try {
            // Reporting goes through BleManager's config. If config is not set, that call throws
            // too, and the catch below reports again or just prints.
            if (TextUtils.isEmpty(id)) {
                BleManager.getInstance().getConfig().getEventHandler().onExceptionCaught(null, new IllegalArgumentException("DeviceRecord put empty address"));
            } else {
                chatServiceList.put(id, service);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                BleManager.getInstance().getConfig().getEventHandler().onExceptionCaught(null, new IllegalArgumentException("DeviceRecord put address exception"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public BleService get(String id) {
        try {
            // Returns null for an empty id, a missing key or any failure, so callers must handle
            // null.
            if (TextUtils.isEmpty(id)) {
                BleManager.getInstance().getConfig().getEventHandler().onExceptionCaught(null, new IllegalArgumentException("DeviceRecord get empty address"));
                return null;
            }
            return chatServiceList.get(id);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                BleManager.getInstance().getConfig().getEventHandler().onExceptionCaught(null, new IllegalArgumentException("DeviceRecord get address exception"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    public void clearDisconnectedService() {
        // iterate over a snapshot, since remove() changes the map
        ArrayList<BleService> services = getChatServiceList();
        for (int i = 0; i < services.size(); i++) {
            BleService service = services.get(i);

            if (service != null) {
                // State values 1 and 2 keep a service. Every other value, for example 0, removes
                // it.
                if (service.getState() != 2 && service.getState() != 1) {
                    String mac = service.getDevice().getMacAddress();
                    remove(mac);
                    BleDevice bleDevice = service.getDevice();
                    if (bleDevice != null) {
                        BleManager.getInstance().disConnect(bleDevice);
                    }
                }
            }
        }
    }

    public void remove(String id) {
        BleService bleService = chatServiceList.get(id);

        if (bleService != null) {
            // The service is stopped with code 4 before it leaves the map. An unknown id removes
            // nothing and stops nothing.
            bleService.stop(4);
        }
        chatServiceList.remove(id);
    }
}
