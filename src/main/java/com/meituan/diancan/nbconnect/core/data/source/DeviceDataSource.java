/*
 * Holds devices in memory in three ConcurrentHashMaps: deviceList, keyed by uuid followed by
 * connect type; the deprecated deviceHashMap, keyed by the caller's key; and deviceFoundHashMap
 * for found devices. Lookups by address, name or text scan deviceList's values in map order, and
 * only get falls back to deviceHashMap. put writes both deviceList and deviceHashMap, while add
 * writes deviceList and removes the new device's address and name keys from deviceHashMap. The map
 * getters return the live fields, while the list methods return fresh copies.
 */
package com.meituan.diancan.nbconnect.core.data.source;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * getInstance hands out one shared instance, although the implicit public constructor allows
 * others.
 */
public class DeviceDataSource implements IDeviceDataSource {
    // 以 uuid + 连接方式 作为key
    private volatile ConcurrentHashMap<String, BaseDevice> deviceList = new ConcurrentHashMap<>();
    /**
     * Deprecated store, filled only by put and emptied by clearOld.
     */
    @Deprecated
    private volatile ConcurrentHashMap<String, BaseDevice> deviceHashMap = new ConcurrentHashMap<>();
    /**
     * Kept apart from deviceList, so found devices never appear in the address, name or text
     * lookups.
     */
    @Deprecated
    private volatile ConcurrentHashMap<String, BaseDevice> deviceFoundHashMap = new ConcurrentHashMap<>();
    /**
     * Volatile, and assigned only while holding the class lock in getInstance.
     */
    private static volatile DeviceDataSource instance;

    public static DeviceDataSource getInstance() {
        synchronized (DeviceDataSource.class) {
            if (instance == null) {
                instance = new DeviceDataSource();
            }
        }
        return instance;
    }

    @Override
    public synchronized void put(String key, BaseDevice device) {
        // Rejects any device whose toString equals that of one already in deviceHashMap. device
        // must be non-null, because toString is called on it.
        for (BaseDevice baseDevice : deviceHashMap.values()) {
            if (baseDevice != null && baseDevice.toString().equals(device.toString())) {
                NBLog.getInstance().e(key + ":" + device.toString() + "已经存在,无法存入");
                return;
            }
        }
        deviceHashMap.put(key, device);
        // Example: uuid "abc" with connect type 1 is stored under "abc1".
        deviceList.put(device.getUuid() + device.getConnectType(), device);
    }

