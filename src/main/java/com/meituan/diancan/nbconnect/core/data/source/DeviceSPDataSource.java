/*
 * Keeps known devices as Gson JSON strings in preferences through BleSpUtils, under three keys:
 * "deviceList" for the current store keyed by uuid plus connect type, "deviceHashMap" for an older
 * caller-keyed store, and "deviceFoundHashMap" for found devices. Every read parses a fresh map
 * from the stored string, and every change is written back whole. An edit to a returned map is
 * therefore lost unless it is passed to a save method. put, remove and get consult the older store
 * as well as the current one, while add blanks the older store on each call.
 */
package com.meituan.diancan.nbconnect.core.data.source;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.util.BleSpUtils;
import com.meituan.diancan.nbconnect.core.util.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 持久化连接设备到SharedPreferences中
 */
public class DeviceSPDataSource implements IDeviceDataSource {
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static DeviceSPDataSource instance;

    /**
     * Creation happens while holding the class lock, so concurrent first calls end up with one
     * instance.
     */
    public static DeviceSPDataSource getInstance() {
        synchronized (DeviceSPDataSource.class) {
            if (null == instance) {
                synchronized (DeviceSPDataSource.class) {
                    instance = new DeviceSPDataSource();
                }
            }
        }
        return instance;
    }

    /**
     * sp操作序列化问题处理
     */

    private Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * 写入设备连接成功，缓存通道信息
     *
     * @param uuid
     * @param device
     */
    @Override
    public synchronized void put(String uuid, BaseDevice device) {
        // 检查是否应该存储设备
        ConcurrentHashMap<String, BaseDevice> deviceHashMap = getDeviceHashMap();
        // Duplicates are judged by toString equality against the older store's values, not by key.
        // The same device offered under a new uuid is refused and nothing is written.
        for (BaseDevice item : deviceHashMap.values()) {
            if (item != null && item.toString().equals(device.toString())) {
                NBLog.getInstance().e(uuid + ":" + device.toString() + "已经存在,无法存入");
                return;
            }
        }

        //进行存储
        deviceHashMap.put(uuid, device);
        // The TypeToken carries the generic map type so Gson writes each value as a BaseDevice;
        // because of excludeFieldsWithoutExposeAnnotation, only @Expose fields are kept.
        Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
        }.getType();
        BleSpUtils.putString("deviceHashMap", gson.toJson(deviceHashMap, type));

