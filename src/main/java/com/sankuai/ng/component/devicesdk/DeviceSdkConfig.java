/*
 * Caches the unionId, deviceId, bound POI id and mapping id in static fields and falls back to
 * FileManager storage whenever a cached value is 0, null or empty, so the ids survive restarts.
 * Setters only change memory, so callers also write or remove the FileManager key to make a change
 * persist or to truly clear a value. It also reads the stored flag that marks a successful bind.
 */
package com.sankuai.ng.component.devicesdk;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.component.devicesdk.util.FileManager;

/**
 * 配置类
 */
public class DeviceSdkConfig {

    private static final String TAG = "DeviceSdkConfig";

    private static String mUnionId;
    private static int mDeviceId;
    private static int mBindPoiId;
    private static String mDxMappingId;

    /**
     * Updates memory only; the getter loads the "unionId" key when the cache is null or empty.
     */
    public static void setUnionId(String unionId) {
        mUnionId = unionId;
    }

    public static String getUnionId() {
        if (mUnionId == null || "".equals(mUnionId)) {
            mUnionId = FileManager.getString("unionId", "");
        }
        return mUnionId;
    }

    public static void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * 0 means unset. After setDeviceId(0), the next call reloads from storage, so a stored value
     * comes back unless its key is removed too.
     */
    public static int getDeviceId() {
        if (mDeviceId == 0) {
            mDeviceId = FileManager.getInt("deviceId", 0);
        }
        return mDeviceId;
    }

    public static void setBindPoiId(int bindPoiId) {
        mBindPoiId = bindPoiId;
    }

    public static int getBindPoiId() {
        if (mBindPoiId == 0) {
            mBindPoiId = FileManager.getInt("bindPoiId", 0);
        }
        return mBindPoiId;
    }

    /**
     * Reads storage directly and skips the cache, so it reports 0 once the key is removed even if
     * memory still holds an id.
     */
    public static int getBindPoiIdBySp() {
        return FileManager.getInt("bindPoiId", 0);
    }

    public static void setDxMappingId(String dxBind) {
        mDxMappingId = dxBind;
    }

    public static String getDxMappingId() {
        if (mDxMappingId == null || "".equals(mDxMappingId)) {
            mDxMappingId = FileManager.getString("dxMappingId", "");
        }
        return mDxMappingId;
    }

    /**
     * DeviceManager writes this flag as true after a successful bind; among the methods here, only
     * removeLocalBindPoiActionReport removes it.
     */
    public static boolean isSuccessExecBindPoiAction() {
        return FileManager.getBoolean("isSuccessExecBindPoiAction", false);
    }
    /**
     * 清除本次绑定门店动作成功的记录
     */
    public static void removeLocalBindPoiActionReport() {
        // Clears the flag first, then all ids and the heartbeat through removeBindPoiId.
        LogHelper.m(TAG, "[removeLocalBindPoiActionReport] 清除本次绑定门店动作成功的记录");
        FileManager.remove("isSuccessExecBindPoiAction");
        BaseDeviceSdkHelper.removeBindPoiId();
    }

}