    @Override
    public synchronized BaseDevice get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        BaseDevice baseDevice = null;
        //优先查找 remoteAddress key
        // The loop never breaks, so when several devices share the address the last one visited
        // wins, and map order is unspecified.
        for (BaseDevice device : deviceList.values()) {
            if (TextUtils.equals(device.getRemoteAddress(), key)) {
                baseDevice = device;
            }
        }
        if (baseDevice != null) {
            return baseDevice;
        }
        //其次查找 deviceName key
        for (BaseDevice device : deviceList.values()) {
            if (TextUtils.equals(device.getDeviceName(), key)) {
                baseDevice = device;
            }
        }
        if (baseDevice != null) {
            return baseDevice;
        }
        // The deprecated map is the last resort and is searched by exact key only.
        return deviceHashMap.get(key);
    }

    @Override
    public synchronized boolean remove(String key) {
        //根据deviceName remoteaddress macaddress 三个中的任一个匹配
        List<BaseDevice> list = new ArrayList<>();
        for (Map.Entry<String, BaseDevice> entry : deviceList.entrySet()) {
            BaseDevice value = entry.getValue();
            if (value != null) {
                // A field must equal the key as a whole. A device that matches on several fields is
                // listed more than once, and removing it twice has no further effect.
                if (!TextUtils.isEmpty(value.getDeviceName()) && value.getDeviceName().equals(key)) {
                    list.add(value);
                }
                if (!TextUtils.isEmpty(value.getRemoteAddress()) && value.getRemoteAddress().equals(key)) {
                    list.add(value);
                }
                if (!TextUtils.isEmpty(value.getMacAddress()) && value.getMacAddress().equals(key)) {
                    list.add(value);
                }
            }
        }
        // Both suffixes are removed: for uuid "abc", both "abc1" and "abc0" go, so a device with
        // the same uuid but the other connect type is removed too.
        for (BaseDevice baseDevice : list) {
            deviceList.remove(baseDevice.getUuid() + "1");
            deviceList.remove(baseDevice.getUuid() + "0");
        }
        // Returns true even when nothing matched.
        return true;
    }

    @Override
    public BaseDevice getDeviceByMacAddress(String macAddress) {
        // Returns the first match in map order. TextUtils.equals treats two nulls as equal, so a
        // null argument matches a device that has no MAC address.
        for (BaseDevice baseDevice : deviceList.values()) {
            if (TextUtils.equals(baseDevice.getMacAddress(), macAddress)) {
                return baseDevice;
            }
        }
        return null;
    }

    @Override
    public BaseDevice getDeviceByRemoteAddress(String remoteAddress) {
        for (BaseDevice baseDevice : deviceList.values()) {
            if (TextUtils.equals(baseDevice.getRemoteAddress(), remoteAddress)) {
                return baseDevice;
            }
        }
        return null;
    }

    @Override
    public void add(BaseDevice baseDevice) {
        //从deviceHashMap中移除相同key的device
        for (BaseDevice device : getDeviceHashMap().values()) {
            // These removals run once per deprecated entry; repeats have no effect, and nothing is
            // removed when the map is empty. baseDevice must be non-null.
            if (device != null) {
                if (!TextUtils.isEmpty(baseDevice.getRemoteAddress())) {
                    getDeviceHashMap().remove(baseDevice.getRemoteAddress());
                }
                if (!TextUtils.isEmpty(baseDevice.getDeviceName())) {
                    getDeviceHashMap().remove(baseDevice.getDeviceName());
                }
            }
        }
        //存入新的device
        deviceList.put(baseDevice.getUuid() + baseDevice.getConnectType(), baseDevice);
    }

    @Override
    public List<BaseDevice> findDeviceList(String name) {
        List<BaseDevice> list = new ArrayList<>();
        for (BaseDevice device : deviceList.values()) {
            // && binds tighter than ||, so each field is tested only when non-empty. Matching is
            // by substring: "AA:BB" matches MAC "AA:BB:CC:DD".
            if (!TextUtils.isEmpty(device.getDeviceName()) && device.getDeviceName().contains(name) ||
                    !TextUtils.isEmpty(device.getUuid()) && device.getUuid().contains(name) ||
                    !TextUtils.isEmpty(device.getMacAddress()) && device.getMacAddress().contains(name) ||
                    !TextUtils.isEmpty(device.getRemoteAddress()) && device.getRemoteAddress().contains(name)
            ) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public synchronized List<BaseDevice> loadAllDevices() {
        // Always a new list, empty rather than null when nothing is stored.
        if (!CollectionUtils.isEmpty(deviceList.values())) {
            return new ArrayList<>(deviceList.values());
        }
        return new ArrayList<>();
    }

    @Override
    public synchronized ConcurrentHashMap<String, BaseDevice> getDeviceHashMap() {
        // The live map, so callers' changes alter this store.
        return deviceHashMap;
    }


    @Override
    public void clearOld() {
        // Only the deprecated map is cleared; deviceList and found devices remain.
        deviceHashMap.clear();
    }

    @Override
    public synchronized void putFound(String key, BaseDevice device) {
        // ConcurrentHashMap rejects a null key or value with a NullPointerException.
        deviceFoundHashMap.put(key, device);
    }

    @Override
    public synchronized BaseDevice getFound(String key) {
        return deviceFoundHashMap.get(key);
    }

    @Override
    public synchronized boolean removeFound(String key) {
        // True only when the key was present.
        return deviceFoundHashMap.remove(key) != null;
    }

    @Override
    public synchronized List<BaseDevice> loadFoundDevices() {
        // A snapshot; later changes to the map do not affect it.
        return new ArrayList<>(deviceFoundHashMap.values());
    }

    @Override
    public synchronized ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap() {
        // The live map, so the repository's writes into it persist here.
        return deviceFoundHashMap;
    }
}
