/*
 * Static entry point for the device SDK. It holds the environment, the Rx scheduler transformer
 * and two listeners that DeviceManager reads back while it works, and it forwards register, bind,
 * sync, unbind and heartbeat-stop calls to the DeviceManager singleton. The environment and
 * transformer must be set through the protected setters before any network call, because their
 * getters throw when they are unset. The usual order is registerDevice, then bindPoi; a successful
 * bind starts syncDeviceInfo, which then starts the heartbeat. getNetworkStatus turns the
 * heartbeat bit history kept by DeviceManager into a connectivity state.
 */
package com.sankuai.ng.component.devicesdk;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.component.devicesdk.callback.DeviceRegisterCallback;
import com.sankuai.ng.component.devicesdk.callback.DxMappingIdCallback;
import com.sankuai.ng.component.devicesdk.callback.HeartBeatListener;
import com.sankuai.ng.component.devicesdk.callback.PoiBindCallback;
import com.sankuai.ng.component.devicesdk.callback.PoiUnBindCallback;
import com.sankuai.ng.component.devicesdk.common.ConnectivityEnum;
import com.sankuai.ng.component.devicesdk.env.ISdkEnvironment;
import com.sankuai.ng.component.devicesdk.util.FileManager;

import io.reactivex.ObservableTransformer;

public class BaseDeviceSdkHelper {

    private static final String TAG = "BaseDeviceSdkHelper";
    protected static ISdkEnvironment mSdkEnvironment;
    protected static ObservableTransformer mSchedulerTransform;
    private static DxMappingIdCallback mDxMappingIdCallback;
    private static HeartBeatListener mheartBeatListener;

    protected static void setSdkEnvironment(ISdkEnvironment sdkEnvironment) {
        mSdkEnvironment = sdkEnvironment;
    }

    /**
     * Throws IllegalArgumentException instead of returning null, so every DeviceManager request
     * fails fast if the environment was never set.
     */
    public static ISdkEnvironment getSdkEnvironment() {
        if (mSdkEnvironment == null) {
            throw new IllegalArgumentException("mSdkEnvironment is null !");
        }
        return mSdkEnvironment;
    }

    protected static void setSchedulerTransform(ObservableTransformer schedulerTransform) {
        mSchedulerTransform = schedulerTransform;
    }

    /**
     * Uses the same guard as getSdkEnvironment. bindPoi, registerDevice, unbindPoi and
     * syncDeviceInfo compose this transformer; heartbeat pings do not.
     */
    public static ObservableTransformer getSchedulerTransform() {
        if (mSchedulerTransform == null) {
            throw new IllegalArgumentException("mSchedulerTransform is null !");
        }
        return mSchedulerTransform;
    }


    /**
     * 需要立即设置，否则会漏掉第一次返回的mappingId
     */
    public static void setDxMappingIdReadyCallback(DxMappingIdCallback callback) {
        mDxMappingIdCallback = callback;
    }

    /**
     * DeviceManager reads this when a sync succeeds. It may return null, and the mapping id is
     * then only stored, not reported.
     */
    public static DxMappingIdCallback getDxMappingIdCallback() {
        return mDxMappingIdCallback;
    }

    public static void setHearbeatListener(HeartBeatListener listener) {
        mheartBeatListener = listener;
    }

    /**
     * Read on each heartbeat result; when it is null, no one receives the connectivity mask.
     */
    public static HeartBeatListener getHeartBeatListener() {
        return mheartBeatListener;
    }

    protected static void bindPoi(int deviceId, int poiId, boolean isForce, PoiBindCallback poiBindCallback) {
        LogHelper.m(TAG, "[bindPoi] 设备信息与门店信息绑定，isForce" + isForce);
        DeviceManager.getInstance().bindPoi(deviceId, poiId, isForce, poiBindCallback);
    }

    protected static void registerDevice(String deviceCode, DeviceRegisterCallback deviceIdReadyCallback) {
        LogHelper.m(TAG, "[registerDevice] 注册设备");
        DeviceManager.getInstance().registerDevice(deviceCode, deviceIdReadyCallback);
    }

    protected static void syncDeviceInfo() {
        LogHelper.m(TAG, "[syncDeviceInfo] 同步设备&应用信息，开启心跳");
        DeviceManager.getInstance().syncDeviceInfo();
    }

    public static void unbindPoi(PoiUnBindCallback poiUnBindCallback) {
        LogHelper.m(TAG, "[unbindPoi] 解绑设备信息与门店信息的关系");
        DeviceManager.getInstance().unbindPoi(poiUnBindCallback);
    }

    /**
     * Clears the bound POI id, device id and mapping id both in memory and in FileManager storage.
     * The stored keys must be removed because the DeviceSdkConfig getters reload from storage
     * whenever the cached value is 0 or empty. This also stops the heartbeat but does not cancel a
     * pending sync request.
     */
    public static void removeBindPoiId() {
        LogHelper.m(TAG, "[removeBindPoiId] 移除应用注册&绑定信息");
        DeviceSdkConfig.setBindPoiId(0);
        FileManager.remove("bindPoiId");
        FileManager.remove("deviceId");
        DeviceSdkConfig.setDeviceId(0);
        FileManager.remove("dxMappingId");
        DeviceSdkConfig.setDxMappingId("");
        DeviceManager.getInstance().stopPingAlive();
    }

    public static void stopSyncInfoAndHeartBeat() {
        LogHelper.m(TAG, "[stopSyncInfoAndHeartBeat] 停止同步信息及心跳");
        DeviceManager.getInstance().stopSyncInfoAndHeartBeat();
    }

    public static void stopPingAlive() {
        LogHelper.m(TAG, "[stopPingAlive] 停止心跳");
        DeviceManager.getInstance().stopPingAlive();
    }

    public static boolean isHeartBeating() {
        return DeviceManager.isHeartBeating();
    }

    /**
     * Each bit of DeviceManager.mConnectivity records one heartbeat, with bit 0 the latest: 1 for
     * success, 0 for failure. This method counts the successes among the last checkTotalTimes
     * beats. Values outside 1..32 fall back to 6.
     */
    public static ConnectivityEnum getNetworkStatus(int checkTotalTimes) {
        if (checkTotalTimes < 1 || checkTotalTimes > 32) {
            checkTotalTimes = 6;
        }
        // Subtraction binds tighter than the shift and the shift tighter than &, so this is (-1
        // >>> (32 - n)) & mConnectivity, a mask of the low n bits. For n = 6 the mask is 63; for n
        // = 32 the shift is 0 and all bits are kept.
        int result = -1 >>> 32 - checkTotalTimes & DeviceManager.mConnectivity;
        int connectNum = 0;
        // Each pass clears the lowest set bit, so the loop counts set bits. Example: the latest
        // beat failed after five successes, giving 111110; that takes five passes, so connectNum
        // is 5 and with n = 6 the result is UNSTABLE.
        while (result != 0) {
            connectNum++;
            result = result & (result - 1);
        }
        // No success in the window means DISCOUNNECTED, fewer than n successes means UNSTABLE, and
        // all n means CONNECTED. Because mConnectivity starts at -1, every window reads CONNECTED
        // until a beat fails.
        if (connectNum == 0) {
            return ConnectivityEnum.DISCOUNNECTED;
        } else if (connectNum < checkTotalTimes) {
            return ConnectivityEnum.UNSTABLE;
        } else {
            return ConnectivityEnum.CONNECTED;
        }
    }
}