        // add also stores the device in the current list, but it first blanks the older key, so
        // the older-store entry written just above does not outlast this call.
        add(device);
    }

    /**
     * Tries the sign as a remote address, then as a device name, in the current list, and only
     * then as a key of the older store. Within each pass the last match wins because the loops do
     * not stop early. For example, with two devices named "P", get("P") returns whichever comes
     * later in map iteration order.
     */
    @Override
    public synchronized BaseDevice get(String deviceSign) {
        ConcurrentHashMap<String, BaseDevice> deviceList = getDeviceList();
        BaseDevice baseDevice = null;
        for (BaseDevice temp : deviceList.values()) {
            if (TextUtils.equals(temp.getRemoteAddress(), deviceSign)) {
                baseDevice = temp;
            }
        }
        if (baseDevice != null) {
            return baseDevice;
        }
        for (BaseDevice temp : deviceList.values()) {
            if (TextUtils.equals(temp.getDeviceName(), deviceSign)) {
                baseDevice = temp;
            }
        }
        if (baseDevice != null) {
            return baseDevice;
        }
        // Reached only when neither field matched; here the sign is treated as a uuid key of the
        // older store.
        ConcurrentHashMap<String, BaseDevice> deviceHashMap = getDeviceHashMap();
        if (deviceHashMap != null) {
            return deviceHashMap.get(deviceSign);
        }
        return null;
    }

    /**
     * 从缓存中移除设备连接通道
     *
     * @param uuid
     * @return
     */
    @Override
    public synchronized boolean remove(String uuid) {
        //保持兼容性
        ConcurrentHashMap<String, BaseDevice> deviceHashMap = getDeviceHashMap();
        // The uuid is dropped from the older store by key, and that store is rewritten even when
        // the key was absent.
        if (deviceHashMap != null) {
            deviceHashMap.remove(uuid);
            Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
            }.getType();
            BleSpUtils.putString("deviceHashMap", gson.toJson(deviceHashMap, type));
        }

        // A device matches when its name, remote address or mac equals the key. A device matching
        // several fields is collected more than once, which does no harm because removal is by key.
        ConcurrentHashMap<String, BaseDevice> deviceList = getDeviceList();
        List<BaseDevice> remove = new ArrayList<>();
        //匹配设备移除
        for (Map.Entry<String, BaseDevice> entry : deviceList.entrySet()) {
            BaseDevice value = entry.getValue();
            if (value != null) {
                if (!TextUtils.isEmpty(value.getDeviceName())
                        && value.getDeviceName().equals(uuid)
                ) {
                    remove.add(value);
                }
                if (!TextUtils.isEmpty(value.getRemoteAddress())
                        && value.getRemoteAddress().equals(uuid)
                ) {
                    remove.add(value);
                }
                if (!TextUtils.isEmpty(value.getMacAddress())
                        && value.getMacAddress().equals(uuid)
                ) {
                    remove.add(value);
                }
            }
        }
        // Keys in the current list are uuid plus connect type (see add), so each matched device is
        // removed under both the "1" and "0" suffixes. Entries stored with any other connect type
        // stay.
        for (BaseDevice baseDevice : remove) {
            //兼容性
            deviceList.remove(baseDevice.getUuid() + "1");
            deviceList.remove(baseDevice.getUuid() + "0");
        }
        saveDeviceList(deviceList);

        // Returns true whether or not anything was removed.
        return true;
    }

    /**
     * Returns the first device in map iteration order whose mac equals the argument, or null.
     * Unlike get, it looks only at the current list and takes no lock.
     */
    @Override
    public BaseDevice getDeviceByMacAddress(String deviceMacAddress) {
        //mac地址寻找
        ConcurrentHashMap<String, BaseDevice> deviceList = getDeviceList();
        for (BaseDevice baseDevice : deviceList.values()) {
            if (TextUtils.equals(baseDevice.getMacAddress(), deviceMacAddress)) {
                return baseDevice;
            }
        }
        return null;
    }

    /**
     * Same lookup as getDeviceByMacAddress, matched on remote address.
     */
    @Override
    public BaseDevice getDeviceByRemoteAddress(String remoteAddress) {
        //远程地址寻找
        ConcurrentHashMap<String, BaseDevice> deviceList = getDeviceList();
        for (BaseDevice baseDevice : deviceList.values()) {
            if (TextUtils.equals(baseDevice.getRemoteAddress(), remoteAddress)) {
                return baseDevice;
            }
        }
        return null;
    }

    /**
     * 存入设备
     *
     * @param baseDevice
     */
    @Override
    public void add(BaseDevice baseDevice) {
        //清除老的历史数据
        BleSpUtils.putString("deviceHashMap", "");
        // The key is uuid concatenated with connect type, e.g. uuid "abc" with connect type "1"
        // gives "abc1". The same uuid can therefore be stored once per connect type, and a later
        // add with the same pair replaces the earlier device.
        ConcurrentHashMap<String, BaseDevice> deviceList = getDeviceList();
        deviceList.put(baseDevice.getUuid() + baseDevice.getConnectType(), baseDevice);
        saveDeviceList(deviceList);
    }


    /**
     * 查询所有设备，搜索keyword
     *
     * @param keyword
     * @return
     */
    @Override
    public List<BaseDevice> findDeviceList(String keyword) {
        // Keeps a device if its name, uuid, mac or remote address contains the keyword as a
        // substring, skipping empty fields. An empty keyword matches every device with at least
        // one non-empty field. A null keyword throws NullPointerException from String.contains.
        List<BaseDevice> list = new CopyOnWriteArrayList<>();
        ConcurrentHashMap<String, BaseDevice> deviceList = getDeviceList();
        for (BaseDevice device : deviceList.values()) {
            if (
                    (!TextUtils.isEmpty(device.getDeviceName()) && device.getDeviceName().contains(keyword))
                            || (!TextUtils.isEmpty(device.getUuid()) && device.getUuid().contains(keyword))
                            || (!TextUtils.isEmpty(device.getMacAddress()) && device.getMacAddress().contains(keyword))
                            || (!TextUtils.isEmpty(device.getRemoteAddress()) && device.getRemoteAddress().contains(keyword))

            ) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * 新的存储
     *
     * @return
     */

    public ConcurrentHashMap<String, BaseDevice> getDeviceList() {
        // Returns a new empty map when nothing is stored; otherwise it returns a freshly parsed
        // map that the caller may change and pass to saveDeviceList.
        String deviceHashMapStr = BleSpUtils.getString("deviceList", "");
        if (!TextUtils.isEmpty(deviceHashMapStr)) {
            Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
            }.getType();
            return gson.fromJson(deviceHashMapStr, type);
        } else {
            return new ConcurrentHashMap<>();
        }
    }

    public void saveDeviceList(ConcurrentHashMap<String, BaseDevice> deviceList) {
        Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
        }.getType();
        // Overwrites the whole stored list; nothing is merged with what was stored before.
        BleSpUtils.putString("deviceList", gson.toJson(deviceList, type));
    }

    /**
     * 加载所有数据
     *
     * @return
     */
    @Override
    public synchronized List<BaseDevice> loadAllDevices() {
        List<BaseDevice> devices;
        // The stored list is read and parsed twice. The result is an independent ArrayList, empty
        // when nothing is stored.
        if (!CollectionUtils.isEmpty(getDeviceList().values())) {
            devices = new ArrayList<BaseDevice>(getDeviceList().values());
        } else {
            devices = new ArrayList<>();
        }
        return devices;
    }

    /**
     * 老版本缓存设备连接通道
     *
     * @return
     */
    @Override
    public synchronized ConcurrentHashMap<String, BaseDevice> getDeviceHashMap() {
        // Same parsing as getDeviceList, but for the older key, which add and clearOld blank out.
        String deviceHashMapStr = BleSpUtils.getString("deviceHashMap", "");
        if (!TextUtils.isEmpty(deviceHashMapStr)) {
            Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
            }.getType();
            return gson.fromJson(deviceHashMapStr, type);
        } else {
            return new ConcurrentHashMap<>();
        }
    }


    /**
     * 清除老的cache
     */
    @Override
    public void clearOld() {
        // Writing an empty string makes getDeviceHashMap return an empty map on its next read.
        BleSpUtils.putString("deviceHashMap", "");
    }


    /**
     * 查找的設備
     *
     * @param uuid
     * @param device
     */
    @Override
    public synchronized void putFound(String uuid, BaseDevice device) {

        //进行存储
        ConcurrentHashMap<String, BaseDevice> deviceHashMap = getFoundDeviceHashMap();
        // Unlike put, there is no duplicate check: a repeated uuid replaces its earlier found
        // device.
        deviceHashMap.put(uuid, device);
        Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
        }.getType();
        BleSpUtils.putString("deviceFoundHashMap", gson.toJson(deviceHashMap, type));

    }

    @Override
    public synchronized BaseDevice getFound(String uuid) {

        return null;
    }

    @Override
    public synchronized boolean removeFound(String uuid) {

        return false;
    }

    @Override
    public synchronized List<BaseDevice> loadFoundDevices() {

        return null;
    }

    /**
     * 加载所有数据
     *
     * @return
     */
    @Override
    public synchronized ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap() {
        // Reads the key written by putFound and returns an empty map when nothing is stored.
        String deviceHashMapStr = BleSpUtils.getString("deviceFoundHashMap", "");
        if (!TextUtils.isEmpty(deviceHashMapStr)) {
            Type type = new TypeToken<ConcurrentHashMap<String, BaseDevice>>() {
            }.getType();
            return gson.fromJson(deviceHashMapStr, type);
        } else {
            return new ConcurrentHashMap<>();
        }
    }
}
