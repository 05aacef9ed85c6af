/*
 * Combines the in-memory DeviceDataSource with a second store, iSPDataSource, behind one
 * IDeviceDataSource interface. Writes and removals go to both stores. Reads try memory first and
 * fall back to iSPDataSource, and several reads copy what they find there back into memory so that
 * later reads are served from memory. Found devices live in a separate keyed map that uses the
 * same memory-then-iSPDataSource lookup. copyAndClearOldDevice moves entries from the deprecated
 * key-based map into the uuid-keyed store, then clears the deprecated maps in both stores. Most
 * methods lock the repository instance; add, clearOld, copyAndClearOldDevice and the address and
 * name lookups do not.
 */
package com.meituan.diancan.nbconnect.core.data;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.data.source.DeviceDataSource;
import com.meituan.diancan.nbconnect.core.data.source.DeviceSPDataSource;
import com.meituan.diancan.nbconnect.core.data.source.IDeviceDataSource;
import com.meituan.diancan.nbconnect.core.util.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * 缓存代理类
 */
public class DeviceRepository implements IDeviceDataSource {

    /**
     * Memory store, consulted first on every read.
     */
    private IDeviceDataSource iDeviceDataSource;
    /**
     * Second store, written alongside memory and read only when memory has no answer.
     */
    private IDeviceDataSource iSPDataSource;

    private static DeviceRepository instance;

    /**
     * The constructor is public, but every repository wraps the one DeviceDataSource instance that
     * getInstance returns, so their memory data is shared.
     */
    public DeviceRepository() {
        iDeviceDataSource = DeviceDataSource.getInstance();
        iSPDataSource = DeviceSPDataSource.getInstance();
    }

    public static DeviceRepository getInstance() {
        // Locks on every call, not just the first, so getInstance can only ever create one
        // repository.
        synchronized (DeviceRepository.class) {
            if (instance == null) {
                instance = new DeviceRepository();
            }
        }
        return instance;
    }

