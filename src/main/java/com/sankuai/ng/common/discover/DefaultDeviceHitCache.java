/*
 * Persists a single DeviceInfo with Java serialization in a file named device.info under a given
 * directory. put() replaces the file, get() reads it back or returns null, and clear() deletes it.
 * I/O errors are printed, never thrown.
 */
package com.sankuai.ng.common.discover;

import com.sankuai.ng.commonutils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 设备发现本地缓存实现类
 *
 */
public final class DefaultDeviceHitCache implements IDeviceHitCache {

    /**
     * 缓存文件的名称
     */
    private static final String FILE_NAME = "device.info";

    /**
     * 缓存目录
     */
    private String cacheDir;

    /**
     * 构造方法
     *
     * @param dir 缓存目录
     */
    public DefaultDeviceHitCache(String dir) {
        // Rejects null or empty paths, so the cache file always has a parent directory.
        if (StringUtils.isEmpty(dir))
            throw new IllegalArgumentException("Invalid cacheDir argument");

        cacheDir = dir;
    }

    /**
     * 将设备信息写入本地缓存指定目录下的缓存文件，覆盖原有内容
     *
     * @param device 设备信息对象
     */
    @Override
    public void put(DeviceInfo device) {
        if (null == device)
            return;

        File cacheFile = new File(cacheDir, FILE_NAME);
        if (!cacheFile.getParentFile().exists()) {
            // The result of mkdirs() is not checked; a failure surfaces as an IOException when the
            // file is created below.
            cacheFile.getParentFile().mkdirs();
        }

        if (cacheFile.exists()) {
            // Deleting first means the file only ever holds the latest device.
            cacheFile.delete();
        }

        ObjectOutputStream output = null;
        try {
            cacheFile.createNewFile();
            output = new ObjectOutputStream(new FileOutputStream(cacheFile));
            // DeviceInfo must be Serializable; otherwise writeObject throws
            // NotSerializableException, which is caught below and leaves a file that get() cannot
            // read.
            output.writeObject(device);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取本地缓存指定目录下的设备信息
     *
     * @return 设备信息对象，不存在或读取失败时返回null
     */
    @Override
    public DeviceInfo get() {
        File cacheFile = new File(cacheDir, FILE_NAME);
        if (!cacheFile.exists()) {
            return null;
        }

        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(cacheFile));
            // Any read failure, including a class mismatch or a failed cast, lands in the catch
            // and yields null.
            return (DeviceInfo) input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除本地缓存指定目录下可能存在的设备信息
     */
    @Override
    public void clear() {
        File cacheFile = new File(cacheDir, FILE_NAME);
        if (cacheFile.exists()) {
            // An absent file means there is nothing to clear.
            cacheFile.delete();
        }
    }

}
