package com.meituan.diancan.nbconnect.core.data.source;

import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device store with two areas. Connected devices use the deprecated put/get/remove, which still
 * touch the old format, alongside add/loadAllDevices, which use the new list. Found devices use
 * putFound and the related methods.
 */
public interface IDeviceDataSource {
    /**
     * 写入设备连接成功，缓存通道信息
     *
     * @param uuid
     * @param device
     */
    @Deprecated
    void put(String uuid, BaseDevice device);

    /**
     * 从缓存中取设备连接通道
     *
     * @param uuid
     * @return
     */
    @Deprecated
    BaseDevice get(String uuid);

    /**
     * 从缓存中移除设备连接通道
     *
     * @param uuid
     * @return
     */
    @Deprecated
    boolean remove(String uuid);

    /**
     * 根据mac地址获取设备
     *
     * @param deviceMacAddress
     * @return
     */
    BaseDevice getDeviceByMacAddress(String deviceMacAddress);

    /**
     * 根据设备的远程地址获取设备
     *
     * @param remoteAddress
     * @return
     */
    BaseDevice getDeviceByRemoteAddress(String remoteAddress);

    /**
     * 存入设备
     *
     * @param baseDevice
     */
    void add(BaseDevice baseDevice);

    /**
     * 查找设备列表
     *
     * @param keyword
     * @return
     */
    List<BaseDevice> findDeviceList(String keyword);


    /**
     * 加载所有缓存数据
     *
     * @return
     */
    List<BaseDevice> loadAllDevices();

    /**
     * 加载所有缓存数据,兼容老版本
     *
     * @return
     */
    @Deprecated
    ConcurrentHashMap<String, BaseDevice> getDeviceHashMap();


    /**
     * 清除老的cache
     *
     */
    void clearOld();

    /**
     * 缓存查找到的设备
     *
     * @param uuid
     * @param device
     */
    void putFound(String uuid, BaseDevice device);

    /**
     * 从缓存中取查找到的设备
     *
     * @param uuid
     * @return
     */
    BaseDevice getFound(String uuid);

    /**
     * 从缓存中移除查找到的设备
     *
     * @param uuid
     * @return
     */
    boolean removeFound(String uuid);

    /**
     * 加载所有缓存数据
     *
     * @return
     */
    List<BaseDevice> loadFoundDevices();

    /**
     * 加载所有缓存数据
     *
     * @return
     */
    ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap();
}