    @Override
    @Deprecated
    public synchronized void put(String key, BaseDevice device) {
        // An empty key logs and stores nothing; apart from this check the key is unused, because
        // both sources are written through add.
        if (TextUtils.isEmpty(key)) {
            NBLog.getInstance().d("保存设备连接记录 失败", device.toString());
            return;
        }
        if (device == null) {
            throw new IllegalArgumentException("不可以存入null");
        }
        // An empty uuid only prints a stack trace; the device is still stored.
        if (TextUtils.isEmpty(device.getUuid())) {
            try {
                throw new IllegalArgumentException("uuid为空代表未完全连接，理论上不改出现");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Per the message, connect type 1 is Bluetooth; without a MAC address the device is not
        // stored.
        if (device.getConnectType() == 1 && TextUtils.isEmpty(device.getMacAddress())) {
            try {
                throw new IllegalArgumentException("蓝牙设备，mac地址不可以为空");
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
        // Per the message, connect type 0 is a netty device; without a remote address it is not
        // stored.
        if (device.getConnectType() == 0 && TextUtils.isEmpty(device.getRemoteAddress())) {
            try {
                throw new IllegalArgumentException("netty设备，远端ip地址不可为空");
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
        iDeviceDataSource.add(device);
        iSPDataSource.add(device);
    }

    @Override
    @Deprecated
    public synchronized BaseDevice get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Memory hit wins; on a miss an iSPDataSource hit is added to memory so the next get finds
        // it there.
        BaseDevice baseDevice = iDeviceDataSource.get(key);
        if (baseDevice != null) {
            return baseDevice;
        }
        BaseDevice returnDevice = iSPDataSource.get(key);
        if (returnDevice != null) {
            iDeviceDataSource.add(returnDevice);
        }
        return returnDevice;
    }

    @Override
    @Deprecated
    public synchronized boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Both removals run before combining, so a miss in memory still clears iSPDataSource.
        // DeviceDataSource.remove always returns true, so the result follows iSPDataSource's
        // answer.
        boolean isMemoryRemove = iDeviceDataSource.remove(key);
        boolean isSpRemove = iSPDataSource.remove(key);

        return isMemoryRemove && isSpRemove;
    }

    @Override
    public BaseDevice getDeviceByMacAddress(String macAdress) {
        // Falls back to iSPDataSource on a memory miss, but that hit is not copied into memory,
        // unlike get.
        BaseDevice device = iDeviceDataSource.getDeviceByMacAddress(macAdress);
        if (device != null) {
            return device;
        } else {
            return iSPDataSource.getDeviceByMacAddress(macAdress);
        }
    }

    @Override
    public BaseDevice getDeviceByRemoteAddress(String macAdress) {
        BaseDevice device = iDeviceDataSource.getDeviceByRemoteAddress(macAdress);
        if (device != null) {
            return device;
        } else {
            return iSPDataSource.getDeviceByRemoteAddress(macAdress);
        }
    }

    @Override
    public void add(BaseDevice device) {
        // Rejects input silently: null, or no uuid or device name. Unlike put, it never throws or
        // prints a stack trace.
        if (device == null || TextUtils.isEmpty(device.getUuid()) || TextUtils.isEmpty(device.getDeviceName())) {
            return;
        }
        // Type 0 needs a remote address and type 1 needs a MAC address; other connect types pass
        // unchecked.
        if (device.getConnectType() == 0 && TextUtils.isEmpty(device.getRemoteAddress())) {
            Timber.tag("debugble").d("不要存入空ip的局域网设备");
            return;
        }
        if (device.getConnectType() == 1 && TextUtils.isEmpty(device.getMacAddress())) {
            Timber.tag("debugble").d("不要存入空mac地址的的蓝牙设备");
            return;
        }
        iDeviceDataSource.add(device);
        iSPDataSource.add(device);
    }

    @Override
    public List<BaseDevice> findDeviceList(String name) {
        // DeviceDataSource returns an empty list rather than null when nothing matches, so an
        // empty memory result falls through to iSPDataSource.
        List<BaseDevice> list = iDeviceDataSource.findDeviceList(name);
        if (!CollectionUtils.isEmpty(list)) {
            return list;
        } else {
            return iSPDataSource.findDeviceList(name);
        }

    }

    @Override
    public synchronized List<BaseDevice> loadAllDevices() {
        // When memory is empty, every iSPDataSource device is added to memory, and iSPDataSource's
        // own list is returned.
        List<BaseDevice> list = iDeviceDataSource.loadAllDevices();
        if (list == null || list.isEmpty()) {
            List<BaseDevice> baseDeviceList = iSPDataSource.loadAllDevices();
            if (baseDeviceList != null && !baseDeviceList.isEmpty()) {
                for (BaseDevice device : baseDeviceList) {
                    iDeviceDataSource.add(device);
                }
            }
            return baseDeviceList;
        } else {
            return list;
        }
    }

    @Override
    @Deprecated
    public synchronized ConcurrentHashMap<String, BaseDevice> getDeviceHashMap() {
        // Returns memory's live deprecated map when it is non-empty. On fallback, entries are
        // added through DeviceDataSource.add, which fills the uuid-keyed store, not the deprecated
        // map, so later calls keep falling back to iSPDataSource.
        if (iDeviceDataSource.getDeviceHashMap() != null && !iDeviceDataSource.getDeviceHashMap().isEmpty()) {
            return iDeviceDataSource.getDeviceHashMap();
        } else {
            ConcurrentHashMap<String, BaseDevice> baseDeviceConcurrentHashMap = iSPDataSource.getDeviceHashMap();
            if (baseDeviceConcurrentHashMap != null && !baseDeviceConcurrentHashMap.isEmpty()) {
                for (Map.Entry<String, BaseDevice> entry : baseDeviceConcurrentHashMap.entrySet()) {
                    if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue().getUuid())) {
                        iDeviceDataSource.add(entry.getValue());
                    }
                }
            }
            return baseDeviceConcurrentHashMap;
        }
    }

    /**
     * 清理旧数据
     */
    @Override
    public void clearOld() {
        // Memory's clearOld empties only its deprecated map; the uuid-keyed store and found
        // devices survive.
        iDeviceDataSource.clearOld();
        iSPDataSource.clearOld();
    }

    @Override
    public synchronized void putFound(String key, BaseDevice device) {
        // The empty-key check runs before the null check, so an empty key returns without
        // throwing.
        if (TextUtils.isEmpty(key)) {
            NBLog.getInstance().d("保存设备连接记录 失败", device.toString());
            return;
        }
        if (device == null) {
            throw new IllegalArgumentException("不可以存入null");
        }
        iDeviceDataSource.putFound(key, device);
        iSPDataSource.putFound(key, device);
    }

    @Override
    public synchronized BaseDevice getFound(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Memory answers only when it holds the key; otherwise iSPDataSource's entry is copied
        // into memory under the same key.
        if (iDeviceDataSource.getFound(key) != null && !iDeviceDataSource.getFoundDeviceHashMap().isEmpty()) {
            BaseDevice returnDevice = iDeviceDataSource.getFound(key);
            if (returnDevice != null) {
                return returnDevice;
            }
        }
        BaseDevice returnDevice = iSPDataSource.getFound(key);
        if (returnDevice != null) {
            iDeviceDataSource.putFound(key, returnDevice);
        }
        return returnDevice;
    }

    @Override
    public synchronized boolean removeFound(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // DeviceDataSource.removeFound is true only when the key existed, so the result is true
        // only if both stores held the key.
        boolean isMemoryRemove = iDeviceDataSource.removeFound(key);
        boolean isSPRemove = iSPDataSource.removeFound(key);
        return isMemoryRemove && isSPRemove;
    }

    @Override
    public synchronized List<BaseDevice> loadFoundDevices() {
        // Memory's list is used whenever its found map is non-empty, even if iSPDataSource holds
        // more entries.
        if (iDeviceDataSource.loadFoundDevices() != null && !iDeviceDataSource.getFoundDeviceHashMap().isEmpty()) {
            return iDeviceDataSource.loadFoundDevices();
        } else {
            return iSPDataSource.loadFoundDevices();
        }
    }

    @Override
    public synchronized ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap() {

        // Unlike getDeviceHashMap, the fallback copies entries into memory's found map under their
        // original keys, so the next call is served from memory.
        if (iDeviceDataSource.getFoundDeviceHashMap() != null && !iDeviceDataSource.getFoundDeviceHashMap().isEmpty()) {
            return iDeviceDataSource.getFoundDeviceHashMap();
        } else {
            ConcurrentHashMap<String, BaseDevice> baseDeviceConcurrentHashMap = iSPDataSource.getFoundDeviceHashMap();
            if (baseDeviceConcurrentHashMap != null && !baseDeviceConcurrentHashMap.isEmpty()) {
                for (Map.Entry<String, BaseDevice> entry : baseDeviceConcurrentHashMap.entrySet()) {
                    if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue().getUuid())) {
                        iDeviceDataSource.putFound(entry.getKey(), entry.getValue());
                    }
                }
            }
            return baseDeviceConcurrentHashMap;
        }
    }

    public void copyAndClearOldDevice() {
        try {
            // Reads the deprecated map through getDeviceHashMap, so when memory's map is empty the
            // entries come from iSPDataSource.
            ConcurrentHashMap<String, BaseDevice> oldMap = DeviceRepository.getInstance().getDeviceHashMap();
            if (oldMap != null && !oldMap.isEmpty()) {
                // When this is memory's map, add removes entries from it during the loop;
                // ConcurrentHashMap iterators are weakly consistent, so no
                // ConcurrentModificationException is thrown.
                for (BaseDevice o : oldMap.values()) {
                    if (o != null) {
                        //重置连接状态后重新存入
                        o.setConnectStatus(0);
                        DeviceRepository.getInstance().add(o);
                    }
                }
                // Clearing happens only when there was something to migrate.
                clearOld();
            }
        } catch (Throwable e) {
            // Any failure is printed and swallowed, leaving the maps as they were at that point.
            e.printStackTrace();
        }
    }
}
